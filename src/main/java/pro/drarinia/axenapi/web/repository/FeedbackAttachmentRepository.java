/*
 * Stores and reads metadata about files attached to a feedback entry in the feedback_attachments
 * table. save fills in a missing id and creation time on the given entity, then inserts one row.
 * findByFeedbackId reads rows back through the shared static ROW_MAPPER, which parses the text ids
 * into UUIDs again.
 */
package pro.drarinia.axenapi.web.repository;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.List;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

import pro.drarinia.axenapi.web.entity.FeedbackAttachmentEntity;

@Repository
@RequiredArgsConstructor
public class FeedbackAttachmentRepository {

    private final JdbcTemplate jdbcTemplate;

    /**
     * Stateless, so a single static instance serves all queries; UUID.fromString throws
     * IllegalArgumentException if an id column holds malformed text, and getLong yields 0 when
     * size_bytes is SQL NULL.
     */
    private static final RowMapper<FeedbackAttachmentEntity> ROW_MAPPER = (rs, rowNum) -> {
        FeedbackAttachmentEntity entity = new FeedbackAttachmentEntity();
        entity.setId(UUID.fromString(rs.getString("id")));
        entity.setFeedbackId(UUID.fromString(rs.getString("feedback_id")));
        entity.setOriginalName(rs.getString("original_name"));
        entity.setStoragePath(rs.getString("storage_path"));
        entity.setSizeBytes(rs.getLong("size_bytes"));
        entity.setContentType(rs.getString("content_type"));
        // A NULL created_at stays null on the entity instead of failing on toInstant.
        Timestamp createdAt = rs.getTimestamp("created_at");
        entity.setCreatedAt(createdAt != null ? createdAt.toInstant() : null);
        return entity;
    };

    /**
     * Сохраняет запись о прикрепленном файле в БД.
     *
     * @param entity сохраняемый объект FeedbackAttachmentEntity
     * @return сохраненный объект FeedbackAttachmentEntity
     */
    public FeedbackAttachmentEntity save(FeedbackAttachmentEntity entity) {
        // The defaults are written into the caller's own object, so after return the caller sees
        // the generated id and timestamp.
        if (entity.getId() == null) {
            entity.setId(UUID.randomUUID());
        }

        if (entity.getCreatedAt() == null) {
            entity.setCreatedAt(Instant.now());
        }

        // Always an INSERT with no update path; feedbackId must be set, because its toString
        // throws NullPointerException before the statement runs.
        jdbcTemplate.update(
                """
                INSERT INTO feedback_attachments (
                    id, feedback_id, original_name, storage_path, size_bytes, content_type, created_at
                ) VALUES (?, ?, ?, ?, ?, ?, ?)
                """,
                entity.getId().toString(),
                entity.getFeedbackId().toString(),
                entity.getOriginalName(),
                entity.getStoragePath(),
                entity.getSizeBytes(),
                entity.getContentType(),
                Timestamp.from(entity.getCreatedAt())
        );

        return entity;
    }

    /**
     * Находит все вложения по идентификатору фидбека.
     *
     * @param feedbackId идентификатор фидбека
     * @return список вложений
     */
    public List<FeedbackAttachmentEntity> findByFeedbackId(UUID feedbackId) {
        // Returns an empty list when the feedback has no attachments; without ORDER BY the row
        // order is whatever the database yields.
        return jdbcTemplate.query(
                """
                SELECT id, feedback_id, original_name, storage_path, size_bytes, content_type, created_at
                FROM feedback_attachments WHERE feedback_id = ?
                """,
                ROW_MAPPER,
                feedbackId.toString()
        );
    }
}
