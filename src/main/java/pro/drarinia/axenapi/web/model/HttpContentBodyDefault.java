/*
 * Holds an HTTP message body described by a content type string and a schema kept as text, as one
 * implementation of HttpContentBody. Jackson maps both fields through annotated accessors.
 * Instances are filled by setters, chainable methods or the nested single-use Builder. Equality,
 * hashing and the text form cover both fields.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Тело HTTP-сообщения со своей схемой.
 */
public class HttpContentBodyDefault implements HttpContentBody {

    @Nullable
    private String type;

    /**
     * Kept as a plain String, so Jackson writes the schema as one quoted, escaped JSON string
     * value and not as a nested object.
     */
    @Nullable
    private String schema;

    /**
     * Leaves both fields null; Jackson uses this constructor before it calls the setters.
     */
    public HttpContentBodyDefault() {
    }

    /**
     * Stores the value and returns this same object, so type("x").schema("y") fills one instance
     * in one expression.
     */
    public HttpContentBodyDefault type(String type) {
        this.type = type;
        return this;
    }

    /**
     * Тип содержимого
     * @return type
     */
    @Schema(name = "type", description = "Тип содержимого", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("type")
    public @Nullable String getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(@Nullable String type) {
        this.type = type;
    }

    public HttpContentBodyDefault schema(String schema) {
        this.schema = schema;
        return this;
    }

    /**
     * JSON-схема тела
     * @return schema
     */
    @Schema(name = "schema", description = "JSON-схема тела", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("schema")
    public @Nullable String getSchema() {
        return schema;
    }

    @JsonProperty("schema")
    public void setSchema(@Nullable String schema) {
        this.schema = schema;
    }

    /**
     * Compares both fields with null-tolerant Objects.equals; the getClass() check keeps any other
     * HttpContentBody class from equalling this one, even with matching values.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        HttpContentBodyDefault httpContentBodyDefault = (HttpContentBodyDefault) o;
        return Objects.equals(this.type, httpContentBodyDefault.type) &&
                Objects.equals(this.schema, httpContentBodyDefault.schema);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal objects hash alike.
        return Objects.hash(type, schema);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class HttpContentBodyDefault {\n");
        sb.append("    type: ").append(toIndentedString(type)).append("\n");
        sb.append("    schema: ").append(toIndentedString(schema)).append("\n");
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
        // A multi-line schema text gets four spaces in front of each following line in the
        // toString output.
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
        // Copies both strings into a new instance held by the builder, so later builder calls
        // leave this object untouched.
        Builder builder = new Builder();
        return builder.copyOf(this);
    }

    /**
     * Builder class
     */
    public static class Builder {

        private HttpContentBodyDefault instance;

        public Builder() {
            this(new HttpContentBodyDefault());
        }

        protected Builder(HttpContentBodyDefault instance) {
            // With this protected constructor the builder mutates the object it is given rather
            // than a fresh one.
            this.instance = instance;
        }

        protected Builder copyOf(HttpContentBodyDefault value) {
            this.instance.setType(value.type);
            this.instance.setSchema(value.schema);
            return this;
        }

        public Builder type(String type) {
            this.instance.type(type);
            return this;
        }

        public Builder schema(String schema) {
            this.instance.schema(schema);
            return this;
        }

        /**
         * returns a built HttpContentBodyDefault instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public HttpContentBodyDefault build() {
            // Returns the filled object, then clears the field; afterwards type or schema calls on
            // this builder throw NullPointerException, and another build returns null.
            try {
                return this.instance;
            } finally {
                // ensure that this.instance is not reused
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // Prints the builder class and the held instance's text, or null once build has run.
            return getClass() + "=(" + instance + ")";
        }
    }
}
