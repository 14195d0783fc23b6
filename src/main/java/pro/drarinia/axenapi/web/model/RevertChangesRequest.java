package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Запрос на откат незакоммиченных изменений
 */
@Schema(name = "RevertChangesRequest", description = "Запрос на откат незакоммиченных изменений")
public class RevertChangesRequest {

  /**
   * Null path means reverting all uncommitted changes, not just one file.
   */
  @Nullable
  private String path;

  /**
   * Starts as an empty list, but the all-args constructor, hunks and setHunks can replace it with
   * null. Hunks only apply together with a path.
   */
  @Valid private List<@Valid RestoreHunk> hunks = new ArrayList<>();

  /** Create an instance of RevertChangesRequest. */
  public RevertChangesRequest() {}

  /** Create an instance of RevertChangesRequest with all args. */
  public RevertChangesRequest(@Nullable String path, List<@Valid RestoreHunk> hunks) {
    this.path = path;
    // Keeps the caller's list as-is, so later changes by the caller show up in this request.
    this.hunks = hunks;
  }

  public RevertChangesRequest path(@Nullable String path) {
    this.path = path;
    return this;
  }

  /**
   * Относительный путь к файлу. Если не указан — откат всех изменений
   *
   * @return path
   */
  @Schema(
      name = "path",
      example = "section1/readme_1.md",
      description = "Относительный путь к файлу. Если не указан — откат всех изменений",
      requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("path")
  @Nullable
  public String getPath() {
    return path;
  }

  @JsonProperty("path")
  public void setPath(@Nullable String path) {
    this.path = path;
  }

  public RevertChangesRequest hunks(List<@Valid RestoreHunk> hunks) {
    this.hunks = hunks;
    return this;
  }

  /** Add one hunks item */
  public RevertChangesRequest addHunksItem(RestoreHunk hunksItem) {
    // The list may have been set to null by a setter or the constructor; it is recreated lazily so
    // adding an item never fails on null.
    if (this.hunks == null) {
      this.hunks = new ArrayList<>();
    }
    this.hunks.add(hunksItem);
    return this;
  }

  /**
   * Get hunks
   *
   * @return hunks
   */
  @Valid
  @Schema(
      name = "hunks",
      description = "Список участков для отката (только вместе с path)",
      requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("hunks")
  public List<@Valid RestoreHunk> getHunks() {
    // Returns the live list, not a copy; callers can change the request through it.
    return hunks;
  }

  @JsonProperty("hunks")
  public void setHunks(List<@Valid RestoreHunk> hunks) {
    this.hunks = hunks;
  }

  /** Return true if this RevertChangesRequest object is equal to o. */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    RevertChangesRequest revertChangesRequest = (RevertChangesRequest) o;
    // Lists compare element by element in order, so the same hunks in another order make unequal
    // requests.
    return Objects.equals(this.path, revertChangesRequest.path)
        && Objects.equals(this.hunks, revertChangesRequest.hunks);
  }

  @Override
  public int hashCode() {
    return Objects.hash(path, hunks);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class RevertChangesRequest {\n");
    sb.append("    path: ").append(toIndentedString(path)).append("\n");
    sb.append("    hunks: ").append(toIndentedString(hunks)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces (except the first
   * line).
   */
  private String toIndentedString(@Nullable Object o) {
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }

  /** Create a builder with no args */
  public static class Builder {

    private RevertChangesRequest instance;

    public Builder() {
      this(new RevertChangesRequest());
    }

    protected Builder(RevertChangesRequest instance) {
      this.instance = instance;
    }

    protected Builder copyOf(RevertChangesRequest value) {
      this.instance.setPath(value.path);
      // Shares the same list with the source, so adding hunks to the copy also changes the
      // original.
      this.instance.setHunks(value.hunks);
      return this;
    }

    /** setter for path */
    public RevertChangesRequest.Builder path(String path) {
      this.instance.path(path);
      return this;
    }

    /** setter for hunks */
    public RevertChangesRequest.Builder hunks(List<RestoreHunk> hunks) {
      this.instance.hunks(hunks);
      return this;
    }

    /** returns a built RevertChangesRequest instance. */
    public RevertChangesRequest build() {
      // The instance is cleared after it is returned, so a Builder yields only one object.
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

  /** Create a builder with no initialized fields. */
  public static RevertChangesRequest.Builder builder() {
    return new RevertChangesRequest.Builder();
  }

  /** Create a builder with a shallow copy of this instance. */
  public RevertChangesRequest.Builder toBuilder() {
    RevertChangesRequest.Builder builder = new RevertChangesRequest.Builder();
    return builder.copyOf(this);
  }
}
