/*
 * Names one file to remove from a documentation page, by its path relative to the documentation
 * root. The one field is required for validation and is bound to JSON as relativeFilePath.
 * Equality, hashing and text output depend on it alone.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Запрос на удаление файла со страницы документации.
 */
public class DeleteFileDocumentPageRequest {

    private String relativeFilePath;

    public DeleteFileDocumentPageRequest() {
    }

    /**
     * Returns this so the path can be set inline while the request is being built.
     */
    public DeleteFileDocumentPageRequest relativeFilePath(String relativeFilePath) {
        this.relativeFilePath = relativeFilePath;
        return this;
    }

    /**
     * Путь к удаляемому файлу от корня документации
     * @return relativeFilePath
     */
    @NotNull
    @Schema(name = "relativeFilePath", description = "Путь к удаляемому файлу от корня документации", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("relativeFilePath")
    public String getRelativeFilePath() {
        return relativeFilePath;
    }

    @JsonProperty("relativeFilePath")
    public void setRelativeFilePath(String relativeFilePath) {
        this.relativeFilePath = relativeFilePath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DeleteFileDocumentPageRequest deleteFileDocumentPageRequest = (DeleteFileDocumentPageRequest) o;
        // Paths compare as exact strings, so "a/b.md" and "A/b.md" count as different requests.
        return Objects.equals(this.relativeFilePath, deleteFileDocumentPageRequest.relativeFilePath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(relativeFilePath);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DeleteFileDocumentPageRequest {\n");
        sb.append("    relativeFilePath: ").append(toIndentedString(relativeFilePath)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(@Nullable Object o) {
        // A missing path prints as null.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
