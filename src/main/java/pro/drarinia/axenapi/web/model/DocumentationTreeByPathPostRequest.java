/*
 * Request body that names the documentation page whose tree is wanted, holding a single nullable
 * page path. Jackson maps the pagePath key through the annotated getter and setter. The chained
 * pagePath method sets the same field when a request is built in code.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Запрос дерева документации до страницы.
 */
@JsonTypeName("_documentation_tree_byPath_post_request")
public class DocumentationTreeByPathPostRequest {

    /**
     * Nothing here checks the .md ending that the schema describes. The value is kept exactly as
     * received, including null or an empty string.
     */
    @Nullable
    private String pagePath;

    public DocumentationTreeByPathPostRequest() {
    }

    /**
     * Returns this so the call can chain, for example new
     * DocumentationTreeByPathPostRequest().pagePath("guide/intro.md").
     */
    public DocumentationTreeByPathPostRequest pagePath(String pagePath) {
        this.pagePath = pagePath;
        return this;
    }

    /**
     * Путь к странице (оканчивается на .md)
     * @return pagePath
     */
    @Schema(name = "pagePath", description = "Путь к странице (оканчивается на .md)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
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
        DocumentationTreeByPathPostRequest documentationTreeByPathPostRequest = (DocumentationTreeByPathPostRequest) o;
        // Two requests are equal when both paths are equal strings or both are null.
        return Objects.equals(this.pagePath, documentationTreeByPathPostRequest.pagePath);
    }

    @Override
    public int hashCode() {
        // Hashes only pagePath, which matches what equals compares.
        return Objects.hash(pagePath);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DocumentationTreeByPathPostRequest {\n");
        sb.append("    pagePath: ").append(toIndentedString(pagePath)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(@Nullable Object o) {
        // Null prints as the word null instead of failing.
        if (o == null) {
            return "null";
        }
        // Adds four spaces after every newline in the value's text.
        return o.toString().replace("\n", "\n    ");
    }
}
