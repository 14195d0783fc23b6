/*
 * Holds the optional body for creating a documentation merge request: source branch, target
 * branch, title and description, each a nullable string. Jackson reads and writes each property
 * through its @JsonProperty getter and setter pair, and the Schema annotations mark every field as
 * not required. Values can be set through the constructors, the fluent setters, the plain setters
 * or the nested Builder. All of these write the same four fields, so equals, hashCode and toString
 * reflect whatever was set last.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * CreateMRDocumentationPostRequest
 */

@Schema(name = "_createMRDocumentation_post_request", description = "Все поля необязательны.")
@JsonTypeName("_createMRDocumentation_post_request")
public class CreateMRDocumentationPostRequest {

  /**
   * Branch the merge request starts from; it stays null when the JSON body omits it, because no
   * setter is called for that property.
   */
  private @Nullable String sourceBranch;

  private @Nullable String targetBranch;

  private @Nullable String title;

  private @Nullable String description;

  /**
   * Leaves all four fields null; Jackson can create the object through this constructor and then
   * fill it through the annotated setters.
   */
  public CreateMRDocumentationPostRequest() {
    super();
  }

  /**
   * All args constructor
   */
  public CreateMRDocumentationPostRequest(@Nullable String sourceBranch, @Nullable String targetBranch, @Nullable String title, @Nullable String description) {
    this.sourceBranch = sourceBranch;
    this.targetBranch = targetBranch;
    this.title = title;
    this.description = description;
  }

  /**
   * Fluent setter that assigns the value and returns this same object so calls chain, e.g. new
   * CreateMRDocumentationPostRequest().sourceBranch("a").title("b") ends with sourceBranch "a",
   * title "b" and the other two fields null.
   */
  public CreateMRDocumentationPostRequest sourceBranch(@Nullable String sourceBranch) {
    this.sourceBranch = sourceBranch;
    return this;
  }

  /**
   * Исходная ветка merge request. Если не указана, используется текущая локальная ветка. 
   * @return sourceBranch
   */
  
  @Schema(name = "sourceBranch", example = "feature/docs-123", description = "Исходная ветка merge request. Если не указана, используется текущая локальная ветка. ", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("sourceBranch")
  public @Nullable String getSourceBranch() {
    return sourceBranch;
  }

  /**
   * Setter Jackson uses for the sourceBranch property; an explicit JSON null stores null, the same
   * as omitting the property.
   */
  @JsonProperty("sourceBranch")
  public void setSourceBranch(@Nullable String sourceBranch) {
    this.sourceBranch = sourceBranch;
  }

  public CreateMRDocumentationPostRequest targetBranch(@Nullable String targetBranch) {
    this.targetBranch = targetBranch;
    return this;
  }

  /**
   * Целевая ветка merge request (в какую ветку мержится исходная). Если не указана, используется ветка по умолчанию проекта GitLab. 
   * @return targetBranch
   */
  
  @Schema(name = "targetBranch", example = "main", description = "Целевая ветка merge request (в какую ветку мержится исходная). Если не указана, используется ветка по умолчанию проекта GitLab. ", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("targetBranch")
  public @Nullable String getTargetBranch() {
    return targetBranch;
  }

  @JsonProperty("targetBranch")
  public void setTargetBranch(@Nullable String targetBranch) {
    this.targetBranch = targetBranch;
  }

  public CreateMRDocumentationPostRequest title(@Nullable String title) {
    this.title = title;
    return this;
  }

  /**
   * Заголовок merge request. Если не указан, используется UUID (прежнее поведение). 
   * @return title
   */
  
  @Schema(name = "title", example = "Update API docs for payments", description = "Заголовок merge request. Если не указан, используется UUID (прежнее поведение). ", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("title")
  public @Nullable String getTitle() {
    return title;
  }

  @JsonProperty("title")
  public void setTitle(@Nullable String title) {
    this.title = title;
  }

  public CreateMRDocumentationPostRequest description(@Nullable String description) {
    this.description = description;
    return this;
  }

  /**
   * Описание merge request. Поле принимается для совместимости контракта. 
   * @return description
   */
  
  @Schema(name = "description", example = "Added new request/response examples for /payments", description = "Описание merge request. Поле принимается для совместимости контракта. ", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("description")
  public @Nullable String getDescription() {
    return description;
  }

  @JsonProperty("description")
  public void setDescription(@Nullable String description) {
    this.description = description;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass rather than using instanceof means a subclass instance never equals an
    // instance of this class, even with the same four values.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CreateMRDocumentationPostRequest createMRDocumentationPostRequest = (CreateMRDocumentationPostRequest) o;
    // Objects.equals treats two nulls as equal, so two requests with every field unset compare
    // equal.
    return Objects.equals(sourceBranch, createMRDocumentationPostRequest.sourceBranch) &&
        Objects.equals(targetBranch, createMRDocumentationPostRequest.targetBranch) &&
        Objects.equals(title, createMRDocumentationPostRequest.title) &&
        Objects.equals(description, createMRDocumentationPostRequest.description);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the four fields that equals compares, so equal objects get equal hash codes.
    return Objects.hash(sourceBranch, targetBranch, title, description);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class CreateMRDocumentationPostRequest {\n");
    sb.append("    sourceBranch: ").append(toIndentedString(sourceBranch)).append("\n");
    sb.append("    targetBranch: ").append(toIndentedString(targetBranch)).append("\n");
    sb.append("    title: ").append(toIndentedString(title)).append("\n");
    sb.append("    description: ").append(toIndentedString(description)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // Null prints as the text null; otherwise each newline gets four spaces after it, so "a\nb"
    // becomes "a\n    b" and continuation lines stay indented under the field label.
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }

  /**
   * Mutates one pending instance in place rather than collecting values and constructing the
   * object at the end.
   */
  public static class Builder {

    private CreateMRDocumentationPostRequest instance;

    public Builder() {
      this(new CreateMRDocumentationPostRequest());
    }

    protected Builder(CreateMRDocumentationPostRequest instance) {
      this.instance = instance;
    }

    /**
     * Reads the private fields of value directly and copies each reference onto the pending
     * instance; the fields are immutable Strings, so the copy and the source share no mutable
     * state.
     */
    protected Builder copyOf(CreateMRDocumentationPostRequest value) { 
      this.instance.setSourceBranch(value.sourceBranch);
      this.instance.setTargetBranch(value.targetBranch);
      this.instance.setTitle(value.title);
      this.instance.setDescription(value.description);
      return this;
    }

    /**
     * Delegates to the fluent setter on the pending instance; once build has run that instance is
     * null, so this call throws NullPointerException.
     */
    public CreateMRDocumentationPostRequest.Builder sourceBranch(String sourceBranch) {
      this.instance.sourceBranch(sourceBranch);
      return this;
    }
    
    public CreateMRDocumentationPostRequest.Builder targetBranch(String targetBranch) {
      this.instance.targetBranch(targetBranch);
      return this;
    }
    
    public CreateMRDocumentationPostRequest.Builder title(String title) {
      this.instance.title(title);
      return this;
    }
    
    public CreateMRDocumentationPostRequest.Builder description(String description) {
      this.instance.description(description);
      return this;
    }
    
    /**
    * returns a built CreateMRDocumentationPostRequest instance.
    *
    * The builder is not reusable.
    */
    public CreateMRDocumentationPostRequest build() {
      // The return value is taken before the finally block runs, so the caller still receives the
      // instance while the builder drops its reference; a second build call returns null.
      try {
        return this.instance;
      } finally {
        // ensure that this.instance is not reused
        this.instance = null;
      }
    }

    @Override
    public String toString() {
      // Prints the builder class followed by the pending instance, or null after build.
      return getClass() + "=(" + instance + ")";
    }
  }

  /**
  * Create a builder with no initialized field.
  */
  public static CreateMRDocumentationPostRequest.Builder builder() {
    return new CreateMRDocumentationPostRequest.Builder();
  }

  /**
  * Create a builder with a shallow copy of this instance.
  */
  public CreateMRDocumentationPostRequest.Builder toBuilder() {
    // Starts from a fresh empty instance and copies this object's four fields into it, so later
    // builder calls never change this object.
    CreateMRDocumentationPostRequest.Builder builder = new CreateMRDocumentationPostRequest.Builder();
    return builder.copyOf(this);
  }

}
