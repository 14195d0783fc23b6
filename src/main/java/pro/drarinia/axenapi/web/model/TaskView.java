/*
 * Describes a task attached to a documentation page as a mutable JSON bean with a UUID id, two
 * title fields, a tracker link and tags, all optional. There is no builder: instances come from
 * the no-argument constructor Jackson uses, from the five-argument constructor, or from the
 * chaining setters. equals, hashCode and toString all cover the same five fields.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.springframework.lang.Nullable;

/**
 * Задача, привязанная к странице документации
 */
public class TaskView {

    /**
     * A java.util.UUID rather than a String; Jackson writes and reads it in the hyphenated text
     * form.
     */
    @Nullable
    private UUID id;

    @Nullable
    private String title;

    /**
     * Held apart from title; this class never derives one from the other, so each must be set on
     * its own.
     */
    @Nullable
    private String displayTitle;

    @Nullable
    private String link;

    @Nullable
    private List<String> tags;

    public TaskView() {
    }

    /**
     * Arguments go straight into fields in the order id, title, displayTitle, link, tags; since
     * three neighbours are Strings, swapping title and displayTitle still compiles.
     */
    public TaskView(UUID id, String title, String displayTitle, String link, List<String> tags) {
        this.id = id;
        this.title = title;
        this.displayTitle = displayTitle;
        this.link = link;
        this.tags = tags;
    }

    public TaskView id(UUID id) {
        this.id = id;
        return this;
    }

    /**
     * Внутренний идентификатор задачи
     * @return id
     */
    @Schema(name = "id", description = "Внутренний идентификатор задачи", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("id")
    public @Nullable UUID getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(@Nullable UUID id) {
        this.id = id;
    }

    public TaskView title(String title) {
        this.title = title;
        return this;
    }

    /**
     * Сохранённое название задачи
     * @return title
     */
    @Schema(name = "title", description = "Сохранённое название задачи", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("title")
    public @Nullable String getTitle() {
        return title;
    }

    @JsonProperty("title")
    public void setTitle(@Nullable String title) {
        this.title = title;
    }

    public TaskView displayTitle(String displayTitle) {
        this.displayTitle = displayTitle;
        return this;
    }

    /**
     * Название для отображения
     * @return displayTitle
     */
    @Schema(name = "displayTitle", description = "Название для отображения", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("displayTitle")
    public @Nullable String getDisplayTitle() {
        return displayTitle;
    }

    @JsonProperty("displayTitle")
    public void setDisplayTitle(@Nullable String displayTitle) {
        this.displayTitle = displayTitle;
    }

    public TaskView link(String link) {
        this.link = link;
        return this;
    }

    /**
     * Ссылка на задачу в трекере
     * @return link
     */
    @Schema(name = "link", description = "Ссылка на задачу в трекере", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("link")
    public @Nullable String getLink() {
        return link;
    }

    @JsonProperty("link")
    public void setLink(@Nullable String link) {
        this.link = link;
    }

    public TaskView tags(List<String> tags) {
        this.tags = tags;
        return this;
    }

    /**
     * Теги задачи
     * @return tags
     */
    @Schema(name = "tags", description = "Теги задачи", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("tags")
    public @Nullable List<String> getTags() {
        return tags;
    }

    @JsonProperty("tags")
    public void setTags(@Nullable List<String> tags) {
        this.tags = tags;
    }

    /**
     * Value equality over all five fields; getClass() keeps subclass instances unequal to a plain
     * TaskView.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TaskView taskView = (TaskView) o;
        // UUIDs compare by value and tags by content; two nulls count as equal.
        return Objects.equals(this.id, taskView.id) &&
                Objects.equals(this.title, taskView.title) &&
                Objects.equals(this.displayTitle, taskView.displayTitle) &&
                Objects.equals(this.link, taskView.link) &&
                Objects.equals(this.tags, taskView.tags);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields equals compares, so equal views share a hash code.
        return Objects.hash(id, title, displayTitle, link, tags);
    }

    @Override
    public String toString() {
        // Prints each field on its own line; a UUID prints in its standard text form.
        StringBuilder sb = new StringBuilder();
        sb.append("class TaskView {\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    title: ").append(toIndentedString(title)).append("\n");
        sb.append("    displayTitle: ").append(toIndentedString(displayTitle)).append("\n");
        sb.append("    link: ").append(toIndentedString(link)).append("\n");
        sb.append("    tags: ").append(toIndentedString(tags)).append("\n");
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
        // Adds four spaces after every newline so nested multi-line output stays under its field;
        // single-line values are unchanged.
        return o.toString().replace("\n", "\n    ");
    }
}
