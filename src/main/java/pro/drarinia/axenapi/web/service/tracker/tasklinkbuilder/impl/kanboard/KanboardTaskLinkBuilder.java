/*
 * Builds a link to a task's view page in the Kanboard web interface from the tracker's base URL,
 * passing the task id and project id as query parameters.
 */
package pro.drarinia.axenapi.web.service.tracker.tasklinkbuilder.impl.kanboard;

import org.springframework.stereotype.Component;

import pro.drarinia.axenapi.web.entity.TrackerType;
import pro.drarinia.axenapi.web.service.tracker.tasklinkbuilder.TaskLinkBuilder;

/**
 * Ссылка на карточку задачи Kanboard (TaskViewController).
 */
@Component
public class KanboardTaskLinkBuilder implements TaskLinkBuilder {

    @Override
    public String buildLink(String baseUrl, String projectId, String taskId) {
        // A null base URL becomes empty, so the link then starts with "/?controller=".
        String base = baseUrl == null ? "" : baseUrl.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return String.format("%s/?controller=TaskViewController&action=show&task_id=%s&project_id=%s",
                base, taskId, projectId);
    }

    @Override
    public TrackerType getSupportedType() {
        return TrackerType.KANBOARD;
    }
}
