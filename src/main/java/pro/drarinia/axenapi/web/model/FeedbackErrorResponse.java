/*
 * Pairs a Boolean success flag with a FeedbackError as one JSON reply. Both keys are optional and
 * stay null until set. The nested Builder fills one instance through the fluent setters and
 * releases it on build. Equals, hashCode and toString cover both fields.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Ответ с ошибкой обработки обратной связи.
 */
public class FeedbackErrorResponse {

    /**
     * Declared as a Boolean object, not a primitive boolean, so an unset flag serializes as null,
     * not false. Nothing in this class sets it to false, so callers must do that themselves.
     */
    @Nullable
    private Boolean success;

    /**
     * Valid makes bean validation descend into the error object when one is present.
     */
    @Valid
    @Nullable
    private FeedbackError error;

    public FeedbackErrorResponse() {
    }

    public FeedbackErrorResponse success(Boolean success) {
        this.success = success;
        return this;
    }

    /**
     * Признак успеха (false)
     * @return success
     */
    @Schema(name = "success", description = "Признак успеха (false)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("success")
    public @Nullable Boolean getSuccess() {
        return success;
    }

    @JsonProperty("success")
    public void setSuccess(@Nullable Boolean success) {
        this.success = success;
    }

    public FeedbackErrorResponse error(FeedbackError error) {
        // Keeps the caller's FeedbackError reference, so later changes to that object show in this
        // response.
        this.error = error;
        return this;
    }

    /**
     * Ошибка
     * @return error
     */
    @Valid
    @Schema(name = "error", description = "Ошибка", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("error")
    public @Nullable FeedbackError getError() {
        return error;
    }

    @JsonProperty("error")
    public void setError(@Nullable FeedbackError error) {
        this.error = error;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass keeps subclass instances unequal to this type, so equals stays
        // symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FeedbackErrorResponse feedbackErrorResponse = (FeedbackErrorResponse) o;
        // Equal only when both the flag and the error match; for example, Boolean.TRUE against
        // null counts as different.
        return Objects.equals(this.success, feedbackErrorResponse.success) &&
                Objects.equals(this.error, feedbackErrorResponse.error);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal responses hash alike.
        return Objects.hash(success, error);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class FeedbackErrorResponse {\n");
        sb.append("    success: ").append(toIndentedString(success)).append("\n");
        sb.append("    error: ").append(toIndentedString(error)).append("\n");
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
        // A multi-line error text such as "a\nb" becomes "a\n    b", so it nests under the error
        // key.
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
        // The copy holds the same FeedbackError object, so editing it through either one affects
        // both.
        return builder.copyOf(this);
    }

    /**
     * Builder class
     */
    public static class Builder {

        /**
         * Null after build. A second build then returns null, and setter calls fail with
         * NullPointerException.
         */
        private FeedbackErrorResponse instance;

        public Builder() {
            this(new FeedbackErrorResponse());
        }

        protected Builder(FeedbackErrorResponse instance) {
            this.instance = instance;
        }

        protected Builder copyOf(FeedbackErrorResponse value) {
            // Copies both references straight from the fields without touching the getters.
            this.instance.setSuccess(value.success);
            this.instance.setError(value.error);
            return this;
        }

        public Builder success(Boolean success) {
            this.instance.success(success);
            return this;
        }

        public Builder error(FeedbackError error) {
            this.instance.error(error);
            return this;
        }

        /**
         * returns a built FeedbackErrorResponse instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public FeedbackErrorResponse build() {
            try {
                // Finally runs after the instance is read for the return, so the caller still
                // receives the filled object while the builder is emptied.
                return this.instance;
            } finally {
                // ensure that this.instance is not reused
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // Shows the builder class and the pending instance, or null once built.
            return getClass() + "=(" + instance + ")";
        }
    }
}
