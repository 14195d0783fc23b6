/*
 * Describes one Git repository for clients: its name and UUID, whether a local clone exists and
 * where it is, its branch list and a sync flag. Jackson maps it through annotated getters and
 * setters. Callers fill it by setters, by chainable methods named after each field, or by the
 * nested single-use Builder. The branch list is the only field that starts non-null and the only
 * one that validation descends into.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.springframework.lang.Nullable;

/**
 * Информация о Git-репозитории
 */
public class GitRepositoryInfo {

    @Nullable
    private String repositoryName;

    /**
     * Typed as UUID, so Jackson accepts only text in UUID form for this key when reading.
     */
    @Nullable
    private UUID repositoryId;

    @Nullable
    private Boolean hasLocalRepository;

    @Nullable
    private String localRepositoryPath;

    @Valid
    private List<@Valid BranchInfo> branches = new ArrayList<>();

    /**
     * Boxed Boolean: null means the flag was never set, which is distinct from false.
     */
    @Nullable
    private Boolean isSync;

    public GitRepositoryInfo() {
    }

    public GitRepositoryInfo repositoryName(String repositoryName) {
        this.repositoryName = repositoryName;
        return this;
    }

    /**
     * Имя репозитория
     * @return repositoryName
     */
    @Schema(name = "repositoryName", description = "Имя репозитория", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("repositoryName")
    public @Nullable String getRepositoryName() {
        return repositoryName;
    }

    @JsonProperty("repositoryName")
    public void setRepositoryName(@Nullable String repositoryName) {
        this.repositoryName = repositoryName;
    }

    public GitRepositoryInfo repositoryId(UUID repositoryId) {
        this.repositoryId = repositoryId;
        return this;
    }

    /**
     * Идентификатор репозитория
     * @return repositoryId
     */
    @Schema(name = "repositoryId", description = "Идентификатор репозитория", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("repositoryId")
    public @Nullable UUID getRepositoryId() {
        return repositoryId;
    }

    @JsonProperty("repositoryId")
    public void setRepositoryId(@Nullable UUID repositoryId) {
        this.repositoryId = repositoryId;
    }

    public GitRepositoryInfo hasLocalRepository(Boolean hasLocalRepository) {
        this.hasLocalRepository = hasLocalRepository;
        return this;
    }

    /**
     * Есть ли локальный клон
     * @return hasLocalRepository
     */
    @Schema(name = "hasLocalRepository", description = "Есть ли локальный клон", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("hasLocalRepository")
    public @Nullable Boolean getHasLocalRepository() {
        return hasLocalRepository;
    }

    @JsonProperty("hasLocalRepository")
    public void setHasLocalRepository(@Nullable Boolean hasLocalRepository) {
        this.hasLocalRepository = hasLocalRepository;
    }

    public GitRepositoryInfo localRepositoryPath(String localRepositoryPath) {
        this.localRepositoryPath = localRepositoryPath;
        return this;
    }

    /**
     * Путь к локальному клону
     * @return localRepositoryPath
     */
    @Schema(name = "localRepositoryPath", description = "Путь к локальному клону", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("localRepositoryPath")
    public @Nullable String getLocalRepositoryPath() {
        return localRepositoryPath;
    }

    @JsonProperty("localRepositoryPath")
    public void setLocalRepositoryPath(@Nullable String localRepositoryPath) {
        this.localRepositoryPath = localRepositoryPath;
    }

    /**
     * Stores the caller's list reference without copying, so later changes to that list show up
     * here; passing null replaces the empty default with null.
     */
    public GitRepositoryInfo branches(List<@Valid BranchInfo> branches) {
        this.branches = branches;
        return this;
    }

    /**
     * Ветки
     * @return branches
     */
    @Valid
    @Schema(name = "branches", description = "Ветки", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("branches")
    public List<@Valid BranchInfo> getBranches() {
        // Returns the live list, so callers can add branches through it; it is null only if a
        // setter stored null.
        return branches;
    }

    @JsonProperty("branches")
    public void setBranches(List<@Valid BranchInfo> branches) {
        this.branches = branches;
    }

    public GitRepositoryInfo isSync(Boolean isSync) {
        this.isSync = isSync;
        return this;
    }

    /**
     * Удалось ли синхронизироваться с удалённым репозиторием
     * @return isSync
     */
    @Schema(name = "isSync", description = "Удалось ли синхронизироваться с удалённым репозиторием", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("isSync")
    public @Nullable Boolean getIsSync() {
        return isSync;
    }

    @JsonProperty("isSync")
    public void setIsSync(@Nullable Boolean isSync) {
        this.isSync = isSync;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GitRepositoryInfo gitRepositoryInfo = (GitRepositoryInfo) o;
        // List equality runs element by element in order, so the same branches in a different
        // order make two objects unequal.
        return Objects.equals(this.repositoryName, gitRepositoryInfo.repositoryName) &&
                Objects.equals(this.repositoryId, gitRepositoryInfo.repositoryId) &&
                Objects.equals(this.hasLocalRepository, gitRepositoryInfo.hasLocalRepository) &&
                Objects.equals(this.localRepositoryPath, gitRepositoryInfo.localRepositoryPath) &&
                Objects.equals(this.branches, gitRepositoryInfo.branches) &&
                Objects.equals(this.isSync, gitRepositoryInfo.isSync);
    }

    @Override
    public int hashCode() {
        // The list's hash depends on its elements, so adding a branch changes this object's hash
        // code.
        return Objects.hash(repositoryName, repositoryId, hasLocalRepository, localRepositoryPath, branches, isSync);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class GitRepositoryInfo {\n");
        sb.append("    repositoryName: ").append(toIndentedString(repositoryName)).append("\n");
        sb.append("    repositoryId: ").append(toIndentedString(repositoryId)).append("\n");
        sb.append("    hasLocalRepository: ").append(toIndentedString(hasLocalRepository)).append("\n");
        sb.append("    localRepositoryPath: ").append(toIndentedString(localRepositoryPath)).append("\n");
        // The list prints through its own toString, and toIndentedString indents any line breaks
        // inside an element's text.
        sb.append("    branches: ").append(toIndentedString(branches)).append("\n");
        sb.append("    isSync: ").append(toIndentedString(isSync)).append("\n");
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
        // The new builder holds a separate instance, but see copyOf: the branches list itself ends
        // up shared.
        Builder builder = new Builder();
        return builder.copyOf(this);
    }

    /**
     * Builder class
     */
    public static class Builder {

        /**
         * The single object being filled, which build returns as it is.
         */
        private GitRepositoryInfo instance;

        public Builder() {
            this(new GitRepositoryInfo());
        }

        protected Builder(GitRepositoryInfo instance) {
            this.instance = instance;
        }

        protected Builder copyOf(GitRepositoryInfo value) {
            this.instance.setRepositoryName(value.repositoryName);
            this.instance.setRepositoryId(value.repositoryId);
            this.instance.setHasLocalRepository(value.hasLocalRepository);
            this.instance.setLocalRepositoryPath(value.localRepositoryPath);
            // Copies the list reference, not its elements, so after toBuilder the original and the
            // new instance hold the same list object and adding a branch through either changes
            // both.
            this.instance.setBranches(value.branches);
            this.instance.setIsSync(value.isSync);
            return this;
        }

        public Builder repositoryName(String repositoryName) {
            this.instance.repositoryName(repositoryName);
            return this;
        }

        public Builder repositoryId(UUID repositoryId) {
            this.instance.repositoryId(repositoryId);
            return this;
        }

        public Builder hasLocalRepository(Boolean hasLocalRepository) {
            this.instance.hasLocalRepository(hasLocalRepository);
            return this;
        }

        public Builder localRepositoryPath(String localRepositoryPath) {
            this.instance.localRepositoryPath(localRepositoryPath);
            return this;
        }

        /**
         * Forwards the list reference unchanged to the held instance.
         */
        public Builder branches(List<@Valid BranchInfo> branches) {
            this.instance.branches(branches);
            return this;
        }

        public Builder isSync(Boolean isSync) {
            this.instance.isSync(isSync);
            return this;
        }

        /**
         * returns a built GitRepositoryInfo instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public GitRepositoryInfo build() {
            // The field is read before the finally block clears it; afterwards any field call on
            // this builder throws NullPointerException and another build returns null.
            try {
                return this.instance;
            } finally {
                // ensure that this.instance is not reused
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // After build the part in brackets reads null, because instance has been cleared.
            return getClass() + "=(" + instance + ")";
        }
    }
}
