/*
 * Maps each tracker type to its client and its link builder, filling both maps once in the
 * constructor from Spring-injected lists. Clients are mandatory, so a missing client becomes a
 * bad-request error that names the type. A missing link builder just yields null.
 */
package pro.drarinia.axenapi.web.service.tracker;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.entity.TrackerType;
import pro.drarinia.axenapi.web.exception.BadRequestException;
import pro.drarinia.axenapi.web.service.tracker.tasklinkbuilder.TaskLinkBuilder;

/**
 * Клиент трекера и построитель ссылок по типу трекера.
 */
@Component
public class TaskTrackerToolServiceRegistry {

    private final Map<TrackerType, TaskTrackerClient> clients = new EnumMap<>(TrackerType.class);
    private final Map<TrackerType, TaskLinkBuilder> linkBuilders = new EnumMap<>(TrackerType.class);

    public TaskTrackerToolServiceRegistry(List<TaskTrackerClient> clients, List<TaskLinkBuilder> linkBuilders) {
        // Duplicate types keep the last entry in the list, and a null reported type makes EnumMap
        // throw at startup.
        clients.forEach(client -> this.clients.put(client.getSupportedType(), client));
        linkBuilders.forEach(builder -> this.linkBuilders.put(builder.getSupportedType(), builder));
    }

    /**
     * Клиент для типа трекера; для неподдерживаемого типа — {@link BadRequestException}.
     */
    public TaskTrackerClient getClient(TrackerType trackerType) {
        // A null type and an unregistered type reach the same null check, so a call with null gets
        // the message "unsupported tracker type: null".
        TaskTrackerClient client = trackerType == null ? null : clients.get(trackerType);
        if (client == null) {
            throw new BadRequestException(AppCodeMessageKey.ERROR_TRACKER_INVALID_REQUEST,
                    Map.of("0", "unsupported tracker type: " + trackerType));
        }
        return client;
    }

    /** Возвращает null, если для типа нет построителя (вызывающий строит ссылку сам). */
    public TaskLinkBuilder getLinkBuilder(TrackerType trackerType) {
        return trackerType == null ? null : linkBuilders.get(trackerType);
    }
}
