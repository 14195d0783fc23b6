/*
 * Carries the failure notification for a graph that was not saved; Lombok generates accessors,
 * builder and constructors.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Уведомление {@code /topic/graph.error}: граф не сохранён.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GraphSaveError {

  @JsonProperty("type")
  private String type;

  @JsonProperty("timestamp")
  private Long timestamp;

  @JsonProperty("error")
  private String error;

  public static GraphSaveError of(String error) {
    // Fixes the type tag to SAVE_FAILED and stamps the current epoch milliseconds; error is passed
    // through as given, including null.
    return new GraphSaveError("SAVE_FAILED", System.currentTimeMillis(), error);
  }
}
