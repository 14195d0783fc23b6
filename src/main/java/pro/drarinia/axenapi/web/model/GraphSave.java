/*
 * Carries the notification that a graph was saved to a repository; Lombok generates accessors,
 * equals, hashCode, toString, a builder and both constructors.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Уведомление {@code /topic/graph.save}: граф сохранён в репозиторий.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GraphSave {

  @JsonProperty("type")
  private String type;

  @JsonProperty("timestamp")
  private Long timestamp;

  @JsonProperty("repositoryUuid")
  private UUID repositoryUuid;

  @JsonProperty("filePath")
  private String filePath;

  @JsonProperty("branch")
  private String branch;

  @JsonProperty("commitHash")
  private String commitHash;

  @JsonProperty("commitMessage")
  private String commitMessage;

  @JsonProperty("changes")
  private GraphChangeStats changes;

  public static GraphSave of(UUID repositoryUuid, String filePath, String branch, String commitHash,
                             String commitMessage, GraphChangeStats changes) {
    // Fills the type tag and epoch-millisecond time itself; Lombok's all-arguments constructor
    // takes fields in declaration order, so reordering them would shift these arguments.
    return new GraphSave("SAVE", System.currentTimeMillis(), repositoryUuid, filePath, branch, commitHash,
        commitMessage, changes);
  }
}
