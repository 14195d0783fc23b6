/*
 * Stores a Markdown file as a JDBC Clob, character data rather than bytes, alongside its id, graph
 * name and creation instant.
 */
package pro.drarinia.axenapi.web.entity;

import java.sql.Clob;
import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MarkdownSpecification {

  private String id;
  private String graphName;
  private Clob markdownFile;
  private Instant createdAt;
}
