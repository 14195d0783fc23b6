/*
 * Carries the description of one documentation page between the web layer and JSON: its id, title,
 * two path strings, position among its siblings, a children flag, tags, linked graph objects and a
 * Git state string. Callers set values with chained methods that return the same object, and
 * Jackson sets them through the annotated bean setters when reading JSON. The annotated getters
 * drive JSON output and the OpenAPI schema. equals, hashCode and toString all read the same nine
 * fields, so a field added to one of them must be added to the other two.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.springframework.lang.Nullable;

/**
 * Информация о странице документации.
 */
public class DocumentationPageInfo {

    /**
     * Starts as null and stays null until a caller sets it, because nothing in this class
     * generates a page id.
     */
    @Nullable
    private UUID id;

    @Nullable
    private String title;

    @Nullable
    private String pagePath;

    @Nullable
    private String absolutePath;

    /**
     * Starts at 0, and hasChildren starts at false, so a page built without these values still
     * reports a position and a flag instead of null. Both are boxed types, so a caller can still
     * set either one to null.
     */
    private Integer order = 0;

    private Boolean hasChildren = false;

    /**
     * Starts as an empty mutable list. The chained method and the setter store the caller's list
     * itself rather than a copy, so later edits to that list show through this object.
     */
    private List<String> tags = new ArrayList<>();

    @Valid
    private List<@Valid LinkedObject> linkedObjects = new ArrayList<>();

    @Nullable
    private String gitStatus;

    public DocumentationPageInfo() {
    }

    /**
     * Chained form of setId, which returns this so calls can be strung together. For example, new
     * DocumentationPageInfo().id(u).title("Intro").order(2) yields one object with all three
     * fields set.
     */
    public DocumentationPageInfo id(UUID id) {
        this.id = id;
        return this;
    }

    /**
     * Идентификатор страницы
     * @return id
     */
    @Schema(name = "id", description = "Идентификатор страницы", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("id")
    public @Nullable UUID getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(@Nullable UUID id) {
        this.id = id;
    }

    public DocumentationPageInfo title(String title) {
        this.title = title;
        return this;
    }

    /**
     * Заголовок страницы
     * @return title
     */
    @Schema(name = "title", description = "Заголовок страницы", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("title")
    public @Nullable String getTitle() {
        return title;
    }

    @JsonProperty("title")
    public void setTitle(@Nullable String title) {
        this.title = title;
    }

    public DocumentationPageInfo pagePath(String pagePath) {
        this.pagePath = pagePath;
        return this;
    }

    /**
     * Путь к файлу страницы от корня документации
     * @return pagePath
     */
    @Schema(name = "pagePath", description = "Путь к файлу страницы от корня документации", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("pagePath")
    public @Nullable String getPagePath() {
        return pagePath;
    }

    @JsonProperty("pagePath")
    public void setPagePath(@Nullable String pagePath) {
        this.pagePath = pagePath;
    }

    public DocumentationPageInfo absolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
        return this;
    }

    /**
     * Абсолютный путь к файлу страницы
     * @return absolutePath
     */
    @Schema(name = "absolutePath", description = "Абсолютный путь к файлу страницы", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("absolutePath")
    public @Nullable String getAbsolutePath() {
        return absolutePath;
    }

    @JsonProperty("absolutePath")
    public void setAbsolutePath(@Nullable String absolutePath) {
        this.absolutePath = absolutePath;
    }

    /**
     * Accepts null, which replaces the default 0; equals and toString then see null rather than a
     * number.
     */
    public DocumentationPageInfo order(Integer order) {
        this.order = order;
        return this;
    }

    /**
     * Порядок страницы на уровне
     * @return order
     */
    @Schema(name = "order", description = "Порядок страницы на уровне", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("order")
    public Integer getOrder() {
        return order;
    }

    @JsonProperty("order")
    public void setOrder(Integer order) {
        this.order = order;
    }

    public DocumentationPageInfo hasChildren(Boolean hasChildren) {
        this.hasChildren = hasChildren;
        return this;
    }

    /**
     * Есть ли дочерние страницы
     * @return hasChildren
     */
    @Schema(name = "has_children", description = "Есть ли дочерние страницы", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("has_children")
    public Boolean getHasChildren() {
        return hasChildren;
    }

    /**
     * The JSON key is the snake_case has_children, unlike the camelCase keys of most fields here,
     * so a body that sends hasChildren does not reach this setter.
     */
    @JsonProperty("has_children")
    public void setHasChildren(Boolean hasChildren) {
        this.hasChildren = hasChildren;
    }

    /**
     * Replaces the whole list by reference. Passing null leaves tags null, and toString then
     * prints null for it.
     */
    public DocumentationPageInfo tags(List<String> tags) {
        this.tags = tags;
        return this;
    }

    /**
     * Теги страницы
     * @return tags
     */
    @Schema(name = "tags", description = "Теги страницы", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("tags")
    public List<String> getTags() {
        return tags;
    }

    @JsonProperty("tags")
    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public DocumentationPageInfo linkedObjects(List<@Valid LinkedObject> linkedObjects) {
        this.linkedObjects = linkedObjects;
        return this;
    }

    /**
     * Связанные объекты графа
     * @return linkedObjects
     */
    @Valid
    @Schema(name = "linked_objects", description = "Связанные объекты графа", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("linked_objects")
    public List<@Valid LinkedObject> getLinkedObjects() {
        return linkedObjects;
    }

    @JsonProperty("linked_objects")
    public void setLinkedObjects(List<@Valid LinkedObject> linkedObjects) {
        this.linkedObjects = linkedObjects;
    }

    public DocumentationPageInfo gitStatus(String gitStatus) {
        this.gitStatus = gitStatus;
        return this;
    }

    /**
     * Состояние файла в Git
     * @return gitStatus
     */
    @Schema(name = "gitStatus", description = "Состояние файла в Git", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("gitStatus")
    public @Nullable String getGitStatus() {
        return gitStatus;
    }

    @JsonProperty("gitStatus")
    public void setGitStatus(@Nullable String gitStatus) {
        this.gitStatus = gitStatus;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass() rather than using instanceof means an instance of a subclass never
        // equals a plain DocumentationPageInfo, even when every field matches.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DocumentationPageInfo documentationPageInfo = (DocumentationPageInfo) o;
        // Lists compare element by element in order, so tags [a, b] and [b, a] make two otherwise
        // identical pages unequal.
        return Objects.equals(this.id, documentationPageInfo.id) &&
                Objects.equals(this.title, documentationPageInfo.title) &&
                Objects.equals(this.pagePath, documentationPageInfo.pagePath) &&
                Objects.equals(this.absolutePath, documentationPageInfo.absolutePath) &&
                Objects.equals(this.order, documentationPageInfo.order) &&
                Objects.equals(this.hasChildren, documentationPageInfo.hasChildren) &&
                Objects.equals(this.tags, documentationPageInfo.tags) &&
                Objects.equals(this.linkedObjects, documentationPageInfo.linkedObjects) &&
                Objects.equals(this.gitStatus, documentationPageInfo.gitStatus);
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, which keeps the hashes of equal
        // objects equal. A null field contributes 0 to the hash.
        return Objects.hash(id, title, pagePath, absolutePath, order, hasChildren, tags, linkedObjects, gitStatus);
    }

    @Override
    public String toString() {
        // Builds a multi-line dump with one field per line, passing each value through
        // toIndentedString so nested objects stay aligned.
        StringBuilder sb = new StringBuilder();
        sb.append("class DocumentationPageInfo {\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    title: ").append(toIndentedString(title)).append("\n");
        sb.append("    pagePath: ").append(toIndentedString(pagePath)).append("\n");
        sb.append("    absolutePath: ").append(toIndentedString(absolutePath)).append("\n");
        sb.append("    order: ").append(toIndentedString(order)).append("\n");
        sb.append("    hasChildren: ").append(toIndentedString(hasChildren)).append("\n");
        sb.append("    tags: ").append(toIndentedString(tags)).append("\n");
        sb.append("    linkedObjects: ").append(toIndentedString(linkedObjects)).append("\n");
        sb.append("    gitStatus: ").append(toIndentedString(gitStatus)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(@Nullable Object o) {
        // A null value prints as the word null instead of throwing on toString().
        if (o == null) {
            return "null";
        }
        // Adds four spaces after every newline in the value's text, so a nested object's
        // multi-line output lines up under its field name. For example, "class X {\n    a: 1\n}"
        // becomes "class X {\n        a: 1\n    }".
        return o.toString().replace("\n", "\n    ");
    }
}
