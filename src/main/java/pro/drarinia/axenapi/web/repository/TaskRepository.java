/*
 * Loads and stores TaskEntity rows in the tasks table with JdbcTemplate and maps reads through an
 * injected TaskEntityRowMapper. The id is bound as its string form both in lookups and in writes.
 */
package pro.drarinia.axenapi.web.repository;

import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import pro.drarinia.axenapi.web.entity.TaskEntity;
import pro.drarinia.axenapi.web.mapper.TaskEntityRowMapper;

@Repository
@RequiredArgsConstructor
public class TaskRepository {
    private final JdbcTemplate jdbcTemplate;
    private final TaskEntityRowMapper taskEntityRowMapper;

    public Optional<TaskEntity> findById(UUID id) {
        try {
            String sql = """
                SELECT id, external_task_id, external_project_id, tracker_type, title, repository_uuid
                FROM tasks
                WHERE id = ?
                """;
            // No row becomes an empty Optional through the caught exception. A null id throws
            // NullPointerException from toString.
            var task = jdbcTemplate.queryForObject(sql, taskEntityRowMapper, id.toString());
            return Optional.ofNullable(task);
        } catch (EmptyResultDataAccessException e) {
            return Optional.empty();
        }
    }

    public TaskEntity save(TaskEntity task) {
        // Upsert by trying UPDATE first. For example, a new task id matches zero rows, so updated
        // is 0 and the INSERT below runs, while an existing id updates one row and skips the
        // insert. A null tracker type or id throws before any SQL.
        int updated = jdbcTemplate.update("""
            UPDATE tasks
            SET external_task_id = ?, external_project_id = ?, tracker_type = ?, title = ?, repository_uuid = ?
            WHERE id = ?
            """, task.getExternalTaskId(), task.getExternalProjectId(), task.getTrackerType().name(), task.getTitle(), task.getRepositoryUuid(), task.getId().toString());
        if (updated == 0) {
            jdbcTemplate.update("""
                INSERT INTO tasks (id, external_task_id, external_project_id, tracker_type, title, repository_uuid)
                VALUES (?, ?, ?, ?, ?, ?)
                """, task.getId().toString(), task.getExternalTaskId(), task.getExternalProjectId(), task.getTrackerType().name(), task.getTitle(), task.getRepositoryUuid());
        }
        return task;
    }
}
