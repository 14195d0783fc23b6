/*
 * Holds the optional message returned when a branch checkout succeeds, as a JSON body that Jackson
 * reads and writes through the annotated getter and setter. The value can be set through the
 * setter, the chaining message(...) method, or the nested Builder. The Builder fills one private
 * instance and hands it over from build(). equals, hashCode and toString all depend only on the
 * single message field.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Результат переключения ветки
 */
@JsonTypeName("_git_checkout__name__get_200_response")
public class GitCheckoutNameGet200Response {

    /**
     * May stay null; equals, hashCode and toString each treat null as an ordinary value.
     */
    @Nullable
    private String message;

    public GitCheckoutNameGet200Response() {
    }

    /**
     * Same effect as setMessage, but it returns this so calls can be chained after new.
     */
    public GitCheckoutNameGet200Response message(String message) {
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
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // instance, even when the messages match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GitCheckoutNameGet200Response gitCheckoutNameGet200Response = (GitCheckoutNameGet200Response) o;
        return Objects.equals(this.message, gitCheckoutNameGet200Response.message);
    }

    @Override
    public int hashCode() {
        return Objects.hash(message);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class GitCheckoutNameGet200Response {\n");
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
        // Indents every line after the first by four spaces so nested text lines up under its
        // label; for example "a\nb" becomes "a\n    b".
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
        // The new builder fills a fresh instance with this object's message, so later builder
        // calls leave this object unchanged.
        Builder builder = new Builder();
        return builder.copyOf(this);
    }

    /**
     * Builder class
     */
    public static class Builder {

        /**
         * The object being filled; build() hands it out and then sets this field to null. After
         * that, message(...) throws NullPointerException and a second build() returns null.
         */
        private GitCheckoutNameGet200Response instance;

        public Builder() {
            this(new GitCheckoutNameGet200Response());
        }

        protected Builder(GitCheckoutNameGet200Response instance) {
            this.instance = instance;
        }

        protected Builder copyOf(GitCheckoutNameGet200Response value) {
            this.instance.setMessage(value.message);
            return this;
        }

        public Builder message(String message) {
            this.instance.message(message);
            return this;
        }

        /**
         * returns a built GitCheckoutNameGet200Response instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public GitCheckoutNameGet200Response build() {
            // The finally block runs after the return value has been taken, so the caller still
            // gets the instance while the builder drops its reference.
            try {
                return this.instance;
            } finally {
                // ensure that this.instance is not reused
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // Once build() has run, the instance part of this text prints as null.
            return getClass() + "=(" + instance + ")";
        }
    }
}
