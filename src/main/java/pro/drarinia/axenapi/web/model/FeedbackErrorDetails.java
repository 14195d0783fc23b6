/*
 * Carries extra details for a feedback validation error: the name of the offending field, a list
 * of rejected file names, a file-count limit, a byte-size limit and the measured size. It is
 * shaped like FeedbackContext: Jackson maps the five properties through the @JsonProperty
 * accessors, chainable same-named methods set a field and return this, and a nested Builder fills
 * one instance and releases it from build. Unlike the scalar fields, rejectedFiles starts as an
 * empty list and is the only member with an add method. Every path that sets the whole list stores
 * the given reference rather than copying it.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.lang.Nullable;

@Schema(name = "FeedbackErrorDetails", description = "Дополнительные детали ошибки валидации")
public class FeedbackErrorDetails {

    private @Nullable String field;
    @Valid
    private List<String> rejectedFiles = new ArrayList<>();
    private @Nullable Integer maxFiles;
    /**
     * The sizes are Long so they can hold byte counts beyond Integer.MAX_VALUE, while maxFiles is
     * an Integer count.
     */
    private @Nullable Long maxFileSize;
    private @Nullable Long actualSize;

    /**
     * Default constructor
     */
    public FeedbackErrorDetails() {
        super();
    }

    /**
     * Constructor with all fields
     */
    public FeedbackErrorDetails(@Nullable String field, List<String> rejectedFiles, @Nullable Integer maxFiles, @Nullable Long maxFileSize, @Nullable Long actualSize) {
        // All five arguments are stored as given; passing null for rejectedFiles replaces the
        // default empty list, and getRejectedFiles then returns null until addRejectedFilesItem or
        // a setter supplies a list.
        this.field = field;
        this.rejectedFiles = rejectedFiles;
        this.maxFiles = maxFiles;
        this.maxFileSize = maxFileSize;
        this.actualSize = actualSize;
    }

    public FeedbackErrorDetails field(@Nullable String field) {
        this.field = field;
        return this;
    }

    /**
     * Имя поля с ошибкой
     *
     * @return field
     */
    @Schema(name = "field", example = "description", description = "Имя поля с ошибкой", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("field")
    public @Nullable String getField() {
        return field;
    }

    @JsonProperty("field")
    public void setField(@Nullable String field) {
        this.field = field;
    }

    /**
     * Replaces the list reference itself, so the caller's list becomes this object's list and
     * later edits through either reference show up in both.
     */
    public FeedbackErrorDetails rejectedFiles(List<String> rejectedFiles) {
        this.rejectedFiles = rejectedFiles;
        return this;
    }

    public FeedbackErrorDetails addRejectedFilesItem(String rejectedFilesItem) {
        // Recreates the list when a constructor or setter has left it null, so adding works in
        // every state; for example, after setRejectedFiles(null), adding report.txt yields the
        // list [report.txt].
        if (this.rejectedFiles == null) {
            this.rejectedFiles = new ArrayList<>();
        }
        // Appends to whatever list is held, which may be one the caller supplied; if that list is
        // unmodifiable, such as one from List.of, add throws UnsupportedOperationException.
        this.rejectedFiles.add(rejectedFilesItem);
        return this;
    }

    /**
     * Список имён файлов с недопустимым типом
     *
     * @return rejectedFiles
     */
    @Schema(name = "rejectedFiles", example = "[\"malware.exe\"]", description = "Список имён файлов с недопустимым типом", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("rejectedFiles")
    public List<String> getRejectedFiles() {
        return rejectedFiles;
    }

    @JsonProperty("rejectedFiles")
    public void setRejectedFiles(List<String> rejectedFiles) {
        this.rejectedFiles = rejectedFiles;
    }

    public FeedbackErrorDetails maxFiles(@Nullable Integer maxFiles) {
        this.maxFiles = maxFiles;
        return this;
    }

    /**
     * Максимально допустимое количество файлов
     *
     * @return maxFiles
     */
    @Schema(name = "maxFiles", example = "10", description = "Максимально допустимое количество файлов", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("maxFiles")
    public @Nullable Integer getMaxFiles() {
        return maxFiles;
    }

    @JsonProperty("maxFiles")
    public void setMaxFiles(@Nullable Integer maxFiles) {
        this.maxFiles = maxFiles;
    }

    public FeedbackErrorDetails maxFileSize(@Nullable Long maxFileSize) {
        this.maxFileSize = maxFileSize;
        return this;
    }

    /**
     * Максимально допустимый размер в байтах (одного файла или context)
     *
     * @return maxFileSize
     */
    @Schema(name = "maxFileSize", example = "20971520", description = "Максимально допустимый размер в байтах (одного файла или context)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("maxFileSize")
    public @Nullable Long getMaxFileSize() {
        return maxFileSize;
    }

    @JsonProperty("maxFileSize")
    public void setMaxFileSize(@Nullable Long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public FeedbackErrorDetails actualSize(@Nullable Long actualSize) {
        this.actualSize = actualSize;
        return this;
    }

    /**
     * Фактический размер в байтах (при превышении лимита)
     *
     * @return actualSize
     */
    @Schema(name = "actualSize", example = "26214400", description = "Фактический размер в байтах (при превышении лимита)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("actualSize")
    public @Nullable Long getActualSize() {
        return actualSize;
    }

    @JsonProperty("actualSize")
    public void setActualSize(@Nullable Long actualSize) {
        this.actualSize = actualSize;
    }


    /**
     * Field-by-field comparison on matching runtime classes, in which a null rejectedFiles and an
     * empty one differ, so a fresh object and one given rejectedFiles(null) are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FeedbackErrorDetails feedbackErrorDetails = (FeedbackErrorDetails) o;
        return Objects.equals(this.field, feedbackErrorDetails.field) &&
                Objects.equals(this.rejectedFiles, feedbackErrorDetails.rejectedFiles) &&
                Objects.equals(this.maxFiles, feedbackErrorDetails.maxFiles) &&
                Objects.equals(this.maxFileSize, feedbackErrorDetails.maxFileSize) &&
                Objects.equals(this.actualSize, feedbackErrorDetails.actualSize);
    }

    @Override
    public int hashCode() {
        // Objects.hash over the same fields as equals; the list contributes its content-based
        // hash, so adding a file name changes the hash code of the whole object.
        return Objects.hash(field, rejectedFiles, maxFiles, maxFileSize, actualSize);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class FeedbackErrorDetails {\n");

        sb.append("    field: ").append(toIndentedString(field)).append("\n");
        sb.append("    rejectedFiles: ").append(toIndentedString(rejectedFiles)).append("\n");
        sb.append("    maxFiles: ").append(toIndentedString(maxFiles)).append("\n");
        sb.append("    maxFileSize: ").append(toIndentedString(maxFileSize)).append("\n");
        sb.append("    actualSize: ").append(toIndentedString(actualSize)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString( @Nullable Object o) {
        // Null prints as null; other values have each newline followed by four spaces, so
        // multi-line values stay indented under their label.
        return o == null? "null" : o.toString().replace("\n", "\n    ");
    }

    /**
     * Create a builder with no initialized field.
     */
    public static class Builder  {

        /**
         * Filled in place by each Builder call and dropped by build; after build, every setter
         * call here throws NullPointerException.
         */
        private FeedbackErrorDetails instance;

        public Builder() {
            this(new FeedbackErrorDetails());
        }

        protected Builder(FeedbackErrorDetails instance) {
            this.instance = instance;
        }

        /**
         * Copies the five fields by reference: String and the number wrappers are immutable, but
         * rejectedFiles ends up as the same list object in both, so
         * toBuilder().build().addRejectedFilesItem(x) also adds x to the source object's list.
         */
        protected Builder copyOf(FeedbackErrorDetails value) {
            this.instance.setField(value.field);
            this.instance.setRejectedFiles(value.rejectedFiles);
            this.instance.setMaxFiles(value.maxFiles);
            this.instance.setMaxFileSize(value.maxFileSize);
            this.instance.setActualSize(value.actualSize);
            return this;
        }

        public Builder field(String field) {
            this.instance.field(field);
            return this;
        }

        /**
         * Stores the list reference as given, with the same sharing as the chainable rejectedFiles
         * method; the builder has no per-item add method.
         */
        public Builder rejectedFiles(List<String> rejectedFiles) {
            this.instance.rejectedFiles(rejectedFiles);
            return this;
        }

        public Builder maxFiles(Integer maxFiles) {
            this.instance.maxFiles(maxFiles);
            return this;
        }

        public Builder maxFileSize(Long maxFileSize) {
            this.instance.maxFileSize(maxFileSize);
            return this;
        }

        public Builder actualSize(Long actualSize) {
            this.instance.actualSize(actualSize);
            return this;
        }

        /**
        * returns a built FeedbackErrorDetails instance.
        *
        * The builder is not reusable (NullPointerException)
        */
        public FeedbackErrorDetails build() {
            // Hands out the instance and clears the builder's reference in finally, after the
            // return value is fixed; a second call returns null.
            try {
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

    /**
     * Create a builder with no initialized field (except for the default values, if any).
     *
     * @return a FeedbackErrorDetails builder
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Create a builder with a shallow copy of this instance.
     */
    public Builder toBuilder() {
        // Starts from a fresh instance, whose default empty list copyOf then overwrites with this
        // object's list reference, so the copy is shallow for rejectedFiles.
        Builder builder = new Builder();
        return builder.copyOf(this);
    }

}
