/*
 * Formats a Kanboard task title as the external id with a "#" prefix, followed by the title.
 */
package pro.drarinia.axenapi.web.service.tracker.tasklinkbuilder.impl.kanboard;

import org.springframework.stereotype.Component;

import pro.drarinia.axenapi.web.entity.TrackerType;
import pro.drarinia.axenapi.web.service.tracker.tasklinkbuilder.TaskTitleBuilder;

/**
 * Название задачи Kanboard в виде «#12 Заголовок».
 */
@Component
public class KanboardTaskTitleBuilder implements TaskTitleBuilder {

    @Override
    public String buildTitle(String externalTaskId, String title) {
        // Id "12" and title "Fix login" give "#12 Fix login". String concatenation renders a null
        // id or title as the text "null".
        return "#" + externalTaskId + " " + title;
    }

    @Override
    public TrackerType getSupportedType() {
        return TrackerType.KANBOARD;
    }
}
