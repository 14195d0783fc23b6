/*
 * Carries a request to save Markdown: the Markdown text and a file path relative to the
 * documentation repository, both marked required. The @NotNull constraints sit on the getters, so
 * they are checked only where Bean Validation is applied to the object; the fields start null and
 * the setters accept null. Equality, hashing and printing all use both fields.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Запрос на сохранение Markdown-файла
 */
@JsonTypeName("_saveMarkdown_post_request")
public class SaveMarkdownPostRequest {

    private String markdown;

    private String filePath;

    public SaveMarkdownPostRequest() {
    }

    /**
     * Chained setter: it stores the text and returns this, so markdown(text).filePath(path) fills
     * a whole request in one expression.
     */
    public SaveMarkdownPostRequest markdown(String markdown) {
        this.markdown = markdown;
        return this;
    }

    /**
     * Текст Markdown
     * @return markdown
     */
    @NotNull
    @Schema(name = "markdown", description = "Текст Markdown", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("markdown")
    public String getMarkdown() {
        return markdown;
    }

    @JsonProperty("markdown")
    public void setMarkdown(String markdown) {
        this.markdown = markdown;
    }

    public SaveMarkdownPostRequest filePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    /**
     * Путь файла относительно репозитория документации
     * @return filePath
     */
    @NotNull
    @Schema(name = "filePath", description = "Путь файла относительно репозитория документации", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("filePath")
    public String getFilePath() {
        return filePath;
    }

    @JsonProperty("filePath")
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SaveMarkdownPostRequest saveMarkdownPostRequest = (SaveMarkdownPostRequest) o;
        // Compares the complete Markdown text with String equality, so a single differing
        // character or trailing newline makes two requests unequal.
        return Objects.equals(this.markdown, saveMarkdownPostRequest.markdown) &&
                Objects.equals(this.filePath, saveMarkdownPostRequest.filePath);
    }

    @Override
    public int hashCode() {
        // Hashes both fields, consistent with equals; a null text or path is allowed.
        return Objects.hash(markdown, filePath);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class SaveMarkdownPostRequest {\n");
        // The whole Markdown text is printed, with each of its line breaks followed by four
        // spaces. For example, "# T\ntext" appears as "# T" and then "    text", so large
        // documents give long output.
        sb.append("    markdown: ").append(toIndentedString(markdown)).append("\n");
        sb.append("    filePath: ").append(toIndentedString(filePath)).append("\n");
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
}
