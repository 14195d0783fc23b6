/*
 * Holds a repository change as an action string and a Long timestamp; Lombok generates accessors,
 * equality, both constructors and a builder.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Сведения об изменении репозитория: действие и метка времени.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RepositoryUpdate {

  @JsonProperty("action")
  private String action;

  @JsonProperty("timestamp")
  private Long timestamp;
}
