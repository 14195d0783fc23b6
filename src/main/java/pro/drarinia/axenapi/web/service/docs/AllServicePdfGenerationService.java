/*
 * Builds one combined PDF covering every service node of an event graph. Each service is rendered
 * on its own by the PDF export generator under a fresh task id. The resulting files are merged in
 * node order, entirely in memory, and the bytes are returned. The per-service task directories
 * under the export base path are deleted in the finally block whether or not merging succeeded; a
 * failed deletion is only logged. Every failure, including a graph with no services, surfaces as
 * AllPdfGenerationException carrying the JSON body built by errorJson.
 */
package pro.drarinia.axenapi.web.service.docs;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.springframework.stereotype.Service;
import org.springframework.util.FileSystemUtils;

import pro.drarinia.axenapi.web.config.ExportConfig;
import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.exception.docs.AllPdfGenerationException;
import pro.drarinia.axenapi.web.graph.EventGraphFacade;
import pro.drarinia.axenapi.web.model.BaseResponse;
import pro.drarinia.axenapi.web.model.EventGraphDTO;
import pro.drarinia.axenapi.web.model.NodeDTO;
import pro.drarinia.axenapi.web.service.AllServicePdf;
import pro.drarinia.axenapi.web.service.MessageHelper;
import pro.drarinia.axenapi.web.service.docs.pdf.PDFExportGenerator;

/**
 * Общий PDF по всем сервисам графа: документация каждого сервиса по очереди узлов, склеенная в один файл.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class AllServicePdfGenerationService {

    private final PDFExportGenerator pdfExportGenerator;
    private final ExportConfig exportConfig;
    private final MessageHelper messageHelper;
    private final ObjectMapper objectMapper;

    /**
     * @throws AllPdfGenerationException если в графе нет сервисов или PDF не собран; сообщение - JSON тела ответа
     */
    public AllServicePdf generateAllServicesPDF(EventGraphDTO eventGraphDTO) {
        // Service nodes keep the order in which the facade returns them, and that order becomes
        // the page order of the merged file.
        EventGraphFacade graph = new EventGraphFacade(eventGraphDTO);
        List<NodeDTO> services = graph.getNodes().stream()
                .filter(n -> NodeDTO.TypeEnum.SERVICE.equals(n.getType()))
                .toList();
        // Checked before any task is created, so an empty graph writes nothing and the finally
        // block has nothing to delete.
        if (services.isEmpty()) {
            throw new AllPdfGenerationException(errorJson());
        }
        // каждый сервис - в своей временной задаче, чтобы не смешиваться с кэшем обычного экспорта
        List<String> taskIds = new ArrayList<>();
        // taskIds is declared outside the try so that the finally block also sees ids created
        // before a failure in the middle of the loop.
        try {
            PDFMergerUtility merger = new PDFMergerUtility();
            for (NodeDTO service : services) {
                // The "all-" prefix plus a random UUID gives every service its own directory, even
                // when one graph is exported twice at once.
                String taskId = "all-" + UUID.randomUUID();
                taskIds.add(taskId);
                // The id is recorded before generate runs, so a half-written directory from a
                // failing call is still removed; addSource only registers the file, and it is read
                // later in mergeDocuments.
                merger.addSource(new File(pdfExportGenerator.generate(taskId, graph, List.of(service.getId()))));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            merger.setDestinationStream(out);
            // The memory-only stream cache keeps merge buffers in RAM instead of scratch files;
            // the result lands in the ByteArrayOutputStream set just above.
            merger.mergeDocuments(IOUtils.createMemoryOnlyStreamCache());
            log.info("Общий PDF по {} сервисам: {} байт", services.size(), out.size());
            return AllServicePdf.builder().combinedPdfBytes(out.toByteArray()).build();
        } catch (IOException | RuntimeException e) {
            log.error("Не удалось сформировать общий PDF", e);
            throw new AllPdfGenerationException(errorJson());
        } finally {
            for (String taskId : taskIds) {
                try {
                    // The path is plain string concatenation, so the base path must end with a
                    // separator: "/data/export/" plus "all-1b2c..." names the task directory.
                    FileSystemUtils.deleteRecursively(Path.of(exportConfig.getBasePath() + taskId));
                } catch (IOException e) {
                    log.warn("Не удалось удалить временный каталог {}: {}", taskId, e.getMessage());
                }
            }
        }
    }

    /**
     * Serializes a BaseResponse with status ERROR plus the code and localized message of
     * ERROR_DOCS_GENERATION; both failure cases above use the same body.
     */
    private String errorJson() {
        AppCodeMessageKey key = AppCodeMessageKey.ERROR_DOCS_GENERATION;
        try {
            return objectMapper.writeValueAsString(BaseResponse.builder()
                    .status("ERROR")
                    .code(key.getCode())
                    .message(messageHelper.getMessage(key.getMessageKey()))
                    .build());
        } catch (JsonProcessingException e) {
            // Fallback when serialization fails: a hand-built JSON without a message, with the
            // code inserted unquoted, e.g. {"status":"ERROR","code":42}.
            return "{\"status\":\"ERROR\",\"code\":" + key.getCode() + "}";
        }
    }
}
