/*
 * Carries a stored specification for a named graph, with its file body, format and creation
 * instant.
 */
package pro.drarinia.axenapi.web.entity;

import java.sql.Clob;
import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Specification entity
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Specification {
    private String id;
    private String graphName;
    /**
     * A java.sql.Clob, so content is read through its stream or getSubString rather than as a
     * String.
     */
    private Clob specFile;
    private String format;
    private Instant createdAt;
}
