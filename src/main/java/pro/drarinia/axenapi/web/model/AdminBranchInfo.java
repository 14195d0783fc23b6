/*
 * Holds one branch entry (its name, commit info and a default flag) as a JSON-bound model with
 * Jackson property names, OpenAPI schema metadata and a one-shot builder. Every field is optional,
 * so an instance can start empty and be filled through fluent setters, bean setters or the
 * all-args constructor, and it compares by value. The builder either starts from a blank object or
 * copies an existing one field by field through toBuilder, then hands that same object out from
 * build.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.Objects;

import org.springframework.lang.Nullable;

public class AdminBranchInfo {

    @Nullable
    private String name;

    @Nullable
    private CommitInfo commit;

    /**
     * The leading underscore is needed because default is a Java keyword; the accessor annotations
     * keep the JSON name "default", and null here means the flag was not supplied, which is
     * distinct from false.
     */
    @Nullable
    private Boolean _default;

    public AdminBranchInfo() {
        super();
    }

    /**
     * Constructor with all args parameters
     */
    public AdminBranchInfo(@Nullable String name, @Nullable CommitInfo commit, @Nullable Boolean _default) {
        this.name = name;
        this.commit = commit;
        this._default = _default;
    }

    /**
     * Fluent setters return this so calls chain, e.g. new
     * AdminBranchInfo().name("main")._default(true) sets two fields and leaves commit null.
     */
    public AdminBranchInfo name(@Nullable String name) {
        this.name = name;
        return this;
    }

    /**
     * Имя ветки
     * @return name
     */
    
    @Schema(name = "name", description = "Имя ветки", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty(value = "name", required = false)
    @Nullable
    public String getName() {
        return name;
    }

    @JsonProperty(value = "name")
    public void setName(@Nullable String name) {
        this.name = name;
    }

    public AdminBranchInfo commit(@Nullable CommitInfo commit) {
        this.commit = commit;
        return this;
    }

    /**
     * Информация о коммите
     * @return commit
     */
    @Valid 
    @Schema(name = "commit", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty(value = "commit", required = false)
    @Nullable
    public CommitInfo getCommit() {
        return commit;
    }

    @JsonProperty(value = "commit")
    public void setCommit(@Nullable CommitInfo commit) {
        this.commit = commit;
    }

    public AdminBranchInfo _default(@Nullable Boolean _default) {
        this._default = _default;
        return this;
    }

    /**
     * Является ли ветка дефолтной
     * @return _default
     */
    
    @Schema(name = "default", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty(value = "default", required = false)
    @Nullable
    public Boolean getDefault() {
        return _default;
    }

    @JsonProperty(value = "default")
    public void setDefault(@Nullable Boolean _default) {
        this._default = _default;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass() rather than using instanceof means a subclass instance never equals
        // an AdminBranchInfo, even with identical fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AdminBranchInfo adminBranchInfo = (AdminBranchInfo) o;
        return Objects.equals(this.name, adminBranchInfo.name) &&
                Objects.equals(this.commit, adminBranchInfo.commit) &&
                Objects.equals(this._default, adminBranchInfo._default);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the three fields equals compares, so equal objects always produce the
        // same hash code.
        return Objects.hash(name, commit, _default);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class AdminBranchInfo {\n");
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
        // Indents continuation lines of nested output: a value whose toString is "a\nb" prints as
        // "a\n    b", lining up under its label.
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
        // The new builder owns a fresh instance, so the copy and this object are separate objects,
        // but the commit reference is shared rather than duplicated.
        Builder builder = new Builder();
        return builder.copyOf(this);
    }

    /**
     * Builder class
     */
    public static class Builder {

        private AdminBranchInfo instance;

        public Builder() {
            this(new AdminBranchInfo());
        }

        protected Builder(AdminBranchInfo instance) {
            this.instance = instance;
        }

        /**
         * The nested class may read value's private fields directly; it copies them through the
         * bean setters into the builder's own instance.
         */
        protected Builder copyOf(AdminBranchInfo value) { 
            this.instance.setName(value.name);
            this.instance.setCommit(value.commit);
            this.instance.setDefault(value._default);
            return this;
        }

        public Builder name(String name) {
            this.instance.name(name);
            return this;
        }
        
        public Builder commit(CommitInfo commit) {
            this.instance.commit(commit);
            return this;
        }
        
        public Builder _default(Boolean _default) {
            this.instance._default(_default);
            return this;
        }
        
        /**
        * returns a built AdminBranchInfo instance.
        *
        * The builder is not reusable (NullPointerException)
        */
        public AdminBranchInfo build() {
            try {
                return this.instance;
            } finally {
                // ensure that this.instance is not reused
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // Once build has run, the instance field is null and this prints the builder class
            // followed by "=(null)".
            return getClass() + "=(" + instance + ")";
        }
    }

}
