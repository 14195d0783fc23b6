/*
 * Represents a GitLab branch: its name, its merged, protected and default flags, and its latest
 * commit as a nested GitLabCommit. Every field is optional and nullable. protected and default are
 * Java keywords, so those fields and their fluent methods carry a leading underscore, while the
 * JSON keys, getters and setters use the plain words. The nested commit is marked @Valid, so
 * validating a branch also validates its commit.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Ветка GitLab
 */
public class GitLabBranch {

    /**
     * Optional; a branch object may exist with no name, and equality then depends on the other
     * fields.
     */
    @Nullable
    private String name;

    @Nullable
    private Boolean merged;

    @Nullable
    private Boolean _protected;

    /**
     * Carries an underscore because default is reserved in Java; its accessors map it to the JSON
     * key default.
     */
    @Nullable
    private Boolean _default;

    /**
     * Bean Validation cascades into the commit when one is present and skips a null commit.
     */
    @Valid
    @Nullable
    private GitLabCommit commit;

    public GitLabBranch() {
    }

    public GitLabBranch name(String name) {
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

    public GitLabBranch merged(Boolean merged) {
        this.merged = merged;
        return this;
    }

    /**
     * Ветка слита
     * @return merged
     */
    @Schema(name = "merged", description = "Ветка слита", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("merged")
    public @Nullable Boolean getMerged() {
        return merged;
    }

    @JsonProperty("merged")
    public void setMerged(@Nullable Boolean merged) {
        this.merged = merged;
    }

    /**
     * The fluent method keeps the underscore because protected alone cannot name a Java method.
     */
    public GitLabBranch _protected(Boolean _protected) {
        this._protected = _protected;
        return this;
    }

    /**
     * Ветка защищена
     * @return _protected
     */
    @Schema(name = "protected", description = "Ветка защищена", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("protected")
    public @Nullable Boolean getProtected() {
        return _protected;
    }

    @JsonProperty("protected")
    public void setProtected(@Nullable Boolean _protected) {
        this._protected = _protected;
    }

    /**
     * Fluent method for the default flag; like _protected, it needs the underscore to be a legal
     * name.
     */
    public GitLabBranch _default(Boolean _default) {
        this._default = _default;
        return this;
    }

    /**
     * Ветка по умолчанию
     * @return _default
     */
    @Schema(name = "default", description = "Ветка по умолчанию", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("default")
    public @Nullable Boolean getDefault() {
        return _default;
    }

    @JsonProperty("default")
    public void setDefault(@Nullable Boolean _default) {
        this._default = _default;
    }

    public GitLabBranch commit(GitLabCommit commit) {
        this.commit = commit;
        return this;
    }

    /**
     * Последний коммит
     * @return commit
     */
    @Valid
    @Schema(name = "commit", description = "Последний коммит", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("commit")
    public @Nullable GitLabCommit getCommit() {
        return commit;
    }

    @JsonProperty("commit")
    public void setCommit(@Nullable GitLabCommit commit) {
        this.commit = commit;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GitLabBranch gitLabBranch = (GitLabBranch) o;
        // Includes the nested commit compared with GitLabCommit.equals, so two branches with the
        // same name but commits differing in any field are not equal.
        return Objects.equals(this.name, gitLabBranch.name) &&
                Objects.equals(this.merged, gitLabBranch.merged) &&
                Objects.equals(this._protected, gitLabBranch._protected) &&
                Objects.equals(this._default, gitLabBranch._default) &&
                Objects.equals(this.commit, gitLabBranch.commit);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields, including the nested commit's own hash, that equals
        // compares.
        return Objects.hash(name, merged, _protected, _default, commit);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class GitLabBranch {\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    merged: ").append(toIndentedString(merged)).append("\n");
        // The labels use the Java field names with underscores, not the JSON keys, so this text
        // differs from the serialized form.
        sb.append("    _protected: ").append(toIndentedString(_protected)).append("\n");
        sb.append("    _default: ").append(toIndentedString(_default)).append("\n");
        // The nested commit's multi-line toString passes through toIndentedString, so its lines
        // sit indented under this block.
        sb.append("    commit: ").append(toIndentedString(commit)).append("\n");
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
        // Adds four spaces after each line break, so a nested commit block prints one level
        // deeper.
        return o.toString().replace("\n", "\n    ");
    }
}
