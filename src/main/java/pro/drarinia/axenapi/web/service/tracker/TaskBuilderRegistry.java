/*
 * Indexes the link and title builders that Spring injects as lists, keyed by the tracker type each
 * builder reports. Callers then fetch the builder for a type with a single map lookup.
 */
package pro.drarinia.axenapi.web.service.tracker;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

import pro.drarinia.axenapi.web.entity.TrackerType;
import pro.drarinia.axenapi.web.service.tracker.tasklinkbuilder.TaskLinkBuilder;
import pro.drarinia.axenapi.web.service.tracker.tasklinkbuilder.TaskTitleBuilder;

/**
 * Построители ссылок и названий задач по типу трекера.
 */
@Component
public class TaskBuilderRegistry {

    /**
     * EnumMap holds at most one builder per TrackerType and iterates in enum declaration order.
     */
    private final Map<TrackerType, TaskLinkBuilder> linkBuilders = new EnumMap<>(TrackerType.class);
    private final Map<TrackerType, TaskTitleBuilder> titleBuilders = new EnumMap<>(TrackerType.class);

    public TaskBuilderRegistry(List<TaskLinkBuilder> linkBuilders, List<TaskTitleBuilder> titleBuilders) {
        // When two builders report the same type, the later one in the list replaces the earlier
        // one. A null reported type makes EnumMap throw NullPointerException while the bean is
        // being constructed.
        linkBuilders.forEach(builder -> this.linkBuilders.put(builder.getSupportedType(), builder));
        titleBuilders.forEach(builder -> this.titleBuilders.put(builder.getSupportedType(), builder));
    }

    /** Возвращает null, если для типа нет построителя. */
    public TaskLinkBuilder getLinkBuilder(TrackerType trackerType) {
        return trackerType == null ? null : linkBuilders.get(trackerType);
    }

    /** Возвращает null, если для типа нет построителя. */
    public TaskTitleBuilder getTitleBuilder(TrackerType trackerType) {
        return trackerType == null ? null : titleBuilders.get(trackerType);
    }
}
