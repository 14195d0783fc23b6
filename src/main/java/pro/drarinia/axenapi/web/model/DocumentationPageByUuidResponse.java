/*
 * Returns a documentation page found by its UUID: where its file lives, its title, its tags, its
 * linked graph objects and its Markdown content. Scalar fields start null. The two lists start
 * empty, so a fresh response serializes them as empty arrays. Fields are set through the chaining
 * methods or the setters, both of which store the given reference directly. equals, hashCode and
 * toString cover all six fields.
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
 * Страница документации, найденная по идентификатору.
 */
public class DocumentationPageByUuidResponse {

    @Nullable
    private UUID uuid;

    @Nullable
    private String filePath;

    @Nullable
    private String title;

    /**
     * Starts as an empty mutable list. The getter hands out this same list, so adding to it
     * changes the response. A setter or tags(...) call can replace it with null, which equals and
     * hashCode tolerate.
     */
    private List<String> tags = new ArrayList<>();

    @Valid
    private List<@Valid LinkedObject> linkedObjects = new ArrayList<>();

    @Nullable
    private String content;

    public DocumentationPageByUuidResponse() {
    }

    public DocumentationPageByUuidResponse uuid(UUID uuid) {
        this.uuid = uuid;
        return this;
    }

    /**
     * Идентификатор страницы
     * @return uuid
     */
    @Schema(name = "uuid", description = "Идентификатор страницы", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("uuid")
    public @Nullable UUID getUuid() {
        return uuid;
    }

    @JsonProperty("uuid")
    public void setUuid(@Nullable UUID uuid) {
        this.uuid = uuid;
    }

    public DocumentationPageByUuidResponse filePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    /**
     * Путь к файлу страницы от корня документации
     * @return filePath
     */
    @Schema(name = "filePath", description = "Путь к файлу страницы от корня документации", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("filePath")
    public @Nullable String getFilePath() {
        return filePath;
    }

    @JsonProperty("filePath")
    public void setFilePath(@Nullable String filePath) {
        this.filePath = filePath;
    }

    public DocumentationPageByUuidResponse title(String title) {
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

    /**
     * Stores the caller's list without copying it, so later edits the caller makes to that list
     * show up in this response.
     */
    public DocumentationPageByUuidResponse tags(List<String> tags) {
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

    /**
     * Works like tags: the list is kept by reference and replaces the empty default.
     */
    public DocumentationPageByUuidResponse linkedObjects(List<@Valid LinkedObject> linkedObjects) {
        this.linkedObjects = linkedObjects;
        return this;
    }

    /**
     * Связанные объекты графа
     * @return linkedObjects
     */
    @Valid
    @Schema(name = "linkedObjects", description = "Связанные объекты графа", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("linkedObjects")
    public List<@Valid LinkedObject> getLinkedObjects() {
        return linkedObjects;
    }

    @JsonProperty("linkedObjects")
    public void setLinkedObjects(List<@Valid LinkedObject> linkedObjects) {
        this.linkedObjects = linkedObjects;
    }

    public DocumentationPageByUuidResponse content(String content) {
        this.content = content;
        return this;
    }

    /**
     * Содержимое страницы (Markdown)
     * @return content
     */
    @Schema(name = "content", description = "Содержимое страницы (Markdown)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("content")
    public @Nullable String getContent() {
        return content;
    }

    @JsonProperty("content")
    public void setContent(@Nullable String content) {
        this.content = content;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DocumentationPageByUuidResponse documentationPageByUuidResponse = (DocumentationPageByUuidResponse) o;
        // Lists compare element by element in order, so tags [a, b] and [b, a] make two responses
        // unequal. An empty list and null are also unequal.
        return Objects.equals(this.uuid, documentationPageByUuidResponse.uuid) &&
                Objects.equals(this.filePath, documentationPageByUuidResponse.filePath) &&
                Objects.equals(this.title, documentationPageByUuidResponse.title) &&
                Objects.equals(this.tags, documentationPageByUuidResponse.tags) &&
                Objects.equals(this.linkedObjects, documentationPageByUuidResponse.linkedObjects) &&
                Objects.equals(this.content, documentationPageByUuidResponse.content);
    }

    @Override
    public int hashCode() {
        // The hash includes the lists' hash codes, so changing a list's contents after putting the
        // response in a HashSet changes its hash.
        return Objects.hash(uuid, filePath, title, tags, linkedObjects, content);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DocumentationPageByUuidResponse {\n");
        sb.append("    uuid: ").append(toIndentedString(uuid)).append("\n");
        sb.append("    filePath: ").append(toIndentedString(filePath)).append("\n");
        sb.append("    title: ").append(toIndentedString(title)).append("\n");
        // A list prints in its own toString form, such as [a, b]. For multi-line elements in
        // linkedObjects, every line after the first is indented.
        sb.append("    tags: ").append(toIndentedString(tags)).append("\n");
        sb.append("    linkedObjects: ").append(toIndentedString(linkedObjects)).append("\n");
        // The Markdown content is printed in full, with each of its line breaks followed by four
        // spaces of indent.
        sb.append("    content: ").append(toIndentedString(content)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(@Nullable Object o) {
        // Null scalars and a null list print as null.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
