/*
 * Describes one entry of a documentation tree (a directory name plus an optional page identifier,
 * a sort position and a children flag) as a Jackson and OpenAPI model whose JSON keys for the name
 * and the flag are dir_name and has_children. Unlike the other fields, order and hasChildren start
 * at 0 and false, so an item made with the no-arg or single-argument constructor or through the
 * Builder already carries those defaults. Fields are set through constructors, chained setters or
 * the Builder, and equals, hashCode and toString all use the same four fields.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.Objects;
import java.util.UUID;

import org.springframework.lang.Nullable;


public class DocumentationTreeItem {

  private String dirName;

  private @Nullable UUID id;

  /**
   * The 0 and false defaults come only from these initialisers; the four-argument constructor and
   * the setters overwrite them with whatever is passed, including null.
   */
  private Integer order = 0;

  private Boolean hasChildren = false;

  public DocumentationTreeItem() {
  }

  /**
   * Covers the one required field and keeps the other defaults: id null, order 0, hasChildren
   * false.
   */
  public DocumentationTreeItem(String dirName) {
    this.dirName = dirName;
  }

  public DocumentationTreeItem(String dirName, @Nullable UUID id, Integer order, Boolean hasChildren) {
    this.dirName = dirName;
    this.id = id;
    this.order = order;
    this.hasChildren = hasChildren;
  }

  public DocumentationTreeItem dirName(String dirName) {
    this.dirName = dirName;
    return this;
  }

  @NotNull 
  @Schema(name = "dir_name", example = "installation", description = "Имя директории (соответствует имени .md файла или подкаталога)", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("dir_name")
  public String getDirName() {
    return dirName;
  }

  /**
   * The setter carries the same dir_name key as the getter, so JSON is read under the same name it
   * is written with.
   */
  @JsonProperty("dir_name")
  public void setDirName(String dirName) {
    this.dirName = dirName;
  }

  public DocumentationTreeItem id(@Nullable UUID id) {
    this.id = id;
    return this;
  }

  @Valid 
  @Schema(name = "id", example = "f47ac10b-58cc-4372-a567-0e02b2c3d479", description = "Уникальный идентификатор страницы", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty(value = "id", required = false)
  public @Nullable UUID getId() {
    return id;
  }

  @JsonProperty("id")
  public void setId(@Nullable UUID id) {
    this.id = id;
  }

  public DocumentationTreeItem order(Integer order) {
    this.order = order;
    return this;
  }

  
  /**
   * Not required in JSON; when the key is missing Jackson never calls the setter and the field
   * keeps its initial 0, while an explicit null replaces it with null.
   */
  @Schema(name = "order", example = "10", description = "Порядок сортировки", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty(value = "order", required = false)
  public Integer getOrder() {
    return order;
  }

  @JsonProperty("order")
  public void setOrder(Integer order) {
    this.order = order;
  }

  public DocumentationTreeItem hasChildren(Boolean hasChildren) {
    this.hasChildren = hasChildren;
    return this;
  }

  
  @Schema(name = "has_children", example = "true", description = "Есть ли дочерние страницы", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty(value = "has_children", required = false)
  public Boolean getHasChildren() {
    return hasChildren;
  }

  @JsonProperty("has_children")
  public void setHasChildren(Boolean hasChildren) {
    this.hasChildren = hasChildren;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DocumentationTreeItem documentationTreeItem = (DocumentationTreeItem) o;
    // order and hasChildren take part in equality, so two items with the same name and id but
    // different sort positions are not equal.
    return Objects.equals(this.dirName, documentationTreeItem.dirName) &&
        Objects.equals(this.id, documentationTreeItem.id) &&
        Objects.equals(this.order, documentationTreeItem.order) &&
        Objects.equals(this.hasChildren, documentationTreeItem.hasChildren);
  }

  @Override
  public int hashCode() {
    return Objects.hash(dirName, id, order, hasChildren);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DocumentationTreeItem {\n");
    
    sb.append("    dirName: ").append(toIndentedString(dirName)).append("\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    order: ").append(toIndentedString(order)).append("\n");
    sb.append("    hasChildren: ").append(toIndentedString(hasChildren)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  private String toIndentedString(@Nullable Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }


  public Builder toBuilder() {
    // The new Builder starts from a fresh item with default values, which copyOf then overwrites
    // with all four fields of this item.
    Builder builder = new Builder();
    return builder.copyOf(this);
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {
    private DocumentationTreeItem instance;

    public Builder() {
      this(new DocumentationTreeItem());
    }

    protected Builder(DocumentationTreeItem instance) {
      this.instance = instance;
    }

    protected Builder copyOf(DocumentationTreeItem value) { 
      this.instance.setDirName(value.dirName);
      this.instance.setId(value.id);
      this.instance.setOrder(value.order);
      this.instance.setHasChildren(value.hasChildren);
      return this;
    }

    public Builder dirName(String dirName) {
      this.instance.dirName(dirName);
      return this;
    }
    
    public Builder id(@Nullable UUID id) {
      this.instance.id(id);
      return this;
    }
    
    public Builder order(Integer order) {
      this.instance.order(order);
      return this;
    }
    
    public Builder hasChildren(Boolean hasChildren) {
      this.instance.hasChildren(hasChildren);
      return this;
    }
    
    /**
     * Hands over the built item and clears the reference, so the Builder is single-use; a later
     * setter call throws NullPointerException and its toString shows null.
     */
    public DocumentationTreeItem build() {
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
