/*
 * Holds one file's change within a diff as a mutable data object: a path, the raw diff text and a
 * list of LineChange entries, which Jackson maps to and from JSON through the annotated getters
 * and setters. Instances can be filled three ways: through the constructors, through the chaining
 * methods that set a field and return this, or through the nested Builder, whose build hands over
 * its single instance and then drops it. equals, hashCode and toString all cover the same three
 * fields, so two diffs with equal path, text and change list compare equal and hash alike.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.lang.Nullable;

@Schema(
    name = "FileDiff",
    description = "Изменение одного файла в diff"
)
public class FileDiff {

    @Nullable
    private String filePath;

    @Nullable
    private String diff;

    @Valid
    private List<@Valid LineChange> lineChanges = new ArrayList<>();

    /**
     * Default constructor
     */
    public FileDiff() {
    }

    /**
     * @param filePath Путь к файлу  
     * @param diff Содержимое diff для файла  
     * @param lineChanges Список изменений с номерами строк (попарное соответствие old/new) 
     */
    public FileDiff(@Nullable String filePath, @Nullable String diff, List<@Valid LineChange> lineChanges) {
        this.filePath = filePath;
        this.diff = diff;
        // Stores the caller's list itself, not a copy, so later changes to that list show through
        // this object, and a null argument is kept as given.
        this.lineChanges = lineChanges;
    }

    public FileDiff filePath(@Nullable String filePath) {
        this.filePath = filePath;
        return this;
    }

    /**
     * Путь к файлу 
     * @return filePath
     */
    
    @Schema(name = "filePath", example = "docs/api/endpoints.md", description = "Путь к файлу", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("filePath")
    @Nullable
    public String getFilePath() {
        return filePath;
    }

    @JsonProperty("filePath")
    public void setFilePath(@Nullable String filePath) {
        this.filePath = filePath;
    }

    public FileDiff diff(@Nullable String diff) {
        this.diff = diff;
        return this;
    }

    /**
     * Содержимое diff для файла 
     * @return diff
     */
    
    @Schema(name = "diff", example = "@@ -1,5 +1,5 @@ -old line +new line", description = "Содержимое diff для файла", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("diff")
    @Nullable
    public String getDiff() {
        return diff;
    }

    @JsonProperty("diff")
    public void setDiff(@Nullable String diff) {
        this.diff = diff;
    }

    public FileDiff lineChanges(List<@Valid LineChange> lineChanges) {
        this.lineChanges = lineChanges;
        return this;
    }

    public FileDiff addLineChangesItem(LineChange lineChangesItem) {
        // Re-creates the list when a constructor or setter left it null, so adding after
        // setLineChanges(null) yields a one-item list instead of throwing.
        if (this.lineChanges == null) {
            this.lineChanges = new ArrayList<>();
        }
        this.lineChanges.add(lineChangesItem);
        return this;
    }

    /**
     * Список изменений с номерами строк (попарное соответствие old/new) 
     * @return lineChanges
     */
    @Valid 
    @Schema(name = "lineChanges", description = "Список изменений с номерами строк (попарное соответствие old/new)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("lineChanges")
    public List<@Valid LineChange> getLineChanges() {
        return lineChanges;
    }

    @JsonProperty("lineChanges")
    public void setLineChanges(List<@Valid LineChange> lineChanges) {
        this.lineChanges = lineChanges;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Using getClass rather than instanceof means an instance of a subclass never equals a
        // plain FileDiff, even with equal fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FileDiff fileDiff = (FileDiff) o;
        // List equality is ordered: change lists holding the same items in swapped order make the
        // diffs unequal.
        return Objects.equals(this.filePath, fileDiff.filePath) &&
            Objects.equals(this.diff, fileDiff.diff) &&
            Objects.equals(this.lineChanges, fileDiff.lineChanges);
    }

    @Override
    public int hashCode() {
        return Objects.hash(filePath, diff, lineChanges);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class FileDiff {\n");
        sb.append("    filePath: ").append(toIndentedString(filePath)).append("\n");
        sb.append("    diff: ").append(toIndentedString(diff)).append("\n");
        sb.append("    lineChanges: ").append(toIndentedString(lineChanges)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(@Nullable Object o) {
        // Indents every line after the first by four spaces so nested multi-line toString output
        // lines up under its field label, e.g. "a\nb" becomes "a\n    b".
        return o == null ? "null" : o.toString().replace("\n", "\n    ");
    }

    public static class Builder {

        private FileDiff instance;

        public Builder() {
            this(new FileDiff());
        }

        protected Builder(FileDiff instance) {
            this.instance = instance;
        }

        /**
         * Copies field references only: the lineChanges list is shared with value, so adding to it
         * through either object changes both.
         */
        protected Builder copyOf(FileDiff value) {
            this.instance.setFilePath(value.filePath);
            this.instance.setDiff(value.diff);
            this.instance.setLineChanges(value.lineChanges);
            return this;
        }

        public FileDiff.Builder filePath(String filePath) {
            this.instance.filePath(filePath);
            return this;
        }

        public FileDiff.Builder diff(String diff) {
            this.instance.diff(diff);
            return this;
        }

        public FileDiff.Builder lineChanges(List<LineChange> lineChanges) {
            this.instance.lineChanges(lineChanges);
            return this;
        }

        /**
        * returns a built FileDiff instance.
        *
        * The builder is not reusable (NullPointerException)
        */
        public FileDiff build() {
            try {
                // The finally block clears instance after the return value is taken, so the caller
                // gets the filled object and any later setter call on this builder fails with
                // NullPointerException on the null instance.
                return this.instance;
            } finally {
                // ensure that this.instance is not reused
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // After build, instance is null, so this prints the builder class followed by
            // "=(null)".
            return getClass() + "=(" + instance + ")";
        }
    }

    /**
     * Create a builder with no initialized field.
     */
    public static FileDiff.Builder builder() {
        return new FileDiff.Builder();
    }

    /**
     * Create a builder with a shallow copy of this instance.
     */
    public FileDiff.Builder toBuilder() {
        // A fresh builder receives this object's field values through copyOf, so the built copy is
        // a separate FileDiff that still shares this one's lineChanges list.
        FileDiff.Builder builder = new FileDiff.Builder();
        return builder.copyOf(this);
    }

}
