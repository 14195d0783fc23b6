/*
 * Tells the caller where a newly created documentation page was written and which identifier it
 * received. Both fields are optional and start null. Code fills them with the chaining methods,
 * and Jackson writes them under relativePath and id. Equality, hashing and text output use both
 * fields.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;
import java.util.UUID;

import org.springframework.lang.Nullable;

/**
 * Результат создания страницы документации.
 */
public class CreateDocumentPageResponse {

    @Nullable
    private String relativePath;

    /**
     * Holds a java.util.UUID, which Jackson writes as the standard hyphenated 36-character text
     * and parses back from that form.
     */
    @Nullable
    private UUID id;

    public CreateDocumentPageResponse() {
    }

    public CreateDocumentPageResponse relativePath(String relativePath) {
        this.relativePath = relativePath;
        return this;
    }

    /**
     * Путь к созданному файлу страницы
     * @return relativePath
     */
    @Schema(name = "relativePath", description = "Путь к созданному файлу страницы", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("relativePath")
    public @Nullable String getRelativePath() {
        return relativePath;
    }

    @JsonProperty("relativePath")
    public void setRelativePath(@Nullable String relativePath) {
        this.relativePath = relativePath;
    }

    /**
     * Returns this so the call can chain after relativePath(...).
     */
    public CreateDocumentPageResponse id(UUID id) {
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

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CreateDocumentPageResponse createDocumentPageResponse = (CreateDocumentPageResponse) o;
        // Two responses are equal only when both the path and the id match, with null counting as
        // equal to null.
        return Objects.equals(this.relativePath, createDocumentPageResponse.relativePath) &&
                Objects.equals(this.id, createDocumentPageResponse.id);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so the two stay consistent.
        return Objects.hash(relativePath, id);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class CreateDocumentPageResponse {\n");
        sb.append("    relativePath: ").append(toIndentedString(relativePath)).append("\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(@Nullable Object o) {
        // An unset path or id prints as null.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
