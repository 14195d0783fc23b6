/*
 * Carries one conflicted file between the web layer and JSON: its path relative to the repository,
 * whether it is still conflicted or already resolved, and which kind of index conflict it is.
 * Jackson reads and writes the three fields through the annotated getters and setters. Code builds
 * instances with the chaining methods, which return this. Equality, hashing and the text form all
 * use the same three fields.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Файл с конфликтом
 */
public class ConflictFile {

    private String path;

    private ConflictFileStatus status;

    private ConflictFileChangeType changeType;

    public ConflictFile() {
    }

    /**
     * Fluent setter that assigns and returns the same instance so calls chain, as in new
     * ConflictFile().path("a.txt").status(ConflictFileStatus.RESOLVED).
     */
    public ConflictFile path(String path) {
        this.path = path;
        return this;
    }

    /**
     * Путь файла относительно репозитория
     * @return path
     */
    @NotNull
    @Schema(name = "path", description = "Путь файла относительно репозитория", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("path")
    public String getPath() {
        return path;
    }

    @JsonProperty("path")
    public void setPath(String path) {
        this.path = path;
    }

    public ConflictFile status(ConflictFileStatus status) {
        this.status = status;
        return this;
    }

    /**
     * Статус разрешения
     * @return status
     */
    @NotNull
    @Schema(name = "status", description = "Статус разрешения", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("status")
    public ConflictFileStatus getStatus() {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(ConflictFileStatus status) {
        this.status = status;
    }

    public ConflictFile changeType(ConflictFileChangeType changeType) {
        this.changeType = changeType;
        return this;
    }

    /**
     * Вид конфликта
     * @return changeType
     */
    @NotNull
    @Schema(name = "changeType", description = "Вид конфликта", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("changeType")
    public ConflictFileChangeType getChangeType() {
        return changeType;
    }

    @JsonProperty("changeType")
    public void setChangeType(ConflictFileChangeType changeType) {
        this.changeType = changeType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ConflictFile conflictFile = (ConflictFile) o;
        // Compares all three fields with Objects.equals, so two instances with the same fields
        // left null are equal. Inside that call, enum values compare by identity.
        return Objects.equals(this.path, conflictFile.path) &&
                Objects.equals(this.status, conflictFile.status) &&
                Objects.equals(this.changeType, conflictFile.changeType);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal objects always get equal hash
        // codes, which hash-based collections rely on.
        return Objects.hash(path, status, changeType);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ConflictFile {\n");
        sb.append("    path: ").append(toIndentedString(path)).append("\n");
        sb.append("    status: ").append(toIndentedString(status)).append("\n");
        sb.append("    changeType: ").append(toIndentedString(changeType)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(@Nullable Object o) {
        // A null field prints as the text null instead of throwing, so a half-built object can
        // still be logged.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
