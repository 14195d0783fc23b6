/*
 * Holds the body returned after a Markdown file is saved: the path of the stored file and a
 * message, both optional and nullable. It is filled through chained setters that return this or
 * through the Jackson-mapped setters, and it is compared, hashed and printed by those same two
 * fields; it has no builder.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Результат сохранения Markdown-файла
 */
@JsonTypeName("_saveMarkdown_post_201_response")
public class SaveMarkdownPost201Response {

    @Nullable
    private String filePath;

    @Nullable
    private String message;

    public SaveMarkdownPost201Response() {
    }

    /**
     * Chained setter that writes filePath and returns this, as in new
     * SaveMarkdownPost201Response().filePath(p).message(m).
     */
    public SaveMarkdownPost201Response filePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    /**
     * Путь сохранённого файла
     * @return filePath
     */
    @Schema(name = "filePath", description = "Путь сохранённого файла", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("filePath")
    public @Nullable String getFilePath() {
        return filePath;
    }

    @JsonProperty("filePath")
    public void setFilePath(@Nullable String filePath) {
        this.filePath = filePath;
    }

    public SaveMarkdownPost201Response message(String message) {
        this.message = message;
        return this;
    }

    /**
     * Сообщение
     * @return message
     */
    @Schema(name = "message", description = "Сообщение", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("message")
    public @Nullable String getMessage() {
        return message;
    }

    @JsonProperty("message")
    public void setMessage(@Nullable String message) {
        this.message = message;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass() equality keeps subclasses from comparing equal to this type, even with the
        // same two fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SaveMarkdownPost201Response saveMarkdownPost201Response = (SaveMarkdownPost201Response) o;
        return Objects.equals(this.filePath, saveMarkdownPost201Response.filePath) &&
                Objects.equals(this.message, saveMarkdownPost201Response.message);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal responses share a hash code,
        // nulls included.
        return Objects.hash(filePath, message);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class SaveMarkdownPost201Response {\n");
        sb.append("    filePath: ").append(toIndentedString(filePath)).append("\n");
        sb.append("    message: ").append(toIndentedString(message)).append("\n");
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
        // Pushes each embedded line break four spaces to the right. For example, a message
        // "saved\nok" prints as "saved" and then "    ok" under the message label.
        return o.toString().replace("\n", "\n    ");
    }
}
