/*
 * Holds the reply to a page deletion: an optional message and a required flag telling whether the
 * parent still has child pages after the delete. Jackson maps both fields through the
 * @JsonProperty getters and setters, @NotNull marks the flag for Bean Validation and @Schema
 * documents both for OpenAPI. equals, hashCode and toString cover both fields, and the nested
 * Builder fills one instance and gives it up on build.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

public class DeleteDocumentPageResponse {

  /**
   * May stay null: the schema marks it not required and no validation annotation applies to it.
   */
  @Nullable
  private String message;

  private Boolean parentHasChildren;

  public DeleteDocumentPageResponse() {
    super();
  }

  /**
   * Constructor with only required parameters
   */
  public DeleteDocumentPageResponse(Boolean parentHasChildren) {
    // Leaves message null, which its optional status allows.
    this.parentHasChildren = parentHasChildren;
  }

  /**
   * All args constructor
   */
  public DeleteDocumentPageResponse(@Nullable String message, Boolean parentHasChildren) {
    this.message = message;
    this.parentHasChildren = parentHasChildren;
  }

  public DeleteDocumentPageResponse message(@Nullable String message) {
    this.message = message;
    return this;
  }

  /**
   * Get message
   * @return message
  */
  
  @Schema(name = "message", example = "Страница удалена", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("message")
  @Nullable
  public String getMessage() {
    return message;
  }

  @JsonProperty("message")
  public void setMessage(@Nullable String message) {
    this.message = message;
  }

  public DeleteDocumentPageResponse parentHasChildren(Boolean parentHasChildren) {
    this.parentHasChildren = parentHasChildren;
    return this;
  }

  /**
   * true — если после удаления у родительского каталога остались дочерние страницы
   * @return parentHasChildren
  */
  @NotNull 
  @Schema(name = "parentHasChildren", example = "true", description = "true — если после удаления у родительского каталога остались дочерние страницы", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("parentHasChildren")
  public Boolean getParentHasChildren() {
    return parentHasChildren;
  }

  @JsonProperty("parentHasChildren")
  public void setParentHasChildren(Boolean parentHasChildren) {
    this.parentHasChildren = parentHasChildren;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DeleteDocumentPageResponse deleteDocumentPageResponse = (DeleteDocumentPageResponse) o;
    // Plain Objects.equals on both fields, so two null values count as equal.
    return Objects.equals(this.message, deleteDocumentPageResponse.message) &&
        Objects.equals(this.parentHasChildren, deleteDocumentPageResponse.parentHasChildren);
  }

  @Override
  public int hashCode() {
    // Uses the same two fields as equals, so equal objects hash alike.
    return Objects.hash(message, parentHasChildren);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DeleteDocumentPageResponse {\n");
    sb.append("    message: ").append(toIndentedString(message)).append("\n");
    sb.append("    parentHasChildren: ").append(toIndentedString(parentHasChildren)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // Null prints as the word null; line breaks in a value's text get four extra spaces so nested
    // output stays indented.
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }


  /**
   * Changes one instance in place and hands that same object out on build.
   */
  public static class Builder {

    private DeleteDocumentPageResponse instance;

    public Builder() {
      this(new DeleteDocumentPageResponse());
    }

    protected Builder(DeleteDocumentPageResponse instance) {
      this.instance = instance;
    }

    /**
     * Copies both fields through the setters onto the builder's own instance.
     */
    protected Builder copyOf(DeleteDocumentPageResponse value) { 
      this.instance.setMessage(value.message);
      this.instance.setParentHasChildren(value.parentHasChildren);
      return this;
    }

    /**
     * Delegates to the fluent setter, so a null message passes straight through to the field.
     */
    public Builder message(String message) {
      this.instance.message(message);
      return this;
    }
    
    public Builder parentHasChildren(Boolean parentHasChildren) {
      this.instance.parentHasChildren(parentHasChildren);
      return this;
    }
    
    /**
    * returns a built DeleteDocumentPageResponse instance.
    *
    * The builder is not reusable (NullPointerException)
    */
    public DeleteDocumentPageResponse build() {
      try {
        // The finally block clears the field after the return value is taken; afterwards a setter
        // throws NullPointerException and build returns null.
        return this.instance;
      } finally {
        // ensure that this.instance is not reused
        this.instance = null;
      }
    }

    @Override
    public String toString() {
      // After build this prints the class followed by =(null).
      return getClass() + "=(" + instance + ")";
    }
  }

   /**
    * Creates a builder to build {@link DeleteDocumentPageResponse}.
    * @return created builder
    */
    public static Builder builder() {
        return new Builder();
    }

    /**
    * Creates a builder to build {@link DeleteDocumentPageResponse} initialized
    * with the values of this instance.
    * @return created builder
    */
    public Builder toBuilder() {
      // Fills a fresh instance from this one, so edits through the builder leave this object
      // unchanged.
      Builder builder = new Builder();
      return builder.copyOf(this);
    }

}
