/*
 * Describes one page of tasks sharing a status, built through its builder since no public
 * constructor exists.
 */
package pro.drarinia.axenapi.web.entity;

import java.util.List;

import lombok.Builder;
import lombok.Data;

/**
 * Response for tasks by status
 */
@Data
@Builder
public class TasksByStatusResponse {
    private String status;
    /**
     * Primitive ints default to zero when the builder leaves them unset.
     */
    private int total;
    private int limit;
    private int offset;
    private List<TaskListItem> tasks;
}
