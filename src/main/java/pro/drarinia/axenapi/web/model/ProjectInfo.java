/*
 * Mutable JSON model for a tracker project or queue, holding its id, name and key as nullable
 * strings. Jackson uses the annotated getters and setters, and code can chain the fluent setters.
 * The nested Builder fills one instance and releases it from build. Unlike the fluent setters, the
 * builder accepts any object for each field and turns it into a string first, so callers can pass
 * numbers or other values without converting them.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Проект (очередь) в трекере
 */
public class ProjectInfo {

    /**
     * Always held as a String, even when the source value is numeric; the builder turns 42 into
     * "42".
     */
    @Nullable
    private String id;

    @Nullable
    private String name;

    @Nullable
    private String key;

    public ProjectInfo() {
    }

    public ProjectInfo id(String id) {
        this.id = id;
        return this;
    }

    /**
     * Идентификатор проекта/очереди
     * @return id
     */
    @Schema(name = "id", description = "Идентификатор проекта/очереди", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("id")
    public @Nullable String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(@Nullable String id) {
        this.id = id;
    }

    public ProjectInfo name(String name) {
        this.name = name;
        return this;
    }

    /**
     * Название проекта/очереди
     * @return name
     */
    @Schema(name = "name", description = "Название проекта/очереди", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("name")
    public @Nullable String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(@Nullable String name) {
        this.name = name;
    }

    public ProjectInfo key(String key) {
        this.key = key;
        return this;
    }

    /**
     * Ключ проекта/очереди
     * @return key
     */
    @Schema(name = "key", description = "Ключ проекта/очереди", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("key")
    public @Nullable String getKey() {
        return key;
    }

    @JsonProperty("key")
    public void setKey(@Nullable String key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ProjectInfo projectInfo = (ProjectInfo) o;
        return Objects.equals(this.id, projectInfo.id) &&
                Objects.equals(this.name, projectInfo.name) &&
                Objects.equals(this.key, projectInfo.key);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, keeping the two consistent.
        return Objects.hash(id, name, key);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ProjectInfo {\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    key: ").append(toIndentedString(key)).append("\n");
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
        // A name such as "a\nb" is printed as "a\n    b" so it stays indented under its label.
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
        // Copies the three strings into a new builder over a fresh instance. Strings are
        // immutable, so later builder changes never affect this object.
        return builder.copyOf(this);
    }

    /**
     * Builder class
     */
    public static class Builder {

        /**
         * The instance being filled. It is cleared by build, after which the builder setters fail.
         */
        private ProjectInfo instance;

        public Builder() {
            this(new ProjectInfo());
        }

        protected Builder(ProjectInfo instance) {
            this.instance = instance;
        }

        /**
         * Reads the fields directly and goes through the plain setters, so values are copied
         * unchanged without the toStringValue conversion.
         */
        protected Builder copyOf(ProjectInfo value) {
            this.instance.setId(value.id);
            this.instance.setName(value.name);
            this.instance.setKey(value.key);
            return this;
        }

        /**
         * Accepts any type; for example, id(1005L) stores "1005" and id(null) stores null.
         */
        public Builder id(@Nullable Object id) {
            this.instance.id(toStringValue(id));
            return this;
        }

        public Builder name(@Nullable Object name) {
            this.instance.name(toStringValue(name));
            return this;
        }

        public Builder key(@Nullable Object key) {
            this.instance.key(toStringValue(key));
            return this;
        }

        /**
         * Значения из ответа трекера могут быть числами (например, id очереди), поэтому хранятся строкой.
         */
        private static @Nullable String toStringValue(@Nullable Object value) {
            // The explicit null check matters because String.valueOf(Object) turns null into the
            // text "null", which would then look like a real value.
            return value != null ? String.valueOf(value) : null;
        }

        /**
         * returns a built ProjectInfo instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public ProjectInfo build() {
            // The caller gets the instance, and the finally block then nulls the field, so any
            // later id, name or key call on this builder throws NullPointerException.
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
}
