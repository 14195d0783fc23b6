/*
 * Keeps a queue of feedback submissions in the feedback_queue table so their delivery can be
 * retried. save inserts a new row after defaulting id, creation time and status to PENDING. update
 * writes back only the fields an attempt changes: status, retry count, last error and task id.
 * findPendingForRetry hands out PENDING rows still under a retry limit, oldest first, and findById
 * loads one row. Status is stored as the enum name and read back with valueOf, so the column and
 * FeedbackQueueStatus must agree.
 */
package pro.drarinia.axenapi.web.repository;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

import pro.drarinia.axenapi.web.entity.FeedbackQueueEntity;
import pro.drarinia.axenapi.web.entity.FeedbackQueueStatus;

@Repository
@RequiredArgsConstructor
public class FeedbackQueueRepository {

    private final JdbcTemplate jdbcTemplate;

    /**
     * valueOf throws IllegalArgumentException when the status text is not a FeedbackQueueStatus
     * name, so one such row fails the whole query; getInt turns a NULL retry_count or max_retries
     * into 0.
     */
    private static final RowMapper<FeedbackQueueEntity> ROW_MAPPER = (rs, rowNum) -> {
        FeedbackQueueEntity entity = new FeedbackQueueEntity();
        entity.setId(UUID.fromString(rs.getString("id")));
        entity.setDescription(rs.getString("description"));
        entity.setContextJson(rs.getString("context_json"));
        entity.setFilesMetadataJson(rs.getString("files_metadata"));
        Timestamp createdAt = rs.getTimestamp("created_at");
        entity.setCreatedAt(createdAt != null ? createdAt.toInstant() : null);
        entity.setStatus(FeedbackQueueStatus.valueOf(rs.getString("status")));
        entity.setRetryCount(rs.getInt("retry_count"));
        entity.setMaxRetries(rs.getInt("max_retries"));
        entity.setLastError(rs.getString("last_error"));
        entity.setTaskId(rs.getString("task_id"));
        entity.setPageUrl(rs.getString("page_url"));
        return entity;
    };

    /**
     * Сохраняет запись о фидбеке в БД.
     *
     * @param entity сохраняемый объект FeedbackQueueEntity
     * @return сохраненный объект FeedbackQueueEntity
     */
    public FeedbackQueueEntity save(FeedbackQueueEntity entity) {
        // The defaults are set on the passed entity itself, so the caller gets the generated id
        // back.
        if (entity.getId() == null) {
            entity.setId(UUID.randomUUID());
        }

        if (entity.getCreatedAt() == null) {
            entity.setCreatedAt(Instant.now());
        }

        // Defaulting here guarantees getStatus().name() below cannot hit a null status.
        if (entity.getStatus() == null) {
            entity.setStatus(FeedbackQueueStatus.PENDING);
        }

        jdbcTemplate.update(
                """
                INSERT INTO feedback_queue (
                    id, description, context_json, files_metadata, created_at,
                    status, retry_count, max_retries, last_error, task_id, page_url
                ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
                """,
                entity.getId().toString(),
                entity.getDescription(),
                entity.getContextJson(),
                entity.getFilesMetadataJson(),
                Timestamp.from(entity.getCreatedAt()),
                entity.getStatus().name(),
                entity.getRetryCount(),
                entity.getMaxRetries(),
                entity.getLastError(),
                entity.getTaskId(),
                entity.getPageUrl()
        );

        return entity;
    }

    /**
     * Description, context, files metadata, created_at, max_retries and page_url stay as first
     * inserted. An id that matches no row updates nothing and raises no error, and a null status
     * or id throws NullPointerException.
     */
    public void update(FeedbackQueueEntity entity) {
        jdbcTemplate.update(
                """
                UPDATE feedback_queue
                SET status = ?, retry_count = ?, last_error = ?, task_id = ?
                WHERE id = ?
                """,
                entity.getStatus().name(),
                entity.getRetryCount(),
                entity.getLastError(),
                entity.getTaskId(),
                entity.getId().toString()
        );
    }

    /**
     * queryForObject throws EmptyResultDataAccessException when no row matches, and the catch
     * turns that into an empty Optional.
     */
    public Optional<FeedbackQueueEntity> findById(UUID id) {
        try {
            FeedbackQueueEntity entity = jdbcTemplate.queryForObject(
                    """
                    SELECT id, description, context_json, files_metadata, created_at,
                           status, retry_count, max_retries, last_error, task_id, page_url
                    FROM feedback_queue WHERE id = ?
                    """,
                    ROW_MAPPER,
                    id.toString()
            );
            return Optional.ofNullable(entity);
        } catch (EmptyResultDataAccessException e) {
            return Optional.empty();
        }
    }

    /**
     * Находит все фидбеки, которые ожидают повторной отправки.
     * Находит все записи со статусом PENDING и retryCount < maxRetries
     *
     * @param maxRetries максимальное количество попыток
     * @return список фидбеков, ожидающих повторной отправки
     */
    public List<FeedbackQueueEntity> findPendingForRetry(int maxRetries) {
        // The limit comes from the argument and not from each row's own max_retries column. With
        // maxRetries 3, a PENDING row at retry_count 2 is returned and one at 3 is not, whatever
        // its stored max_retries. ORDER BY created_at hands out the oldest submissions first.
        return jdbcTemplate.query(
                """
                SELECT id, description, context_json, files_metadata, created_at,
                       status, retry_count, max_retries, last_error, task_id, page_url
                FROM feedback_queue
                WHERE status = ? AND retry_count < ?
                ORDER BY created_at
                """,
                ROW_MAPPER,
                FeedbackQueueStatus.PENDING.name(),
                maxRetries
        );
    }
}
