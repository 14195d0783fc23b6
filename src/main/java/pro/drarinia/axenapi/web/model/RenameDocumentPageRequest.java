/*
 * JSON request body for renaming a documentation page: which page to rename and its new name. Both
 * getters carry @NotNull, and page also carries @Valid. When Bean Validation runs on the request,
 * it rejects a missing page or name and also checks the nested DocumentPageRef. equals, hashCode
 * and toString work over both fields.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Запрос на переименование страницы документации.
 */
public class RenameDocumentPageRequest {

    @Valid
    private DocumentPageRef page;

    private String newName;

    public RenameDocumentPageRequest() {
    }

    public RenameDocumentPageRequest page(DocumentPageRef page) {
        this.page = page;
        return this;
    }

    /**
     * Переименовываемая страница
     * @return page
     */
    @NotNull
    @Valid
    @Schema(name = "page", description = "Переименовываемая страница", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("page")
    public DocumentPageRef getPage() {
        return page;
    }

    @JsonProperty("page")
    public void setPage(DocumentPageRef page) {
        this.page = page;
    }

    /**
     * Fluent setter that returns this, so a request can be built as new
     * RenameDocumentPageRequest().page(ref).newName(name).
     */
    public RenameDocumentPageRequest newName(String newName) {
        this.newName = newName;
        return this;
    }

    /**
     * Новое имя страницы
     * @return newName
     */
    @NotNull
    @Schema(name = "newName", description = "Новое имя страницы", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("newName")
    public String getNewName() {
        return newName;
    }

    @JsonProperty("newName")
    public void setNewName(String newName) {
        this.newName = newName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RenameDocumentPageRequest renameDocumentPageRequest = (RenameDocumentPageRequest) o;
        return Objects.equals(this.page, renameDocumentPageRequest.page) &&
                Objects.equals(this.newName, renameDocumentPageRequest.newName);
    }

    @Override
    public int hashCode() {
        // Hashes page and newName, the same fields equals compares; equal page references must
        // therefore also hash alike.
        return Objects.hash(page, newName);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class RenameDocumentPageRequest {\n");
        sb.append("    page: ").append(toIndentedString(page)).append("\n");
        sb.append("    newName: ").append(toIndentedString(newName)).append("\n");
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
