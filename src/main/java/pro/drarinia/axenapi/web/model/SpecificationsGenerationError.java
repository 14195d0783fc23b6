/*
 * Builds the failure notification for specification generation. The factory of() sets type
 * GENERATE_SPECS_FAILED, the current epoch-millisecond time and the given error text; Lombok
 * generates the accessors, builder and constructors.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Уведомление {@code /topic/specifications.error}: спецификации не сгенерированы.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SpecificationsGenerationError {

  @JsonProperty("type")
  private String type;

  @JsonProperty("timestamp")
  private Long timestamp;

  @JsonProperty("error")
  private String error;

  public static SpecificationsGenerationError of(String error) {
    // The positional constructor relies on the declared field order: type, timestamp, error.
    return new SpecificationsGenerationError("GENERATE_SPECS_FAILED", System.currentTimeMillis(), error);
  }
}
