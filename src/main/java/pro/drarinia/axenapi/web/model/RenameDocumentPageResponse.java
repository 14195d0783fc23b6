/*
 * Mutable JSON model for the result of renaming a documentation page: the page file's new relative
 * path, the page's UUID and its new title. Jackson reads and writes the fields through the
 * annotated getters and setters. The fluent methods set one field and return the same object for
 * chaining. All three fields may be null, and equals, hashCode and toString cover each of them.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;
import java.util.UUID;

import org.springframework.lang.Nullable;

/**
 * Результат переименования страницы документации.
 */
public class RenameDocumentPageResponse {

    @Nullable
    private String relativePath;

    /**
     * Typed as UUID, so Jackson expects the standard textual UUID form in JSON and fails to read a
     * body whose id is not in that form.
     */
    @Nullable
    private UUID id;

    @Nullable
    private String title;

    public RenameDocumentPageResponse() {
    }

    /**
     * Fluent setter returning this, so relativePath(p).id(u).title(t) fills one instance in a
     * single chain.
     */
    public RenameDocumentPageResponse relativePath(String relativePath) {
        this.relativePath = relativePath;
        return this;
    }

    /**
     * Новый путь к файлу страницы
     * @return relativePath
     */
    @Schema(name = "relativePath", description = "Новый путь к файлу страницы", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("relativePath")
    public @Nullable String getRelativePath() {
        return relativePath;
    }

    @JsonProperty("relativePath")
    public void setRelativePath(@Nullable String relativePath) {
        this.relativePath = relativePath;
    }

    public RenameDocumentPageResponse id(UUID id) {
        this.id = id;
        return this;
    }

    /**
     * Идентификатор страницы
     * @return id
     */
    @Schema(name = "id", description = "Идентификатор страницы", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("id")
    public @Nullable UUID getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(@Nullable UUID id) {
        this.id = id;
    }

    public RenameDocumentPageResponse title(String title) {
        this.title = title;
        return this;
    }

    /**
     * Новый заголовок страницы
     * @return title
     */
    @Schema(name = "title", description = "Новый заголовок страницы", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("title")
    public @Nullable String getTitle() {
        return title;
    }

    @JsonProperty("title")
    public void setTitle(@Nullable String title) {
        this.title = title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass means a subclass instance is never equal to this class, even with
        // identical fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RenameDocumentPageResponse renameDocumentPageResponse = (RenameDocumentPageResponse) o;
        return Objects.equals(this.relativePath, renameDocumentPageResponse.relativePath) &&
                Objects.equals(this.id, renameDocumentPageResponse.id) &&
                Objects.equals(this.title, renameDocumentPageResponse.title);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal responses always produce
        // equal hashes.
        return Objects.hash(relativePath, id, title);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class RenameDocumentPageResponse {\n");
        sb.append("    relativePath: ").append(toIndentedString(relativePath)).append("\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    title: ").append(toIndentedString(title)).append("\n");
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
        // Each line break inside the value gains four spaces after it; a title "a\nb" prints as
        // "a\n    b".
        return o.toString().replace("\n", "\n    ");
    }
}
