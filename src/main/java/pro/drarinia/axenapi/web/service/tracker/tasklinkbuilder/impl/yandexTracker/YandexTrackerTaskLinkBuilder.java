package pro.drarinia.axenapi.web.service.tracker.tasklinkbuilder.impl.yandexTracker;

import org.springframework.stereotype.Component;

import pro.drarinia.axenapi.web.entity.TrackerType;
import pro.drarinia.axenapi.web.service.tracker.tasklinkbuilder.TaskLinkBuilder;

/**
 * Ссылка на задачу в веб-интерфейсе Yandex Tracker. Базовый URL API (другой хост) в ссылке не участвует.
 */
@Component
public class YandexTrackerTaskLinkBuilder implements TaskLinkBuilder {

    private static final String WEB_INTERFACE_URL = "https://tracker.yandex.ru";

    /**
     * taskId must not be null, because contains() is called on it first. baseUrl is never read.
     */
    @Override
    public String buildLink(String baseUrl, String projectId, String taskId) {
        // Ключ вида «QUEUE-42» уже содержит очередь; иначе очередь берётся из projectId.
        if (taskId.contains("-") && !taskId.startsWith("-") && !taskId.endsWith("-")) {
            return WEB_INTERFACE_URL + "/" + taskId;
        }
        // With no queue known, the bare id is used as the path.
        if (projectId == null || projectId.isBlank()) {
            return WEB_INTERFACE_URL + "/" + taskId;
        }
        return WEB_INTERFACE_URL + "/" + projectId + "-" + taskId;
    }

    @Override
    public TrackerType getSupportedType() {
        return TrackerType.YANDEX_TRACKER;
    }
}
