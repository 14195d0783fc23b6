/*
 * Reports the outcome of resolving one conflicted file, together with progress over the whole set.
 * It holds the file's path and status, how many files are resolved out of how many, and a flag for
 * whether the operation can be finished. Every field is optional and may stay null, so callers
 * fill in only what they know through the chaining methods. Jackson maps the same fields by name,
 * and equals, hashCode and toString cover all five.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Результат разрешения конфликта в файле
 */
public class ConflictFileResolutionResult {

    /**
     * No field carries a validation constraint, so a default-constructed object with every field
     * null passes validation.
     */
    @Nullable
    private String path;

    @Nullable
    private ConflictFileStatus status;

    /**
     * The counts are boxed Integers so that an absent value stays distinct from zero. Unboxing a
     * null count into an int would throw a NullPointerException.
     */
    @Nullable
    private Integer resolvedFiles;

    @Nullable
    private Integer totalFiles;

    /**
     * Boolean rather than boolean for the same reason: null means the flag was not set, which
     * stays distinct from false.
     */
    @Nullable
    private Boolean readyToComplete;

    public ConflictFileResolutionResult() {
    }

    public ConflictFileResolutionResult path(String path) {
        this.path = path;
        return this;
    }

    /**
     * Путь файла
     * @return path
     */
    @Schema(name = "path", description = "Путь файла", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("path")
    public @Nullable String getPath() {
        return path;
    }

    @JsonProperty("path")
    public void setPath(@Nullable String path) {
        this.path = path;
    }

    public ConflictFileResolutionResult status(ConflictFileStatus status) {
        this.status = status;
        return this;
    }

    /**
     * Статус файла
     * @return status
     */
    @Schema(name = "status", description = "Статус файла", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("status")
    public @Nullable ConflictFileStatus getStatus() {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(@Nullable ConflictFileStatus status) {
        this.status = status;
    }

    /**
     * Fluent setters return this, so .resolvedFiles(3).totalFiles(5) records three of five files
     * resolved. The class keeps no link between the two counts and the flag, so whoever builds the
     * object has to set them consistently.
     */
    public ConflictFileResolutionResult resolvedFiles(Integer resolvedFiles) {
        this.resolvedFiles = resolvedFiles;
        return this;
    }

    /**
     * Разрешено файлов
     * @return resolvedFiles
     */
    @Schema(name = "resolvedFiles", description = "Разрешено файлов", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("resolvedFiles")
    public @Nullable Integer getResolvedFiles() {
        return resolvedFiles;
    }

    @JsonProperty("resolvedFiles")
    public void setResolvedFiles(@Nullable Integer resolvedFiles) {
        this.resolvedFiles = resolvedFiles;
    }

    public ConflictFileResolutionResult totalFiles(Integer totalFiles) {
        this.totalFiles = totalFiles;
        return this;
    }

    /**
     * Всего файлов с конфликтами
     * @return totalFiles
     */
    @Schema(name = "totalFiles", description = "Всего файлов с конфликтами", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("totalFiles")
    public @Nullable Integer getTotalFiles() {
        return totalFiles;
    }

    @JsonProperty("totalFiles")
    public void setTotalFiles(@Nullable Integer totalFiles) {
        this.totalFiles = totalFiles;
    }

    public ConflictFileResolutionResult readyToComplete(Boolean readyToComplete) {
        this.readyToComplete = readyToComplete;
        return this;
    }

    /**
     * Можно завершать операцию
     * @return readyToComplete
     */
    @Schema(name = "readyToComplete", description = "Можно завершать операцию", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("readyToComplete")
    public @Nullable Boolean getReadyToComplete() {
        return readyToComplete;
    }

    @JsonProperty("readyToComplete")
    public void setReadyToComplete(@Nullable Boolean readyToComplete) {
        this.readyToComplete = readyToComplete;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ConflictFileResolutionResult conflictFileResolutionResult = (ConflictFileResolutionResult) o;
        // The Integer counts are compared by value through Objects.equals, so two results that
        // both hold 3 are equal even when the boxes are distinct objects.
        return Objects.equals(this.path, conflictFileResolutionResult.path) &&
                Objects.equals(this.status, conflictFileResolutionResult.status) &&
                Objects.equals(this.resolvedFiles, conflictFileResolutionResult.resolvedFiles) &&
                Objects.equals(this.totalFiles, conflictFileResolutionResult.totalFiles) &&
                Objects.equals(this.readyToComplete, conflictFileResolutionResult.readyToComplete);
    }

    @Override
    public int hashCode() {
        // Hashes the five fields that equals compares, so equal results share a hash code.
        return Objects.hash(path, status, resolvedFiles, totalFiles, readyToComplete);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ConflictFileResolutionResult {\n");
        sb.append("    path: ").append(toIndentedString(path)).append("\n");
        sb.append("    status: ").append(toIndentedString(status)).append("\n");
        sb.append("    resolvedFiles: ").append(toIndentedString(resolvedFiles)).append("\n");
        sb.append("    totalFiles: ").append(toIndentedString(totalFiles)).append("\n");
        sb.append("    readyToComplete: ").append(toIndentedString(readyToComplete)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(@Nullable Object o) {
        // Unset fields print as the word null rather than throwing.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
