/*
 * Pairs a Boolean success flag with a FeedbackTaskInfo describing a created task as one JSON
 * reply. Both keys are optional and stay null until set. The nested Builder fills one instance
 * through the fluent setters and releases it on build. Equals, hashCode and toString cover both
 * fields.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Ответ на успешную отправку обратной связи.
 */
public class FeedbackSubmitResponse {

    /**
     * Declared as a Boolean object, not a primitive boolean, so an unset flag is null rather than
     * true or false. Nothing in this class sets it, so callers must.
     */
    @Nullable
    private Boolean success;

    /**
     * Valid makes bean validation descend into the task object when one is present; a null task
     * passes.
     */
    @Valid
    @Nullable
    private FeedbackTaskInfo task;

    public FeedbackSubmitResponse() {
    }

    public FeedbackSubmitResponse success(Boolean success) {
        this.success = success;
        return this;
    }

    /**
     * Признак успеха
     * @return success
     */
    @Schema(name = "success", description = "Признак успеха", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("success")
    public @Nullable Boolean getSuccess() {
        return success;
    }

    @JsonProperty("success")
    public void setSuccess(@Nullable Boolean success) {
        this.success = success;
    }

    public FeedbackSubmitResponse task(FeedbackTaskInfo task) {
        // Keeps the caller's task reference, so later changes to that object show in this
        // response.
        this.task = task;
        return this;
    }

    /**
     * Созданная задача
     * @return task
     */
    @Valid
    @Schema(name = "task", description = "Созданная задача", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("task")
    public @Nullable FeedbackTaskInfo getTask() {
        return task;
    }

    @JsonProperty("task")
    public void setTask(@Nullable FeedbackTaskInfo task) {
        this.task = task;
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
        FeedbackSubmitResponse feedbackSubmitResponse = (FeedbackSubmitResponse) o;
        // Equal only when both the flag and the task match, with two nulls in the same field
        // counting as a match.
        return Objects.equals(this.success, feedbackSubmitResponse.success) &&
                Objects.equals(this.task, feedbackSubmitResponse.task);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal responses hash alike.
        return Objects.hash(success, task);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class FeedbackSubmitResponse {\n");
        sb.append("    success: ").append(toIndentedString(success)).append("\n");
        sb.append("    task: ").append(toIndentedString(task)).append("\n");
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
        // A multi-line task text such as "a\nb" becomes "a\n    b", so it nests under the task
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
        // The copy holds the same task object as this response, so editing it through either one
        // affects both.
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
        private FeedbackSubmitResponse instance;

        public Builder() {
            this(new FeedbackSubmitResponse());
        }

        protected Builder(FeedbackSubmitResponse instance) {
            this.instance = instance;
        }

        protected Builder copyOf(FeedbackSubmitResponse value) {
            // Copies both references straight from the fields without touching the getters.
            this.instance.setSuccess(value.success);
            this.instance.setTask(value.task);
            return this;
        }

        public Builder success(Boolean success) {
            this.instance.success(success);
            return this;
        }

        public Builder task(FeedbackTaskInfo task) {
            this.instance.task(task);
            return this;
        }

        /**
         * returns a built FeedbackSubmitResponse instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public FeedbackSubmitResponse build() {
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
