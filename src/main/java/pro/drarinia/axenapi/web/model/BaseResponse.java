/*
 * Generic response body carrying an optional numeric code, message text and status string.
 * Instances can be made with the no-arg or three-argument constructor, chained setters, Jackson's
 * bean setters, or the one-shot Builder, which fills a single hidden instance and hands it over on
 * build(). equals, hashCode, toString and the Builder's copy all cover the same three fields.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Общий ответ с кодом, сообщением и статусом.
 */
public class BaseResponse {

    /**
     * Boxed Integer so the code can be absent. The schema example shows a five-digit value, 50001.
     */
    @Nullable
    private Integer code;

    @Nullable
    private String message;

    /**
     * A plain String, and nothing in this class limits it to the OK and ERROR values named in the
     * schema text.
     */
    @Nullable
    private String status;

    public BaseResponse() {
    }

    /**
     * Takes the fields in code, message, status order. Swapping message and status still compiles
     * because both are Strings.
     */
    public BaseResponse(Integer code, String message, String status) {
        this.code = code;
        this.message = message;
        this.status = status;
    }

    public BaseResponse code(Integer code) {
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

    public BaseResponse message(String message) {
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

    public BaseResponse status(String status) {
        this.status = status;
        return this;
    }

    /**
     * Статус: OK или ERROR
     * @return status
     */
    @Schema(name = "status", example = "ERROR", description = "Статус: OK или ERROR", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("status")
    public @Nullable String getStatus() {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(@Nullable String status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BaseResponse baseResponse = (BaseResponse) o;
        // Null fields compare equal only to null, so new BaseResponse() equals another empty
        // instance.
        return Objects.equals(this.code, baseResponse.code) &&
                Objects.equals(this.message, baseResponse.message) &&
                Objects.equals(this.status, baseResponse.status);
    }

    @Override
    public int hashCode() {
        // Stays consistent with equals by feeding the same three fields, in the same order, to
        // Objects.hash.
        return Objects.hash(code, message, status);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class BaseResponse {\n");
        sb.append("    code: ").append(toIndentedString(code)).append("\n");
        sb.append("    message: ").append(toIndentedString(message)).append("\n");
        sb.append("    status: ").append(toIndentedString(status)).append("\n");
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
        // Indents the follow-on lines of a value by four spaces, so a two-line message prints its
        // second line under the label.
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
        // Copies code, message and status into the new builder's own instance, so edits made
        // through the builder do not touch this response.
        return builder.copyOf(this);
    }

    /**
     * Builder class
     */
    public static class Builder {

        /**
         * Set on construction and cleared by build(). Any setter called after build() dereferences
         * null and throws NullPointerException.
         */
        private BaseResponse instance;

        public Builder() {
            this(new BaseResponse());
        }

        /**
         * Protected so that subclasses of the builder can supply the instance they fill.
         */
        protected Builder(BaseResponse instance) {
            this.instance = instance;
        }

        protected Builder copyOf(BaseResponse value) {
            this.instance.setCode(value.code);
            this.instance.setMessage(value.message);
            this.instance.setStatus(value.status);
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

        /**
         * returns a built BaseResponse instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public BaseResponse build() {
            try {
                // The instance is fixed as the return value before finally nulls the field, so the
                // caller receives it intact.
                return this.instance;
            } finally {
                // ensure that this.instance is not reused
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // Shows the builder's class and the instance text, or null after build().
            return getClass() + "=(" + instance + ")";
        }
    }
}
