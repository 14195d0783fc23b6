package pro.drarinia.axenapi.web.entity;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Задача, прочитанная из внешнего трекера.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TaskInfo {

    /** Идентификатор (ключ) задачи в трекере. */
    private String externalId;
    private String title;
    private String description;
    private String status;
    private String assigneeId;
    /**
     * Unset lists and the map stay null, since no defaults are given.
     */
    private List<String> tags;
    /** Пользовательские поля: идентификатор поля -> значение. */
    private Map<String, String> customFields;
    private List<LinkedTaskInfo> linkedTasks;

    /**
     * Связь с другой задачей трекера.
     */
    @Data
    @Builder
    public static class LinkedTaskInfo {
        /**
         * Unlike TaskInfo, this class has no no-args constructor; create it through builder().
         */
        private String externalId;
        private String title;
        /** Тип связи в терминах трекера. */
        private String linkType;
    }
}
