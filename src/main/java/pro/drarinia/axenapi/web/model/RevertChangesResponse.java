/*
 * Carries the outcome of reverting uncommitted changes: a status, the paths of affected files, a
 * count of reverted hunks and a message. Values arrive through the all-args constructor, through
 * fluent setters that return this, through the JavaBean setters Jackson uses by the @JsonProperty
 * names, or through the nested Builder. The Builder fills one private instance in place and hands
 * it out from build. restoredFiles starts as an empty list but can be replaced with null, so
 * addRestoredFilesItem recreates it when needed.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Min;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Результат отката незакоммиченных изменений
 */
@Schema(
    name = "RevertChangesResponse",
    description = "Результат отката незакоммиченных изменений")
public class RevertChangesResponse {

  @Nullable
  private RevertChangesResultStatus status;

  /**
   * Starts empty rather than null, so a response made with the no-arg constructor serializes
   * restoredFiles as an empty array.
   */
  @Valid private List<String> restoredFiles = new ArrayList<>();

  @Nullable
  private Integer restoredHunks;

  @Nullable
  private String message;

  /** Create an instance of RevertChangesResponse. */
  public RevertChangesResponse() {}

  /** Create an instance of RevertChangesResponse with all args. */
  public RevertChangesResponse(
      @Nullable RevertChangesResultStatus status,
      List<String> restoredFiles,
      @Nullable Integer restoredHunks,
      @Nullable String message) {
    this.status = status;
    // Stores the caller's list itself, not a copy, so later changes to that list show in this
    // response.
    this.restoredFiles = restoredFiles;
    this.restoredHunks = restoredHunks;
    this.message = message;
  }

  /**
   * Fluent setters return this so calls chain, e.g. new
   * RevertChangesResponse().status(s).restoredHunks(1).message(m).
   */
  public RevertChangesResponse status(@Nullable RevertChangesResultStatus status) {
    this.status = status;
    return this;
  }

  /**
   * Get status
   *
   * @return status
   */
  @Valid
  @Schema(name = "status", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("status")
  @Nullable
  public RevertChangesResultStatus getStatus() {
    return status;
  }

  @JsonProperty("status")
  public void setStatus(@Nullable RevertChangesResultStatus status) {
    this.status = status;
  }

  public RevertChangesResponse restoredFiles(List<String> restoredFiles) {
    this.restoredFiles = restoredFiles;
    return this;
  }

  /** Add one restoredFiles item */
  public RevertChangesResponse addRestoredFilesItem(String restoredFilesItem) {
    // Covers a list set to null by the constructor or a setter; without it the add below would
    // throw NullPointerException.
    if (this.restoredFiles == null) {
      this.restoredFiles = new ArrayList<>();
    }
    // No duplicate check: adding the same path twice stores it twice.
    this.restoredFiles.add(restoredFilesItem);
    return this;
  }

  /**
   * Список файлов, затронутых откатом
   *
   * @return restoredFiles
   */
  @Schema(
      name = "restoredFiles",
      example = "[\"section1/readme_1.md\"]",
      description = "Список файлов, затронутых откатом",
      requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("restoredFiles")
  public List<String> getRestoredFiles() {
    return restoredFiles;
  }

  @JsonProperty("restoredFiles")
  public void setRestoredFiles(List<String> restoredFiles) {
    this.restoredFiles = restoredFiles;
  }

  public RevertChangesResponse restoredHunks(@Nullable Integer restoredHunks) {
    this.restoredHunks = restoredHunks;
    return this;
  }

  /**
   * Количество откаченных hunk'ов (0, если не применимо)
   *
   * @return restoredHunks
   */
  @Min(0L)
  @Schema(
      name = "restoredHunks",
      example = "1",
      description = "Количество откаченных hunk'ов (0, если не применимо)",
      requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("restoredHunks")
  @Nullable
  public Integer getRestoredHunks() {
    return restoredHunks;
  }

  @JsonProperty("restoredHunks")
  public void setRestoredHunks(@Nullable Integer restoredHunks) {
    this.restoredHunks = restoredHunks;
  }

  public RevertChangesResponse message(@Nullable String message) {
    this.message = message;
    return this;
  }

  /**
   * Текстовое описание результата
   *
   * @return message
   */
  @Schema(
      name = "message",
      example = "File 'section1/readme_1.md' has been reverted",
      description = "Текстовое описание результата",
      requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("message")
  @Nullable
  public String getMessage() {
    return message;
  }

  @JsonProperty("message")
  public void setMessage(@Nullable String message) {
    this.message = message;
  }

  /** Return true if this RevertChangesResponse object is equal to o. */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Compares getClass rather than using instanceof, so an instance of a subclass never equals a
    // plain RevertChangesResponse.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    RevertChangesResponse revertChangesResponse = (RevertChangesResponse) o;
    // Objects.equals treats two nulls as equal; restoredFiles compares element by element in
    // order, so [a, b] differs from [b, a].
    return Objects.equals(this.status, revertChangesResponse.status)
        && Objects.equals(this.restoredFiles, revertChangesResponse.restoredFiles)
        && Objects.equals(this.restoredHunks, revertChangesResponse.restoredHunks)
        && Objects.equals(this.message, revertChangesResponse.message);
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields that equals compares, so equal responses get equal hash codes.
    return Objects.hash(status, restoredFiles, restoredHunks, message);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class RevertChangesResponse {\n");
    sb.append("    status: ").append(toIndentedString(status)).append("\n");
    sb.append("    restoredFiles: ").append(toIndentedString(restoredFiles)).append("\n");
    sb.append("    restoredHunks: ").append(toIndentedString(restoredHunks)).append("\n");
    sb.append("    message: ").append(toIndentedString(message)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces (except the first
   * line).
   */
  private String toIndentedString(@Nullable Object o) {
    // Indents every line after the first by four spaces so nested multi-line values line up under
    // their field; null prints as the word null.
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }

  /** Create a builder with no args */
  public static class Builder {

    /**
     * The one object being built; every builder setter mutates it directly.
     */
    private RevertChangesResponse instance;

    public Builder() {
      this(new RevertChangesResponse());
    }

    /**
     * Lets a subclass builder wrap an existing instance; the public constructor passes a new empty
     * one.
     */
    protected Builder(RevertChangesResponse instance) {
      this.instance = instance;
    }

    /**
     * Copies references, not contents, so the copy and its source share one restoredFiles list.
     */
    protected Builder copyOf(RevertChangesResponse value) {
      this.instance.setStatus(value.status);
      this.instance.setRestoredFiles(value.restoredFiles);
      this.instance.setRestoredHunks(value.restoredHunks);
      this.instance.setMessage(value.message);
      return this;
    }

    /** setter for status */
    public RevertChangesResponse.Builder status(RevertChangesResultStatus status) {
      // Each builder setter delegates to the matching fluent setter on the instance and returns
      // the builder for chaining.
      this.instance.status(status);
      return this;
    }

    /** setter for restoredFiles */
    public RevertChangesResponse.Builder restoredFiles(List<String> restoredFiles) {
      this.instance.restoredFiles(restoredFiles);
      return this;
    }

    /** setter for restoredHunks */
    public RevertChangesResponse.Builder restoredHunks(Integer restoredHunks) {
      this.instance.restoredHunks(restoredHunks);
      return this;
    }

    /** setter for message */
    public RevertChangesResponse.Builder message(String message) {
      this.instance.message(message);
      return this;
    }

    /** returns a built RevertChangesResponse instance. */
    public RevertChangesResponse build() {
      // The finally block runs after the return value is taken, so the caller gets the instance
      // and the builder drops it; a second build then returns null, and a setter called afterwards
      // throws NullPointerException.
      try {
        return this.instance;
      } finally {
        // ensure that this.instance is not reused
        this.instance = null;
      }
    }

    @Override
    public String toString() {
      // After build this prints null for the instance.
      return getClass() + "=(" + instance + ")";
    }
  }

  /** Create a builder with no initialized fields. */
  public static RevertChangesResponse.Builder builder() {
    return new RevertChangesResponse.Builder();
  }

  /** Create a builder with a shallow copy of this instance. */
  public RevertChangesResponse.Builder toBuilder() {
    // Starts from a new empty instance and overwrites all four fields from this, so scalar fields
    // changed on the builder leave this object as it was.
    RevertChangesResponse.Builder builder = new RevertChangesResponse.Builder();
    return builder.copyOf(this);
  }
}
