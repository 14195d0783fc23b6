/*
 * Reads and writes rows of the repository_tracker_settings table through Spring's JdbcTemplate and
 * turns each row into a RepositoryTrackerSettings with one shared row mapper. Every read selects
 * the same ten columns so the mapper can find them by name. Single-row lookups wrap the result in
 * Optional and turn the no-row exception into an empty Optional. Writes go through save, which
 * asks findById first and then picks insert or update, so the id on the passed object decides the
 * path. Enums are stored as their name() text, and timestamps are taken from the local clock at
 * write time and copied back onto the passed object.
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

import pro.drarinia.axenapi.web.entity.RepositoryTrackerSettings;
import pro.drarinia.axenapi.web.entity.TrackerType;

/**
 * Репозиторий для RepositoryTrackerSettings entity
 */
@RequiredArgsConstructor
@Repository
public class RepositoryTrackerSettingsRepository {

    private final JdbcTemplate jdbcTemplate;
    /**
     * The mapper keeps no state, so one instance serves every query of this repository.
     */
    private final RepositoryTrackerSettingsRowMapper rowMapper = new RepositoryTrackerSettingsRowMapper();

    /**
     * Поиск настроек трекера для конкретного репозитория
     */
    public Optional<RepositoryTrackerSettings> findByRepositoryId(String repositoryId) {
        try {
            String sql = "SELECT id, repository_id, tracker_type, base_url, auth_config, " +
                    "project_id, project_name, is_active, created_at, updated_at " +
                    "FROM repository_tracker_settings WHERE repository_id = ?";
            
            // queryForObject expects exactly one row. No row raises
            // EmptyResultDataAccessException, which is caught below. Two or more settings rows for
            // the same repository id raise IncorrectResultSizeDataAccessException, which is not
            // caught and reaches the caller.
            var settings = jdbcTemplate.queryForObject(sql, rowMapper, repositoryId);
            return Optional.ofNullable(settings);
        } catch (EmptyResultDataAccessException e) {
            return Optional.empty();
        }
    }

    /**
     * Поиск настроек трекера для репозитория с активным статусом
     */
    public Optional<RepositoryTrackerSettings> findByRepositoryIdAndIsActive(String repositoryId, Boolean isActive) {
        try {
            String sql = "SELECT id, repository_id, tracker_type, base_url, auth_config, " +
                    "project_id, project_name, is_active, created_at, updated_at " +
                    "FROM repository_tracker_settings WHERE repository_id = ? AND is_active = ?";
            
            // isActive is bound as a parameter, so true or false narrows the match. A null value
            // compares as SQL NULL, matches no row and yields an empty Optional.
            var settings = jdbcTemplate.queryForObject(sql, rowMapper, repositoryId, isActive);
            return Optional.ofNullable(settings);
        } catch (EmptyResultDataAccessException e) {
            return Optional.empty();
        }
    }

    /**
     * Проверка существования настроек для репозитория
     */
    public boolean existsByRepositoryId(String repositoryId) {
        String sql = "SELECT EXISTS(SELECT 1 FROM repository_tracker_settings WHERE repository_id = ?)";
        var result = jdbcTemplate.queryForObject(sql, Boolean.class, repositoryId);
        // Comparing through Boolean.TRUE.equals turns a null result into false instead of throwing
        // on unboxing.
        return Boolean.TRUE.equals(result);
    }

    /**
     * Поиск по ID
     */
    public Optional<RepositoryTrackerSettings> findById(UUID id) {
        try {
            String sql = "SELECT id, repository_id, tracker_type, base_url, auth_config, " +
                    "project_id, project_name, is_active, created_at, updated_at " +
                    "FROM repository_tracker_settings WHERE id = ?";
            
            // save calls this to choose the write path, so an id that is set but not yet stored
            // still leads to an insert.
            var settings = jdbcTemplate.queryForObject(sql, rowMapper, id);
            return Optional.ofNullable(settings);
        } catch (EmptyResultDataAccessException e) {
            return Optional.empty();
        }
    }

    /**
     * Поиск всех настроек трекеров
     */
    public List<RepositoryTrackerSettings> findAll() {
        String sql = "SELECT id, repository_id, tracker_type, base_url, auth_config, " +
                "project_id, project_name, is_active, created_at, updated_at " +
                "FROM repository_tracker_settings";
        
        // Returns an empty list, not null, when the table has no rows. There is no ORDER BY, so
        // the database decides the row order.
        return jdbcTemplate.query(sql, rowMapper);
    }

    /**
     * Поиск всех настроек трекеров с фильтром по активности
     */
    public List<RepositoryTrackerSettings> findAllByIsActive(Boolean isActive) {
        String sql = "SELECT id, repository_id, tracker_type, base_url, auth_config, " +
                "project_id, project_name, is_active, created_at, updated_at " +
                "FROM repository_tracker_settings WHERE is_active = ?";
        
        return jdbcTemplate.query(sql, rowMapper, isActive);
    }

    /**
     * Поиск по типу трекера и базовому URL
     */
    public List<RepositoryTrackerSettings> findByTrackerTypeAndBaseUrl(TrackerType trackerType, String baseUrl) {
        String sql = "SELECT id, repository_id, tracker_type, base_url, auth_config, " +
                "project_id, project_name, is_active, created_at, updated_at " +
                "FROM repository_tracker_settings WHERE tracker_type = ? AND base_url = ?";
        
        // The enum is compared by its name(), which is how insert and update store it. A null
        // trackerType throws NullPointerException before the query runs. Several rows can match,
        // hence the list.
        return jdbcTemplate.query(sql, rowMapper, trackerType.name(), baseUrl);
    }

    /**
     * Сохранение настроек трекера
     */
    public RepositoryTrackerSettings save(RepositoryTrackerSettings settings) {
        // Example: a new object with a null id goes to insert and gets a random UUID. An object
        // whose id is already in the table goes to update. An object with a preset id that is not
        // yet stored is inserted under that id.
        if (settings.getId() != null && findById(settings.getId()).isPresent()) {
            return update(settings);
        } else {
            return insert(settings);
        }
    }

    /**
     * Вставка новых настроек
     */
    private RepositoryTrackerSettings insert(RepositoryTrackerSettings settings) {
        // Keeps a caller-chosen id so save can insert under it; otherwise generates a random one.
        UUID id = settings.getId() != null ? settings.getId() : UUID.randomUUID();
        // One captured instant is used for both created_at and updated_at, so a fresh row has them
        // equal.
        LocalDateTime now = LocalDateTime.now();
        
        String sql = "INSERT INTO repository_tracker_settings " +
                "(id, repository_id, tracker_type, base_url, auth_config, project_id, project_name, " +
                "is_active, created_at, updated_at) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        
        // A null tracker type is stored as NULL, which the row mapper reads back as an unset
        // field. A null isActive is stored as true.
        jdbcTemplate.update(sql,
                id,
                settings.getRepositoryId(),
                settings.getTrackerType() != null ? settings.getTrackerType().name() : null,
                settings.getBaseUrl(),
                settings.getAuthConfig(),
                settings.getProjectId(),
                settings.getProjectName(),
                settings.getIsActive() != null ? settings.getIsActive() : true,
                Timestamp.valueOf(now),
                Timestamp.valueOf(now));
        
        // The passed object is changed in place and returned, so callers see the generated id and
        // timestamps without a reload.
        settings.setId(id);
        settings.setCreatedAt(now);
        settings.setUpdatedAt(now);
        return settings;
    }

    /**
     * Обновление существующих настроек
     */
    private RepositoryTrackerSettings update(RepositoryTrackerSettings settings) {
        LocalDateTime now = LocalDateTime.now();
        
        // created_at is not in the SET list, so the creation time stays as first written and only
        // updated_at moves forward.
        String sql = "UPDATE repository_tracker_settings SET repository_id = ?, tracker_type = ?, " +
                "base_url = ?, auth_config = ?, project_id = ?, project_name = ?, is_active = ?, " +
                "updated_at = ? WHERE id = ?";
        
        // Unlike insert, isActive is passed through unchanged, so null writes NULL, and the mapper
        // later reads that NULL as false through getBoolean.
        jdbcTemplate.update(sql,
                settings.getRepositoryId(),
                settings.getTrackerType() != null ? settings.getTrackerType().name() : null,
                settings.getBaseUrl(),
                settings.getAuthConfig(),
                settings.getProjectId(),
                settings.getProjectName(),
                settings.getIsActive(),
                Timestamp.valueOf(now),
                settings.getId());
        
        // createdAt on the object is left as it was loaded or given; only updatedAt is refreshed.
        settings.setUpdatedAt(now);
        return settings;
    }

    /**
     * Удаление настроек по ID
     */
    public void deleteById(UUID id) {
        String sql = "DELETE FROM repository_tracker_settings WHERE id = ?";
        // Deleting an id that does not exist affects zero rows and raises nothing.
        jdbcTemplate.update(sql, id);
    }

    /**
     * Удаление по ID репозитория
     */
    public void deleteByRepositoryId(String repositoryId) {
        String sql = "DELETE FROM repository_tracker_settings WHERE repository_id = ?";
        // Removes every row for the repository, whether there is one, many or none.
        jdbcTemplate.update(sql, repositoryId);
    }

    /**
     * Деактивация настроек
     */
    public int deactivate(UUID id) {
        String sql = "UPDATE repository_tracker_settings SET is_active = false, updated_at = ? WHERE id = ?";
        // Returns the affected row count, which is 0 when no row has this id, so callers can tell
        // a missing id from a success. updated_at is bumped even if the row was already inactive.
        return jdbcTemplate.update(sql, Timestamp.valueOf(LocalDateTime.now()), id);
    }

    /**
     * Активация настроек
     */
    public int activate(UUID id) {
        String sql = "UPDATE repository_tracker_settings SET is_active = true, updated_at = ? WHERE id = ?";
        // Same row-count result as deactivate: 0 means no row with this id.
        return jdbcTemplate.update(sql, Timestamp.valueOf(LocalDateTime.now()), id);
    }

    /**
     * Маппер для преобразования ResultSet в RepositoryTrackerSettings
     */
    private static class RepositoryTrackerSettingsRowMapper implements RowMapper<RepositoryTrackerSettings> {
        /**
         * Columns are read by name, so every query must select these column names. The id is read
         * as text and parsed with UUID.fromString, which throws on a malformed value.
         */
        @Override
        public RepositoryTrackerSettings mapRow(ResultSet rs, int rowNum) throws SQLException {
            RepositoryTrackerSettings settings = new RepositoryTrackerSettings();
            settings.setId(UUID.fromString(rs.getString("id")));
            settings.setRepositoryId(rs.getString("repository_id"));
            
            // tracker_type is optional here: NULL leaves the field unset. Non-null text that
            // matches no TrackerType constant makes valueOf throw IllegalArgumentException.
            String trackerTypeStr = rs.getString("tracker_type");
            if (trackerTypeStr != null) {
                settings.setTrackerType(TrackerType.valueOf(trackerTypeStr));
            }
            
            settings.setBaseUrl(rs.getString("base_url"));
            settings.setAuthConfig(rs.getString("auth_config"));
            settings.setProjectId(rs.getString("project_id"));
            settings.setProjectName(rs.getString("project_name"));
            // getBoolean returns false for SQL NULL, so a missing flag reads as inactive.
            settings.setIsActive(rs.getBoolean("is_active"));
            
            // Null-checked because getTimestamp returns null for SQL NULL, and calling
            // toLocalDateTime on it would throw.
            Timestamp createdAt = rs.getTimestamp("created_at");
            if (createdAt != null) {
                settings.setCreatedAt(createdAt.toLocalDateTime());
            }
            
            Timestamp updatedAt = rs.getTimestamp("updated_at");
            if (updatedAt != null) {
                settings.setUpdatedAt(updatedAt.toLocalDateTime());
            }
            
            return settings;
        }
    }
}
