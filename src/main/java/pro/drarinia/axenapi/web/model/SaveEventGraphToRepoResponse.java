/*
 * Carries the outcome of saving an event graph to a repository as three optional strings: status,
 * relative file path and message, any of which may be null. Instances are filled through the
 * chained setters that return this, through the plain setters Jackson uses, or through the nested
 * Builder, which wraps a single instance and hands it over once from build. Equality, hashing and
 * the printed form all cover the same three fields.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Результат сохранения графа событий.
 */
public class SaveEventGraphToRepoResponse {

    @Nullable
    private String status;

    @Nullable
    private String relativeFilePath;

    @Nullable
    private String message;

    public SaveEventGraphToRepoResponse() {
    }

    /**
     * Chained form of setStatus: it writes the field and returns this same object, so calls such
     * as status("OK").message("done") can be strung together. The Builder's setters delegate to
     * these.
     */
    public SaveEventGraphToRepoResponse status(String status) {
        this.status = status;
        return this;
    }

    /**
     * Статус сохранения
     * @return status
     */
    @Schema(name = "status", description = "Статус сохранения", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("status")
    public @Nullable String getStatus() {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(@Nullable String status) {
        this.status = status;
    }

    public SaveEventGraphToRepoResponse relativeFilePath(String relativeFilePath) {
        this.relativeFilePath = relativeFilePath;
        return this;
    }

    /**
     * Путь к файлу графа в репозитории
     * @return relativeFilePath
     */
    @Schema(name = "relativeFilePath", description = "Путь к файлу графа в репозитории", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("relativeFilePath")
    public @Nullable String getRelativeFilePath() {
        return relativeFilePath;
    }

    @JsonProperty("relativeFilePath")
    public void setRelativeFilePath(@Nullable String relativeFilePath) {
        this.relativeFilePath = relativeFilePath;
    }

    public SaveEventGraphToRepoResponse message(String message) {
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

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass() rather than using instanceof means a subclass instance never equals
        // a base instance, even when all fields match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SaveEventGraphToRepoResponse saveEventGraphToRepoResponse = (SaveEventGraphToRepoResponse) o;
        return Objects.equals(this.status, saveEventGraphToRepoResponse.status) &&
                Objects.equals(this.relativeFilePath, saveEventGraphToRepoResponse.relativeFilePath) &&
                Objects.equals(this.message, saveEventGraphToRepoResponse.message);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal responses always share a hash
        // code; Objects.hash accepts the null fields.
        return Objects.hash(status, relativeFilePath, message);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class SaveEventGraphToRepoResponse {\n");
        sb.append("    status: ").append(toIndentedString(status)).append("\n");
        sb.append("    relativeFilePath: ").append(toIndentedString(relativeFilePath)).append("\n");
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
        // Indents every line break inside a value by four spaces, so a multi-line message stays
        // nested under its label. For example, "a\nb" prints as "a" followed by a line reading "
        // b".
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
        // Copies into a fresh instance, so building from the result leaves this object untouched;
        // the copy holds the same String references.
        Builder builder = new Builder();
        return builder.copyOf(this);
    }

    /**
     * Builder class
     */
    public static class Builder {

        private SaveEventGraphToRepoResponse instance;

        public Builder() {
            // The public constructor starts from an empty response whose three fields are all
            // null.
            this(new SaveEventGraphToRepoResponse());
        }

        protected Builder(SaveEventGraphToRepoResponse instance) {
            this.instance = instance;
        }

        protected Builder copyOf(SaveEventGraphToRepoResponse value) {
            // Reads the source's fields directly and writes them through the setters on the
            // wrapped instance.
            this.instance.setStatus(value.status);
            this.instance.setRelativeFilePath(value.relativeFilePath);
            this.instance.setMessage(value.message);
            return this;
        }

        public Builder status(String status) {
            // Delegates to the chained setter on the wrapped instance. After build has run, that
            // instance is null, so this call throws NullPointerException.
            this.instance.status(status);
            return this;
        }

        public Builder relativeFilePath(String relativeFilePath) {
            this.instance.relativeFilePath(relativeFilePath);
            return this;
        }

        public Builder message(String message) {
            this.instance.message(message);
            return this;
        }

        /**
         * returns a built SaveEventGraphToRepoResponse instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public SaveEventGraphToRepoResponse build() {
            // The return value is captured before the finally block runs, so the caller receives
            // the filled instance and the builder then releases it. A second build returns null.
            try {
                return this.instance;
            } finally {
                // ensure that this.instance is not reused
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // Once build has run, this prints the builder class followed by =(null).
            return getClass() + "=(" + instance + ")";
        }
    }
}
