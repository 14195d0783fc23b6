/*
 * Holds one documentation search hit (an identifier, title, navigation path, directory flag and
 * parent path) as a mutable model that Jackson reads and writes through the annotated getters and
 * setters. Values can be set three ways: the all-fields constructor, the chained methods that
 * return this, or the nested Builder, which fills a private instance and hands it over once.
 * equals, hashCode, toString and Builder.copyOf all read the same five fields, so a field added
 * later has to be added to each of them. Any field may be null, and none is checked here.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.Objects;
import java.util.UUID;

import org.springframework.lang.Nullable;


public class DocumentationSearchResult {

  private @Nullable UUID id;

  private @Nullable String title;

  private @Nullable String pagePath;

  private @Nullable Boolean isDirectory;

  private @Nullable String parentPath;

  public DocumentationSearchResult() {
  }

  public DocumentationSearchResult(@Nullable UUID id, @Nullable String title, @Nullable String pagePath, @Nullable Boolean isDirectory, @Nullable String parentPath) {
    this.id = id;
    this.title = title;
    this.pagePath = pagePath;
    this.isDirectory = isDirectory;
    this.parentPath = parentPath;
  }

  /**
   * Chained setter that assigns and returns this, so a call like new
   * DocumentationSearchResult().id(u).title(t) builds a value in one expression; the same pattern
   * repeats for each field.
   */
  public DocumentationSearchResult id(@Nullable UUID id) {
    this.id = id;
    return this;
  }

  @Valid 
  @Schema(name = "id", example = "b4362788-ba34-46a5-b13f-6bf5e8fc2569", description = "Уникальный идентификатор страницы или папки", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty(value = "id", required = false)
  public @Nullable UUID getId() {
    return id;
  }

  @JsonProperty("id")
  public void setId(@Nullable UUID id) {
    this.id = id;
  }

  public DocumentationSearchResult title(@Nullable String title) {
    this.title = title;
    return this;
  }

  
  @Schema(name = "title", example = "Тестовая страница", description = "Название страницы или папки", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty(value = "title", required = false)
  public @Nullable String getTitle() {
    return title;
  }

  @JsonProperty("title")
  public void setTitle(@Nullable String title) {
    this.title = title;
  }

  public DocumentationSearchResult pagePath(@Nullable String pagePath) {
    this.pagePath = pagePath;
    return this;
  }

  
  @Schema(name = "pagePath", example = "/axenapi-ui/test-page", description = "Путь к странице (для навигации)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty(value = "pagePath", required = false)
  public @Nullable String getPagePath() {
    return pagePath;
  }

  @JsonProperty("pagePath")
  public void setPagePath(@Nullable String pagePath) {
    this.pagePath = pagePath;
  }

  public DocumentationSearchResult isDirectory(@Nullable Boolean isDirectory) {
    this.isDirectory = isDirectory;
    return this;
  }

  
  @Schema(name = "isDirectory", example = "false", description = "true если это папка, false если это страница", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty(value = "isDirectory", required = false)
  public @Nullable Boolean getIsDirectory() {
    return isDirectory;
  }

  @JsonProperty("isDirectory")
  public void setIsDirectory(@Nullable Boolean isDirectory) {
    this.isDirectory = isDirectory;
  }

  public DocumentationSearchResult parentPath(@Nullable String parentPath) {
    this.parentPath = parentPath;
    return this;
  }

  
  @Schema(name = "parentPath", example = "/axenapi-ui", description = "Путь к родительской папке", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty(value = "parentPath", required = false)
  public @Nullable String getParentPath() {
    return parentPath;
  }

  @JsonProperty("parentPath")
  public void setParentPath(@Nullable String parentPath) {
    this.parentPath = parentPath;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // getClass() rather than instanceof means an instance of a subclass never equals a
    // DocumentationSearchResult, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DocumentationSearchResult documentationSearchResult = (DocumentationSearchResult) o;
    // Objects.equals treats two nulls as equal, so two empty results compare equal; hashCode
    // hashes the same five fields to stay consistent with this.
    return Objects.equals(this.id, documentationSearchResult.id) &&
        Objects.equals(this.title, documentationSearchResult.title) &&
        Objects.equals(this.pagePath, documentationSearchResult.pagePath) &&
        Objects.equals(this.isDirectory, documentationSearchResult.isDirectory) &&
        Objects.equals(this.parentPath, documentationSearchResult.parentPath);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, title, pagePath, isDirectory, parentPath);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DocumentationSearchResult {\n");
    
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    title: ").append(toIndentedString(title)).append("\n");
    sb.append("    pagePath: ").append(toIndentedString(pagePath)).append("\n");
    sb.append("    isDirectory: ").append(toIndentedString(isDirectory)).append("\n");
    sb.append("    parentPath: ").append(toIndentedString(parentPath)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Indents nested multi-line text by four spaces after each newline so it lines up under its
   * field label; for example "a\nb" becomes "a\n    b". A null prints as the word null instead of
   * throwing.
   */
  private String toIndentedString(@Nullable Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }


  public Builder toBuilder() {
    // copyOf moves the five fields into the fresh instance the new Builder owns, so builder
    // changes never touch this object; UUID and String values are immutable, so sharing them is
    // harmless.
    Builder builder = new Builder();
    return builder.copyOf(this);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Wraps a single instance that its setters fill in place; build() returns it and drops the
   * reference, so each Builder yields one object and any setter called after build() throws
   * NullPointerException.
   */
  public static class Builder {
    private DocumentationSearchResult instance;

    public Builder() {
      this(new DocumentationSearchResult());
    }

    protected Builder(DocumentationSearchResult instance) {
      this.instance = instance;
    }

    protected Builder copyOf(DocumentationSearchResult value) { 
      this.instance.setId(value.id);
      this.instance.setTitle(value.title);
      this.instance.setPagePath(value.pagePath);
      this.instance.setIsDirectory(value.isDirectory);
      this.instance.setParentPath(value.parentPath);
      return this;
    }

    public Builder id(@Nullable UUID id) {
      this.instance.id(id);
      return this;
    }
    
    public Builder title(@Nullable String title) {
      this.instance.title(title);
      return this;
    }
    
    public Builder pagePath(@Nullable String pagePath) {
      this.instance.pagePath(pagePath);
      return this;
    }
    
    public Builder isDirectory(@Nullable Boolean isDirectory) {
      this.instance.isDirectory(isDirectory);
      return this;
    }
    
    public Builder parentPath(@Nullable String parentPath) {
      this.instance.parentPath(parentPath);
      return this;
    }
    
    /**
     * The finally block runs after the return value is taken, so the caller still gets the
     * instance while the builder's reference is cleared.
     */
    public DocumentationSearchResult build() {
      try {
        return this.instance;
      } finally {
        this.instance = null;
      }
    }

    @Override
    public String toString() {
      // Prints the builder class and the pending instance; after build() the instance part reads
      // null.
      return getClass() + "=(" + instance + ")";
    }
  }

}
