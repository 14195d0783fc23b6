/*
 * Carries the three versions of one conflicting file (common ancestor, ours, theirs) together with
 * its path, so the UI can show them side by side. The three content fields are JsonNullable
 * wrappers, which tell apart a field that was never set (undefined), one set to null, and one set
 * to text. Jackson maps them through the @JsonProperty getters. equals, hashCode and toString go
 * through helper methods built for these wrappers. The Builder can take either plain strings,
 * which are always wrapped as present, or wrappers, which are stored as they are.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Arrays;
import java.util.Objects;

import org.openapitools.jackson.nullable.JsonNullable;
import org.springframework.lang.Nullable;

/**
 * Три стороны конфликта для сравнения в UI
 */

@Schema(name = "ConflictVersions", description = "Три стороны конфликта для сравнения в UI")
public class ConflictVersions {

  private String path;

  /**
   * Starts undefined, meaning "not provided", which is a different state from a present null
   * value.
   */
  private JsonNullable<String> baseContent = JsonNullable.<String>undefined();

  private JsonNullable<String> oursContent = JsonNullable.<String>undefined();

  private JsonNullable<String> theirsContent = JsonNullable.<String>undefined();

  public ConflictVersions() {
    super();
  }

  /**
   * Constructor with only required parameters
   */
  public ConflictVersions(String path) {
    // The three content fields keep their undefined defaults, so they stay absent rather than
    // becoming explicit nulls.
    this.path = path;
  }

  /**
   * All args constructor
   */
  public ConflictVersions(String path, String baseContent, String oursContent, String theirsContent) {
    this.path = path;
    this.baseContent = JsonNullable.<String>of(baseContent);
    this.oursContent = JsonNullable.<String>of(oursContent);
    this.theirsContent = JsonNullable.<String>of(theirsContent);
  }

  public ConflictVersions path(String path) {
    this.path = path;
    return this;
  }

  /**
   * Нормализованный относительный путь в репозитории
   * @return path
  */
  @NotNull 
  @Schema(name = "path", example = "docs/api-spec.md", description = "Нормализованный относительный путь в репозитории", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("path")
  public String getPath() {
    return path;
  }

  @JsonProperty("path")
  public void setPath(String path) {
    this.path = path;
  }

  /**
   * Marks the field present even for a null argument; to go back to undefined, use setBaseContent
   * or the Builder overload that takes a wrapper.
   */
  public ConflictVersions baseContent(String baseContent) {
    this.baseContent = JsonNullable.<String>of(baseContent);
    return this;
  }

  /**
   * Версия общего предка (index stage 1)
   * @return baseContent
  */
  
  @Schema(name = "baseContent", description = "Версия общего предка (index stage 1)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("baseContent")
  public JsonNullable<String> getBaseContent() {
    return baseContent;
  }

  /**
   * Stores the wrapper as given, so a caller can pass JsonNullable.undefined() or even a null
   * reference, and the hash and equality helpers then follow the rules shown below.
   */
  public void setBaseContent(JsonNullable<String> baseContent) {
    this.baseContent = baseContent;
  }

  public ConflictVersions oursContent(String oursContent) {
    this.oursContent = JsonNullable.<String>of(oursContent);
    return this;
  }

  /**
   * Версия текущей ветки (index stage 2) или рабочая копия после resolve
   * @return oursContent
  */
  
  @Schema(name = "oursContent", description = "Версия текущей ветки (index stage 2) или рабочая копия после resolve", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("oursContent")
  public JsonNullable<String> getOursContent() {
    return oursContent;
  }

  public void setOursContent(JsonNullable<String> oursContent) {
    this.oursContent = oursContent;
  }

  public ConflictVersions theirsContent(String theirsContent) {
    this.theirsContent = JsonNullable.<String>of(theirsContent);
    return this;
  }

  /**
   * Версия вливаемой стороны (index stage 3)
   * @return theirsContent
  */
  
  @Schema(name = "theirsContent", description = "Версия вливаемой стороны (index stage 3)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("theirsContent")
  public JsonNullable<String> getTheirsContent() {
    return theirsContent;
  }

  public void setTheirsContent(JsonNullable<String> theirsContent) {
    this.theirsContent = theirsContent;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ConflictVersions conflictVersions = (ConflictVersions) o;
    // The path uses ordinary equality, while each content field goes through equalsNullable so
    // that its wrapper state counts as well as the text.
    return Objects.equals(this.path, conflictVersions.path) &&
        equalsNullable(this.baseContent, conflictVersions.baseContent) &&
        equalsNullable(this.oursContent, conflictVersions.oursContent) &&
        equalsNullable(this.theirsContent, conflictVersions.theirsContent);
  }

  private static <T> boolean equalsNullable(JsonNullable<T> a, JsonNullable<T> b) {
    // True if both are the same reference, or both are present with deeply equal values; for
    // example present "x" and present "x" are equal, while present "x" and undefined are not.
    return a == b || (a != null && b != null && a.isPresent() && b.isPresent() && Objects.deepEquals(a.get(), b.get()));
  }

  @Override
  public int hashCode() {
    // Each content goes through hashCodeNullable first, so the hash depends on the wrapper state
    // as well as the text.
    return Objects.hash(path, hashCodeNullable(baseContent), hashCodeNullable(oursContent), hashCodeNullable(theirsContent));
  }

  private static <T> int hashCodeNullable(JsonNullable<T> a) {
    if (a == null) {
      return 1;
    }
    // A null reference hashes to 1 and an undefined wrapper to 31; a present value v hashes to 31
    // + v.hashCode(), so present "a" gives 128 and a present null also gives 31.
    return a.isPresent() ? Arrays.deepHashCode(new Object[]{a.get()}) : 31;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ConflictVersions {\n");
    sb.append("    path: ").append(toIndentedString(path)).append("\n");
    sb.append("    baseContent: ").append(toIndentedString(baseContent)).append("\n");
    sb.append("    oursContent: ").append(toIndentedString(oursContent)).append("\n");
    sb.append("    theirsContent: ").append(toIndentedString(theirsContent)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    if (o == null) {
      return "null";
    }
    // A wrapper is printed through its own toString, and line breaks in the printed file text are
    // indented so a multi-line file stays inside the block.
    return o.toString().replace("\n", "\n    ");
  }


  public static class Builder {

    private ConflictVersions instance;

    public Builder() {
      this(new ConflictVersions());
    }

    protected Builder(ConflictVersions instance) {
      this.instance = instance;
    }

    /**
     * Shares the path string and the three wrapper objects with the source; their present or
     * undefined state carries over unchanged.
     */
    protected Builder copyOf(ConflictVersions value) {
      this.instance.setPath(value.path);
      this.instance.setBaseContent(value.baseContent);
      this.instance.setOursContent(value.oursContent);
      this.instance.setTheirsContent(value.theirsContent);
      return this;
    }

    public ConflictVersions.Builder path(String path) {
      this.instance.path(path);
      return this;
    }


    /**
     * Goes through the instance's chaining method, so even a null string is stored as a present
     * value.
     */
    public ConflictVersions.Builder baseContent(String baseContent) {
      this.instance.baseContent(baseContent);
      return this;
    }
    
    /**
     * Set baseContent directly from the given JsonNullable wrapper.
     */
    public ConflictVersions.Builder baseContent(JsonNullable<String> baseContent) {
      // Writes the field directly without wrapping, which is the only Builder route that keeps a
      // value undefined or copies the exact state of another wrapper.
      this.instance.baseContent = baseContent;
      return this;
    }
    public ConflictVersions.Builder oursContent(String oursContent) {
      this.instance.oursContent(oursContent);
      return this;
    }
    
    /**
     * Set oursContent directly from the given JsonNullable wrapper.
     */
    public ConflictVersions.Builder oursContent(JsonNullable<String> oursContent) {
      // Same as the baseContent overload: the given wrapper, undefined or present, is stored as it
      // is.
      this.instance.oursContent = oursContent;
      return this;
    }
    public ConflictVersions.Builder theirsContent(String theirsContent) {
      this.instance.theirsContent(theirsContent);
      return this;
    }
    
    /**
     * Set theirsContent directly from the given JsonNullable wrapper.
     */
    public ConflictVersions.Builder theirsContent(JsonNullable<String> theirsContent) {
      // Completes the three wrapper overloads; a null reference passed here makes hashCodeNullable
      // return 1 for this field.
      this.instance.theirsContent = theirsContent;
      return this;
    }
    
    /**
    * returns a built ConflictVersions instance.
    *
    * The builder is not reusable (NullPointerException)
    */
    public ConflictVersions build() {
      // Returns the instance being built and then clears the field, so this builder cannot be used
      // again.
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
  public static ConflictVersions.Builder builder() {
    return new ConflictVersions.Builder();
  }

  /**
   * Create a builder with a shallow copy of this instance.
   */
  public ConflictVersions.Builder toBuilder() {
    // The copy shares its wrapper objects with this instance; replacing a wrapper in the builder
    // does not change the original.
    ConflictVersions.Builder builder = new ConflictVersions.Builder();
    return builder.copyOf(this);
  }

}
