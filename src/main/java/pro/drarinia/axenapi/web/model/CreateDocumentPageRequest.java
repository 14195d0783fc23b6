/*
 * Holds the request to create a new documentation page: the folder to create it in, the page name
 * without an extension, and an optional page kind. The schema text says the file extension is
 * taken from kind, but the class itself only stores the three values. Jackson maps the fields
 * through the @JsonProperty getters and setters, and bean validation marks the directory and name
 * as required and validates kind through @Valid. The constructors, chaining methods, bean setters
 * and the nested Builder all write the same fields, and equals, hashCode and toString use all
 * three.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

public class CreateDocumentPageRequest {

  /**
   * A path relative to some root, given as text; this class does not check its form or normalize
   * it.
   */
  private String targetDirectory;

  private String pageName;

  /**
   * Optional: neither constructor nor setter requires it, and a missing kind stays null after
   * Jackson reads the request.
   */
  @Nullable
  private DocumentPageKind kind;

  /**
   * All three fields start null; targetDirectory and pageName must be set before validation can
   * pass.
   */
  public CreateDocumentPageRequest() {
    super();
  }

  /**
   * Constructor with only required parameters
   */
  public CreateDocumentPageRequest(String targetDirectory, String pageName) {
    this.targetDirectory = targetDirectory;
    this.pageName = pageName;
  }

  /**
   * Sets all three fields; passing null for kind has the same result as the two-argument
   * constructor.
   */
  public CreateDocumentPageRequest(String targetDirectory, String pageName, @Nullable DocumentPageKind kind) {
    this.targetDirectory = targetDirectory;
    this.pageName = pageName;
    this.kind = kind;
  }

  /**
   * Returns this for chaining; the Builder's targetDirectory method calls it.
   */
  public CreateDocumentPageRequest targetDirectory(String targetDirectory) {
    this.targetDirectory = targetDirectory;
    return this;
  }

  /**
   * Get targetDirectory
   * @return targetDirectory
  */
  @NotNull 
  @Schema(name = "targetDirectory", example = "documentation/article/section1", description = "Относительный путь каталога, где создать страницу", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("targetDirectory")
  public String getTargetDirectory() {
    return targetDirectory;
  }

  @JsonProperty("targetDirectory")
  public void setTargetDirectory(String targetDirectory) {
    this.targetDirectory = targetDirectory;
  }

  public CreateDocumentPageRequest pageName(String pageName) {
    this.pageName = pageName;
    return this;
  }

  /**
   * Имя страницы без расширения; расширение определяется по полю kind
   * @return pageName
  */
  @NotNull 
  @Schema(name = "pageName", example = "qqq", description = "Имя страницы без расширения; расширение определяется по полю kind", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("pageName")
  public String getPageName() {
    return pageName;
  }

  @JsonProperty("pageName")
  public void setPageName(String pageName) {
    this.pageName = pageName;
  }

  /**
   * Accepts null, which clears a kind set earlier.
   */
  public CreateDocumentPageRequest kind(@Nullable DocumentPageKind kind) {
    this.kind = kind;
    return this;
  }

  /**
   * Get kind
   * @return kind
  */
  @Valid 
  @Schema(name = "kind", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("kind")
  @Nullable
  public DocumentPageKind getKind() {
    return kind;
  }

  @JsonProperty("kind")
  public void setKind(@Nullable DocumentPageKind kind) {
    this.kind = kind;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CreateDocumentPageRequest createDocumentPageRequest = (CreateDocumentPageRequest) o;
    // Compares all three fields; kind is compared with Objects.equals, so two requests with no
    // kind and the same directory and name are equal.
    return Objects.equals(this.targetDirectory, createDocumentPageRequest.targetDirectory) &&
        Objects.equals(this.pageName, createDocumentPageRequest.pageName) &&
        Objects.equals(this.kind, createDocumentPageRequest.kind);
  }

  @Override
  public int hashCode() {
    // Objects.hash over the same three fields as equals keeps the two methods consistent, with a
    // null kind included in the hash like any other value.
    return Objects.hash(targetDirectory, pageName, kind);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class CreateDocumentPageRequest {\n");
    sb.append("    targetDirectory: ").append(toIndentedString(targetDirectory)).append("\n");
    sb.append("    pageName: ").append(toIndentedString(pageName)).append("\n");
    sb.append("    kind: ").append(toIndentedString(kind)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // A null kind prints as "null"; other values go through their own toString, and any line
    // breaks in them are indented by four spaces.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }


  /**
   * Like the other builders, it fills one instance in place, and that instance is returned by
   * build.
   */
  public static class Builder {

    private CreateDocumentPageRequest instance;

    public Builder() {
      this(new CreateDocumentPageRequest());
    }

    protected Builder(CreateDocumentPageRequest instance) {
      this.instance = instance;
    }

    /**
     * Copies all three references, so the copy and the original share the same strings and kind
     * value.
     */
    protected Builder copyOf(CreateDocumentPageRequest value) {
      this.instance.setTargetDirectory(value.targetDirectory);
      this.instance.setPageName(value.pageName);
      this.instance.setKind(value.kind);
      return this;
    }

    public CreateDocumentPageRequest.Builder targetDirectory(String targetDirectory) {
      this.instance.targetDirectory(targetDirectory);
      return this;
    }


    public CreateDocumentPageRequest.Builder pageName(String pageName) {
      this.instance.pageName(pageName);
      return this;
    }


    /**
     * Forwards the argument as it is, so passing null leaves kind unset.
     */
    public CreateDocumentPageRequest.Builder kind(DocumentPageKind kind) {
      this.instance.kind(kind);
      return this;
    }
    
    /**
    * returns a built CreateDocumentPageRequest instance.
    *
    * The builder is not reusable (NullPointerException)
    */
    public CreateDocumentPageRequest build() {
      // The finally block clears the instance after it is returned, so later calls on this builder
      // throw NullPointerException.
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
  public static CreateDocumentPageRequest.Builder builder() {
    return new CreateDocumentPageRequest.Builder();
  }

  /**
   * Create a builder with a shallow copy of this instance.
   */
  public CreateDocumentPageRequest.Builder toBuilder() {
    // The returned builder works on a new instance, so changes made through it do not affect this
    // request.
    CreateDocumentPageRequest.Builder builder = new CreateDocumentPageRequest.Builder();
    return builder.copyOf(this);
  }

}
