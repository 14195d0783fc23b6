/*
 * Holds the reply to a spec-generation request as a mutable bean that Jackson reads and writes
 * through its annotated getters and setters. It carries a numeric code, a message, a status, and a
 * map from service name to specification text. Values can be set through plain setters, through
 * chainable methods that return this, or through the nested Builder, which fills one private
 * instance and hands it over once. equals, hashCode and toString all cover the same four fields,
 * so two replies with the same values compare equal and hash alike.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Результат генерации спецификаций OpenAPI.
 */
@JsonTypeName("_generateSpec_post_200_response")
public class GenerateSpecPost200Response {

    @Nullable
    private Integer code;

    @Nullable
    private String message;

    @Nullable
    private String status;

    /**
     * Starts as an empty LinkedHashMap, so a reply built without specifications serializes as an
     * empty JSON object rather than null, and entries keep insertion order. Both the chainable
     * method and the setter replace this map outright and accept null.
     */
    private Map<String, String> specifications = new LinkedHashMap<>();

    public GenerateSpecPost200Response() {
    }

    /**
     * Assigns and returns this so calls can be chained, for example code(1).status("OK") on a new
     * instance; no value is checked.
     */
    public GenerateSpecPost200Response code(Integer code) {
        this.code = code;
        return this;
    }

    /**
     * Код сообщения
     * @return code
     */
    @Schema(name = "code", example = "50001", description = "Код сообщения", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("code")
    public @Nullable Integer getCode() {
        return code;
    }

    @JsonProperty("code")
    public void setCode(@Nullable Integer code) {
        this.code = code;
    }

    public GenerateSpecPost200Response message(String message) {
        this.message = message;
        return this;
    }

    /**
     * Текст сообщения
     * @return message
     */
    @Schema(name = "message", description = "Текст сообщения", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("message")
    public @Nullable String getMessage() {
        return message;
    }

    @JsonProperty("message")
    public void setMessage(@Nullable String message) {
        this.message = message;
    }

    public GenerateSpecPost200Response status(String status) {
        this.status = status;
        return this;
    }

    /**
     * Статус: OK или ERROR
     * @return status
     */
    @Schema(name = "status", description = "Статус: OK или ERROR", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("status")
    public @Nullable String getStatus() {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(@Nullable String status) {
        this.status = status;
    }

    public GenerateSpecPost200Response specifications(Map<String, String> specifications) {
        // Stores the caller's map itself, not a copy, so later changes the caller makes to that
        // map show up in this reply.
        this.specifications = specifications;
        return this;
    }

    /**
     * Спецификации по именам сервисов
     * @return specifications
     */
    @Schema(name = "specifications", description = "Спецификации по именам сервисов", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("specifications")
    public Map<String, String> getSpecifications() {
        return specifications;
    }

    @JsonProperty("specifications")
    public void setSpecifications(Map<String, String> specifications) {
        this.specifications = specifications;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Compares exact runtime classes instead of using instanceof, so a subclass instance never
        // equals an instance of this class, even with identical fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GenerateSpecPost200Response generateSpecPost200Response = (GenerateSpecPost200Response) o;
        // Objects.equals counts two nulls as equal. Map equality compares entries and ignores
        // insertion order, so maps with the same pairs in a different order still match.
        return Objects.equals(this.code, generateSpecPost200Response.code) &&
                Objects.equals(this.message, generateSpecPost200Response.message) &&
                Objects.equals(this.status, generateSpecPost200Response.status) &&
                Objects.equals(this.specifications, generateSpecPost200Response.specifications);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal objects get equal hash codes.
        // Changing a field after the object is used as a HashMap key or HashSet element strands it
        // under its old hash.
        return Objects.hash(code, message, status, specifications);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class GenerateSpecPost200Response {\n");
        sb.append("    code: ").append(toIndentedString(code)).append("\n");
        sb.append("    message: ").append(toIndentedString(message)).append("\n");
        sb.append("    status: ").append(toIndentedString(status)).append("\n");
        sb.append("    specifications: ").append(toIndentedString(specifications)).append("\n");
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
        // Indents every line after the first by four spaces so nested multi-line values line up
        // inside the braces. For example, the text a, newline, b becomes a, newline, four spaces,
        // b.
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
        // copyOf assigns each field by reference, so the new builder's reply shares the
        // specifications map with this one.
        return builder.copyOf(this);
    }

    /**
     * Builder class
     */
    public static class Builder {

        /**
         * The one object being filled, set in the constructor and cleared by build. After that,
         * every setter on this builder dereferences null and throws NullPointerException.
         */
        private GenerateSpecPost200Response instance;

        public Builder() {
            this(new GenerateSpecPost200Response());
        }

        protected Builder(GenerateSpecPost200Response instance) {
            this.instance = instance;
        }

        /**
         * Writes each of value's fields through the setters, overwriting whatever this builder
         * already holds.
         */
        protected Builder copyOf(GenerateSpecPost200Response value) {
            this.instance.setCode(value.code);
            this.instance.setMessage(value.message);
            this.instance.setStatus(value.status);
            this.instance.setSpecifications(value.specifications);
            return this;
        }

        public Builder code(Integer code) {
            this.instance.code(code);
            return this;
        }

        public Builder message(String message) {
            this.instance.message(message);
            return this;
        }

        public Builder status(String status) {
            this.instance.status(status);
            return this;
        }

        public Builder specifications(Map<String, String> specifications) {
            this.instance.specifications(specifications);
            return this;
        }

        /**
         * returns a built GenerateSpecPost200Response instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public GenerateSpecPost200Response build() {
            try {
                // The finally block runs after the return value is captured, so the caller still
                // gets the filled instance while the builder drops its reference. A second build()
                // returns null.
                return this.instance;
            } finally {
                // ensure that this.instance is not reused
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // After build the instance is null, and string concatenation prints it as the word
            // null.
            return getClass() + "=(" + instance + ")";
        }
    }
}
