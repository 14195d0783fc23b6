/*
 * Holds one changed file from a comparison of two revisions as a mutable JSON model: the paths
 * before and after, the kind of change and two line counts. Jackson reads and writes it through
 * the annotated getters and setters. Code fills it either with the chained methods, which set a
 * field and return this, or with the nested Builder, which fills one private instance and hands it
 * out once from build. Every field may stay null, and equals, hashCode and toString all cover the
 * same six fields.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Изменённый файл при сравнении ревизий
 */
public class FileChangeInfo {

    /**
     * All six fields start as null through the no-argument constructor, and the schema marks each
     * as not required, so readers must handle a missing value.
     */
    @Nullable
    private String filePath;

    @Nullable
    private String oldPath;

    @Nullable
    private String newPath;

    @Nullable
    private FileChangeType changeType;

    /**
     * Boxed Integer rather than int, so a count that was never set stays null instead of reading
     * as 0.
     */
    @Nullable
    private Integer additions;

    @Nullable
    private Integer deletions;

    /**
     * Sets nothing; Jackson and the Builder both start from this empty object.
     */
    public FileChangeInfo() {
    }

    /**
     * Fluent form of setFilePath: it assigns the same field and returns this, so calls chain, e.g.
     * new FileChangeInfo().filePath("a.yaml").additions(3).deletions(1).
     */
    public FileChangeInfo filePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    /**
     * Путь файла (новый, а для удалённого — старый)
     * @return filePath
     */
    @Schema(name = "filePath", description = "Путь файла (новый, а для удалённого — старый)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("filePath")
    public @Nullable String getFilePath() {
        return filePath;
    }

    /**
     * Jackson maps the JSON key filePath to this setter when reading; a JSON null clears the
     * field.
     */
    @JsonProperty("filePath")
    public void setFilePath(@Nullable String filePath) {
        this.filePath = filePath;
    }

    public FileChangeInfo oldPath(String oldPath) {
        this.oldPath = oldPath;
        return this;
    }

    /**
     * Путь до изменения
     * @return oldPath
     */
    @Schema(name = "oldPath", description = "Путь до изменения", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("oldPath")
    public @Nullable String getOldPath() {
        return oldPath;
    }

    @JsonProperty("oldPath")
    public void setOldPath(@Nullable String oldPath) {
        this.oldPath = oldPath;
    }

    public FileChangeInfo newPath(String newPath) {
        this.newPath = newPath;
        return this;
    }

    /**
     * Путь после изменения
     * @return newPath
     */
    @Schema(name = "newPath", description = "Путь после изменения", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("newPath")
    public @Nullable String getNewPath() {
        return newPath;
    }

    @JsonProperty("newPath")
    public void setNewPath(@Nullable String newPath) {
        this.newPath = newPath;
    }

    public FileChangeInfo changeType(FileChangeType changeType) {
        this.changeType = changeType;
        return this;
    }

    /**
     * Тип изменения
     * @return changeType
     */
    @Schema(name = "changeType", description = "Тип изменения", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("changeType")
    public @Nullable FileChangeType getChangeType() {
        return changeType;
    }

    @JsonProperty("changeType")
    public void setChangeType(@Nullable FileChangeType changeType) {
        this.changeType = changeType;
    }

    public FileChangeInfo additions(Integer additions) {
        this.additions = additions;
        return this;
    }

    /**
     * Число добавленных строк
     * @return additions
     */
    @Schema(name = "additions", description = "Число добавленных строк", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("additions")
    public @Nullable Integer getAdditions() {
        return additions;
    }

    @JsonProperty("additions")
    public void setAdditions(@Nullable Integer additions) {
        this.additions = additions;
    }

    public FileChangeInfo deletions(Integer deletions) {
        this.deletions = deletions;
        return this;
    }

    /**
     * Число удалённых строк
     * @return deletions
     */
    @Schema(name = "deletions", description = "Число удалённых строк", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("deletions")
    public @Nullable Integer getDeletions() {
        return deletions;
    }

    @JsonProperty("deletions")
    public void setDeletions(@Nullable Integer deletions) {
        this.deletions = deletions;
    }

    @Override
    public boolean equals(Object o) {
        // The same reference is equal without comparing fields.
        if (this == o) {
            return true;
        }
        // Classes are compared exactly, not with instanceof, so a subclass instance never equals a
        // FileChangeInfo even with identical fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FileChangeInfo fileChangeInfo = (FileChangeInfo) o;
        // Objects.equals treats two nulls as equal, so two empty instances are equal, and two
        // instances with only additions 3 set are equal too.
        return Objects.equals(this.filePath, fileChangeInfo.filePath) &&
                Objects.equals(this.oldPath, fileChangeInfo.oldPath) &&
                Objects.equals(this.newPath, fileChangeInfo.newPath) &&
                Objects.equals(this.changeType, fileChangeInfo.changeType) &&
                Objects.equals(this.additions, fileChangeInfo.additions) &&
                Objects.equals(this.deletions, fileChangeInfo.deletions);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal objects give equal hash codes;
        // a null field counts as 0 inside Objects.hash.
        return Objects.hash(filePath, oldPath, newPath, changeType, additions, deletions);
    }

    @Override
    public String toString() {
        // One field per line; each value passes through toIndentedString so its own line breaks
        // stay indented under the field name.
        StringBuilder sb = new StringBuilder();
        sb.append("class FileChangeInfo {\n");
        sb.append("    filePath: ").append(toIndentedString(filePath)).append("\n");
        sb.append("    oldPath: ").append(toIndentedString(oldPath)).append("\n");
        sb.append("    newPath: ").append(toIndentedString(newPath)).append("\n");
        sb.append("    changeType: ").append(toIndentedString(changeType)).append("\n");
        sb.append("    additions: ").append(toIndentedString(additions)).append("\n");
        sb.append("    deletions: ").append(toIndentedString(deletions)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(@Nullable Object o) {
        // A null field prints as the text null instead of throwing.
        if (o == null) {
            return "null";
        }
        // Four spaces are added after each line break, e.g. "a\nb" becomes "a\n    b", so only the
        // first line keeps its start.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Create a builder with no initialized field.
     */
    public static Builder builder() {
        // Each call gives a builder around a fresh, empty instance.
        return new Builder();
    }

    /**
     * Create a builder from an existing instance.
     */
    public Builder toBuilder() {
        // The builder gets a new instance and copyOf copies the six field values into it, so later
        // builder calls leave this object unchanged.
        Builder builder = new Builder();
        return builder.copyOf(this);
    }

    /**
     * Builder class
     */
    public static class Builder {

        /**
         * The object being filled; build sets it to null, so one builder yields only one object.
         */
        private FileChangeInfo instance;

        /**
         * Public entry point; delegates to the protected constructor with a new empty instance.
         */
        public Builder() {
            this(new FileChangeInfo());
        }

        /**
         * The builder changes the given instance in place rather than a copy of it.
         */
        protected Builder(FileChangeInfo instance) {
            this.instance = instance;
        }

        /**
         * Copies through the public setters; String, enum and Integer values are immutable, so
         * sharing them between source and copy has no side effect.
         */
        protected Builder copyOf(FileChangeInfo value) {
            this.instance.setFilePath(value.filePath);
            this.instance.setOldPath(value.oldPath);
            this.instance.setNewPath(value.newPath);
            this.instance.setChangeType(value.changeType);
            this.instance.setAdditions(value.additions);
            this.instance.setDeletions(value.deletions);
            return this;
        }

        /**
         * Each builder method forwards to the matching fluent method on the held instance and
         * returns the builder for chaining.
         */
        public Builder filePath(String filePath) {
            this.instance.filePath(filePath);
            return this;
        }

        public Builder oldPath(String oldPath) {
            this.instance.oldPath(oldPath);
            return this;
        }

        public Builder newPath(String newPath) {
            this.instance.newPath(newPath);
            return this;
        }

        public Builder changeType(FileChangeType changeType) {
            this.instance.changeType(changeType);
            return this;
        }

        public Builder additions(Integer additions) {
            this.instance.additions(additions);
            return this;
        }

        public Builder deletions(Integer deletions) {
            this.instance.deletions(deletions);
            return this;
        }

        /**
         * returns a built FileChangeInfo instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public FileChangeInfo build() {
            // The return value is read before the finally block clears the field, so the caller
            // still receives the filled instance.
            try {
                return this.instance;
            } finally {
                // ensure that this.instance is not reused
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // getClass prints as "class" plus the builder's full name; after build the instance
            // part reads null.
            return getClass() + "=(" + instance + ")";
        }
    }
}
