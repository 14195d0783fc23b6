package pro.drarinia.axenapi.web.service.tracker.tasklinkbuilder;

import pro.drarinia.axenapi.web.entity.TrackerType;

/**
 * Строит отображаемое название задачи трекера.
 */
public interface TaskTitleBuilder {

    /**
     * Название для показа по внешнему идентификатору задачи и её заголовку.
     */
    String buildTitle(String externalTaskId, String title);

    /**
     * Тип трекера, для которого строится название (ключ в реестре).
     */
    TrackerType getSupportedType();
}
