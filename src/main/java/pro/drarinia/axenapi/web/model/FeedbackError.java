/*
 * Carries one error reply made of a code from a fixed set, a message text and a details object,
 * all optional and null until set. CodeEnum writes each code as its string through JsonValue and
 * reads it back through JsonCreator, so unknown strings are rejected while reading. The nested
 * Builder wraps one instance, forwards to the fluent setters and gives the instance up on build.
 * After that, the builder can no longer be used. Equality, hashing and toString use all three
 * fields.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Ошибка обработки обратной связи.
 */
public class FeedbackError {

    /**
     * Gets or Sets code
     */
    public enum CodeEnum {
        VALIDATION_ERROR("VALIDATION_ERROR"),

        FILES_TOO_LARGE("FILES_TOO_LARGE"),

        RATE_LIMIT_EXCEEDED("RATE_LIMIT_EXCEEDED"),

        TRACKER_UNAVAILABLE("TRACKER_UNAVAILABLE");

        private final String value;

        CodeEnum(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }

        @JsonCreator
        public static CodeEnum fromValue(String value) {
            // Compares against the four code strings exactly, so "validation_error" or null throws
            // IllegalArgumentException rather than mapping to some default code.
            for (CodeEnum b : CodeEnum.values()) {
                if (b.value.equals(value)) {
                    return b;
                }
            }
            throw new IllegalArgumentException("Unexpected value '" + value + "'");
        }
    }

    /**
     * All three fields start null and no constructor argument forces any of them, so every getter
     * may return null.
     */
    @Nullable
    private CodeEnum code;

    @Nullable
    private String message;

    /**
     * Valid cascades bean validation into the details object when one is present; a null details
     * passes untouched.
     */
    @Valid
    @Nullable
    private FeedbackErrorDetails details;

    public FeedbackError() {
    }

    public FeedbackError code(CodeEnum code) {
        this.code = code;
        return this;
    }

    /**
     * Код ошибки
     * @return code
     */
    @Schema(name = "code", description = "Код ошибки", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("code")
    public @Nullable CodeEnum getCode() {
        return code;
    }

    @JsonProperty("code")
    public void setCode(@Nullable CodeEnum code) {
        this.code = code;
    }

    public FeedbackError message(String message) {
        this.message = message;
        return this;
    }

    /**
     * Текст ошибки
     * @return message
     */
    @Schema(name = "message", description = "Текст ошибки", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("message")
    public @Nullable String getMessage() {
        return message;
    }

    @JsonProperty("message")
    public void setMessage(@Nullable String message) {
        this.message = message;
    }

    public FeedbackError details(FeedbackErrorDetails details) {
        // Stores the given reference, so the details object stays shared with the caller and later
        // changes to it show here.
        this.details = details;
        return this;
    }

    /**
     * Подробности
     * @return details
     */
    @Valid
    @Schema(name = "details", description = "Подробности", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("details")
    public @Nullable FeedbackErrorDetails getDetails() {
        return details;
    }

    @JsonProperty("details")
    public void setDetails(@Nullable FeedbackErrorDetails details) {
        this.details = details;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass keeps subclass instances unequal to a plain FeedbackError, preserving
        // symmetry.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FeedbackError feedbackError = (FeedbackError) o;
        // Two errors are equal when code, message and details all match, with two nulls in the
        // same field counting as a match.
        return Objects.equals(this.code, feedbackError.code) &&
                Objects.equals(this.message, feedbackError.message) &&
                Objects.equals(this.details, feedbackError.details);
    }

    @Override
    public int hashCode() {
        // Built from the same three fields equals compares, so equal errors always hash alike.
        return Objects.hash(code, message, details);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class FeedbackError {\n");
        sb.append("    code: ").append(toIndentedString(code)).append("\n");
        sb.append("    message: ").append(toIndentedString(message)).append("\n");
        sb.append("    details: ").append(toIndentedString(details)).append("\n");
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
        // Indents continuation lines so multi-line details text lines up under its key: "x\ny"
        // becomes "x\n    y".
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
        // The builder's new instance shares the same details reference as this error, not a copy.
        return builder.copyOf(this);
    }

    /**
     * Builder class
     */
    public static class Builder {

        /**
         * Set to null by build, so later setter calls throw NullPointerException and another build
         * returns null.
         */
        private FeedbackError instance;

        public Builder() {
            this(new FeedbackError());
        }

        protected Builder(FeedbackError instance) {
            this.instance = instance;
        }

        protected Builder copyOf(FeedbackError value) {
            // Reads the fields directly, so values, including nulls, come across unchanged and by
            // reference.
            this.instance.setCode(value.code);
            this.instance.setMessage(value.message);
            this.instance.setDetails(value.details);
            return this;
        }

        public Builder code(CodeEnum code) {
            this.instance.code(code);
            return this;
        }

        public Builder message(String message) {
            this.instance.message(message);
            return this;
        }

        public Builder details(FeedbackErrorDetails details) {
            this.instance.details(details);
            return this;
        }

        /**
         * returns a built FeedbackError instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public FeedbackError build() {
            try {
                // The instance is taken as the return value before finally clears the field, so
                // this call still hands back the filled object.
                return this.instance;
            } finally {
                // ensure that this.instance is not reused
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // Shows the builder class and the pending instance, or null after build.
            return getClass() + "=(" + instance + ")";
        }
    }
}
