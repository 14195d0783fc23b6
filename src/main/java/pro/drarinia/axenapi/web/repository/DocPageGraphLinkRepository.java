/*
 * Keeps links between a documentation page and a graph object in doc_page_graph_link through plain
 * SQL on JdbcTemplate, and binds every UUID as its text form. upsert identifies a link by page and
 * object only, and treats the object type as a value it overwrites. delete and findByObject also
 * filter on that type, while deleteByPageAndObject and findByObjectUuid ignore it. All reads build
 * their entities through the injected DocPageGraphLinkRowMapper.
 */
package pro.drarinia.axenapi.web.repository;

import java.util.List;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import pro.drarinia.axenapi.web.entity.DocPageGraphLink;
import pro.drarinia.axenapi.web.mapper.DocPageGraphLinkRowMapper;

/**
 * Репозиторий для работы с таблицей {@code doc_page_graph_link}.
 */
@Repository
@RequiredArgsConstructor
public class DocPageGraphLinkRepository {

    private final JdbcTemplate jdbcTemplate;
    private final DocPageGraphLinkRowMapper mapper;

    /**
     * Runs an UPDATE first and INSERTs only when it matched no row, so repeated calls for one page
     * and object keep a single row holding the latest type. For example, the first call updates 0
     * rows and inserts, and a second call with another type updates 1 row and skips the insert.
     */
    public void upsert(UUID pageUuid, UUID objectUuid, String objectType) {
        int updated = jdbcTemplate.update(
                "UPDATE doc_page_graph_link SET object_type=? WHERE page_uuid=? AND object_uuid=?",
                objectType, pageUuid.toString(), objectUuid.toString());
        if (updated == 0) {
            jdbcTemplate.update(
                    "INSERT INTO doc_page_graph_link(page_uuid, object_uuid, object_type) VALUES (?,?,?)",
                    pageUuid.toString(), objectUuid.toString(), objectType);
        }
    }

    /**
     * Returns how many links were removed, which is 0 when the page has none.
     */
    public int deleteByPage(UUID pageUuid) {
        return jdbcTemplate.update(
                "DELETE FROM doc_page_graph_link WHERE page_uuid=?", pageUuid.toString());
    }

    /**
     * Deletes only when the stored type also matches, so a link saved under another type is left
     * in place and 0 is returned.
     */
    public int delete(UUID pageUuid, UUID objectUuid, String objectType) {
        return jdbcTemplate.update(
                "DELETE FROM doc_page_graph_link WHERE page_uuid=? AND object_uuid=? AND object_type=?",
                pageUuid.toString(), objectUuid.toString(), objectType);
    }

    /**
     * Removes the link whatever its stored type, unlike delete above.
     */
    public int deleteByPageAndObject(UUID pageUuid, UUID objectUuid) {
        return jdbcTemplate.update(
                "DELETE FROM doc_page_graph_link WHERE page_uuid=? AND object_uuid=?",
                pageUuid.toString(), objectUuid.toString());
    }

    public List<DocPageGraphLink> findByPage(UUID pageUuid) {
        return jdbcTemplate.query(
                "SELECT page_uuid, object_uuid, object_type FROM doc_page_graph_link WHERE page_uuid=?",
                mapper, pageUuid.toString());
    }

    /**
     * Both object UUID and type must match, so links stored under another type for the same UUID
     * are not returned.
     */
    public List<DocPageGraphLink> findByObject(UUID objectUuid, String objectType) {
        return jdbcTemplate.query(
                "SELECT page_uuid, object_uuid, object_type FROM doc_page_graph_link WHERE object_uuid=? AND object_type=?",
                mapper, objectUuid.toString(), objectType);
    }

    /**
     * Returns links to this object under any type.
     */
    public List<DocPageGraphLink> findByObjectUuid(UUID objectUuid) {
        return jdbcTemplate.query(
                "SELECT page_uuid, object_uuid, object_type FROM doc_page_graph_link WHERE object_uuid=?",
                mapper, objectUuid.toString());
    }
}
