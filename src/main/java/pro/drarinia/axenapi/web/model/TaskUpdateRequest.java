/*
 * Holds a partial change to a tracker task as a mutable JSON bean whose seven fields are all
 * optional and default to null. Jackson binds each property through its annotated getter/setter
 * pair, while the chaining methods and the nested Builder offer the same writes from code. Nothing
 * here checks values or ties fields together, so what a null field means and how the link id and
 * link type combine are decided by whatever code reads the request. equals, hashCode and toString
 * all cover every field.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Запрос на изменение задачи в трекере (заполняются только изменяемые поля)
 */
public class TaskUpdateRequest {

    /**
     * Null marks a field as not supplied; a body with "name": null and a body without the key both
     * leave null here, so the two cannot be told apart from this object.
     */
    @Nullable
    private String name;

    @Nullable
    private String description;

    /**
     * An empty list is distinct from null: [] stays a supplied value, while a missing key stays
     * null; the list is stored by reference.
     */
    @Nullable
    private List<String> tags;

    @Nullable
    private String status;

    /**
     * Tied to linkType only by the schema text; the class accepts either one without the other.
     */
    @Nullable
    private String linkedTaskId;

    @Nullable
    private String linkType;

    /**
     * Field id to value per the schema description; the map is stored by reference, not copied.
     */
    @Nullable
    private Map<String, String> customFields;

    /**
     * Leaves every field null, which reads as a request that changes nothing.
     */
    public TaskUpdateRequest() {
    }

    /**
     * Same assignment as setName but returns this for chaining, e.g. new
     * TaskUpdateRequest().name("New").status("done").
     */
    public TaskUpdateRequest name(String name) {
        this.name = name;
        return this;
    }

    /**
     * Новое название задачи
     * @return name
     */
    @Schema(name = "name", description = "Новое название задачи", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("name")
    public @Nullable String getName() {
        return name;
    }

    /**
     * Jackson calls this for the "name" key, including when the JSON value is null.
     */
    @JsonProperty("name")
    public void setName(@Nullable String name) {
        this.name = name;
    }

    public TaskUpdateRequest description(String description) {
        this.description = description;
        return this;
    }

    /**
     * Новое описание задачи
     * @return description
     */
    @Schema(name = "description", description = "Новое описание задачи", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("description")
    public @Nullable String getDescription() {
        return description;
    }

    @JsonProperty("description")
    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    public TaskUpdateRequest tags(List<String> tags) {
        this.tags = tags;
        return this;
    }

    /**
     * Новые теги задачи
     * @return tags
     */
    @Schema(name = "tags", description = "Новые теги задачи", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("tags")
    public @Nullable List<String> getTags() {
        return tags;
    }

    @JsonProperty("tags")
    public void setTags(@Nullable List<String> tags) {
        this.tags = tags;
    }

    public TaskUpdateRequest status(String status) {
        this.status = status;
        return this;
    }

    /**
     * Новый статус задачи
     * @return status
     */
    @Schema(name = "status", description = "Новый статус задачи", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("status")
    public @Nullable String getStatus() {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(@Nullable String status) {
        this.status = status;
    }

    public TaskUpdateRequest linkedTaskId(String linkedTaskId) {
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

    public TaskUpdateRequest linkType(String linkType) {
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

    public TaskUpdateRequest customFields(Map<String, String> customFields) {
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

    /**
     * Value equality over all seven fields; a subclass instance never equals a plain
     * TaskUpdateRequest because classes are compared with getClass().
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TaskUpdateRequest taskUpdateRequest = (TaskUpdateRequest) o;
        // Nulls compare equal to nulls, so two empty requests are equal; tags and customFields
        // compare by content.
        return Objects.equals(this.name, taskUpdateRequest.name) &&
                Objects.equals(this.description, taskUpdateRequest.description) &&
                Objects.equals(this.tags, taskUpdateRequest.tags) &&
                Objects.equals(this.status, taskUpdateRequest.status) &&
                Objects.equals(this.linkedTaskId, taskUpdateRequest.linkedTaskId) &&
                Objects.equals(this.linkType, taskUpdateRequest.linkType) &&
                Objects.equals(this.customFields, taskUpdateRequest.customFields);
    }

    @Override
    public int hashCode() {
        // Uses the same seven fields as equals, keeping equal requests at equal hash codes.
        return Objects.hash(name, description, tags, status, linkedTaskId, linkType, customFields);
    }

    @Override
    public String toString() {
        // One "field: value" line per field inside braces, indented four spaces.
        StringBuilder sb = new StringBuilder();
        sb.append("class TaskUpdateRequest {\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    description: ").append(toIndentedString(description)).append("\n");
        sb.append("    tags: ").append(toIndentedString(tags)).append("\n");
        sb.append("    status: ").append(toIndentedString(status)).append("\n");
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
        // Only newlines are touched: a tags list such as [a, b] prints unchanged, while multi-line
        // nested text gains four spaces per line after the first.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Create a builder with no initialized field.
     */
    public static Builder builder() {
        // Starts from an empty request; builder calls write directly into it.
        return new Builder();
    }

    /**
     * Create a builder from an existing instance.
     */
    public Builder toBuilder() {
        // Copies field references, so the built copy shares the tags list and customFields map
        // with this request.
        Builder builder = new Builder();
        return builder.copyOf(this);
    }

    /**
     * Builder class
     */
    public static class Builder {

        /**
         * Becomes null after build(), ending the builder's use.
         */
        private TaskUpdateRequest instance;

        public Builder() {
            this(new TaskUpdateRequest());
        }

        protected Builder(TaskUpdateRequest instance) {
            this.instance = instance;
        }

        /**
         * Must run before build(); once instance is null each setter call here throws
         * NullPointerException.
         */
        protected Builder copyOf(TaskUpdateRequest value) {
            this.instance.setName(value.name);
            this.instance.setDescription(value.description);
            this.instance.setTags(value.tags);
            this.instance.setStatus(value.status);
            this.instance.setLinkedTaskId(value.linkedTaskId);
            this.instance.setLinkType(value.linkType);
            this.instance.setCustomFields(value.customFields);
            return this;
        }

        /**
         * Delegates to the instance's chaining method and returns the builder for further calls.
         */
        public Builder name(String name) {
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

        public Builder status(String status) {
            this.instance.status(status);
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
         * returns a built TaskUpdateRequest instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public TaskUpdateRequest build() {
            // The finally block runs after the return value is captured: the caller gets the
            // object, later field calls throw NullPointerException, and a second build() returns
            // null.
            try {
                return this.instance;
            } finally {
                // ensure that this.instance is not reused
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // Shows the builder's class and current instance, which prints as null after build().
            return getClass() + "=(" + instance + ")";
        }
    }
}
