/*
 * Serves documentation exports in Markdown, DOCX and PDF. Each generate method derives a task id
 * from the repository, branch, last commit, chosen services and graph state. It hands that id to
 * the matching generator and answers with code 0 and a download link built from the export type
 * and the id. Failures are logged and returned as a response with an error code and message rather
 * than thrown. export later maps a type and task id back to the generated file under the
 * configured base path.
 */
package pro.drarinia.axenapi.web.service.docs.impl;

import static pro.drarinia.axenapi.web.entity.AppCodeMessageKey.ERROR_EXPORT_TYPE_IS_NULL;
import static pro.drarinia.axenapi.web.entity.AppCodeMessageKey.RESP_ERROR_REQUEST;
import static pro.drarinia.axenapi.web.service.docs.ExportService.ExportType.docx;
import static pro.drarinia.axenapi.web.service.docs.ExportService.ExportType.markdown;
import static pro.drarinia.axenapi.web.service.docs.ExportService.ExportType.pdf;

import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.io.FileUrlResource;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Service;

import pro.drarinia.axenapi.web.config.ExportConfig;
import pro.drarinia.axenapi.web.exception.AxenApiException;
import pro.drarinia.axenapi.web.graph.EventGraphFacade;
import pro.drarinia.axenapi.web.model.GenerateDocxPost200Response;
import pro.drarinia.axenapi.web.model.GenerateMarkdownPost200Response;
import pro.drarinia.axenapi.web.model.GeneratePdfPost200Response;
import pro.drarinia.axenapi.web.service.BranchService;
import pro.drarinia.axenapi.web.service.MessageHelper;
import pro.drarinia.axenapi.web.service.docs.ExportService;
import pro.drarinia.axenapi.web.service.docs.docx.DOCXExportGenerator;
import pro.drarinia.axenapi.web.service.docs.md.MDExportGenerator;
import pro.drarinia.axenapi.web.service.docs.pdf.PDFExportGenerator;
import pro.drarinia.axenapi.web.service.git.GitRepositoryService;

@Service
@Slf4j
@RequiredArgsConstructor
public class ExportServiceImpl implements ExportService {
    /**
     * Filled with the export type's string form and the task id, the same pair that export takes
     * to locate the file.
     */
    public static final String DOWNLOAD_LINK_TEMPLATE = "/download/%s/%s";
    private final ExportConfig exportConfig;
    private final BranchService branchService;
    private final MessageHelper messageHelper;
    private final MDExportGenerator mdExportGenerator;
    private final PDFExportGenerator pdfExportGenerator;
    private final DOCXExportGenerator docxExportGenerator;
    private final GitRepositoryService gitRepositoryService;

    private static void logError(String msg, Exception e, ExportType exportType) {
        log.error("При попытке сгенерировать сводную документацию в формате {}, возникла ошибка: {}".formatted(exportType, msg), e);
    }

    private static void logInit(ExportType exportType) {
        log.info("Запрос на генерацию сводной документации в {} формате", exportType);
    }

    /**
     * Calls commitIfNeeded, then derives the task id before generating, so the id reflects the
     * branch and commit at call time. AxenApiException keeps its own application code and message;
     * any other runtime failure yields code -1 with the generic request-error message, so callers
     * can tell failures apart only for AxenApiException.
     */
    @Override
    public GenerateMarkdownPost200Response generateMd(EventGraphFacade eventGraph, Collection<UUID> serviceIds) {
        logInit(markdown);
        try {
            commitIfNeeded();
            String taskId = generateTaskId(eventGraph, serviceIds);
            mdExportGenerator.generate(taskId, eventGraph, serviceIds);
            return GenerateMarkdownPost200Response
                .builder()
                .code(0)
                .downloadLinks(Map.of("documentation.md", String.format(DOWNLOAD_LINK_TEMPLATE, markdown, taskId)))
                .build();
        } catch (AxenApiException e) {
            logError(e.getMessage(), e, markdown);
            return GenerateMarkdownPost200Response
                .builder().code(e.getAppCodeMessageKey().getCode())
                .message(e.getMessage())
                .build();
        } catch (IllegalArgumentException e) {
            // The illegal-argument, illegal-state and general runtime handlers give identical -1
            // responses and log the same way.
            logError(e.getMessage(), e, markdown);
            return GenerateMarkdownPost200Response
                .builder().code(-1)
                .message(messageHelper.getMessage(RESP_ERROR_REQUEST))
                .build();
        } catch (IllegalStateException e) {
            logError(e.getMessage(), e, markdown);
            return GenerateMarkdownPost200Response
                .builder().code(-1)
                .message(messageHelper.getMessage(RESP_ERROR_REQUEST))
                .build();
        } catch (RuntimeException e) {
            logError(e.getMessage(), e, markdown);
            return GenerateMarkdownPost200Response
                .builder().code(-1)
                .message(messageHelper.getMessage(RESP_ERROR_REQUEST))
                .build();
        }
    }

    /**
     * Same flow as generateMd, with the DOCX generator and a documentation.docx link.
     */
    @Override
    public GenerateDocxPost200Response generateDocx(EventGraphFacade eventGraph, Collection<UUID> serviceIds) {
        logInit(docx);
        try {
            commitIfNeeded();
            String taskId = generateTaskId(eventGraph, serviceIds);
            docxExportGenerator.generate(taskId, eventGraph, serviceIds);

            return GenerateDocxPost200Response
                .builder()
                .code(0)
                .downloadLinks(Map.of("documentation.docx", String.format(DOWNLOAD_LINK_TEMPLATE, docx, taskId)))
                .build();
        } catch (AxenApiException e) {
            logError(e.getMessage(), e, docx);
            return GenerateDocxPost200Response
                .builder()
                .code(e.getAppCodeMessageKey().getCode())
                .message(e.getMessage())
                .build();
        } catch (IllegalArgumentException e) {
            logError(e.getMessage(), e, docx);
            return GenerateDocxPost200Response.builder()
                .code(-1)
                .message(messageHelper.getMessage(RESP_ERROR_REQUEST))
                .build();
        } catch (IllegalStateException e) {
            logError(e.getMessage(), e, docx);
            return GenerateDocxPost200Response.builder()
                .code(-1)
                .message(messageHelper.getMessage(RESP_ERROR_REQUEST))
                .build();
        } catch (RuntimeException e) {
            logError(e.getMessage(), e, docx);
            return GenerateDocxPost200Response.builder()
                .code(-1)
                .message(messageHelper.getMessage(RESP_ERROR_REQUEST))
                .build();
        }
    }

    /**
     * Same flow as generateMd, with the PDF generator and a documentation.pdf link.
     */
    @Override
    public GeneratePdfPost200Response generatePdf(EventGraphFacade eventGraph, Collection<UUID> serviceIds) {
        logInit(pdf);
        try {
            commitIfNeeded();
            String taskId = generateTaskId(eventGraph, serviceIds);
            pdfExportGenerator.generate(taskId, eventGraph, serviceIds);
            return GeneratePdfPost200Response
                .builder()
                .code(0)
                .downloadLinks(Map.of("documentation.pdf", String.format(DOWNLOAD_LINK_TEMPLATE, pdf, taskId)))
                .build();
        } catch (AxenApiException e) {
            logError(e.getMessage(), e, pdf);
            return GeneratePdfPost200Response
                .builder()
                .code(e.getAppCodeMessageKey().getCode())
                .message(e.getMessage())
                .build();
        } catch (IllegalArgumentException e) {
            logError(e.getMessage(), e, pdf);
            return GeneratePdfPost200Response.builder()
                .code(-1)
                .message(messageHelper.getMessage(RESP_ERROR_REQUEST))
                .build();
        } catch (IllegalStateException e) {
            logError(e.getMessage(), e, pdf);
            return GeneratePdfPost200Response.builder()
                .code(-1)
                .message(messageHelper.getMessage(RESP_ERROR_REQUEST))
                .build();
        } catch (RuntimeException e) {
            logError(e.getMessage(), e, pdf);
            return GeneratePdfPost200Response.builder()
                .code(-1)
                .message(messageHelper.getMessage(RESP_ERROR_REQUEST))
                .build();
        }
    }

    /**
     * Resolves a generated file for download. A null type is rejected with a localized message,
     * and a task id holding "..", "/" or "\" is rejected before any path is built. A missing file
     * also raises IllegalArgumentException, so bad input and unknown or not-yet-generated tasks
     * surface as the same exception type.
     */
    @Override
    public Resource export(ExportType exportType, String taskId) {
        if (exportType == null) {
            throw new IllegalArgumentException(messageHelper.getMessage(ERROR_EXPORT_TYPE_IS_NULL));
        }
        log.info("Запрос на экспорт сводной документации в формате {}, по задаче {}", exportType, taskId);
        // the task id must not leave the export directory
        if (taskId != null && (taskId.contains("..") || taskId.contains("/") || taskId.contains("\\"))) {
            throw new IllegalArgumentException();
        }
        // Any type other than docx or pdf, markdown included, maps to the Markdown file name.
        String fileName = "";
        if (docx.equals(exportType)) {
            fileName = "documentation.docx";
        } else if (pdf.equals(exportType)) {
            fileName = "documentation.pdf";
        } else {
            fileName = "documentation.md";
        }
        // The base path is joined by plain concatenation, so it must end with a separator; with
        // base "/exports/" and task id "docs-1a2b-9f8e7d6c" the file is
        // "/exports/docs-1a2b-9f8e7d6c/documentation.pdf".
        Path path = Path.of(exportConfig.getBasePath() + taskId + "/" + fileName);
        if (!Files.exists(path)) {
            throw new IllegalArgumentException();
        }
        try {
            // A malformed URL is rethrown as an unchecked exception.
            return new FileUrlResource(path.toUri().toURL());
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Генерация идентификатора задачи на основе параметров генерации документации
     */
    private String generateTaskId(EventGraphFacade eventGraph, Collection<UUID> serviceIds) {
        // Sorting makes the id independent of the order of serviceIds, for example {b, a} and {a,
        // b} both give "a,b". No serviceIds (null) means all services, as in the data service.
        String joinedServiceIds = org.apache.commons.collections4.CollectionUtils.emptyIfNull(serviceIds).stream()
            .map(UUID::toString)
            .sorted()
            .collect(Collectors.joining(","));

        // Repository, branch, commit, services and graph text all feed the hash, so a change to
        // any of them gives a new id, while identical inputs give the same id and therefore the
        // same download link.
        String repoName = getRepositoryName();
        String branch = getCurrentBranch();
        String commitHash = getCommitHash();
        // The graph enters the hash only through its toString, so only state shown in that text
        // affects the id.
        String graphState = eventGraph.eventGraph().toString();

        String input = String.format("repo:%s|branch:%s|commit:%s|services:[%s]|graph:%s",
            repoName, branch, commitHash, joinedServiceIds, graphState);

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hashBytes = digest.digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // %02x prints each byte as two lowercase hex digits, a negative byte as its unsigned
            // value: -1 gives "ff" and 10 gives "0a".
            for (byte b : hashBytes) {
                sb.append(String.format("%02x", b));
            }
            // Keeps the first 8 hex digits, i.e. 4 of the 32 digest bytes. Repository and commit
            // appear in readable form, while branch, services and graph appear only through the
            // hash; for example repo "docs" and commit "1a2b" give "docs-1a2b-" followed by 8 hex
            // digits.
            return repoName + "-" + commitHash + "-" + sb.substring(0, 8);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this handler only satisfies the checked
            // exception.
            throw new RuntimeException("SHA-256 алгоритм не найден", e);
        }
    }

    /**
     * The documentation Git repository's service name serves as the repository part of the id.
     */
    private String getRepositoryName() {
        return gitRepositoryService.getDocumentationGitRepository().getService();
    }

    private String getCurrentBranch() {
        return branchService.getCurrentBranch().getName();
    }

    /**
     * The last commit hash goes into both the hash input and the readable part of the id.
     */
    private String getCommitHash() {
        return branchService.getLastCommitHash();
    }

    private void commitIfNeeded() {
    }

}
