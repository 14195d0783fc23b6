/*
 * Packs a feedback submission into an in-memory ZIP: the masked context goes in as
 * context/environment.json, each user file under files/, and a metadata.json describes the
 * description, selected context fields and every stored file. build names the archive from the
 * current time in milliseconds plus a random UUID and returns the name together with the bytes.
 * Each user filename is reduced by toBaseFileName and then passed to allocateUniqueFileName. One
 * set of used names is shared per archive, so duplicates get numbered suffixes. IO failures
 * surface as IllegalStateException.
 */
package pro.drarinia.axenapi.web.service.feedback;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.OffsetDateTime;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

/**
 * Формирует zip-архив feedback: файлы пользователя + context + metadata.
 */
@Component
@RequiredArgsConstructor
public class FeedbackArchiveBuilder {

    /**
     * Used both to create the metadata nodes and to pretty-print every JSON entry.
     */
    private final ObjectMapper objectMapper;

    public ArchivePayload build(String description,
                                JsonNode maskedContext,
                                List<FileEntry> files) {
        String archiveFilename = "feedback-" + System.currentTimeMillis() + "-" + UUID.randomUUID() + ".zip";
        byte[] zipBytes = createZip(description, maskedContext, files);
        return new ArchivePayload(archiveFilename, zipBytes);
    }

    private byte[] createZip(String description,
                             JsonNode maskedContext,
                             List<FileEntry> files) {
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
             ZipOutputStream zipOutputStream = new ZipOutputStream(outputStream)) {

            writeJsonEntry(zipOutputStream, "context/environment.json", maskedContext);

            ArrayNode filesMetadata = objectMapper.createArrayNode();
            Set<String> usedArchiveNames = new HashSet<>();
            for (FileEntry file : files) {
                // Directory parts are stripped first, so "dir\\sub\\log.txt" is stored as
                // files/log.txt.
                String archiveFileName = allocateUniqueFileName(toBaseFileName(file.name()), usedArchiveNames);
                String entryName = "files/" + archiveFileName;

                zipOutputStream.putNextEntry(new ZipEntry(entryName));
                zipOutputStream.write(file.content());
                zipOutputStream.closeEntry();

                ObjectNode meta = objectMapper.createObjectNode();
                // name keeps the filename as sent, while path holds the possibly renamed entry;
                // two files named "log.txt" get paths files/log.txt and files/log-2.txt.
                meta.put("name", file.name());
                meta.put("path", entryName);
                meta.put("size", file.content().length);
                if (file.contentType() != null) {
                    meta.put("contentType", file.contentType());
                }
                filesMetadata.add(meta);
            }

            ObjectNode metadata = objectMapper.createObjectNode();
            metadata.put("description", description);
            // maskedContext must not be null here. Only pageUrl and appVersion are copied, and a
            // field that is missing or JSON null is left out.
            if (maskedContext.hasNonNull("pageUrl")) {
                metadata.put("pageUrl", maskedContext.get("pageUrl").asText());
            }
            if (maskedContext.hasNonNull("appVersion")) {
                metadata.put("appVersion", maskedContext.get("appVersion").asText());
            }
            metadata.set("files", filesMetadata);
            metadata.put("archiveCreatedAt", OffsetDateTime.now().toString());
            writeJsonEntry(zipOutputStream, "metadata.json", metadata);

            // finish writes the ZIP central directory before the bytes are taken. The streams are
            // closed only after the return value is built, so without this call toByteArray would
            // return an incomplete archive.
            zipOutputStream.finish();
            return outputStream.toByteArray();
        } catch (IOException ex) {
            throw new IllegalStateException("Не удалось создать ZIP-архив feedback", ex);
        }
    }

    private void writeJsonEntry(ZipOutputStream zipOutputStream,
                                String entryName,
                                JsonNode node) throws IOException {
        zipOutputStream.putNextEntry(new ZipEntry(entryName));
        zipOutputStream.write(objectMapper.writerWithDefaultPrettyPrinter().writeValueAsBytes(node));
        zipOutputStream.closeEntry();
    }

    /**
     * Backslashes count as separators, so "C:\\tmp\\shot.png" gives "shot.png". Null, blank or a
     * name ending in a separator, such as "logs/", gives "file.bin".
     */
    static String toBaseFileName(String name) {
        if (name == null || name.isBlank()) {
            return "file.bin";
        }
        String normalized = name.replace("\\", "/");
        int slash = normalized.lastIndexOf('/');
        String base = slash >= 0 ? normalized.substring(slash + 1) : normalized;
        if (base.isBlank()) {
            return "file.bin";
        }
        return base;
    }

    /**
     * Mutates used. The first occurrence keeps its name, and later ones get -2, -3 and so on
     * before the last dot: a second "report.tar.gz" becomes "report.tar-2.gz". A leading dot, as
     * in ".env", counts as no extension, giving ".env-2". The loop also skips names already taken
     * by uploads, so if "a-2.txt" was uploaded, a second "a.txt" becomes "a-3.txt".
     */
    static String allocateUniqueFileName(String sanitizedBase, Set<String> used) {
        if (!used.contains(sanitizedBase)) {
            used.add(sanitizedBase);
            return sanitizedBase;
        }
        int dot = sanitizedBase.lastIndexOf('.');
        String stem = dot > 0 ? sanitizedBase.substring(0, dot) : sanitizedBase;
        String ext = dot > 0 ? sanitizedBase.substring(dot) : "";
        int index = 2;
        String candidate;
        do {
            candidate = stem + "-" + index + ext;
            index++;
        } while (used.contains(candidate));
        used.add(candidate);
        return candidate;
    }

    /**
     * The built archive's generated filename and its ZIP bytes.
     */
    public record ArchivePayload(String filename, byte[] content) {
    }

    /**
     * One user file: its name as sent, its bytes and an optional content type.
     */
    public record FileEntry(String name, byte[] content, String contentType) {
    }
}
