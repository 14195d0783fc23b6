/*
 * Points at a documentation page either by UUID or by path. Both fields are optional and
 * independent here: an instance may hold one, both or neither, and this class does not choose
 * between them when both are set. Jackson maps them as id and pagePath, and equality, hashing and
 * toString use both.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;
import java.util.UUID;

import org.springframework.lang.Nullable;

/**
 * Ссылка на страницу документации: по идентификатору или по пути.
 */
public class DocumentPageRef {

    /**
     * Neither field has a validation constraint, so cascading validation from an enclosing request
     * accepts an instance with both fields null.
     */
    @Nullable
    private UUID id;

    @Nullable
    private String pagePath;

    public DocumentPageRef() {
    }

    public DocumentPageRef id(UUID id) {
        this.id = id;
        return this;
    }

    /**
     * Идентификатор страницы (приоритетнее пути)
     * @return id
     */
    @Schema(name = "id", description = "Идентификатор страницы (приоритетнее пути)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("id")
    public @Nullable UUID getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(@Nullable UUID id) {
        this.id = id;
    }

    /**
     * Returns this, so a caller can build new DocumentPageRef().pagePath(p) without an id.
     */
    public DocumentPageRef pagePath(String pagePath) {
        this.pagePath = pagePath;
        return this;
    }

    /**
     * Путь к странице
     * @return pagePath
     */
    @Schema(name = "pagePath", description = "Путь к странице", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("pagePath")
    public @Nullable String getPagePath() {
        return pagePath;
    }

    @JsonProperty("pagePath")
    public void setPagePath(@Nullable String pagePath) {
        this.pagePath = pagePath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DocumentPageRef documentPageRef = (DocumentPageRef) o;
        // Both fields must match for equality. Two references to the same page, one made by id and
        // the other by path, are therefore not equal.
        return Objects.equals(this.id, documentPageRef.id) &&
                Objects.equals(this.pagePath, documentPageRef.pagePath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, pagePath);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DocumentPageRef {\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    pagePath: ").append(toIndentedString(pagePath)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(@Nullable Object o) {
        // Unset fields print as null.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
