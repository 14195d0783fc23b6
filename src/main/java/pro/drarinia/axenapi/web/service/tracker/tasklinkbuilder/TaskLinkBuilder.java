package pro.drarinia.axenapi.web.service.tracker.tasklinkbuilder;

import pro.drarinia.axenapi.web.entity.TrackerType;

/**
 * Строит ссылку на задачу в веб-интерфейсе трекера.
 */
public interface TaskLinkBuilder {

    /**
     * Ссылка на задачу по базовому URL трекера, идентификатору проекта и задачи.
     */
    String buildLink(String baseUrl, String projectId, String taskId);

    /**
     * Тип трекера, для которого строится ссылка (ключ в реестрах).
     */
    TrackerType getSupportedType();
}
