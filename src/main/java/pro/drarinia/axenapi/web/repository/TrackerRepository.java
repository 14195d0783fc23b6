/*
 * Reads and writes rows of the trackers table through JdbcTemplate and maps them to Tracker
 * objects with a nested builder-based row mapper. Every read query is SELECT_COLUMNS with a WHERE
 * or ORDER BY clause appended, so each one returns the eleven columns the mapper needs. There is
 * no save dispatch: insert and update are both public, and the caller decides which one applies.
 * insert fills in the id, the default activity flag and both timestamps, then writes them back
 * onto the passed object. Enums are stored as their name() text and parsed back with valueOf.
 */
package pro.drarinia.axenapi.web.repository;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

import pro.drarinia.axenapi.web.entity.AuthType;
import pro.drarinia.axenapi.web.entity.Tracker;
import pro.drarinia.axenapi.web.entity.TrackerType;

/**
 * Репозиторий для Tracker entity
 */
@RequiredArgsConstructor
@Repository
public class TrackerRepository {

    private final JdbcTemplate jdbcTemplate;
    /**
     * The mapper keeps no state, so a single instance is shared by all queries.
     */
    private final TrackerRowMapper rowMapper = new TrackerRowMapper();

    /**
     * Ends with a newline after FROM trackers, and each caller prepends a space to its clause, so
     * the appended WHERE or ORDER BY text stays a separate token.
     */
    private static final String SELECT_COLUMNS =
            "SELECT id, name, tracker_type, base_url, auth_type, auth_credentials,\n" +
            "       project_id, project_name, is_active, created_at, updated_at\n" +
            "FROM trackers\n";

    /**
     * Поиск всех трекеров
     */
    public List<Tracker> findAll() {
        // Newest trackers come first; an empty table gives an empty list.
        String sql = SELECT_COLUMNS + " ORDER BY created_at DESC";
        return jdbcTemplate.query(sql, rowMapper);
    }

    /**
     * Поиск активных трекеров
     */
    public List<Tracker> findAllActive() {
        // The literal is_active = TRUE excludes rows with NULL as well as false.
        String sql = SELECT_COLUMNS + " WHERE is_active = TRUE ORDER BY created_at DESC";
        return jdbcTemplate.query(sql, rowMapper);
    }

    /**
     * Поиск активного трекера по ID
     */
    public Optional<Tracker> findActiveById(UUID id) {
        try {
            String sql = SELECT_COLUMNS + " WHERE id = ? AND is_active = TRUE";
            // Returns empty both when the id is unknown and when the tracker exists but is
            // inactive; findById tells these cases apart.
            return Optional.ofNullable(jdbcTemplate.queryForObject(sql, rowMapper, id));
        } catch (EmptyResultDataAccessException e) {
            return Optional.empty();
        }
    }

    /**
     * Поиск трекера по ID
     */
    public Optional<Tracker> findById(UUID id) {
        try {
            String sql = SELECT_COLUMNS + " WHERE id = ?";
            return Optional.ofNullable(jdbcTemplate.queryForObject(sql, rowMapper, id));
        } catch (EmptyResultDataAccessException e) {
            return Optional.empty();
        }
    }

    /**
     * Поиск трекера по типу и URL
     */
    public Optional<Tracker> findByTypeAndUrl(TrackerType trackerType, String baseUrl) {
        try {
            // queryForObject allows only one row, so several trackers with the same type and URL
            // raise IncorrectResultSizeDataAccessException, which is not caught. A null
            // trackerType throws NullPointerException on name().
            String sql = SELECT_COLUMNS + " WHERE tracker_type = ? AND base_url = ?";
            return Optional.ofNullable(
                    jdbcTemplate.queryForObject(sql, rowMapper, trackerType.name(), baseUrl));
        } catch (EmptyResultDataAccessException e) {
            return Optional.empty();
        }
    }

    /**
     * Вставка нового трекера
     */
    public Tracker insert(Tracker tracker) {
        // Keeps a caller-supplied id or generates a random UUID. Both timestamps share one
        // captured instant.
        UUID id = tracker.getId() != null ? tracker.getId() : UUID.randomUUID();
        LocalDateTime now = LocalDateTime.now();

        String sql = "INSERT INTO trackers " +
                "(id, name, tracker_type, base_url, auth_type, auth_credentials, " +
                " project_id, project_name, is_active, created_at, updated_at) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        // Null enums are written as NULL, and a null isActive becomes TRUE.
        jdbcTemplate.update(sql,
                id,
                tracker.getName(),
                tracker.getTrackerType() != null ? tracker.getTrackerType().name() : null,
                tracker.getBaseUrl(),
                tracker.getAuthType() != null ? tracker.getAuthType().name() : null,
                tracker.getAuthCredentials(),
                tracker.getProjectId(),
                tracker.getProjectName(),
                tracker.getIsActive() != null ? tracker.getIsActive() : Boolean.TRUE,
                Timestamp.valueOf(now),
                Timestamp.valueOf(now));

        // Updates the passed object in place so the caller gets the stored id and timestamps.
        tracker.setId(id);
        tracker.setCreatedAt(now);
        tracker.setUpdatedAt(now);
        return tracker;
    }

    /**
     * Обновление существующего трекера
     */
    public Tracker update(Tracker tracker) {
        LocalDateTime now = LocalDateTime.now();

        // created_at is left out of SET, so only updated_at changes. A null isActive is written as
        // NULL here rather than defaulted.
        String sql = "UPDATE trackers SET " +
                "name = ?, tracker_type = ?, base_url = ?, auth_type = ?, " +
                "auth_credentials = ?, project_id = ?, project_name = ?, is_active = ?, " +
                "updated_at = ? " +
                "WHERE id = ?";

        // The update count is discarded, so an unknown id changes no row and the object is still
        // returned with a new updatedAt.
        jdbcTemplate.update(sql,
                tracker.getName(),
                tracker.getTrackerType() != null ? tracker.getTrackerType().name() : null,
                tracker.getBaseUrl(),
                tracker.getAuthType() != null ? tracker.getAuthType().name() : null,
                tracker.getAuthCredentials(),
                tracker.getProjectId(),
                tracker.getProjectName(),
                tracker.getIsActive(),
                Timestamp.valueOf(now),
                tracker.getId());

        tracker.setUpdatedAt(now);
        return tracker;
    }

    /**
     * Удаление трекера по ID
     */
    public void deleteById(UUID id) {
        // Deleting an unknown id affects no rows and raises nothing.
        jdbcTemplate.update("DELETE FROM trackers WHERE id = ?", id);
    }

    /**
     * Проверка существования трекера по ID
     */
    public boolean existsById(UUID id) {
        String sql = "SELECT EXISTS(SELECT 1 FROM trackers WHERE id = ?)";
        Boolean result = jdbcTemplate.queryForObject(sql, Boolean.class, id);
        // Boolean.TRUE.equals maps a null result to false without unboxing.
        return Boolean.TRUE.equals(result);
    }

    /**
     * Маппер для преобразования ResultSet в Tracker
     */
    private static class TrackerRowMapper implements RowMapper<Tracker> {
        /**
         * Both enum columns must hold a valid constant name. valueOf throws NullPointerException
         * on NULL and IllegalArgumentException on unknown text, which fails the whole query. A
         * NULL is_active reads as false.
         */
        @Override
        public Tracker mapRow(ResultSet rs, int rowNum) throws SQLException {
            return Tracker.builder()
                    .id(UUID.fromString(rs.getString("id")))
                    .name(rs.getString("name"))
                    .trackerType(TrackerType.valueOf(rs.getString("tracker_type")))
                    .baseUrl(rs.getString("base_url"))
                    .authType(AuthType.valueOf(rs.getString("auth_type")))
                    .authCredentials(rs.getString("auth_credentials"))
                    .projectId(rs.getString("project_id"))
                    .projectName(rs.getString("project_name"))
                    .isActive(rs.getBoolean("is_active"))
                    .createdAt(toLocalDateTime(rs.getTimestamp("created_at")))
                    .updatedAt(toLocalDateTime(rs.getTimestamp("updated_at")))
                    .build();
        }

        /**
         * Keeps NULL timestamps as null instead of throwing.
         */
        private LocalDateTime toLocalDateTime(Timestamp ts) {
            return ts != null ? ts.toLocalDateTime() : null;
        }
    }
}
