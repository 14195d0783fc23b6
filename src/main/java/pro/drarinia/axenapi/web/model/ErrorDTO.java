/*
 * Describes one failure tied to a single file or object, giving its name and the error text.
 * Instances come from the two-argument constructor, from the chained setters, or from a Builder
 * that fills one private instance and hands it over on build(). toBuilder starts a new builder
 * pre-filled from an existing error, so an altered copy can be made without touching the original.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Ошибка обработки отдельного файла или объекта.
 */
public class ErrorDTO {

    @Nullable
    private String fileName;

    @Nullable
    private String errorMessage;

    public ErrorDTO() {
    }

    /**
     * Sets both fields in one step. Nothing here checks the arguments, so either one may be null.
     */
    public ErrorDTO(String fileName, String errorMessage) {
        this.fileName = fileName;
        this.errorMessage = errorMessage;
    }

    public ErrorDTO fileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    /**
     * Имя файла или объекта с ошибкой
     * @return fileName
     */
    @Schema(name = "fileName", description = "Имя файла или объекта с ошибкой", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("fileName")
    public @Nullable String getFileName() {
        return fileName;
    }

    @JsonProperty("fileName")
    public void setFileName(@Nullable String fileName) {
        this.fileName = fileName;
    }

    public ErrorDTO errorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        return this;
    }

    /**
     * Текст ошибки
     * @return errorMessage
     */
    @Schema(name = "errorMessage", description = "Текст ошибки", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("errorMessage")
    public @Nullable String getErrorMessage() {
        return errorMessage;
    }

    @JsonProperty("errorMessage")
    public void setErrorMessage(@Nullable String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ErrorDTO errorDTO = (ErrorDTO) o;
        // Two errors are equal when both the name and the message match, with two nulls counting
        // as a match.
        return Objects.equals(this.fileName, errorDTO.fileName) &&
                Objects.equals(this.errorMessage, errorDTO.errorMessage);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares.
        return Objects.hash(fileName, errorMessage);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ErrorDTO {\n");
        sb.append("    fileName: ").append(toIndentedString(fileName)).append("\n");
        sb.append("    errorMessage: ").append(toIndentedString(errorMessage)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(@Nullable Object o) {
        // Null prints as the word null instead of failing.
        if (o == null) {
            return "null";
        }
        // Adds four spaces after every newline in the value's text.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Create a builder with no initialized field.
     */
    public static Builder builder() {
        // Each call wraps a new, empty ErrorDTO, so separate builders never share an instance.
        return new Builder();
    }

    /**
     * Create a builder from an existing instance.
     */
    public Builder toBuilder() {
        // copyOf writes the source's two strings into the builder's own new instance, so the built
        // result is a separate object from the source.
        Builder builder = new Builder();
        return builder.copyOf(this);
    }

    /**
     * Builder class
     */
    public static class Builder {

        /**
         * The object being filled. build() hands out this same reference and then clears the
         * field, so a builder yields at most one instance.
         */
        private ErrorDTO instance;

        public Builder() {
            this(new ErrorDTO());
        }

        /**
         * Wraps an instance supplied by the caller, whose fields then change as the builder's
         * methods run.
         */
        protected Builder(ErrorDTO instance) {
            this.instance = instance;
        }

        protected Builder copyOf(ErrorDTO value) {
            // Reads the source's fields directly. Strings are immutable, so the copy shares no
            // mutable state with the source.
            this.instance.setFileName(value.fileName);
            this.instance.setErrorMessage(value.errorMessage);
            return this;
        }

        /**
         * Forwards to the chained setter on the wrapped instance and returns the builder, so calls
         * chain until build().
         */
        public Builder fileName(String fileName) {
            this.instance.fileName(fileName);
            return this;
        }

        public Builder errorMessage(String errorMessage) {
            this.instance.errorMessage(errorMessage);
            return this;
        }

        /**
         * returns a built ErrorDTO instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public ErrorDTO build() {
            // The try/finally returns the instance and only then clears the field. A second
            // build() returns null, and any setter called after build() throws
            // NullPointerException.
            try {
                return this.instance;
            } finally {
                // ensure that this.instance is not reused
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // getClass() prints as the word class followed by the builder's binary name. After
            // build(), the instance part reads null.
            return getClass() + "=(" + instance + ")";
        }
    }
}
