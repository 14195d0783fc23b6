/*
 * Wraps the reference to the documentation page that a delete request targets. The single page
 * field is marked both required and cascaded. Where Bean Validation runs, it therefore checks that
 * the reference is present and also checks any constraints inside DocumentPageRef. Equality,
 * hashing and toString depend only on that reference.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Запрос на удаление страницы документации.
 */
public class DeleteDocumentPageRequest {

    @Valid
    private DocumentPageRef page;

    public DeleteDocumentPageRequest() {
    }

    public DeleteDocumentPageRequest page(DocumentPageRef page) {
        this.page = page;
        return this;
    }

    /**
     * Удаляемая страница
     * @return page
     */
    @NotNull
    @Valid
    @Schema(name = "page", description = "Удаляемая страница", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("page")
    public DocumentPageRef getPage() {
        return page;
    }

    @JsonProperty("page")
    public void setPage(DocumentPageRef page) {
        this.page = page;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DeleteDocumentPageRequest deleteDocumentPageRequest = (DeleteDocumentPageRequest) o;
        return Objects.equals(this.page, deleteDocumentPageRequest.page);
    }

    @Override
    public int hashCode() {
        return Objects.hash(page);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DeleteDocumentPageRequest {\n");
        // toIndentedString indents the multi-line text of the nested DocumentPageRef one level
        // under page.
        sb.append("    page: ").append(toIndentedString(page)).append("\n");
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
