/*
 * Turns one JDBC result row into a DocPageGraphLink. It parses the two text UUID columns and
 * passes the type column through unchanged, and Spring finds the class as a component.
 */
package pro.drarinia.axenapi.web.mapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Component;

import pro.drarinia.axenapi.web.entity.DocPageGraphLink;

/**
 * Маппер строки таблицы {@code doc_page_graph_link} в {@link DocPageGraphLink}.
 * UUID хранятся строками.
 */
@Component
public class DocPageGraphLinkRowMapper implements RowMapper<DocPageGraphLink> {

    @Override
    public @NotNull DocPageGraphLink mapRow(ResultSet rs, int rowNum) throws SQLException {
        // The arguments are passed by position. A NULL or malformed UUID column makes
        // UUID.fromString throw, and that fails the whole query.
        return new DocPageGraphLink(
                UUID.fromString(rs.getString("page_uuid")),
                UUID.fromString(rs.getString("object_uuid")),
                rs.getString("object_type"));
    }
}
