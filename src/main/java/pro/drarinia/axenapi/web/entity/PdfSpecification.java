/*
 * Stores a PDF file as a JDBC Blob alongside its id, graph name and creation instant; Lombok
 * generates accessors and a builder.
 */
package pro.drarinia.axenapi.web.entity;

import java.sql.Blob;
import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PdfSpecification {

  private String id;
  private String graphName;
  private Blob pdfFile;
  private Instant createdAt;
}
