package pro.drarinia.axenapi.web.model.page_links;

/**
 * Задача из внешнего трекера задач
 */
public record TaskEntry(

        /** Идентификатор задачи в трекере. */
        String taskId,

        /** Тип трекера задач. */
        String trackerType,

        /** Идентификатор проекта во внешнем трекере. */
        String externalProjectId,

        /** Момент создания связи. */
        String linkedAt
) {}
