/*
 * Describes one example of HTTP message content by four optional strings: name, summary,
 * description and value. Jackson reads and writes each under its own key through the annotated
 * accessors, and the Schema annotations mark all four as not required. The fluent methods and the
 * nested Builder both fill the same private fields. The Builder wraps one instance and gives it
 * away on build, after which the builder can no longer be used.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Пример содержимого HTTP-сообщения.
 */
public class HttpExampleDTO {

    @Nullable
    private String name;

    @Nullable
    private String summary;

    @Nullable
    private String description;

    /**
     * Held as plain text; nothing in this class parses it or checks it against a content type.
     */
    @Nullable
    private String value;

    public HttpExampleDTO() {
    }

    /**
     * Returns this so setters chain. It has no JsonProperty mark, so Jackson binds through setName
     * instead, and null is stored the same way by both.
     */
    public HttpExampleDTO name(String name) {
        this.name = name;
        return this;
    }

    /**
     * Имя примера
     * @return name
     */
    @Schema(name = "name", description = "Имя примера", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("name")
    public @Nullable String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(@Nullable String name) {
        this.name = name;
    }

    public HttpExampleDTO summary(String summary) {
        this.summary = summary;
        return this;
    }

    /**
     * Краткое описание
     * @return summary
     */
    @Schema(name = "summary", description = "Краткое описание", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("summary")
    public @Nullable String getSummary() {
        return summary;
    }

    @JsonProperty("summary")
    public void setSummary(@Nullable String summary) {
        this.summary = summary;
    }

    public HttpExampleDTO description(String description) {
        this.description = description;
        return this;
    }

    /**
     * Описание
     * @return description
     */
    @Schema(name = "description", description = "Описание", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("description")
    public @Nullable String getDescription() {
        return description;
    }

    @JsonProperty("description")
    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    public HttpExampleDTO value(String value) {
        this.value = value;
        return this;
    }

    /**
     * Значение примера
     * @return value
     */
    @Schema(name = "value", description = "Значение примера", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("value")
    public @Nullable String getValue() {
        return value;
    }

    @JsonProperty("value")
    public void setValue(@Nullable String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        // The identity check returns early for the same object, skipping the four field
        // comparisons.
        if (this == o) {
            return true;
        }
        // getClass keeps subclass instances unequal to this class even when all four fields match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        HttpExampleDTO httpExampleDTO = (HttpExampleDTO) o;
        // All four fields must match by Objects.equals, which treats two nulls as equal, so two
        // empty examples are equal.
        return Objects.equals(this.name, httpExampleDTO.name) &&
                Objects.equals(this.summary, httpExampleDTO.summary) &&
                Objects.equals(this.description, httpExampleDTO.description) &&
                Objects.equals(this.value, httpExampleDTO.value);
    }

    @Override
    public int hashCode() {
        // Built from the same four fields as equals, which keeps equal objects on equal hash
        // codes.
        return Objects.hash(name, summary, description, value);
    }

    @Override
    public String toString() {
        // Each field goes on its own line after four spaces, and a null field prints as the word
        // null, so an empty example shows four null lines.
        StringBuilder sb = new StringBuilder();
        sb.append("class HttpExampleDTO {\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    summary: ").append(toIndentedString(summary)).append("\n");
        sb.append("    description: ").append(toIndentedString(description)).append("\n");
        sb.append("    value: ").append(toIndentedString(value)).append("\n");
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
        // The copy is a separate object: copyOf fills the builder's fresh instance, so changing
        // the builder never touches this example.
        Builder builder = new Builder();
        return builder.copyOf(this);
    }

    /**
     * Builder class
     */
    public static class Builder {

        private HttpExampleDTO instance;

        public Builder() {
            this(new HttpExampleDTO());
        }

        protected Builder(HttpExampleDTO instance) {
            this.instance = instance;
        }

        /**
         * Copies through the public setters, field by field. String values are immutable, so the
         * copy and the source stay independent.
         */
        protected Builder copyOf(HttpExampleDTO value) {
            this.instance.setName(value.name);
            this.instance.setSummary(value.summary);
            this.instance.setDescription(value.description);
            this.instance.setValue(value.value);
            return this;
        }

        public Builder name(String name) {
            this.instance.name(name);
            return this;
        }

        public Builder summary(String summary) {
            this.instance.summary(summary);
            return this;
        }

        public Builder description(String description) {
            this.instance.description(description);
            return this;
        }

        public Builder value(String value) {
            this.instance.value(value);
            return this;
        }

        /**
         * returns a built HttpExampleDTO instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public HttpExampleDTO build() {
            // Hands over the wrapped instance and clears the field in finally, so the caller owns
            // the result and the builder cannot change it afterwards.
            try {
                return this.instance;
            } finally {
                // ensure that this.instance is not reused
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // Once build has run, instance is null, and this prints the builder class followed by
            // =(null).
            return getClass() + "=(" + instance + ")";
        }
    }
}
