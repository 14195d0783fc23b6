/*
 * Builds a TaskEntity from one result row through setters, converting the id column to a UUID and
 * tracker_type to the TrackerType enum.
 */
package pro.drarinia.axenapi.web.mapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Component;

import pro.drarinia.axenapi.web.entity.TaskEntity;
import pro.drarinia.axenapi.web.entity.TrackerType;

/**
 * Маппер для преобразования строки результата SQL-запроса в сущность
 * {@link TaskEntity}.
 *
 * <p>Используется при извлечении данных задач из базы данных
 */
@Component
public class TaskEntityRowMapper implements RowMapper<TaskEntity> {

    @Override
    public @NotNull TaskEntity mapRow(ResultSet rs, int rowNum) throws SQLException {
        TaskEntity task = new TaskEntity();
        // UUID.fromString needs the hyphenated canonical text. A null id throws
        // NullPointerException and malformed text throws IllegalArgumentException, so the row
        // fails to map.
        task.setId(UUID.fromString(rs.getString("id")));
        task.setExternalTaskId(rs.getString("external_task_id"));
        task.setExternalProjectId(rs.getString("external_project_id"));
        // There is no null guard here: a null or unknown tracker_type makes valueOf throw.
        task.setTrackerType(TrackerType.valueOf(rs.getString("tracker_type")));
        task.setTitle(rs.getString("title"));
        task.setRepositoryUuid(rs.getString("repository_uuid"));
        return task;
    }
}
