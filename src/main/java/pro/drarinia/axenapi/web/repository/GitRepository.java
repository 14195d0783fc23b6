/*
 * Manages rows of the gitrepo table with hand-written SQL, and every read maps rows through the
 * injected GitRepositoryMapper. Single-row lookups turn no result into null or an empty Optional.
 * save looks up the id first to choose between insert and update, and update rewrites every column
 * from the entity. The auth type and repository type enums are stored by name(), or as NULL when
 * unset. Other methods switch the enabled flag by id or by type and check whether a local path or
 * URL is already registered.
 */
package pro.drarinia.axenapi.web.repository;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import pro.drarinia.axenapi.web.entity.GitRepo;
import pro.drarinia.axenapi.web.entity.GitRepoType;
import pro.drarinia.axenapi.web.mapper.GitRepositoryMapper;

/**
 * Repository for managing GitRepo objects
 */
@Repository
@RequiredArgsConstructor
public class GitRepository {

    private final JdbcTemplate jdbcTemplate;
    private final GitRepositoryMapper gitRepositoryMapper;

    /**
     * With limit 1 queryForObject sees at most one row, and without ORDER BY which match is taken
     * is unspecified; type must be non-null for type.name(), and no match returns null instead of
     * an Optional.
     */
    public GitRepo findFirstByTypeAndEnabled(GitRepoType type, Boolean enabled) {
        try {
            return jdbcTemplate.queryForObject(
                    "select id, service, url, auth_type, token, login, password, status, type, enabled, local_path, tracker_id from gitrepo where type = ? and enabled = ? limit 1",
                    gitRepositoryMapper,
                    type.name(), enabled
            );
        } catch (EmptyResultDataAccessException e) {
            return null;
        }
    }

    public List<GitRepo> findAll() {
        return jdbcTemplate.query(
                "select id, service, url, auth_type, token, login, password, status, type, enabled, local_path, tracker_id from gitrepo",
                gitRepositoryMapper
        );
    }

    /**
     * A missing row raises EmptyResultDataAccessException, which becomes an empty Optional, and
     * ofNullable also covers a null result from the mapper.
     */
    public Optional<GitRepo> findById(String id) {
        try {
            GitRepo repo = jdbcTemplate.queryForObject(
                    "select id, service, url, auth_type, token, login, password, status, type, enabled, local_path, tracker_id from gitrepo where id = ?",
                    gitRepositoryMapper,
                    id
            );
            return Optional.ofNullable(repo);
        } catch (EmptyResultDataAccessException e) {
            return Optional.empty();
        }
    }

    /**
     * Matches only when both id and the type's stored name agree, so an existing id of another
     * type yields an empty Optional.
     */
    public Optional<GitRepo> findByIdAndType(String id, GitRepoType type) {
        try {
            GitRepo repo = jdbcTemplate.queryForObject(
                    "select id, service, url, auth_type, token, login, password, status, type, enabled, local_path, tracker_id from gitrepo where id = ? and type = ?",
                    gitRepositoryMapper,
                    id, type.name()
            );
            return Optional.ofNullable(repo);
        } catch (EmptyResultDataAccessException e) {
            return Optional.empty();
        }
    }

    /**
     * Deleting an id that does not exist changes nothing and raises no error.
     */
    public void deleteById(String id) {
        jdbcTemplate.update("delete from gitrepo where id = ?", id);
    }

    /**
     * Issues a SELECT through findById, then an UPDATE or an INSERT. An id of "abc" not yet in the
     * table is inserted as "abc", and a null id is inserted under a new random UUID string.
     */
    public GitRepo save(GitRepo entity) {
        // if id present and exists update else insert
        if (entity.getId() != null && findById(entity.getId()).isPresent()) {
            return update(entity);
        }
        String id = entity.getId() != null ? entity.getId() : java.util.UUID.randomUUID().toString();
        jdbcTemplate.update(
                "insert into gitrepo(id, service, url, auth_type, token, login, password, status, type, enabled, local_path, tracker_id) values (?,?,?,?,?,?,?,?,?,?,?,?)",
                id,
                entity.getService(),
                entity.getUrl(),
                entity.getAuthType() == null ? null : entity.getAuthType().name(),
                entity.getToken(),
                entity.getLogin(),
                entity.getPassword(),
                entity.getStatus(),
                entity.getType() == null ? null : entity.getType().name(),
                entity.getEnabled(),
                entity.getLocalPath(),
                entity.getTrackerId()
        );
        // The id is set only after the insert returns, so if the insert throws, an entity that
        // came in with a null id keeps it.
        entity.setId(id);
        return entity;
    }


    /**
     * Returns the number of rows changed, which is 0 when no repository has this id.
     */
    public int updateEnabled(String id, boolean enabled) {
        return jdbcTemplate.update("update gitrepo set enabled=? where id=?", enabled, id);
    }

    /**
     * A null type binds SQL NULL, and type = NULL is never true in SQL, so that call changes no
     * rows and returns 0.
     */
    public int updateEnabledByType(GitRepoType type, boolean enabled) {
        return jdbcTemplate.update("update gitrepo set enabled=? where type=?", enabled, type == null ? null : type.name());
    }

    /**
     * A null path returns false without querying. Boolean.TRUE.equals also treats a null query
     * result as false.
     */
    public boolean existsByLocalPath(String localPath) {
        if (localPath == null) return false;
        Boolean exists = jdbcTemplate.queryForObject(
                "select exists(select 1 from gitrepo where local_path = ?)",
                Boolean.class,
                localPath
        );
        return Boolean.TRUE.equals(exists);
    }

    /**
     * Same pattern as existsByLocalPath, keyed on the exact URL text.
     */
    public boolean existsByUrl(String url) {
        if (url == null) return false;
        Boolean exists = jdbcTemplate.queryForObject(
                "select exists(select 1 from gitrepo where url = ?)",
                Boolean.class,
                url
        );
        return Boolean.TRUE.equals(exists);
    }

    /**
     * Every column is overwritten, so a null field on the entity, such as token or password,
     * clears the stored value. The affected row count is ignored, so an unknown id silently
     * changes nothing and the entity is still returned.
     */
    public GitRepo update(GitRepo entity) {
        jdbcTemplate.update(
                "update gitrepo set service=?, url=?, auth_type=?, token=?, login=?, password=?, status=?, type=?, enabled=?, local_path=?, tracker_id=? where id=?",
                entity.getService(),
                entity.getUrl(),
                entity.getAuthType() == null ? null : entity.getAuthType().name(),
                entity.getToken(),
                entity.getLogin(),
                entity.getPassword(),
                entity.getStatus(),
                entity.getType() == null ? null : entity.getType().name(),
                entity.getEnabled(),
                entity.getLocalPath(),
                entity.getTrackerId(),
                entity.getId()
        );
        return entity;
    }

    /**
     * Removes every row of gitrepo without any filter.
     */
    public void deleteAll() {
        jdbcTemplate.update("delete from gitrepo");
    }

    /**
     * Найти Git репозиторий по сервису и типу
     *
     * @param service название сервиса
     * @param type    тип репозитория
     * @return Optional с найденным репозиторием или empty
     */
    public Optional<GitRepo> findByServiceAndType(String service, String type) {
        // Here type is compared as raw text, so callers must pass the same name() form that save
        // stores. If several rows share service and type, queryForObject throws
        // IncorrectResultSizeDataAccessException, which this catch does not handle.
        try {
            GitRepo repo = jdbcTemplate.queryForObject(
                    "SELECT id, service, url, auth_type, token, login, password, status, type, enabled, local_path, tracker_id " +
                            "FROM gitrepo WHERE service = ? AND type = ?",
                    gitRepositoryMapper,
                    service, type
            );
            return Optional.of(repo);
        } catch (EmptyResultDataAccessException e) {
            return Optional.empty();
        }
    }
}
