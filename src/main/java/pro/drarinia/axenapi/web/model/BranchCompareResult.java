/*
 * Describes the outcome of comparing a source and a target revision: both revisions as given,
 * their resolved commit hashes, a count of changed files and the list of per-file change entries.
 * All six properties are marked required for OpenAPI and Bean Validation, and the files list is
 * validated element by element through @Valid. The list starts empty and can be replaced wholesale
 * or grown one entry at a time with addFilesItem. Equality, hashing and toString cover all six
 * fields, and the builder fills a single instance that build then hands out.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Результат сравнения двух ревов
 */

@Schema(name = "BranchCompareResult", description = "Результат сравнения двух ревов")
public class BranchCompareResult {

    private String sourceRev;

    private String sourceCommitHash;

    private String targetRev;

    private String targetCommitHash;

    /**
     * The count is stored independently of files and nothing here derives it from files.size(), so
     * whoever fills the object must set both, e.g. totalChanges 14 alongside fourteen entries.
     */
    private Integer totalChanges;

    @Valid
    private List<@Valid FileChangeInfo> files = new ArrayList<>();

    public BranchCompareResult() {
        super();
    }

    /**
     * Constructor with all args parameters
     */
    public BranchCompareResult(String sourceRev, String sourceCommitHash, String targetRev, String targetCommitHash, Integer totalChanges, List<@Valid FileChangeInfo> files) {
        this.sourceRev = sourceRev;
        this.sourceCommitHash = sourceCommitHash;
        this.targetRev = targetRev;
        this.targetCommitHash = targetCommitHash;
        this.totalChanges = totalChanges;
        // The list is stored by reference, so later changes to the caller's list show up here and
        // the other way round.
        this.files = files;
    }

    public BranchCompareResult sourceRev(String sourceRev) {
        this.sourceRev = sourceRev;
        return this;
    }

    /**
     * Исходный рев (как указан в запросе)
     * @return sourceRev
     */
    @NotNull 
    @Schema(name = "sourceRev", example = "feature/api-changes", description = "Исходный рев (как указан в запросе)", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("sourceRev")
    public String getSourceRev() {
        return sourceRev;
    }

    @JsonProperty("sourceRev")
    public void setSourceRev(String sourceRev) {
        this.sourceRev = sourceRev;
    }

    public BranchCompareResult sourceCommitHash(String sourceCommitHash) {
        this.sourceCommitHash = sourceCommitHash;
        return this;
    }

    /**
     * Хеш коммита source
     * @return sourceCommitHash
     */
    @NotNull 
    @Schema(name = "sourceCommitHash", example = "abc1234def5678", description = "Хеш коммита source", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("sourceCommitHash")
    public String getSourceCommitHash() {
        return sourceCommitHash;
    }

    @JsonProperty("sourceCommitHash")
    public void setSourceCommitHash(String sourceCommitHash) {
        this.sourceCommitHash = sourceCommitHash;
    }

    public BranchCompareResult targetRev(String targetRev) {
        this.targetRev = targetRev;
        return this;
    }

    /**
     * Целевой рев (как указан в запросе)
     * @return targetRev
     */
    @NotNull 
    @Schema(name = "targetRev", example = "develop", description = "Целевой рев (как указан в запросе)", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("targetRev")
    public String getTargetRev() {
        return targetRev;
    }

    @JsonProperty("targetRev")
    public void setTargetRev(String targetRev) {
        this.targetRev = targetRev;
    }

    public BranchCompareResult targetCommitHash(String targetCommitHash) {
        this.targetCommitHash = targetCommitHash;
        return this;
    }

    /**
     * Хеш коммита target
     * @return targetCommitHash
     */
    @NotNull 
    @Schema(name = "targetCommitHash", example = "def5678abc1234", description = "Хеш коммита target", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("targetCommitHash")
    public String getTargetCommitHash() {
        return targetCommitHash;
    }

    @JsonProperty("targetCommitHash")
    public void setTargetCommitHash(String targetCommitHash) {
        this.targetCommitHash = targetCommitHash;
    }

    public BranchCompareResult totalChanges(Integer totalChanges) {
        this.totalChanges = totalChanges;
        return this;
    }

    /**
     * Общее количество изменённых файлов
     * @return totalChanges
     */
    @NotNull 
    @Schema(name = "totalChanges", example = "14", description = "Общее количество изменённых файлов", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("totalChanges")
    public Integer getTotalChanges() {
        return totalChanges;
    }

    @JsonProperty("totalChanges")
    public void setTotalChanges(Integer totalChanges) {
        this.totalChanges = totalChanges;
    }

    public BranchCompareResult files(List<@Valid FileChangeInfo> files) {
        this.files = files;
        return this;
    }

    public BranchCompareResult addFilesItem(FileChangeInfo filesItem) {
        // Recreates the list when it was nulled, e.g. setFiles(null) followed by addFilesItem(x)
        // yields a one-element list.
        if (this.files == null) {
            this.files = new ArrayList<>();
        }
        // Appends in call order without checking for duplicates or null items; the current list
        // must be mutable, so adding to one made by List.of throws UnsupportedOperationException.
        this.files.add(filesItem);
        return this;
    }

    /**
     * Измененные файлы
     * @return files
     */
    @NotNull @Valid 
    @Schema(name = "files", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("files")
    public List<@Valid FileChangeInfo> getFiles() {
        return files;
    }

    @JsonProperty("files")
    public void setFiles(List<@Valid FileChangeInfo> files) {
        this.files = files;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass() check means a subclass instance never equals a BranchCompareResult, even
        // with identical fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BranchCompareResult branchCompareResult = (BranchCompareResult) o;
        // List equality is order-sensitive, so the same files in a different order make two
        // results unequal.
        return Objects.equals(this.sourceRev, branchCompareResult.sourceRev) &&
                Objects.equals(this.sourceCommitHash, branchCompareResult.sourceCommitHash) &&
                Objects.equals(this.targetRev, branchCompareResult.targetRev) &&
                Objects.equals(this.targetCommitHash, branchCompareResult.targetCommitHash) &&
                Objects.equals(this.totalChanges, branchCompareResult.totalChanges) &&
                Objects.equals(this.files, branchCompareResult.files);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sourceRev, sourceCommitHash, targetRev, targetCommitHash, totalChanges, files);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class BranchCompareResult {\n");
        sb.append("    sourceRev: ").append(toIndentedString(sourceRev)).append("\n");
        sb.append("    sourceCommitHash: ").append(toIndentedString(sourceCommitHash)).append("\n");
        sb.append("    targetRev: ").append(toIndentedString(targetRev)).append("\n");
        sb.append("    targetCommitHash: ").append(toIndentedString(targetCommitHash)).append("\n");
        sb.append("    totalChanges: ").append(toIndentedString(totalChanges)).append("\n");
        // Multi-line output from the list's elements gets its continuation lines indented through
        // toIndentedString.
        sb.append("    files: ").append(toIndentedString(files)).append("\n");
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
        // The copy is a new object, but copyOf passes the same files list across, so both objects
        // end up holding one shared list.
        Builder builder = new Builder();
        return builder.copyOf(this);
    }

    /**
     * Builder class
     */
    public static class Builder {

        private BranchCompareResult instance;

        public Builder() {
            this(new BranchCompareResult());
        }

        protected Builder(BranchCompareResult instance) {
            this.instance = instance;
        }

        protected Builder copyOf(BranchCompareResult value) { 
            this.instance.setSourceRev(value.sourceRev);
            this.instance.setSourceCommitHash(value.sourceCommitHash);
            this.instance.setTargetRev(value.targetRev);
            this.instance.setTargetCommitHash(value.targetCommitHash);
            this.instance.setTotalChanges(value.totalChanges);
            // setFiles assigns the reference, so after toBuilder an addFilesItem on either object
            // changes the files of both.
            this.instance.setFiles(value.files);
            return this;
        }

        public Builder sourceRev(String sourceRev) {
            this.instance.sourceRev(sourceRev);
            return this;
        }
        
        public Builder sourceCommitHash(String sourceCommitHash) {
            this.instance.sourceCommitHash(sourceCommitHash);
            return this;
        }
        
        public Builder targetRev(String targetRev) {
            this.instance.targetRev(targetRev);
            return this;
        }
        
        public Builder targetCommitHash(String targetCommitHash) {
            this.instance.targetCommitHash(targetCommitHash);
            return this;
        }
        
        public Builder totalChanges(Integer totalChanges) {
            this.instance.totalChanges(totalChanges);
            return this;
        }
        
        public Builder files(List<FileChangeInfo> files) {
            this.instance.files(files);
            return this;
        }
        
        /**
        * returns a built BranchCompareResult instance.
        *
        * The builder is not reusable (NullPointerException)
        */
        public BranchCompareResult build() {
            try {
                return this.instance;
            } finally {
                // ensure that this.instance is not reused
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // Prints the builder's class and the wrapped result's multi-line toString, or "null"
            // after build has cleared the instance.
            return getClass() + "=(" + instance + ")";
        }
    }

}
