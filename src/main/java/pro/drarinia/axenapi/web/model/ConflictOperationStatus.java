/*
 * Carries a short summary of conflict-resolution progress for one operation: how many conflicting
 * files there are, how many are resolved, and whether completion may be requested. The three
 * values are stored as given. Nothing here derives readyToComplete from the counts or checks that
 * resolvedFiles stays within totalFiles, so whoever fills the object must keep them consistent.
 * Objects are made through the constructors, the chainable setters or the nested Builder, and
 * Jackson and Bean Validation read the annotations on the getters.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Прогресс разрешения конфликтов для операции (без полного списка файлов)
 */

@Schema(name = "ConflictOperationStatus", description = "Прогресс разрешения конфликтов для операции (без полного списка файлов)")
public class ConflictOperationStatus {

  private Integer resolvedFiles;

  private Integer totalFiles;

  /**
   * Kept independently of the two counts; the getter's description ties it to them, true when all
   * files are resolved or there are none, e.g. 3 of 3 or 0 of 0.
   */
  private Boolean readyToComplete;

  public ConflictOperationStatus() {
    super();
  }

  /**
   * Constructor with only required parameters
   */
  public ConflictOperationStatus(Integer resolvedFiles, Integer totalFiles, Boolean readyToComplete) {
    // Fills all three required fields. The no-arg constructor leaves them null, which fails the
    // @NotNull checks until they are set.
    this.resolvedFiles = resolvedFiles;
    this.totalFiles = totalFiles;
    this.readyToComplete = readyToComplete;
  }

  public ConflictOperationStatus resolvedFiles(Integer resolvedFiles) {
    this.resolvedFiles = resolvedFiles;
    return this;
  }

  /**
   * Число файлов со статусом RESOLVED
   * minimum: 0
   * @return resolvedFiles
   */
  @NotNull @Min(0) 
  @Schema(name = "resolvedFiles", example = "2", description = "Число файлов со статусом RESOLVED", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("resolvedFiles")
  public Integer getResolvedFiles() {
    return resolvedFiles;
  }

  @JsonProperty("resolvedFiles")
  public void setResolvedFiles(Integer resolvedFiles) {
    this.resolvedFiles = resolvedFiles;
  }

  public ConflictOperationStatus totalFiles(Integer totalFiles) {
    this.totalFiles = totalFiles;
    return this;
  }

  /**
   * Общее число конфликтующих файлов в операции
   * minimum: 0
   * @return totalFiles
   */
  @NotNull @Min(0) 
  @Schema(name = "totalFiles", example = "3", description = "Общее число конфликтующих файлов в операции", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("totalFiles")
  public Integer getTotalFiles() {
    return totalFiles;
  }

  @JsonProperty("totalFiles")
  public void setTotalFiles(Integer totalFiles) {
    this.totalFiles = totalFiles;
  }

  public ConflictOperationStatus readyToComplete(Boolean readyToComplete) {
    this.readyToComplete = readyToComplete;
    return this;
  }

  /**
   * Можно вызывать POST .../complete (все конфликты разрешены или файлов нет)
   * @return readyToComplete
   */
  @NotNull 
  @Schema(name = "readyToComplete", example = "false", description = "Можно вызывать POST .../complete (все конфликты разрешены или файлов нет)", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("readyToComplete")
  public Boolean getReadyToComplete() {
    return readyToComplete;
  }

  @JsonProperty("readyToComplete")
  public void setReadyToComplete(Boolean readyToComplete) {
    this.readyToComplete = readyToComplete;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ConflictOperationStatus conflictOperationStatus = (ConflictOperationStatus) o;
    // Uses all three fields, as hashCode does, so two summaries with the same counts but different
    // flags are not equal.
    return Objects.equals(this.resolvedFiles, conflictOperationStatus.resolvedFiles) &&
        Objects.equals(this.totalFiles, conflictOperationStatus.totalFiles) &&
        Objects.equals(this.readyToComplete, conflictOperationStatus.readyToComplete);
  }

  @Override
  public int hashCode() {
    return Objects.hash(resolvedFiles, totalFiles, readyToComplete);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ConflictOperationStatus {\n");
    sb.append("    resolvedFiles: ").append(toIndentedString(resolvedFiles)).append("\n");
    sb.append("    totalFiles: ").append(toIndentedString(totalFiles)).append("\n");
    sb.append("    readyToComplete: ").append(toIndentedString(readyToComplete)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // Returns the text null for a null field and indents continuation lines by four spaces; for
    // these scalar fields a single line is the usual result.
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }

  /**
   * Create a builder with no initialized field (except for the default values).
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Create a builder with a shallow copy of this instance.
   */
  public Builder toBuilder() {
    Builder builder = new Builder();
    // Copies the three values into a fresh instance. They are Integer and Boolean, which are
    // immutable, so the copy shares nothing that can change under it.
    return builder.copyOf(this);
  }

  /**
   * Builder class.
   */
  public static class Builder {

    /**
     * The object being filled; build sets this to null once the instance has been handed out.
     */
    private ConflictOperationStatus instance;

    public Builder() {
      this(new ConflictOperationStatus());
    }

    protected Builder(ConflictOperationStatus instance) {
      this.instance = instance;
    }

    protected Builder copyOf(ConflictOperationStatus value) { 
      this.instance.setResolvedFiles(value.resolvedFiles);
      this.instance.setTotalFiles(value.totalFiles);
      this.instance.setReadyToComplete(value.readyToComplete);
      return this;
    }

    public Builder resolvedFiles(Integer resolvedFiles) {
      this.instance.resolvedFiles(resolvedFiles);
      return this;
    }
    
    public Builder totalFiles(Integer totalFiles) {
      this.instance.totalFiles(totalFiles);
      return this;
    }
    
    public Builder readyToComplete(Boolean readyToComplete) {
      this.instance.readyToComplete(readyToComplete);
      return this;
    }
    
    /**
    * returns a built ConflictOperationStatus instance.
    *
    * The builder is not reusable (NullPointerException)
    */
    public ConflictOperationStatus build() {
      // Clears the field after the return value is taken, so the builder hands out its instance
      // once. A second build returns null, and any later setter throws NullPointerException.
      try {
        return this.instance;
      } finally {
        // ensure that this.instance is not reused
        this.instance = null;
      }
    }

    @Override
    public String toString() {
      // Prints the builder's class followed by the instance, which shows as null after build.
      return getClass() + "=(" + instance + ")";
    }
  }

}
