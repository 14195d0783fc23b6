/*
 * Holds the single optional result of adding a file to a documentation page, the path relative to
 * the documentation root. It can be filled through a chained setter, the bean setter Jackson uses,
 * or a one-shot Builder. equals, hashCode and toString all depend only on that path.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Результат добавления файла на страницу документации.
 */
public class AddFileDocumentPageResponse {

    @Nullable
    private String relativeFilePath;

    public AddFileDocumentPageResponse() {
    }

    /**
     * Chained setter that stores the value and returns this instance so calls can be chained. The
     * Builder delegates to it.
     */
    public AddFileDocumentPageResponse relativeFilePath(String relativeFilePath) {
        this.relativeFilePath = relativeFilePath;
        return this;
    }

    /**
     * Путь к добавленному файлу от корня документации
     * @return relativeFilePath
     */
    @Schema(name = "relativeFilePath", description = "Путь к добавленному файлу от корня документации", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("relativeFilePath")
    public @Nullable String getRelativeFilePath() {
        return relativeFilePath;
    }

    @JsonProperty("relativeFilePath")
    public void setRelativeFilePath(@Nullable String relativeFilePath) {
        this.relativeFilePath = relativeFilePath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AddFileDocumentPageResponse addFileDocumentPageResponse = (AddFileDocumentPageResponse) o;
        return Objects.equals(this.relativeFilePath, addFileDocumentPageResponse.relativeFilePath);
    }

    @Override
    public int hashCode() {
        // Objects.hash wraps the one field in an array, so a null path hashes to 31 rather than 0.
        // The value still agrees with equals.
        return Objects.hash(relativeFilePath);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class AddFileDocumentPageResponse {\n");
        sb.append("    relativeFilePath: ").append(toIndentedString(relativeFilePath)).append("\n");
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
        // Indents the continuation lines of nested values. For example, a value that prints as the
        // two lines a and b becomes a, newline, four spaces, b, so it lines up under its label.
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
        // copyOf writes the current path into the builder's fresh instance, so building and
        // changing the copy leaves this object untouched.
        return builder.copyOf(this);
    }

    /**
     * Builder class
     */
    public static class Builder {

        /**
         * The object under construction. build() hands it out and clears this reference, so any
         * setter called after that throws NullPointerException.
         */
        private AddFileDocumentPageResponse instance;

        public Builder() {
            this(new AddFileDocumentPageResponse());
        }

        protected Builder(AddFileDocumentPageResponse instance) {
            this.instance = instance;
        }

        protected Builder copyOf(AddFileDocumentPageResponse value) {
            this.instance.setRelativeFilePath(value.relativeFilePath);
            return this;
        }

        public Builder relativeFilePath(String relativeFilePath) {
            this.instance.relativeFilePath(relativeFilePath);
            return this;
        }

        /**
         * returns a built AddFileDocumentPageResponse instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public AddFileDocumentPageResponse build() {
            try {
                // The return value is taken before the finally block runs, so the caller still
                // gets the instance even though the field is then cleared.
                return this.instance;
            } finally {
                // ensure that this.instance is not reused
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            return getClass() + "=(" + instance + ")";
        }
    }
}
