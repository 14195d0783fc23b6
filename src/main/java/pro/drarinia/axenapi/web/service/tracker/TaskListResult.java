package pro.drarinia.axenapi.web.service.tracker;

import java.util.List;

import lombok.Builder;
import lombok.Data;

import pro.drarinia.axenapi.web.entity.TaskListItem;

/**
 * Результат запроса списка задач (напр., по статусу).
 */
@Data
@Builder
public class TaskListResult {
    /**
     * Tasks on the requested page only; the list may be shorter than total.
     */
    private List<TaskListItem> tasks;
    /**
     * Count of all tasks matching the query, independent of limit and offset.
     */
    private int total;
}
