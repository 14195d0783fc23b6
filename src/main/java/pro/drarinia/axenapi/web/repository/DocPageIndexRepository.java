/*
 * Maps a page UUID to the path of that page's file in table doc_page_index, with lookup by UUID,
 * insert-or-replace and delete. Each UUID is sent to and read from the database in its string
 * form; callers pass UUID objects and this class converts them.
 */
package pro.drarinia.axenapi.web.repository;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Репозиторий для работы с таблицей {@code doc_page_index} (pageUuid → путь к файлу страницы).
 * UUID хранятся строками.
 */
@Repository
@RequiredArgsConstructor
public class DocPageIndexRepository {

    private final JdbcTemplate jdbcTemplate;

    /**
     * Запись индекса.
     */
    @Getter
    @AllArgsConstructor
    public static class Row {
        /**
         * Immutable snapshot of one index row.
         */
        private final UUID pageUuid;
        private final String filePath;
        private final Instant updatedAt;
    }

    public Optional<Row> findByUuid(UUID pageUuid) {
        List<Row> rows = jdbcTemplate.query(
                "SELECT page_uuid, file_path, updated_at FROM doc_page_index WHERE page_uuid=?",
                (rs, rowNum) -> {
                    // A NULL updated_at stays null instead of having toInstant called on it.
                    Timestamp updatedAt = rs.getTimestamp("updated_at");
                    return new Row(
                            UUID.fromString(rs.getString("page_uuid")),
                            rs.getString("file_path"),
                            updatedAt != null ? updatedAt.toInstant() : null);
                },
                pageUuid.toString());
        // page_uuid is the ON CONFLICT target of upsert, so at most one row is expected. The first
        // row is returned, or empty if none matched.
        return rows.stream().findFirst();
    }

    public int upsert(UUID pageUuid, String filePath) {
        // Upsert keyed on page_uuid: a new UUID inserts a row, and an existing one gets the new
        // path. In both cases updated_at comes from the database clock. Returns the affected row
        // count.
        return jdbcTemplate.update(
                "INSERT INTO doc_page_index (page_uuid, file_path, updated_at) VALUES (?, ?, now()) "
                        + "ON CONFLICT (page_uuid) DO UPDATE SET file_path = EXCLUDED.file_path, updated_at = now()",
                pageUuid.toString(), filePath);
    }

    public int deleteByUuid(UUID pageUuid) {
        // Returns 0 when no row had that UUID.
        return jdbcTemplate.update(
                "DELETE FROM doc_page_index WHERE page_uuid=?", pageUuid.toString());
    }
}
