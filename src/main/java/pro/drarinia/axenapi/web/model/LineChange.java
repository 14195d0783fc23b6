/*
 * Holds one changed range of lines in a file as a JSON model. It stores the start and end lines in
 * the old and the new text plus a change type, each nullable and optional in the Swagger schema.
 * Values can be set three ways: through the fluent methods that return the same object, through
 * the setters Jackson calls via @JsonProperty, or through the nested Builder, which fills one
 * private instance and hands it over once. TypeEnum maps the type to and from its JSON string.
 * equals, hashCode and toString all read the same five fields, so a field added later must be
 * added to each of them.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Изменённый диапазон строк файла
 */
public class LineChange {

    /**
     * Gets or Sets type
     */
    public enum TypeEnum {
        /**
         * Each constant carries the exact text used in JSON, and fromValue matches on that text,
         * so renaming a constant alone leaves the wire text unchanged.
         */
        ADDED("ADDED"),

        DELETED("DELETED"),

        MODIFIED("MODIFIED");

        private final String value;

        TypeEnum(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }

        /**
         * Jackson calls this to read a type. The match is exact and case-sensitive, so "modified"
         * fails, and a null input also fails because b.value.equals(null) is false; both reach the
         * exception, which reads Unexpected value 'null' in the null case.
         */
        @JsonCreator
        public static TypeEnum fromValue(String value) {
            for (TypeEnum b : TypeEnum.values()) {
                if (b.value.equals(value)) {
                    return b;
                }
            }
            throw new IllegalArgumentException("Unexpected value '" + value + "'");
        }
    }

    /**
     * All four line fields stay null until set, and no range check is made here, so a start after
     * its end is stored as given.
     */
    @Nullable
    private Integer oldStartLine;

    @Nullable
    private Integer oldEndLine;

    @Nullable
    private Integer newStartLine;

    @Nullable
    private Integer newEndLine;

    @Nullable
    private TypeEnum type;

    public LineChange() {
    }

    public LineChange oldStartLine(Integer oldStartLine) {
        this.oldStartLine = oldStartLine;
        return this;
    }

    /**
     * Первая строка в старой версии (с 1)
     * @return oldStartLine
     */
    @Schema(name = "oldStartLine", description = "Первая строка в старой версии (с 1)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("oldStartLine")
    public @Nullable Integer getOldStartLine() {
        return oldStartLine;
    }

    /**
     * Setter bound to the JSON key oldStartLine and used by Jackson on read; passing null clears
     * the value.
     */
    @JsonProperty("oldStartLine")
    public void setOldStartLine(@Nullable Integer oldStartLine) {
        this.oldStartLine = oldStartLine;
    }

    public LineChange oldEndLine(Integer oldEndLine) {
        this.oldEndLine = oldEndLine;
        return this;
    }

    /**
     * Последняя строка в старой версии (включительно)
     * @return oldEndLine
     */
    @Schema(name = "oldEndLine", description = "Последняя строка в старой версии (включительно)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("oldEndLine")
    public @Nullable Integer getOldEndLine() {
        return oldEndLine;
    }

    @JsonProperty("oldEndLine")
    public void setOldEndLine(@Nullable Integer oldEndLine) {
        this.oldEndLine = oldEndLine;
    }

    public LineChange newStartLine(Integer newStartLine) {
        this.newStartLine = newStartLine;
        return this;
    }

    /**
     * Первая строка в новой версии (с 1)
     * @return newStartLine
     */
    @Schema(name = "newStartLine", description = "Первая строка в новой версии (с 1)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("newStartLine")
    public @Nullable Integer getNewStartLine() {
        return newStartLine;
    }

    @JsonProperty("newStartLine")
    public void setNewStartLine(@Nullable Integer newStartLine) {
        this.newStartLine = newStartLine;
    }

    public LineChange newEndLine(Integer newEndLine) {
        this.newEndLine = newEndLine;
        return this;
    }

    /**
     * Последняя строка в новой версии (включительно)
     * @return newEndLine
     */
    @Schema(name = "newEndLine", description = "Последняя строка в новой версии (включительно)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("newEndLine")
    public @Nullable Integer getNewEndLine() {
        return newEndLine;
    }

    @JsonProperty("newEndLine")
    public void setNewEndLine(@Nullable Integer newEndLine) {
        this.newEndLine = newEndLine;
    }

    public LineChange type(TypeEnum type) {
        this.type = type;
        return this;
    }

    /**
     * Тип изменения
     * @return type
     */
    @Schema(name = "type", description = "Тип изменения", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("type")
    public @Nullable TypeEnum getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(@Nullable TypeEnum type) {
        this.type = type;
    }

    /**
     * Two changes are equal only when their classes match exactly and all five fields are equal,
     * with null matching null; an instance of a subclass never equals a plain LineChange.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LineChange lineChange = (LineChange) o;
        return Objects.equals(this.oldStartLine, lineChange.oldStartLine) &&
                Objects.equals(this.oldEndLine, lineChange.oldEndLine) &&
                Objects.equals(this.newStartLine, lineChange.newStartLine) &&
                Objects.equals(this.newEndLine, lineChange.newEndLine) &&
                Objects.equals(this.type, lineChange.type);
    }

    /**
     * Hashes the same five fields that equals compares, so equal objects hash alike. Changing a
     * field after the object is a key in a hash set or map changes its hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(oldStartLine, oldEndLine, newStartLine, newEndLine, type);
    }

    /**
     * Prints one field per line, for example type: ADDED, or the word null for an unset field.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class LineChange {\n");
        sb.append("    oldStartLine: ").append(toIndentedString(oldStartLine)).append("\n");
        sb.append("    oldEndLine: ").append(toIndentedString(oldEndLine)).append("\n");
        sb.append("    newStartLine: ").append(toIndentedString(newStartLine)).append("\n");
        sb.append("    newEndLine: ").append(toIndentedString(newEndLine)).append("\n");
        sb.append("    type: ").append(toIndentedString(type)).append("\n");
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
        // A nested value that prints several lines, such as "a\nb", becomes "a\n    b", so its
        // later lines sit under the field.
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
        // Copies the five field values into a fresh instance, so changes made through the new
        // builder leave this object as it is; the Integer and enum values both then share cannot
        // change.
        Builder builder = new Builder();
        return builder.copyOf(this);
    }

    /**
     * Builder class
     */
    public static class Builder {

        /**
         * The object under construction. Every builder method writes straight into it, and build
         * sets it to null.
         */
        private LineChange instance;

        public Builder() {
            this(new LineChange());
        }

        protected Builder(LineChange instance) {
            this.instance = instance;
        }

        /**
         * Copies through the public setters. Being protected, it is reached from outside the
         * package or a subclass through toBuilder.
         */
        protected Builder copyOf(LineChange value) {
            this.instance.setOldStartLine(value.oldStartLine);
            this.instance.setOldEndLine(value.oldEndLine);
            this.instance.setNewStartLine(value.newStartLine);
            this.instance.setNewEndLine(value.newEndLine);
            this.instance.setType(value.type);
            return this;
        }

        /**
         * Each builder method forwards to the matching fluent method on the instance and returns
         * the builder; after build they throw NullPointerException because instance is null.
         */
        public Builder oldStartLine(Integer oldStartLine) {
            this.instance.oldStartLine(oldStartLine);
            return this;
        }

        public Builder oldEndLine(Integer oldEndLine) {
            this.instance.oldEndLine(oldEndLine);
            return this;
        }

        public Builder newStartLine(Integer newStartLine) {
            this.instance.newStartLine(newStartLine);
            return this;
        }

        public Builder newEndLine(Integer newEndLine) {
            this.instance.newEndLine(newEndLine);
            return this;
        }

        public Builder type(TypeEnum type) {
            this.instance.type(type);
            return this;
        }

        /**
         * returns a built LineChange instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public LineChange build() {
            // The finally block runs after the return value is taken, so the caller gets the
            // filled object while the builder drops its reference to it.
            try {
                return this.instance;
            } finally {
                // ensure that this.instance is not reused
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // After build this prints the class followed by =(null), since instance is then null.
            return getClass() + "=(" + instance + ")";
        }
    }
}
