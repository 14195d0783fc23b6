/*
 * Persists validated feedback as a PENDING queue record and later reads its archive back for
 * sending. enqueue generates the queue id first and has FeedbackStorageService store the user
 * files and archive under it. It then saves the queue entity with a JSON list of stored-file
 * metadata, plus one attachment row per stored file. loadArchive reads that list to find the zip
 * name. It also accepts an older object-shaped metadata format that points directly at a file
 * path.
 */
package pro.drarinia.axenapi.web.service.feedback;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

import pro.drarinia.axenapi.web.config.FeedbackProperties;
import pro.drarinia.axenapi.web.entity.FeedbackAttachmentEntity;
import pro.drarinia.axenapi.web.entity.FeedbackQueueEntity;
import pro.drarinia.axenapi.web.entity.FeedbackQueueStatus;
import pro.drarinia.axenapi.web.repository.FeedbackAttachmentRepository;
import pro.drarinia.axenapi.web.repository.FeedbackQueueRepository;

/**
 * Работа с очередью feedback.
 */
@Service
@RequiredArgsConstructor
@Slf4j
public class FeedbackQueueService {

    /**
     * Marks the archive among the stored-file metadata; loadArchive compares it
     * case-insensitively.
     */
    private static final String ZIP_CONTENT_TYPE = "application/zip";

    private final FeedbackProperties feedbackProperties;
    private final FeedbackQueueRepository feedbackQueueRepository;
    private final FeedbackAttachmentRepository feedbackAttachmentRepository;
    private final FeedbackStorageService feedbackStorageService;
    private final ObjectMapper objectMapper;

    public void enqueue(FeedbackValidator.ValidatedFeedback validated,
                        FeedbackArchiveBuilder.ArchivePayload archive) {
        try {
            // The id is chosen before storing so the stored files, the queue row and every
            // attachment row share it.
            UUID queueId = UUID.randomUUID();
            FeedbackStorageService.StorageBundle bundle =
                    feedbackStorageService.storeBundle(queueId, archive, validated.files());
            // A new list is built so the archive can be appended after the user files, which makes
            // the archive the last entry.
            List<FeedbackStoredFileMetadata> filesMetadata = new ArrayList<>(bundle.files());
            filesMetadata.add(bundle.archive());

            FeedbackQueueEntity entity = new FeedbackQueueEntity();
            entity.setId(queueId);
            entity.setDescription(validated.description());
            entity.setContextJson(validated.contextJson());
            // Serialization failures are JsonProcessingException, an IOException, so they reach
            // the catch below along with storage errors.
            entity.setFilesMetadataJson(objectMapper.writeValueAsString(filesMetadata));
            entity.setStatus(FeedbackQueueStatus.PENDING);
            entity.setRetryCount(0);
            // The retry limit is copied into each row at enqueue time rather than read from
            // configuration when retrying.
            entity.setMaxRetries(feedbackProperties.getQueue().getMaxRetries());
            entity.setPageUrl(validated.pageUrl());

            feedbackQueueRepository.save(entity);

            // Every stored file gets its own attachment row, the archive included.
            for (FeedbackStoredFileMetadata fileMeta : filesMetadata) {
                FeedbackAttachmentEntity attachment = new FeedbackAttachmentEntity();
                attachment.setFeedbackId(queueId);
                attachment.setOriginalName(fileMeta.filename());
                attachment.setStoragePath(fileMeta.storagePath());
                attachment.setSizeBytes(fileMeta.size());
                attachment.setContentType(fileMeta.contentType());
                feedbackAttachmentRepository.save(attachment);
            }
            log.info("Feedback сохранён в очередь с id {}, файлов: {}", queueId, filesMetadata.size());
        } catch (IOException ex) {
            throw new IllegalStateException("Не удалось сохранить feedback в очередь", ex);
        }
    }

    public FeedbackArchiveBuilder.ArchivePayload loadArchive(FeedbackQueueEntity entity) throws IOException {
        // The current format is a JSON array, so metadata starting with "{" is handled by the
        // legacy path.
        if (isLegacyMetadata(entity.getFilesMetadataJson())) {
            return loadLegacyArchive(entity.getFilesMetadataJson());
        }

        List<FeedbackStoredFileMetadata> metadata = objectMapper.readValue(
                entity.getFilesMetadataJson(),
                new TypeReference<List<FeedbackStoredFileMetadata>>() {
                });
        // The last zip-typed entry is chosen, which is the archive enqueue appends at the end.
        // With no zip entry the name falls back to "feedback-archive.zip".
        String archiveFilename = metadata.stream()
                .filter(file -> ZIP_CONTENT_TYPE.equalsIgnoreCase(file.contentType()))
                .map(FeedbackStoredFileMetadata::filename)
                .reduce((first, second) -> second)
                .orElse("feedback-archive.zip");
        return feedbackStorageService.loadArchive(entity.getId(), archiveFilename);
    }

    public void update(FeedbackQueueEntity entity) {
        feedbackQueueRepository.update(entity);
    }

    private boolean isLegacyMetadata(String filesMetadataJson) {
        return filesMetadataJson != null && filesMetadataJson.trim().startsWith("{");
    }

    @SuppressWarnings("unchecked")
    private FeedbackArchiveBuilder.ArchivePayload loadLegacyArchive(String filesMetadataJson) throws IOException {
        // The legacy object carries archivePath and archiveFilename. A missing key becomes the
        // text "null" through String.valueOf, and the archive is read whole from that filesystem
        // path.
        Map<String, Object> metadata = objectMapper.readValue(filesMetadataJson, Map.class);
        String archivePath = String.valueOf(metadata.get("archivePath"));
        String archiveFilename = String.valueOf(metadata.get("archiveFilename"));
        byte[] content = Files.readAllBytes(Path.of(archivePath));
        return new FeedbackArchiveBuilder.ArchivePayload(archiveFilename, content);
    }
}
