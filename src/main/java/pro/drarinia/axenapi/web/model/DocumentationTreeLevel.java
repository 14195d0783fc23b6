/*
 * Groups the pages at one level of the documentation tree with that level's relative path and the
 * optional identifier of the page the level belongs to, as a Jackson and OpenAPI model. The pages
 * list starts as an empty ArrayList. It can be replaced whole through the constructors, pages(),
 * setPages() or the Builder, or grown one item at a time with addPagesItem. equals, hashCode and
 * toString include the list, so their results also rest on how DocumentationPageInfo implements
 * those methods.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.springframework.lang.Nullable;


@Schema(name = "DocumentationTreeLevel", description = "Информ\ufffd\ufffdция об одном уровне дерева документации")
public class DocumentationTreeLevel {

  private @Nullable UUID parentPageUUID;

  private String levelPath;

  @Valid
  private List<@Valid DocumentationPageInfo> pages = new ArrayList<>();

  public DocumentationTreeLevel() {
  }

  /**
   * Constructors store the given list itself, not a copy, so later changes the caller makes to it
   * show up here; passing null leaves pages null.
   */
  public DocumentationTreeLevel(String levelPath, List<@Valid DocumentationPageInfo> pages) {
    this.levelPath = levelPath;
    this.pages = pages;
  }

  public DocumentationTreeLevel(@Nullable UUID parentPageUUID, String levelPath, List<@Valid DocumentationPageInfo> pages) {
    this.parentPageUUID = parentPageUUID;
    this.levelPath = levelPath;
    this.pages = pages;
  }

  public DocumentationTreeLevel parentPageUUID(@Nullable UUID parentPageUUID) {
    this.parentPageUUID = parentPageUUID;
    return this;
  }

  @Valid 
  @Schema(name = "parentPageUUID", example = "48f44905-8dfc-42dc-a214-f82d13ff7aaf", description = "Уникальный идентификатор страницы от которой этот уровень", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty(value = "parentPageUUID", required = false)
  public @Nullable UUID getParentPageUUID() {
    return parentPageUUID;
  }

  @JsonProperty("parentPageUUID")
  public void setParentPageUUID(@Nullable UUID parentPageUUID) {
    this.parentPageUUID = parentPageUUID;
  }

  public DocumentationTreeLevel levelPath(String levelPath) {
    this.levelPath = levelPath;
    return this;
  }

  @NotNull 
  @Schema(name = "levelPath", example = "API/Аутентификация", description = "Относительный путь к уровню (каталогу)", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("levelPath")
  public String getLevelPath() {
    return levelPath;
  }

  @JsonProperty("levelPath")
  public void setLevelPath(String levelPath) {
    this.levelPath = levelPath;
  }

  public DocumentationTreeLevel pages(List<@Valid DocumentationPageInfo> pages) {
    this.pages = pages;
    return this;
  }

  /**
   * Recreates the list when it is null (for example after setPages(null) or a JSON "pages": null)
   * so the add does not fail on a null list; on a fresh object the initial empty list is used, and
   * calling it with p1 and then p2 gives [p1, p2].
   */
  public DocumentationTreeLevel addPagesItem(DocumentationPageInfo pagesItem) {
    if (this.pages == null) {
      this.pages = new ArrayList<>();
    }
    this.pages.add(pagesItem);
    return this;
  }

  @NotNull @Valid 
  @Schema(name = "pages", description = "Список страниц на этом уровне", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("pages")
  public List<@Valid DocumentationPageInfo> getPages() {
    return pages;
  }

  @JsonProperty("pages")
  public void setPages(List<@Valid DocumentationPageInfo> pages) {
    this.pages = pages;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DocumentationTreeLevel documentationTreeLevel = (DocumentationTreeLevel) o;
    // List equality compares elements in order, so the same pages in a different order make two
    // levels unequal.
    return Objects.equals(this.parentPageUUID, documentationTreeLevel.parentPageUUID) &&
        Objects.equals(this.levelPath, documentationTreeLevel.levelPath) &&
        Objects.equals(this.pages, documentationTreeLevel.pages);
  }

  @Override
  public int hashCode() {
    return Objects.hash(parentPageUUID, levelPath, pages);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DocumentationTreeLevel {\n");
    
    sb.append("    parentPageUUID: ").append(toIndentedString(parentPageUUID)).append("\n");
    sb.append("    levelPath: ").append(toIndentedString(levelPath)).append("\n");
    sb.append("    pages: ").append(toIndentedString(pages)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Lets a multi-line page list print indented under its pages label, with four spaces added after
   * each newline; a null list prints as the word null.
   */
  private String toIndentedString(@Nullable Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }


  public Builder toBuilder() {
    Builder builder = new Builder();
    return builder.copyOf(this);
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {
    private DocumentationTreeLevel instance;

    public Builder() {
      this(new DocumentationTreeLevel());
    }

    protected Builder(DocumentationTreeLevel instance) {
      this.instance = instance;
    }

    /**
     * setPages assigns the same list reference, so a toBuilder() result shares its pages list with
     * the source, and adding a page to one shows in the other.
     */
    protected Builder copyOf(DocumentationTreeLevel value) { 
      this.instance.setParentPageUUID(value.parentPageUUID);
      this.instance.setLevelPath(value.levelPath);
      this.instance.setPages(value.pages);
      return this;
    }

    public Builder parentPageUUID(@Nullable UUID parentPageUUID) {
      this.instance.parentPageUUID(parentPageUUID);
      return this;
    }
    
    public Builder levelPath(String levelPath) {
      this.instance.levelPath(levelPath);
      return this;
    }
    
    public Builder pages(List<DocumentationPageInfo> pages) {
      this.instance.pages(pages);
      return this;
    }
    
    /**
     * Single-use: the level is returned and the builder's reference cleared, so reuse after
     * build() throws NullPointerException.
     */
    public DocumentationTreeLevel build() {
      try {
        return this.instance;
      } finally {
        this.instance = null;
      }
    }

    @Override
    public String toString() {
      return getClass() + "=(" + instance + ")";
    }
  }

}
