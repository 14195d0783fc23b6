/*
 * Carries one tracker task back to API clients as a mutable JSON bean in which every property is
 * optional and may be null. Jackson reads and writes each property through the getter/setter pair
 * that carries the same @JsonProperty name, and the @Schema annotations feed the OpenAPI
 * description. Code can fill the same fields three ways: plain setters, chaining methods that
 * return this, or the nested Builder, which writes into one hidden instance and hands it over
 * once. equals, hashCode and toString all cover the same eight fields.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Задача в трекере
 */
public class TaskResponse {

    /**
     * Every field starts null and nothing in the class fills defaults, so any property can be
     * absent both in code and in the serialized JSON.
     */
    @Nullable
    private String id;

    @Nullable
    private String name;

    @Nullable
    private String description;

    @Nullable
    private String status;

    @Nullable
    private String url;

    @Nullable
    private List<String> tags;

    @Nullable
    private Map<String, String> customFields;

    @Valid
    @Nullable
    private List<@Valid LinkedTaskInfo> linkedTasks;

    /**
     * Leaves all fields null; Jackson and Builder both start from this constructor.
     */
    public TaskResponse() {
    }

    /**
     * Same assignment as setId but returns this, so calls like new
     * TaskResponse().id("7").name("Fix") fill an object in one expression.
     */
    public TaskResponse id(String id) {
        this.id = id;
        return this;
    }

    /**
     * Идентификатор задачи в трекере
     * @return id
     */
    @Schema(name = "id", description = "Идентификатор задачи в трекере", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("id")
    public @Nullable String getId() {
        return id;
    }

    /**
     * Jackson binds the incoming "id" key here; repeating the getter's name keeps reading and
     * writing on the same JSON key.
     */
    @JsonProperty("id")
    public void setId(@Nullable String id) {
        this.id = id;
    }

    public TaskResponse name(String name) {
        this.name = name;
        return this;
    }

    /**
     * Название задачи
     * @return name
     */
    @Schema(name = "name", description = "Название задачи", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("name")
    public @Nullable String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(@Nullable String name) {
        this.name = name;
    }

    public TaskResponse description(String description) {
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

    public TaskResponse status(String status) {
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

    public TaskResponse url(String url) {
        this.url = url;
        return this;
    }

    /**
     * Ссылка на задачу в трекере
     * @return url
     */
    @Schema(name = "url", description = "Ссылка на задачу в трекере", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("url")
    public @Nullable String getUrl() {
        return url;
    }

    @JsonProperty("url")
    public void setUrl(@Nullable String url) {
        this.url = url;
    }

    /**
     * The list reference is stored as given, so the caller and this object share one list from
     * here on.
     */
    public TaskResponse tags(List<String> tags) {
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

    public TaskResponse customFields(Map<String, String> customFields) {
        this.customFields = customFields;
        return this;
    }

    /**
     * Значения пользовательских полей
     * @return customFields
     */
    @Schema(name = "customFields", description = "Значения пользовательских полей", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("customFields")
    public @Nullable Map<String, String> getCustomFields() {
        return customFields;
    }

    @JsonProperty("customFields")
    public void setCustomFields(@Nullable Map<String, String> customFields) {
        this.customFields = customFields;
    }

    public TaskResponse linkedTasks(List<@Valid LinkedTaskInfo> linkedTasks) {
        this.linkedTasks = linkedTasks;
        return this;
    }

    /**
     * Связанные задачи
     * @return linkedTasks
     */
    @Valid
    @Schema(name = "linkedTasks", description = "Связанные задачи", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("linkedTasks")
    public @Nullable List<@Valid LinkedTaskInfo> getLinkedTasks() {
        return linkedTasks;
    }

    @JsonProperty("linkedTasks")
    public void setLinkedTasks(@Nullable List<@Valid LinkedTaskInfo> linkedTasks) {
        this.linkedTasks = linkedTasks;
    }

    /**
     * Equality is by value over all eight fields; getClass() instead of instanceof means an
     * instance of a subclass never equals a plain TaskResponse.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TaskResponse taskResponse = (TaskResponse) o;
        // Objects.equals treats two nulls as equal, so two freshly constructed instances are
        // equal; lists and maps compare by content.
        return Objects.equals(this.id, taskResponse.id) &&
                Objects.equals(this.name, taskResponse.name) &&
                Objects.equals(this.description, taskResponse.description) &&
                Objects.equals(this.status, taskResponse.status) &&
                Objects.equals(this.url, taskResponse.url) &&
                Objects.equals(this.tags, taskResponse.tags) &&
                Objects.equals(this.customFields, taskResponse.customFields) &&
                Objects.equals(this.linkedTasks, taskResponse.linkedTasks);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal objects get equal hash codes; since
        // tags and customFields hash by content, changing a shared list after storing this object
        // in a HashSet changes its hash.
        return Objects.hash(id, name, description, status, url, tags, customFields, linkedTasks);
    }

    @Override
    public String toString() {
        // Prints one "field: value" line per field between braces; each value goes through
        // toIndentedString so multi-line nested output stays indented under its field.
        StringBuilder sb = new StringBuilder();
        sb.append("class TaskResponse {\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    description: ").append(toIndentedString(description)).append("\n");
        sb.append("    status: ").append(toIndentedString(status)).append("\n");
        sb.append("    url: ").append(toIndentedString(url)).append("\n");
        sb.append("    tags: ").append(toIndentedString(tags)).append("\n");
        sb.append("    customFields: ").append(toIndentedString(customFields)).append("\n");
        sb.append("    linkedTasks: ").append(toIndentedString(linkedTasks)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(@Nullable Object o) {
        // Null prints as the text null instead of throwing.
        if (o == null) {
            return "null";
        }
        // Four spaces follow every newline, so a nested value printing "class X {\n    a: 1\n}"
        // becomes "class X {\n        a: 1\n    }", one level deeper than this object's lines.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Create a builder with no initialized field.
     */
    public static Builder builder() {
        // Each later builder call writes straight into the empty TaskResponse created here.
        return new Builder();
    }

    /**
     * Create a builder from an existing instance.
     */
    public Builder toBuilder() {
        // Copies the eight field references into a new builder; lists and maps are shared rather
        // than duplicated, so the copy and this object see each other's changes to tags,
        // customFields and linkedTasks.
        Builder builder = new Builder();
        return builder.copyOf(this);
    }

    /**
     * Builder class
     */
    public static class Builder {

        /**
         * The object being filled; build() sets it to null, which ends the builder's use.
         */
        private TaskResponse instance;

        public Builder() {
            this(new TaskResponse());
        }

        /**
         * Protected, so a subclass can start from an instance it supplies.
         */
        protected Builder(TaskResponse instance) {
            this.instance = instance;
        }

        /**
         * Writes through the instance's setters; it has to run before build(), because afterwards
         * instance is null and the first setter call throws NullPointerException.
         */
        protected Builder copyOf(TaskResponse value) {
            this.instance.setId(value.id);
            this.instance.setName(value.name);
            this.instance.setDescription(value.description);
            this.instance.setStatus(value.status);
            this.instance.setUrl(value.url);
            this.instance.setTags(value.tags);
            this.instance.setCustomFields(value.customFields);
            this.instance.setLinkedTasks(value.linkedTasks);
            return this;
        }

        /**
         * Delegates to the instance's chaining method; throws NullPointerException once build()
         * has run.
         */
        public Builder id(String id) {
            this.instance.id(id);
            return this;
        }

        public Builder name(String name) {
            this.instance.name(name);
            return this;
        }

        public Builder description(String description) {
            this.instance.description(description);
            return this;
        }

        public Builder status(String status) {
            this.instance.status(status);
            return this;
        }

        public Builder url(String url) {
            this.instance.url(url);
            return this;
        }

        public Builder tags(List<String> tags) {
            this.instance.tags(tags);
            return this;
        }

        public Builder customFields(Map<String, String> customFields) {
            this.instance.customFields(customFields);
            return this;
        }

        public Builder linkedTasks(List<@Valid LinkedTaskInfo> linkedTasks) {
            this.instance.linkedTasks(linkedTasks);
            return this;
        }

        /**
         * returns a built TaskResponse instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public TaskResponse build() {
            // The return value is taken before the finally block clears instance, so the caller
            // keeps the object while the builder drops it; later field calls then throw
            // NullPointerException and a second build() returns null.
            try {
                return this.instance;
            } finally {
                // ensure that this.instance is not reused
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // Prints the builder's class and the instance's toString, or null once build() has
            // run.
            return getClass() + "=(" + instance + ")";
        }
    }
}
