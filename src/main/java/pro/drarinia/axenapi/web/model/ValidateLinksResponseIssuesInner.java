/*
 * Describes one problem found by the link check: a page id, an object id and a type string, all
 * optional and nullable. Jackson maps each field through its annotated getter and setter.
 * Instances can also be made by the constructor, by chaining the fluent setters, or through the
 * nested Builder. equals and hashCode use all three strings, so two issues with the same ids and
 * type count as the same.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

@JsonTypeName("ValidateLinksResponse_issues_inner")

public class ValidateLinksResponseIssuesInner {

  /**
   * Free-form string; nothing here checks its format or that it is non-empty.
   */
  private @Nullable String pageId;

  private @Nullable String objectId;

  private @Nullable String type;

  public ValidateLinksResponseIssuesInner() {
  }

  /**
   * Any argument may be null; fields left null are printed as "null" by toString.
   */
  public ValidateLinksResponseIssuesInner(@Nullable String pageId, @Nullable String objectId, @Nullable String type) {
    this.pageId = pageId;
    this.objectId = objectId;
    this.type = type;
  }

  /**
   * Assigns and returns this object so setters can be chained; Builder.pageId delegates here.
   */
  public ValidateLinksResponseIssuesInner pageId(@Nullable String pageId) {
    this.pageId = pageId;
    return this;
  }

  /**
   * Get pageId
   * @return pageId
   */
  
  @Schema(name = "pageId", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("pageId")
  public @Nullable String getPageId() {
    return pageId;
  }

  @JsonProperty("pageId")
  public void setPageId(@Nullable String pageId) {
    this.pageId = pageId;
  }

  public ValidateLinksResponseIssuesInner objectId(@Nullable String objectId) {
    this.objectId = objectId;
    return this;
  }

  /**
   * Get objectId
   * @return objectId
   */
  
  @Schema(name = "objectId", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("objectId")
  public @Nullable String getObjectId() {
    return objectId;
  }

  @JsonProperty("objectId")
  public void setObjectId(@Nullable String objectId) {
    this.objectId = objectId;
  }

  public ValidateLinksResponseIssuesInner type(@Nullable String type) {
    this.type = type;
    return this;
  }

  /**
   * Get type
   * @return type
   */
  
  @Schema(name = "type", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("type")
  public @Nullable String getType() {
    return type;
  }

  @JsonProperty("type")
  public void setType(@Nullable String type) {
    this.type = type;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The exact-class check keeps equals symmetric when a subclass exists, since a subclass
    // instance never matches this class.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ValidateLinksResponseIssuesInner validateLinksResponseIssuesInner = (ValidateLinksResponseIssuesInner) o;
    return Objects.equals(this.pageId, validateLinksResponseIssuesInner.pageId) &&
        Objects.equals(this.objectId, validateLinksResponseIssuesInner.objectId) &&
        Objects.equals(this.type, validateLinksResponseIssuesInner.type);
  }

  @Override
  public int hashCode() {
    // Objects.hash accepts nulls, so an issue with all three fields null hashes without error.
    return Objects.hash(pageId, objectId, type);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ValidateLinksResponseIssuesInner {\n");
    sb.append("    pageId: ").append(toIndentedString(pageId)).append("\n");
    sb.append("    objectId: ").append(toIndentedString(objectId)).append("\n");
    sb.append("    type: ").append(toIndentedString(type)).append("\n");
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
    // Strings with line breaks, such as "x\ny", are printed as "x\n    y" so the extra lines line
    // up under the field.
    return o.toString().replace("\n", "\n    ");
  }


  public static class Builder {

    /**
     * Set to null by build; any setter called afterwards throws NullPointerException, and toString
     * shows null.
     */
    private ValidateLinksResponseIssuesInner instance;

    public Builder() {
      this(new ValidateLinksResponseIssuesInner());
    }

    protected Builder(ValidateLinksResponseIssuesInner instance) {
      this.instance = instance;
    }

    /**
     * Copies the three string references; strings are immutable, so the copy is fully independent
     * of value.
     */
    protected Builder copyOf(ValidateLinksResponseIssuesInner value) { 
      this.instance.setPageId(value.pageId);
      this.instance.setObjectId(value.objectId);
      this.instance.setType(value.type);
      return this;
    }

    public ValidateLinksResponseIssuesInner.Builder pageId(String pageId) {
      this.instance.pageId(pageId);
      return this;
    }
    
    public ValidateLinksResponseIssuesInner.Builder objectId(String objectId) {
      this.instance.objectId(objectId);
      return this;
    }
    
    public ValidateLinksResponseIssuesInner.Builder type(String type) {
      this.instance.type(type);
      return this;
    }
    
    /**
    * returns a built ValidateLinksResponseIssuesInner instance.
    *
    * The builder is not reusable (NullPointerException)
    */
    public ValidateLinksResponseIssuesInner build() {
      // The caller receives the instance before the finally block clears the field, which makes
      // every later build call return null.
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
  public static ValidateLinksResponseIssuesInner.Builder builder() {
    return new ValidateLinksResponseIssuesInner.Builder();
  }

  /**
  * Create a builder with a shallow copy of this instance.
  */
  public ValidateLinksResponseIssuesInner.Builder toBuilder() {
    // Produces a builder on a new instance holding this issue's three values, so changes made
    // through it leave this issue untouched.
    ValidateLinksResponseIssuesInner.Builder builder = new ValidateLinksResponseIssuesInner.Builder();
    return builder.copyOf(this);
  }

}
