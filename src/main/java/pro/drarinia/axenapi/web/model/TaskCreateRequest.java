/*
 * Describes a request to create a task in a tracker: a required name plus an optional description,
 * tags, type, status, priority, board position, a link to another task with its link type, and
 * custom field values keyed by field identifier. Each field has a chained setter that returns
 * this, a Jackson-mapped getter and setter, and a matching step on the nested Builder, which wraps
 * one instance and releases it at build. Lists and maps are held by reference, not copied.
 * Equality, hashing and the printed form cover all ten fields.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Запрос на создание задачи в трекере
 */
public class TaskCreateRequest {

    private String name;

    @Nullable
    private String description;

    /**
     * Stored exactly as given; for equals, a null tag list and an empty one are different values.
     */
    @Nullable
    private List<String> tags;

    @Nullable
    private String type;

    @Nullable
    private String status;

    @Nullable
    private String priority;

    @Nullable
    private String position;

    /**
     * linkedTaskId and linkType are separate fields, and this class does not require them to be
     * set together.
     */
    @Nullable
    private String linkedTaskId;

    @Nullable
    private String linkType;

    /**
     * Maps a custom field identifier to its value. The map is kept by reference, so later changes
     * to the caller's map appear here.
     */
    @Nullable
    private Map<String, String> customFields;

    public TaskCreateRequest() {
    }

    /**
     * Chained setter, as in new TaskCreateRequest().name("Fix").priority("High"); each call
     * returns this same request.
     */
    public TaskCreateRequest name(String name) {
        this.name = name;
        return this;
    }

    /**
     * Название задачи
     * @return name
     */
    @NotNull
    @Schema(name = "name", description = "Название задачи", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    public TaskCreateRequest description(String description) {
        this.description = description;
        return this;
    }

    /**
     * Описание задачи
     * @return description
     */
    @Schema(name = "description", description = "Описание задачи", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("description")
    public @Nullable String getDescription() {
        return description;
    }

    @JsonProperty("description")
    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    /**
     * Keeps the given list itself, so a tag added to it afterwards also appears in this request.
     */
    public TaskCreateRequest tags(List<String> tags) {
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

    public TaskCreateRequest type(String type) {
        this.type = type;
        return this;
    }

    /**
     * Тип (категория) задачи
     * @return type
     */
    @Schema(name = "type", description = "Тип (категория) задачи", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("type")
    public @Nullable String getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(@Nullable String type) {
        this.type = type;
    }

    public TaskCreateRequest status(String status) {
        this.status = status;
        return this;
    }

    /**
     * Статус задачи
     * @return status
     */
    @Schema(name = "status", description = "Статус задачи", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("status")
    public @Nullable String getStatus() {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(@Nullable String status) {
        this.status = status;
    }

    public TaskCreateRequest priority(String priority) {
        this.priority = priority;
        return this;
    }

    /**
     * Приоритет задачи
     * @return priority
     */
    @Schema(name = "priority", description = "Приоритет задачи", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("priority")
    public @Nullable String getPriority() {
        return priority;
    }

    @JsonProperty("priority")
    public void setPriority(@Nullable String priority) {
        this.priority = priority;
    }

    public TaskCreateRequest position(String position) {
        this.position = position;
        return this;
    }

    /**
     * Позиция задачи на доске
     * @return position
     */
    @Schema(name = "position", description = "Позиция задачи на доске", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("position")
    public @Nullable String getPosition() {
        return position;
    }

    @JsonProperty("position")
    public void setPosition(@Nullable String position) {
        this.position = position;
    }

    public TaskCreateRequest linkedTaskId(String linkedTaskId) {
        this.linkedTaskId = linkedTaskId;
        return this;
    }

    /**
     * Идентификатор задачи, с которой создаётся связь
     * @return linkedTaskId
     */
    @Schema(name = "linkedTaskId", description = "Идентификатор задачи, с которой создаётся связь", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("linkedTaskId")
    public @Nullable String getLinkedTaskId() {
        return linkedTaskId;
    }

    @JsonProperty("linkedTaskId")
    public void setLinkedTaskId(@Nullable String linkedTaskId) {
        this.linkedTaskId = linkedTaskId;
    }

    public TaskCreateRequest linkType(String linkType) {
        this.linkType = linkType;
        return this;
    }

    /**
     * Тип связи с задачей linkedTaskId
     * @return linkType
     */
    @Schema(name = "linkType", description = "Тип связи с задачей linkedTaskId", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("linkType")
    public @Nullable String getLinkType() {
        return linkType;
    }

    @JsonProperty("linkType")
    public void setLinkType(@Nullable String linkType) {
        this.linkType = linkType;
    }

    public TaskCreateRequest customFields(Map<String, String> customFields) {
        this.customFields = customFields;
        return this;
    }

    /**
     * Значения пользовательских полей: идентификатор поля -> значение
     * @return customFields
     */
    @Schema(name = "customFields", description = "Значения пользовательских полей: идентификатор поля -> значение", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("customFields")
    public @Nullable Map<String, String> getCustomFields() {
        return customFields;
    }

    @JsonProperty("customFields")
    public void setCustomFields(@Nullable Map<String, String> customFields) {
        this.customFields = customFields;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass() keeps a subclass instance from equalling a base TaskCreateRequest
        // with identical fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TaskCreateRequest taskCreateRequest = (TaskCreateRequest) o;
        // All ten fields must match through Objects.equals, with nulls equal only to nulls. Under
        // List equality, tag order matters; custom field entries are compared as map entries
        // regardless of insertion order.
        return Objects.equals(this.name, taskCreateRequest.name) &&
                Objects.equals(this.description, taskCreateRequest.description) &&
                Objects.equals(this.tags, taskCreateRequest.tags) &&
                Objects.equals(this.type, taskCreateRequest.type) &&
                Objects.equals(this.status, taskCreateRequest.status) &&
                Objects.equals(this.priority, taskCreateRequest.priority) &&
                Objects.equals(this.position, taskCreateRequest.position) &&
                Objects.equals(this.linkedTaskId, taskCreateRequest.linkedTaskId) &&
                Objects.equals(this.linkType, taskCreateRequest.linkType) &&
                Objects.equals(this.customFields, taskCreateRequest.customFields);
    }

    @Override
    public int hashCode() {
        // Hashes the same ten fields that equals compares, so equal requests always share a hash
        // code.
        return Objects.hash(name, description, tags, type, status, priority, position, linkedTaskId, linkType, customFields);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class TaskCreateRequest {\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    description: ").append(toIndentedString(description)).append("\n");
        // Collections print through their own toString; for standard JDK lists and maps that looks
        // like [a, b] for tags and {id=value} for customFields.
        sb.append("    tags: ").append(toIndentedString(tags)).append("\n");
        sb.append("    type: ").append(toIndentedString(type)).append("\n");
        sb.append("    status: ").append(toIndentedString(status)).append("\n");
        sb.append("    priority: ").append(toIndentedString(priority)).append("\n");
        sb.append("    position: ").append(toIndentedString(position)).append("\n");
        sb.append("    linkedTaskId: ").append(toIndentedString(linkedTaskId)).append("\n");
        sb.append("    linkType: ").append(toIndentedString(linkType)).append("\n");
        sb.append("    customFields: ").append(toIndentedString(customFields)).append("\n");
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
        // Indents embedded line breaks by four spaces. For example, a description "line1\nline2"
        // prints as "line1" and then "    line2", so it stays under its label.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Create a builder with no initialized field.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Create a builder from an existing instance.
     */
    public Builder toBuilder() {
        Builder builder = new Builder();
        // The copy receives the same tags list and customFields map objects, so mutating them
        // through the copy also changes this request.
        return builder.copyOf(this);
    }

    /**
     * Builder class
     */
    public static class Builder {

        /**
         * The single request that every builder step writes into; build sets it to null.
         */
        private TaskCreateRequest instance;

        public Builder() {
            // A new builder starts from an empty request whose fields, name included, are all
            // null.
            this(new TaskCreateRequest());
        }

        protected Builder(TaskCreateRequest instance) {
            this.instance = instance;
        }

        protected Builder copyOf(TaskCreateRequest value) {
            // Reads the source's fields directly and writes each one through the matching setter,
            // in the same order the fields are declared.
            this.instance.setName(value.name);
            this.instance.setDescription(value.description);
            this.instance.setTags(value.tags);
            this.instance.setType(value.type);
            this.instance.setStatus(value.status);
            this.instance.setPriority(value.priority);
            this.instance.setPosition(value.position);
            this.instance.setLinkedTaskId(value.linkedTaskId);
            this.instance.setLinkType(value.linkType);
            this.instance.setCustomFields(value.customFields);
            return this;
        }

        public Builder name(String name) {
            // Delegates to the request's chained setter. Once build has run, the wrapped instance
            // is null and this call throws NullPointerException.
            this.instance.name(name);
            return this;
        }

        public Builder description(String description) {
            this.instance.description(description);
            return this;
        }

        public Builder tags(List<String> tags) {
            this.instance.tags(tags);
            return this;
        }

        public Builder type(String type) {
            this.instance.type(type);
            return this;
        }

        public Builder status(String status) {
            this.instance.status(status);
            return this;
        }

        public Builder priority(String priority) {
            this.instance.priority(priority);
            return this;
        }

        public Builder position(String position) {
            this.instance.position(position);
            return this;
        }

        public Builder linkedTaskId(String linkedTaskId) {
            this.instance.linkedTaskId(linkedTaskId);
            return this;
        }

        public Builder linkType(String linkType) {
            this.instance.linkType(linkType);
            return this;
        }

        public Builder customFields(Map<String, String> customFields) {
            this.instance.customFields(customFields);
            return this;
        }

        /**
         * returns a built TaskCreateRequest instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public TaskCreateRequest build() {
            // The filled request is returned before the finally block clears the field, so the
            // caller gets it once; a second build returns null.
            try {
                return this.instance;
            } finally {
                // ensure that this.instance is not reused
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // After build, this prints the builder class followed by =(null).
            return getClass() + "=(" + instance + ")";
        }
    }
}
