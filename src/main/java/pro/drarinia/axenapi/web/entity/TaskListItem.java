package pro.drarinia.axenapi.web.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Элемент списка задач трекера (например, задач в статусе).
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TaskListItem {

    /** Идентификатор (ключ) задачи в трекере. */
    private String id;
    private String title;
    private String status;
    /**
     * assigneeId is the tracker's id, and assignee below is the display name; either may be null.
     */
    private String assigneeId;
    /** Отображаемое имя исполнителя. */
    private String assignee;
    /** Ссылка на задачу в веб-интерфейсе трекера. */
    private String url;
}
