/*
 * Holds a single optional message string as a reply body, read and written by Jackson under the
 * key message. Like the other response models, it can be filled with a setter, a chainable setter
 * that returns this, or a nested Builder that fills one instance and releases it on build. equals,
 * hashCode and toString all depend on that one field alone.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Результат создания и переключения ветки
 */
@JsonTypeName("_git_checkout__name__create_get_200_response")
public class GitCheckoutNameCreateGet200Response {

    /**
     * The only state in the class. It stays null until set, and equals, hashCode and toString each
     * read it directly.
     */
    @Nullable
    private String message;

    public GitCheckoutNameCreateGet200Response() {
    }

    /**
     * Assigns and returns this for chaining; no value is checked.
     */
    public GitCheckoutNameCreateGet200Response message(String message) {
        this.message = message;
        return this;
    }

    /**
     * Сообщение
     * @return message
     */
    @Schema(name = "message", description = "Сообщение", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("message")
    public @Nullable String getMessage() {
        return message;
    }

    @JsonProperty("message")
    public void setMessage(@Nullable String message) {
        this.message = message;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Matches only the exact same runtime class, never a subclass.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GitCheckoutNameCreateGet200Response gitCheckoutNameCreateGet200Response = (GitCheckoutNameCreateGet200Response) o;
        // Objects.equals counts two null messages as equal, so two fresh instances are equal.
        return Objects.equals(this.message, gitCheckoutNameCreateGet200Response.message);
    }

    @Override
    public int hashCode() {
        // Objects.hash over the one field keeps the hash code consistent with equals.
        return Objects.hash(message);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class GitCheckoutNameCreateGet200Response {\n");
        sb.append("    message: ").append(toIndentedString(message)).append("\n");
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
        // Adds four spaces after each newline in the message, so multi-line text stays indented
        // under its field name.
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
        // String is immutable, so the copied builder's instance is independent of this one.
        return builder.copyOf(this);
    }

    /**
     * Builder class
     */
    public static class Builder {

        /**
         * The instance being filled. build sets it to null, after which message() on this builder
         * throws NullPointerException.
         */
        private GitCheckoutNameCreateGet200Response instance;

        public Builder() {
            this(new GitCheckoutNameCreateGet200Response());
        }

        protected Builder(GitCheckoutNameCreateGet200Response instance) {
            this.instance = instance;
        }

        /**
         * Overwrites the builder's message with value's, even when value's is null.
         */
        protected Builder copyOf(GitCheckoutNameCreateGet200Response value) {
            this.instance.setMessage(value.message);
            return this;
        }

        public Builder message(String message) {
            this.instance.message(message);
            return this;
        }

        /**
         * returns a built GitCheckoutNameCreateGet200Response instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public GitCheckoutNameCreateGet200Response build() {
            try {
                // The return value is captured before finally clears the field, so the caller gets
                // the instance and the builder no longer holds it.
                return this.instance;
            } finally {
                // ensure that this.instance is not reused
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // After build this prints null for the instance.
            return getClass() + "=(" + instance + ")";
        }
    }
}
