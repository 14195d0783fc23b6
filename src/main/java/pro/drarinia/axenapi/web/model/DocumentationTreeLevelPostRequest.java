/*
 * Request body that names one level of the documentation tree by a single nullable path string.
 * Jackson reads and writes the levelPath key through the annotated getter and setter, and the
 * chained levelPath method sets the same field when a request is built in code.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Запрос уровня дерева документации.
 */
@JsonTypeName("_documentation_tree_level_post_request")
public class DocumentationTreeLevelPostRequest {

    /**
     * Null and the empty string stay distinct here. This class never turns one into the other,
     * equals tells them apart, and toString prints null for one and nothing for the other.
     */
    @Nullable
    private String levelPath;

    public DocumentationTreeLevelPostRequest() {
    }

    /**
     * Returns this so the call can chain, for example new
     * DocumentationTreeLevelPostRequest().levelPath("").
     */
    public DocumentationTreeLevelPostRequest levelPath(String levelPath) {
        this.levelPath = levelPath;
        return this;
    }

    /**
     * Путь к уровню; пустая строка означает корень
     * @return levelPath
     */
    @Schema(name = "levelPath", description = "Путь к уровню; пустая строка означает корень", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("levelPath")
    public @Nullable String getLevelPath() {
        return levelPath;
    }

    @JsonProperty("levelPath")
    public void setLevelPath(@Nullable String levelPath) {
        this.levelPath = levelPath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DocumentationTreeLevelPostRequest documentationTreeLevelPostRequest = (DocumentationTreeLevelPostRequest) o;
        // Two requests are equal when both paths are equal strings or both are null.
        return Objects.equals(this.levelPath, documentationTreeLevelPostRequest.levelPath);
    }

    @Override
    public int hashCode() {
        // Hashes only levelPath, which matches what equals compares.
        return Objects.hash(levelPath);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DocumentationTreeLevelPostRequest {\n");
        sb.append("    levelPath: ").append(toIndentedString(levelPath)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(@Nullable Object o) {
        if (o == null) {
            // Null prints as the word null instead of failing.
            return "null";
        }
        // Adds four spaces after every newline in the value's text.
        return o.toString().replace("\n", "\n    ");
    }
}
