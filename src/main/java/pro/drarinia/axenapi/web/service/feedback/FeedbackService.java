/*
 * Turns a user's feedback submission into a Kanboard task, and retries deliveries that failed
 * because the tracker could not be reached. submit validates the input, masks the context JSON,
 * builds a ZIP archive and hands both to sendToKanboard; a TrackerUnavailableException there
 * queues the feedback and answers with a 502 error. processQueued later replays a queue row
 * through the same sendToKanboard path, moving the row through PROCESSING to DONE, PENDING or
 * FAILED and saving it after each change. When Kanboard accepts a task but not its attachment, the
 * archive goes to FeedbackStorageService and the task description gets the storage paths.
 */
package pro.drarinia.axenapi.web.service.feedback;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.util.List;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.multipart.MultipartFile;

import pro.drarinia.axenapi.web.entity.FeedbackQueueEntity;
import pro.drarinia.axenapi.web.entity.FeedbackQueueStatus;
import pro.drarinia.axenapi.web.exception.ErrorMessageKeys;
import pro.drarinia.axenapi.web.exception.feedback.FeedbackException;
import pro.drarinia.axenapi.web.model.FeedbackError;
import pro.drarinia.axenapi.web.model.FeedbackSubmitResponse;
import pro.drarinia.axenapi.web.model.FeedbackTaskInfo;
import pro.drarinia.axenapi.web.model.TaskCreateRequest;
import pro.drarinia.axenapi.web.service.tracker.tasklinkbuilder.impl.kanboard.KanboardTaskLinkBuilder;
import pro.drarinia.axenapi.web.service.tracker.tasklinkbuilder.impl.kanboard.KanboardTaskTrackerClient;

/**
 * Основная логика приема feedback: валидация, маскирование, упаковка, интеграция с Kanboard.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class FeedbackService {

    private final FeedbackValidator feedbackValidator;
    private final FeedbackContextMasker feedbackContextMasker;
    private final FeedbackArchiveBuilder feedbackArchiveBuilder;
    private final FeedbackQueueService feedbackQueueService;
    private final FeedbackStorageService feedbackStorageService;
    private final FeedbackTrackerSettingsService feedbackTrackerSettingsService;
    private final KanboardTaskTrackerClient kanboardTaskTrackerClient;
    private final KanboardTaskLinkBuilder kanboardTaskLinkBuilder;
    private final ObjectMapper objectMapper;

    /**
     * Принимает обратную связь от клиента.
     *
     * @param description описание проблемы
     * @param context контекст (JSON из формы)
     * @param files вложения
     * @return ответ с ID задачи
     */
    public FeedbackSubmitResponse submit(String description, String context, List<MultipartFile> files) {
        // Masking and archiving below work on the validator's result, not on the raw arguments.
        FeedbackValidator.ValidatedFeedback validated = feedbackValidator.validate(description, context, files);
        JsonNode maskedContext = feedbackContextMasker.mask(validated.contextJson());
        // The task description and the queue row get only the masked context.
        validated = new FeedbackValidator.ValidatedFeedback(validated.description(), maskedContext.toString(),
                maskedContext, validated.files(), validated.pageUrl());
        // The archive is built from the masked context, so it carries the same masked data as the
        // task text.
        FeedbackArchiveBuilder.ArchivePayload archive =
                feedbackArchiveBuilder.build(validated.description(), maskedContext, validated.files());

        // Only tracker outages are queued, and the caller still gets an error: code
        // TRACKER_UNAVAILABLE with HTTP 502, although the feedback is kept for a later retry.
        try {
            return sendToKanboard(validated, archive);
        } catch (TrackerUnavailableException e) {
            log.warn("Kanboard недоступен, сохраняем feedback в очередь: {}", e.getMessage());
            feedbackQueueService.enqueue(validated, archive);
            throw new FeedbackException(
                    FeedbackError.CodeEnum.TRACKER_UNAVAILABLE,
                    HttpStatus.BAD_GATEWAY,
                    ErrorMessageKeys.FEEDBACK_TRACKER_UNAVAILABLE,
                    null);
        }
    }

    /**
     * Обработка задачи из очереди.
     */
    public void processQueued(FeedbackQueueEntity queueEntity) {
        // The row is saved as PROCESSING before Kanboard is called, so that status is persisted
        // for the length of the send.
        queueEntity.setStatus(FeedbackQueueStatus.PROCESSING);
        feedbackQueueService.update(queueEntity);
        try {
            FeedbackArchiveBuilder.ArchivePayload archive = feedbackQueueService.loadArchive(queueEntity);
            // The queue row holds no separate attachment list, so files is empty here, and if the
            // attachment is refused again the storage fallback saves only the archive. The masked
            // node is rebuilt from the stored context JSON.
            FeedbackValidator.ValidatedFeedback validated = new FeedbackValidator.ValidatedFeedback(
                    queueEntity.getDescription(),
                    queueEntity.getContextJson(),
                    feedbackContextMasker.mask(queueEntity.getContextJson()),
                    List.of(),
                    queueEntity.getPageUrl());
            FeedbackSubmitResponse response = sendToKanboard(validated, archive);
            queueEntity.setStatus(FeedbackQueueStatus.DONE);
            queueEntity.setTaskId(String.valueOf(response.getTask().getId()));
            queueEntity.setLastError(null);
            feedbackQueueService.update(queueEntity);
            // The storage bundle keyed by this row's id is removed only after the row is saved as
            // DONE; deleteBundle returns quietly when no such directory exists.
            feedbackStorageService.deleteBundle(queueEntity.getId());
            log.info("Отложенный feedback {} успешно отправлен в Kanboard, задача {}", queueEntity.getId(), queueEntity.getTaskId());
        } catch (TrackerUnavailableException e) {
            // Each tracker outage costs one retry. With maxRetries 3, the first and second
            // failures put the row back to PENDING, and the third gives retryCount 3 >= 3 and
            // marks it FAILED.
            queueEntity.setRetryCount(queueEntity.getRetryCount() + 1);
            queueEntity.setLastError(e.getMessage());
            if (queueEntity.getRetryCount() >= queueEntity.getMaxRetries()) {
                queueEntity.setStatus(FeedbackQueueStatus.FAILED);
            } else {
                queueEntity.setStatus(FeedbackQueueStatus.PENDING);
            }
            feedbackQueueService.update(queueEntity);
            log.warn("Повторная отправка feedback {} не удалась (попытка {}): {}", queueEntity.getId(), queueEntity.getRetryCount(), e.getMessage());
        } catch (Exception e) {
            queueEntity.setRetryCount(queueEntity.getRetryCount() + 1);
            queueEntity.setLastError(e.getMessage());
            queueEntity.setStatus(FeedbackQueueStatus.FAILED);
            feedbackQueueService.update(queueEntity);
            log.error("Ошибка обработки feedback из очереди {}", queueEntity.getId(), e);
        }
    }

    /**
     * Creates the task, tries to attach the archive, falls back to file storage when the
     * attachment is refused, and builds the response. Only RestClientException is turned into
     * TrackerUnavailableException; other errors reach the caller unchanged.
     */
    private FeedbackSubmitResponse sendToKanboard(
            FeedbackValidator.ValidatedFeedback validated,
            FeedbackArchiveBuilder.ArchivePayload archive) {
        // Settings are fetched for each send, and the same base URL, auth and project id serve
        // every tracker call below.
        FeedbackTrackerSettingsService.KanboardSettings kanboard = feedbackTrackerSettingsService.getKanboardSettings();

        // The title is the description cut to 200 characters: a 250-character description gives a
        // 200-character title, while a 50-character one is used whole.
        String title = validated.description().length() > 200
                ? validated.description().substring(0, 200)
                : validated.description();
        String taskDescription = buildKanboardDescription(validated);

        TaskCreateRequest createRequest = TaskCreateRequest.builder()
                .name(title)
                .description(taskDescription)
                .build();

        try {
            String externalTaskId = kanboardTaskTrackerClient.createTask(
                    kanboard.getBaseUrl(),
                    kanboard.getAuth(),
                    kanboard.getProjectId(),
                    createRequest);
            // The tracker returns the id as a string; it must be a decimal integer, or parseInt
            // throws NumberFormatException, which is not mapped to a tracker outage.
            int taskId = Integer.parseInt(externalTaskId);

            boolean attachmentIncluded = kanboardTaskTrackerClient.attachTaskFile(
                    kanboard.getBaseUrl(),
                    kanboard.getAuth(),
                    kanboard.getProjectId(),
                    taskId,
                    archive.filename(),
                    archive.content());
            // A refused attachment does not fail the feedback: the archive is saved under a fresh
            // random bundle id, and the task description is rewritten as the original text plus a
            // note and the stored paths.
            if (!attachmentIncluded) {
                log.warn("Задача Kanboard {} создана без ZIP-вложения", taskId);
                UUID storageBundleId = UUID.randomUUID();
                FeedbackStorageService.StorageBundle storageBundle =
                        feedbackStorageService.storeBundle(storageBundleId, archive, validated.files());
                String descriptionWithNote = taskDescription
                        + "\n\n---\n[AxenAPI] ZIP-архив с вложениями не удалось прикрепить к задаче.\n"
                        + feedbackStorageService.formatStorageLinks(storageBundle);
                kanboardTaskTrackerClient.updateTaskDescription(
                        kanboard.getBaseUrl(),
                        kanboard.getAuth(),
                        taskId,
                        descriptionWithNote);
            }

            String taskUrl = kanboardTaskLinkBuilder.buildLink(
                    kanboard.getBaseUrl(),
                    kanboard.getProjectId(),
                    externalTaskId);
            log.info("Создана задача Kanboard {} для feedback", taskId);

            // attachmentIncluded tells the client whether the ZIP reached the task or went to
            // storage instead.
            FeedbackTaskInfo taskInfo = FeedbackTaskInfo.builder()
                    .id(taskId)
                    .title(title)
                    .url(URI.create(taskUrl))
                    .attachmentIncluded(attachmentIncluded)
                    .build();

            return FeedbackSubmitResponse.builder()
                    .success(true)
                    .task(taskInfo)
                    .build();
        } catch (RestClientException e) {
            throw new TrackerUnavailableException(e.getMessage(), e);
        }
    }

    /**
     * Builds the task text: the description, a separator, optional lines for page, version and OS,
     * then the whole masked context as JSON. hasNonNull skips keys that are missing or JSON null.
     * If serialization fails, the contextJson string is appended instead.
     */
    private String buildKanboardDescription(FeedbackValidator.ValidatedFeedback validated) {
        StringBuilder builder = new StringBuilder(validated.description());
        builder.append("\n\n---\n");
        if (validated.pageUrl() != null) {
            builder.append("Страница: ").append(validated.pageUrl()).append('\n');
        }
        if (validated.contextNode().hasNonNull("appVersion")) {
            builder.append("Версия: ").append(validated.contextNode().get("appVersion").asText()).append('\n');
        }
        if (validated.contextNode().hasNonNull("os")) {
            builder.append("ОС: ").append(validated.contextNode().get("os").asText()).append('\n');
        }
        try {
            builder.append("Контекст: ").append(objectMapper.writeValueAsString(validated.contextNode()));
        } catch (JsonProcessingException e) {
            builder.append("Контекст: ").append(validated.contextJson());
        }
        return builder.toString();
    }

    /**
     * Private, so it is thrown and caught only inside this class; it lets submit and processQueued
     * tell a tracker outage apart from other failures.
     */
    private static class TrackerUnavailableException extends RuntimeException {
        TrackerUnavailableException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
