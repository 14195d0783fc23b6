/*
 * Turns a raw feedback submission into a ValidatedFeedback, or throws FeedbackException. Checks
 * run in a fixed order: the trimmed description length, then the optional JSON context under a
 * configured byte cap, then the file count. A per-file loop then checks type, checks size, reads
 * the bytes and runs the virus scanner. Finally come the collected type rejections and the total
 * size. Limits come from FeedbackProperties. Every failure is VALIDATION_ERROR/400, except a total
 * size over the limit, which is FILES_TOO_LARGE/413.
 */
package pro.drarinia.axenapi.web.service.feedback;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

import pro.drarinia.axenapi.web.config.FeedbackProperties;
import pro.drarinia.axenapi.web.exception.ErrorMessageKeys;
import pro.drarinia.axenapi.web.exception.feedback.FeedbackException;
import pro.drarinia.axenapi.web.model.FeedbackError;
import pro.drarinia.axenapi.web.model.FeedbackErrorDetails;

/**
 * Валидация запросов обратной связи.
 */
@Component
@AllArgsConstructor
@Slf4j
public class FeedbackValidator {

    /**
     * Compared against extensions that extractExtension has already lowercased, so "PNG" and "png"
     * match alike.
     */
    private static final Set<String> ALLOWED_EXTENSIONS = Set.of(
            "png", "jpg", "jpeg", "gif", "bmp", "svg",
            "txt", "log",
            "zip", "rar",
            "pdf",
            "mp4", "mov");

    private final FeedbackProperties feedbackProperties;
    private final FeedbackVirusScanner feedbackVirusScanner;
    private final ObjectMapper objectMapper;

    public ValidatedFeedback validate(String description, String context, List<MultipartFile> files) {
        // A null description becomes "" and so fails the minimum-length check instead of throwing
        // NullPointerException.
        String trimmedDescription = description == null ? "" : description.trim();
        // Length is counted in UTF-16 chars after trimming. For example, "  too short " trims to 9
        // chars and is rejected.
        if (trimmedDescription.length() < 10) {
            throw validationError(ErrorMessageKeys.FEEDBACK_DESCRIPTION_TOO_SHORT,
                    details("description", null, null, null));
        }
        if (trimmedDescription.length() > 5000) {
            throw validationError(ErrorMessageKeys.FEEDBACK_DESCRIPTION_TOO_LONG,
                    details("description", null, null, null));
        }

        // trim() does not remove U+FEFF, so a leading BOM survives the trim and is stripped here
        // before parsing. A null context stays null in the result.
        String contextJson = context == null ? null : stripUtf8Bom(context.trim());
        // Defaults to an empty object node, so the later pageUrl lookup works when no context was
        // sent.
        JsonNode contextNode = objectMapper.createObjectNode();
        if (contextJson != null && !contextJson.isBlank()) {
            byte[] contextBytes = contextJson.getBytes(StandardCharsets.UTF_8);
            // The cap is measured in UTF-8 bytes, not chars, so a Cyrillic context of 1000 letters
            // counts as about 2000 bytes.
            if (contextBytes.length > feedbackProperties.getMaxContextSize().toBytes()) {
                throw validationError(ErrorMessageKeys.FEEDBACK_CONTEXT_TOO_LARGE,
                        details("context", null, feedbackProperties.getMaxContextSize().toBytes(), (long) contextBytes.length));
            }
            try {
                // Any parse exception is reported as invalid JSON. A valid non-object value such
                // as an array is accepted here.
                contextNode = objectMapper.readTree(contextJson);
            } catch (Exception e) {
                throw validationError(ErrorMessageKeys.FEEDBACK_CONTEXT_INVALID_JSON,
                        details("context", null, null, null));
            }
        }

        // Null and empty parts are dropped first, so they count neither against maxFiles nor
        // toward the total size.
        List<MultipartFile> safeFiles = files == null ? List.of() : files.stream()
                .filter(file -> file != null && !file.isEmpty())
                .toList();
        if (safeFiles.size() > feedbackProperties.getMaxFiles()) {
            throw validationError(ErrorMessageKeys.FEEDBACK_TOO_MANY_FILES,
                    details("files", feedbackProperties.getMaxFiles(), null, null));
        }

        long totalSize = 0;
        List<String> rejected = new ArrayList<>();
        List<FeedbackArchiveBuilder.FileEntry> payloads = new ArrayList<>();
        for (MultipartFile file : safeFiles) {
            // A file without a name becomes "file.bin". Its "bin" extension is not in the allowed
            // set, so such a file always ends up rejected.
            String originalName = file.getOriginalFilename() == null ? "file.bin" : file.getOriginalFilename();
            // Disallowed files are collected rather than thrown at once, so the error can list
            // every rejected name.
            if (!isAllowedFile(originalName, file.getContentType())) {
                rejected.add(originalName);
                continue;
            }

            long fileSize = file.getSize();
            // The per-file limit throws inside the loop. An oversized allowed file therefore wins
            // over any type rejections collected so far.
            if (fileSize > feedbackProperties.getMaxFileSize().toBytes()) {
                throw validationError(ErrorMessageKeys.FEEDBACK_FILE_TOO_LARGE,
                        details("files", null, feedbackProperties.getMaxFileSize().toBytes(), fileSize));
            }
            // Only allowed files add to the total size.
            totalSize += fileSize;

            try {
                // The whole file is read into memory and handed to the scanner before it is kept
                // for the archive.
                byte[] content = file.getBytes();
                feedbackVirusScanner.scan(content, originalName);
                payloads.add(new FeedbackArchiveBuilder.FileEntry(originalName, content, file.getContentType()));
            } catch (IOException e) {
                // Read failures escape as IllegalStateException, not as a FeedbackException with
                // an HTTP status.
                throw new IllegalStateException("Не удалось прочитать файл feedback: " + originalName, e);
            }
        }

        if (!rejected.isEmpty()) {
            FeedbackErrorDetails details = new FeedbackErrorDetails();
            details.setRejectedFiles(rejected);
            throw validationError(ErrorMessageKeys.FEEDBACK_INVALID_FILE_TYPE, details);
        }
        // Checked last. For example, three 4 MB files against a 10 MB total pass each per-file
        // check and then fail here with actualSize 12 MB.
        if (totalSize > feedbackProperties.getMaxTotalSize().toBytes()) {
            throw new FeedbackException(FeedbackError.CodeEnum.FILES_TOO_LARGE, HttpStatus.PAYLOAD_TOO_LARGE,
                    ErrorMessageKeys.FEEDBACK_FILES_TOO_LARGE,
                    details("files", null, feedbackProperties.getMaxTotalSize().toBytes(), totalSize));
        }

        // pageUrl is taken only when the context has a non-null "pageUrl" field. asText renders a
        // number or boolean as its text form.
        String pageUrl = contextNode.hasNonNull("pageUrl") ? contextNode.get("pageUrl").asText() : null;
        return new ValidatedFeedback(trimmedDescription, contextJson, contextNode, payloads, pageUrl);
    }

    /**
     * The extension must be in ALLOWED_EXTENSIONS. The MIME type is checked, case-insensitively
     * against the configured allowedTypes, only when one is sent. For example, "shot.PNG" with no
     * content type passes on its extension alone, while "a.txt" sent as "application/x-sh" fails
     * unless that type is configured.
     */
    private boolean isAllowedFile(String filename, String contentType) {
        String extension = extractExtension(filename);
        if (extension != null && ALLOWED_EXTENSIONS.contains(extension)) {
            if (contentType != null && !contentType.isBlank()) {
                boolean contentTypeAllowed = feedbackProperties.getAllowedTypes().stream()
                        .anyMatch(allowed -> allowed.equalsIgnoreCase(contentType));
                if (!contentTypeAllowed) {
                    log.warn("Файл {} отклонён: MIME-тип {} не входит в список разрешённых", filename, contentType);
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private String extractExtension(String filename) {
        int dotIndex = filename.lastIndexOf('.');
        // No dot, or a trailing dot as in "archive.", yields no extension. ".log" yields "log".
        if (dotIndex < 0 || dotIndex == filename.length() - 1) {
            return null;
        }
        return filename.substring(dotIndex + 1).toLowerCase(Locale.ROOT);
    }

    private FeedbackErrorDetails details(String field, Integer maxFiles, Long maxFileSize, Long actualSize) {
        FeedbackErrorDetails details = new FeedbackErrorDetails();
        details.setField(field);
        details.setMaxFiles(maxFiles);
        details.setMaxFileSize(maxFileSize);
        details.setActualSize(actualSize);
        return details;
    }

    private FeedbackException validationError(String messageKey, FeedbackErrorDetails details) {
        return new FeedbackException(FeedbackError.CodeEnum.VALIDATION_ERROR, HttpStatus.BAD_REQUEST, messageKey, details);
    }

    /**
     * Removes one leading BOM char and leaves every other string unchanged.
     */
    private static String stripUtf8Bom(String value) {
        if (value != null && !value.isEmpty() && value.charAt(0) == '\uFEFF') {
            return value.substring(1);
        }
        return value;
    }

    public record ValidatedFeedback(String description,
                                    String contextJson,
                                    JsonNode contextNode,
                                    List<FeedbackArchiveBuilder.FileEntry> files,
                                    String pageUrl) {
    }
}
