/*
 * Describes a branch as a name, a nested CommitInfo and a default-branch flag, all optional and
 * mapped to JSON by Jackson. The fluent methods set a field and return the same object. The nested
 * Builder wraps one instance, writes into it through those methods and releases it on build().
 * Equality, hashing and toString all cover the same three fields.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Sets the logical type name Jackson uses for this class wherever type identifiers are written or
 * resolved.
 */
@JsonTypeName("BranchInfo_1")
public class BranchInfo1 {

    @Nullable
    private String name;
    @Nullable
    private CommitInfo commit;
    /**
     * Carries a leading underscore because default is a reserved word in Java; the getter and
     * setter map it to the JSON property "default".
     */
    @Nullable
    private Boolean _default;

    public BranchInfo1() {
    }

    public BranchInfo1(@Nullable String name, @Nullable CommitInfo commit, @Nullable Boolean _default) {
        this.name = name;
        this.commit = commit;
        this._default = _default;
    }

    public BranchInfo1 name(@Nullable String name) {
        this.name = name;
        return this;
    }

    /**
     * Имя ветки
     * @return name
     */

    @Schema(name = "name", description = "Имя ветки", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("name")
    public @Nullable String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(@Nullable String name) {
        this.name = name;
    }

    public BranchInfo1 commit(@Nullable CommitInfo commit) {
        this.commit = commit;
        return this;
    }

    /**
     * Get commit
     * @return commit
     */
    @Valid
    @Schema(name = "commit", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("commit")
    public @Nullable CommitInfo getCommit() {
        // The @Valid on this getter makes Bean Validation cascade into CommitInfo's own
        // constraints whenever this object is validated.
        return commit;
    }

    @JsonProperty("commit")
    public void setCommit(@Nullable CommitInfo commit) {
        this.commit = commit;
    }

    public BranchInfo1 _default(@Nullable Boolean _default) {
        this._default = _default;
        return this;
    }

    /**
     * Get _default
     * @return _default
     */

    @Schema(name = "default", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("default")
    public @Nullable Boolean getDefault() {
        return _default;
    }

    @JsonProperty("default")
    public void setDefault(@Nullable Boolean _default) {
        this._default = _default;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BranchInfo1 branchInfo1 = (BranchInfo1) o;
        // Commits are compared with CommitInfo.equals, so two branches holding separately built
        // but equal commits count as equal.
        return Objects.equals(this.name, branchInfo1.name) &&
                Objects.equals(this.commit, branchInfo1.commit) &&
                Objects.equals(this._default, branchInfo1._default);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, commit, _default);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class BranchInfo1 {\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    commit: ").append(toIndentedString(commit)).append("\n");
        sb.append("    _default: ").append(toIndentedString(_default)).append("\n");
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
        // Shifts every line after the first four spaces to the right, so a multi-line CommitInfo
        // string nests under the "commit:" label.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Create a builder with no initialized field (except for the default values).
     * @return a new BranchInfo_1 builder
     */
    public static BranchInfo1.Builder builder() {
        return new BranchInfo1.Builder();
    }

    /**
     * Create a builder with a shallow copy of this instance.
     * @return a builder that wraps a copy of this instance
     */
    public BranchInfo1.Builder toBuilder() {
        BranchInfo1.Builder builder = new BranchInfo1.Builder();
        // copyOf copies references, so the new object shares the same CommitInfo instance, and
        // changes made to that commit through either object show in both.
        return builder.copyOf(this);
    }

    /**
     * Builder class for BranchInfo1.
     */
    public static class Builder {

        private BranchInfo1 instance;

        public Builder() {
            this(new BranchInfo1());
        }

        protected Builder(BranchInfo1 instance) {
            this.instance = instance;
        }

        /**
         * Overwrites all three fields of the wrapped instance from value, reading value's private
         * fields directly.
         */
        protected BranchInfo1.Builder copyOf(BranchInfo1 value) {
            this.instance.setName(value.name);
            this.instance.setCommit(value.commit);
            this.instance.setDefault(value._default);
            return this;
        }

        public BranchInfo1.Builder name(String name) {
            this.instance.name(name);
            return this;
        }

        public BranchInfo1.Builder commit(CommitInfo commit) {
            this.instance.commit(commit);
            return this;
        }

        public BranchInfo1.Builder _default(Boolean _default) {
            this.instance._default(_default);
            return this;
        }

        /**
         * returns a built BranchInfo1 instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public BranchInfo1 build() {
            // The reference is cleared only after the instance has been chosen as the return
            // value. Afterwards, builder setters throw NullPointerException and a second build()
            // returns null.
            try {
                return this.instance;
            } finally {
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // After build() this prints the wrapped instance as null.
            return getClass() + "=(" + instance + ")";
        }
    }

}
