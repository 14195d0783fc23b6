/*
 * Formats a Yandex Tracker task title as the task key followed by the title.
 */
package pro.drarinia.axenapi.web.service.tracker.tasklinkbuilder.impl.yandexTracker;

import org.springframework.stereotype.Component;

import pro.drarinia.axenapi.web.entity.TrackerType;
import pro.drarinia.axenapi.web.service.tracker.tasklinkbuilder.TaskTitleBuilder;

/**
 * Название задачи Yandex Tracker в виде «KEY-1 Заголовок».
 */
@Component
public class YandexTrackerTaskTitleBuilder implements TaskTitleBuilder {

    @Override
    public String buildTitle(String externalTaskId, String title) {
        // Key "QUEUE-7" and title "Deploy" give "QUEUE-7 Deploy". Unlike the Kanboard form, no "#"
        // is added, and a null part is rendered as "null".
        return externalTaskId + " " + title;
    }

    @Override
    public TrackerType getSupportedType() {
        return TrackerType.YANDEX_TRACKER;
    }
}
