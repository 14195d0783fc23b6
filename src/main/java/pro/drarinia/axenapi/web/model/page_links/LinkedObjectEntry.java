package pro.drarinia.axenapi.web.model.page_links;

/**
 * Объект графа
 */
public record LinkedObjectEntry(

        /** UUID объекта графа стенда. */
        String objectId,

        /** Тип объекта графа. */
        String objectType,

        /** Момент создания связи. */
        String linkedAt
) {}
