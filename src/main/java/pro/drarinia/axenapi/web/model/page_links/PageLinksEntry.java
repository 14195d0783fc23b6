package pro.drarinia.axenapi.web.model.page_links;

import java.util.List;

/**
 * Набор всех связей одной страницы
 */
public record PageLinksEntry(

        /** UUID страницы. */
        String pageId,

        /** Связанные объекты графа сервисов. */
        List<LinkedObjectEntry> linkedObjects,

        /** Привязанные задачи из внешнего трекера. */
        List<TaskEntry> tasks,

        /** Теги страницы. */
        List<String> tags
) {}
