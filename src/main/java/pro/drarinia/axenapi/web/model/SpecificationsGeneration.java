/*
 * Builds the payload for the specifications-generation notification. Lombok supplies accessors,
 * equals, a builder and both constructors. The factory of() sets type GENERATE_SPECS and the
 * current epoch-millisecond time next to the repository, file paths, branch and duration.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Уведомление {@code /topic/specifications.generation}: спецификации сервисов сгенерированы.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SpecificationsGeneration {

  @JsonProperty("type")
  private String type;

  @JsonProperty("timestamp")
  private Long timestamp;

  @JsonProperty("repositoryUuid")
  private UUID repositoryUuid;

  @JsonProperty("filePaths")
  private List<String> filePaths;

  @JsonProperty("branch")
  private String branch;

  @JsonProperty("durationMs")
  private Long durationMs;

  public static SpecificationsGeneration of(UUID repositoryUuid, List<String> filePaths, String branch,
                                            long durationMs) {
    // Arguments follow the all-args constructor's field order, so reordering the fields would swap
    // values; the long duration is boxed to Long.
    return new SpecificationsGeneration("GENERATE_SPECS", System.currentTimeMillis(), repositoryUuid, filePaths,
        branch, durationMs);
  }
}
