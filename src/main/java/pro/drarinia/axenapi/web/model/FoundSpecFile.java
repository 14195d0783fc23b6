/*
 * Carries one specification file found while analyzing dependencies: its path and the outcome of
 * checking it. Jackson reads and writes it through the annotated accessors, and code fills it with
 * chained methods or with the nested single-use Builder. Equality, hashing and printing all use
 * both fields.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Файл спецификации, найденный при анализе зависимостей.
 */
public class FoundSpecFile {

    @Nullable
    private String path;

    @Valid
    @Nullable
    private FoundSpecFileStatus status;

    /**
     * Both fields start null; Jackson and the Builder begin from this empty object.
     */
    public FoundSpecFile() {
    }

    /**
     * Sets the field and returns this, so path and status can be set in one chained expression.
     */
    public FoundSpecFile path(String path) {
        this.path = path;
        return this;
    }

    /**
     * Путь к найденному файлу
     * @return path
     */
    @Schema(name = "path", description = "Путь к найденному файлу", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("path")
    public @Nullable String getPath() {
        return path;
    }

    @JsonProperty("path")
    public void setPath(@Nullable String path) {
        this.path = path;
    }

    public FoundSpecFile status(FoundSpecFileStatus status) {
        this.status = status;
        return this;
    }

    /**
     * Результат проверки файла
     * @return status
     */
    @Valid
    @Schema(name = "status", description = "Результат проверки файла", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("status")
    public @Nullable FoundSpecFileStatus getStatus() {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(@Nullable FoundSpecFileStatus status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Classes are compared exactly, so a subclass instance is never equal to this one.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FoundSpecFile foundSpecFile = (FoundSpecFile) o;
        // Two instances with the same path and status, or with both fields null, are equal.
        return Objects.equals(this.path, foundSpecFile.path) &&
                Objects.equals(this.status, foundSpecFile.status);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, keeping equal objects at equal hash
        // codes.
        return Objects.hash(path, status);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class FoundSpecFile {\n");
        sb.append("    path: ").append(toIndentedString(path)).append("\n");
        sb.append("    status: ").append(toIndentedString(status)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(@Nullable Object o) {
        // A null field prints as the word null.
        if (o == null) {
            return "null";
        }
        // Continuation lines gain four spaces, so nested output lines up under the field name.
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
        // Copies both fields into a separate instance; editing the builder leaves this object
        // unchanged.
        Builder builder = new Builder();
        return builder.copyOf(this);
    }

    /**
     * Builder class
     */
    public static class Builder {

        /**
         * Set to null by build, so one builder yields one object.
         */
        private FoundSpecFile instance;

        public Builder() {
            this(new FoundSpecFile());
        }

        protected Builder(FoundSpecFile instance) {
            this.instance = instance;
        }

        /**
         * Copies both references; the String and the enum constant are immutable, so sharing them
         * is harmless.
         */
        protected Builder copyOf(FoundSpecFile value) {
            this.instance.setPath(value.path);
            this.instance.setStatus(value.status);
            return this;
        }

        public Builder path(String path) {
            this.instance.path(path);
            return this;
        }

        public Builder status(FoundSpecFileStatus status) {
            this.instance.status(status);
            return this;
        }

        /**
         * returns a built FoundSpecFile instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public FoundSpecFile build() {
            try {
                // The reference is read for return before finally clears the field.
                return this.instance;
            } finally {
                // ensure that this.instance is not reused
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // After build the instance part prints as null.
            return getClass() + "=(" + instance + ")";
        }
    }
}
