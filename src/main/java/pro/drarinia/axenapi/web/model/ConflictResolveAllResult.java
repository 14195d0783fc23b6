/*
 * Holds the summary returned after all conflicts are resolved in one pass: how many files now have
 * RESOLVED status and how many conflicting files there are in total. Both counts are boxed
 * Integers that are required and marked as at least zero, but these rules only apply when bean
 * validation runs on the getters. Jackson maps the two fields through the @JsonProperty getters
 * and setters. The nested Builder, the constructors and the chaining methods all fill the same
 * fields, and equals, hashCode and toString use both of them.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Итоговый прогресс после массового разрешения
 */

@Schema(name = "ConflictResolveAllResult", description = "Итоговый прогресс после массового разрешения")
public class ConflictResolveAllResult {

  private Integer resolvedCount;

  /**
   * Nothing in this class checks that resolvedCount is no larger than totalFiles; the two values
   * are stored independently.
   */
  private Integer totalFiles;

  public ConflictResolveAllResult() {
    super();
  }

  /**
   * Constructor with only required parameters
   */
  public ConflictResolveAllResult(Integer resolvedCount, Integer totalFiles) {
    this.resolvedCount = resolvedCount;
    this.totalFiles = totalFiles;
  }

  /**
   * Chaining form used by the Builder; for example new
   * ConflictResolveAllResult().resolvedCount(3).totalFiles(3) fills both counts.
   */
  public ConflictResolveAllResult resolvedCount(Integer resolvedCount) {
    this.resolvedCount = resolvedCount;
    return this;
  }

  /**
   * Число файлов со статусом RESOLVED после операции
   * minimum: 0
   * @return resolvedCount
  */
  @NotNull @Min(0L) 
  @Schema(name = "resolvedCount", example = "3", description = "Число файлов со статусом RESOLVED после операции", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("resolvedCount")
  public Integer getResolvedCount() {
    return resolvedCount;
  }

  @JsonProperty("resolvedCount")
  public void setResolvedCount(Integer resolvedCount) {
    this.resolvedCount = resolvedCount;
  }

  public ConflictResolveAllResult totalFiles(Integer totalFiles) {
    this.totalFiles = totalFiles;
    return this;
  }

  /**
   * Общее число конфликтующих файлов
   * minimum: 0
   * @return totalFiles
  */
  @NotNull @Min(0L) 
  @Schema(name = "totalFiles", example = "3", description = "Общее число конфликтующих файлов", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("totalFiles")
  public Integer getTotalFiles() {
    return totalFiles;
  }

  @JsonProperty("totalFiles")
  public void setTotalFiles(Integer totalFiles) {
    this.totalFiles = totalFiles;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ConflictResolveAllResult conflictResolveAllResult = (ConflictResolveAllResult) o;
    // Objects.equals compares the Integer values rather than the references, so 1000 and a
    // separately boxed 1000 count as equal.
    return Objects.equals(this.resolvedCount, conflictResolveAllResult.resolvedCount) &&
        Objects.equals(this.totalFiles, conflictResolveAllResult.totalFiles);
  }

  @Override
  public int hashCode() {
    // Objects.hash of two nulls gives 961 (31 * 31), so two empty results hash the same, which
    // matches equals treating them as equal.
    return Objects.hash(resolvedCount, totalFiles);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ConflictResolveAllResult {\n");
    sb.append("    resolvedCount: ").append(toIndentedString(resolvedCount)).append("\n");
    sb.append("    totalFiles: ").append(toIndentedString(totalFiles)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // Prints null as "null"; an Integer never contains a line break, so the replace leaves the
    // number unchanged.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }


  /**
   * Holds a single result that is filled in place; build hands over that same object rather than a
   * copy.
   */
  public static class Builder {

    private ConflictResolveAllResult instance;

    public Builder() {
      this(new ConflictResolveAllResult());
    }

    protected Builder(ConflictResolveAllResult instance) {
      this.instance = instance;
    }

    /**
     * Only reachable through toBuilder; it copies both boxed counts as they are, including nulls.
     */
    protected Builder copyOf(ConflictResolveAllResult value) {
      this.instance.setResolvedCount(value.resolvedCount);
      this.instance.setTotalFiles(value.totalFiles);
      return this;
    }

    public ConflictResolveAllResult.Builder resolvedCount(Integer resolvedCount) {
      this.instance.resolvedCount(resolvedCount);
      return this;
    }


    public ConflictResolveAllResult.Builder totalFiles(Integer totalFiles) {
      this.instance.totalFiles(totalFiles);
      return this;
    }
    
    /**
    * returns a built ConflictResolveAllResult instance.
    *
    * The builder is not reusable (NullPointerException)
    */
    public ConflictResolveAllResult build() {
      // After the first build the field is null, so a second build returns null and any setter
      // call throws NullPointerException.
      try {
        return this.instance;
      } finally {
        // ensure that this.instance is not reused
        this.instance = null;
      }
    }

    @Override
    public String toString() {
      return getClass() + "=(" + instance + ")";
    }
  }

  /**
   * Create a builder with no initialized field.
   */
  public static ConflictResolveAllResult.Builder builder() {
    return new ConflictResolveAllResult.Builder();
  }

  /**
   * Create a builder with a shallow copy of this instance.
   */
  public ConflictResolveAllResult.Builder toBuilder() {
    // Gives a separate instance with the same two counts; Integer is immutable, so sharing the
    // boxed values cannot cause side effects.
    ConflictResolveAllResult.Builder builder = new ConflictResolveAllResult.Builder();
    return builder.copyOf(this);
  }

}
