/*
 * Returns one service's OpenAPI specification as a single text value, together with a code,
 * message and status and the UUID of the service node it belongs to. It is a mutable Jackson bean
 * that can be filled through setters, chainable setters that return this, or a nested Builder that
 * releases its one instance on build. equals, hashCode, toString and copyOf each walk the same
 * five fields in the same order. All five hold immutable values, so copies made through toBuilder
 * never share changeable state with the source.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;
import java.util.UUID;

import org.springframework.lang.Nullable;

/**
 * Спецификация OpenAPI одного сервиса.
 */
@JsonTypeName("_getServiceSpecification_post_200_response")
public class GetServiceSpecificationPost200Response {

    @Nullable
    private Integer code;

    @Nullable
    private String message;

    @Nullable
    private String status;

    /**
     * Jackson writes a UUID as its standard hyphenated 36-character string and reads it back from
     * that form. A malformed string in incoming JSON fails deserialization.
     */
    @Nullable
    private UUID serviceNodeId;

    /**
     * The whole specification as one string. toString indents any newlines inside it, so a
     * multi-line spec stays under its field name in log output.
     */
    @Nullable
    private String specification;

    public GetServiceSpecificationPost200Response() {
    }

    /**
     * Assigns and returns this so calls can be chained; nothing checks the value.
     */
    public GetServiceSpecificationPost200Response code(Integer code) {
        this.code = code;
        return this;
    }

    /**
     * Код сообщения
     * @return code
     */
    @Schema(name = "code", description = "Код сообщения", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("code")
    public @Nullable Integer getCode() {
        return code;
    }

    @JsonProperty("code")
    public void setCode(@Nullable Integer code) {
        this.code = code;
    }

    public GetServiceSpecificationPost200Response message(String message) {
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

    public GetServiceSpecificationPost200Response status(String status) {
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

    /**
     * Chainable like the others. A null UUID is accepted and later serialized as null.
     */
    public GetServiceSpecificationPost200Response serviceNodeId(UUID serviceNodeId) {
        this.serviceNodeId = serviceNodeId;
        return this;
    }

    /**
     * Идентификатор узла сервиса
     * @return serviceNodeId
     */
    @Schema(name = "serviceNodeId", description = "Идентификатор узла сервиса", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("serviceNodeId")
    public @Nullable UUID getServiceNodeId() {
        return serviceNodeId;
    }

    @JsonProperty("serviceNodeId")
    public void setServiceNodeId(@Nullable UUID serviceNodeId) {
        this.serviceNodeId = serviceNodeId;
    }

    /**
     * Stores the text as given; it is not parsed or checked here.
     */
    public GetServiceSpecificationPost200Response specification(String specification) {
        this.specification = specification;
        return this;
    }

    /**
     * Текст спецификации OpenAPI
     * @return specification
     */
    @Schema(name = "specification", description = "Текст спецификации OpenAPI", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("specification")
    public @Nullable String getSpecification() {
        return specification;
    }

    @JsonProperty("specification")
    public void setSpecification(@Nullable String specification) {
        this.specification = specification;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class match, so instances of a subclass are never equal to this type.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GetServiceSpecificationPost200Response getServiceSpecificationPost200Response = (GetServiceSpecificationPost200Response) o;
        // UUID and String compare by value, and Objects.equals treats two nulls as equal. Two
        // responses built separately from the same values therefore match.
        return Objects.equals(this.code, getServiceSpecificationPost200Response.code) &&
                Objects.equals(this.message, getServiceSpecificationPost200Response.message) &&
                Objects.equals(this.status, getServiceSpecificationPost200Response.status) &&
                Objects.equals(this.serviceNodeId, getServiceSpecificationPost200Response.serviceNodeId) &&
                Objects.equals(this.specification, getServiceSpecificationPost200Response.specification);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals uses, which keeps equal objects at equal hash
        // codes.
        return Objects.hash(code, message, status, serviceNodeId, specification);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class GetServiceSpecificationPost200Response {\n");
        sb.append("    code: ").append(toIndentedString(code)).append("\n");
        sb.append("    message: ").append(toIndentedString(message)).append("\n");
        sb.append("    status: ").append(toIndentedString(status)).append("\n");
        // The UUID prints in its standard hyphenated form; toIndentedString leaves it unchanged
        // because it has no newlines.
        sb.append("    serviceNodeId: ").append(toIndentedString(serviceNodeId)).append("\n");
        sb.append("    specification: ").append(toIndentedString(specification)).append("\n");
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
        // Replaces each newline with a newline plus four spaces. For example, the text a, newline,
        // b becomes a, newline, four spaces, b. A null field prints as the word null.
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
        // Integer, String and UUID are immutable, so the builder's copy is independent of this
        // response even though copyOf copies references.
        return builder.copyOf(this);
    }

    /**
     * Builder class
     */
    public static class Builder {

        /**
         * The one response under construction. build clears it, and later setter calls on this
         * builder throw NullPointerException.
         */
        private GetServiceSpecificationPost200Response instance;

        public Builder() {
            this(new GetServiceSpecificationPost200Response());
        }

        protected Builder(GetServiceSpecificationPost200Response instance) {
            this.instance = instance;
        }

        /**
         * Writes every field from value, replacing any values this builder already set.
         */
        protected Builder copyOf(GetServiceSpecificationPost200Response value) {
            this.instance.setCode(value.code);
            this.instance.setMessage(value.message);
            this.instance.setStatus(value.status);
            this.instance.setServiceNodeId(value.serviceNodeId);
            this.instance.setSpecification(value.specification);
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

        public Builder serviceNodeId(UUID serviceNodeId) {
            this.instance.serviceNodeId(serviceNodeId);
            return this;
        }

        public Builder specification(String specification) {
            this.instance.specification(specification);
            return this;
        }

        /**
         * returns a built GetServiceSpecificationPost200Response instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public GetServiceSpecificationPost200Response build() {
            try {
                // finally runs after the return value is fixed, so the caller receives the filled
                // response and the builder is left holding null.
                return this.instance;
            } finally {
                // ensure that this.instance is not reused
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // Shows the builder's class and its current response, or null once build has run.
            return getClass() + "=(" + instance + ")";
        }
    }
}
