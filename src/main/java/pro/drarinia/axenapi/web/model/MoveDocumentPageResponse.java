/*
 * Mutable JSON model for the result of moving a documentation page: the page file's new relative
 * path, the page's UUID and its order at the new level. Jackson reads and writes the three fields
 * through the @JsonProperty getters and setters. The fluent methods set one field and return the
 * same object, so calls can be chained. Every field may be null, and equals, hashCode and toString
 * all work over the same three fields.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;
import java.util.UUID;

import org.springframework.lang.Nullable;

/**
 * Результат перемещения страницы документации.
 */
public class MoveDocumentPageResponse {

    @Nullable
    private String relativePath;

    @Nullable
    private UUID id;

    /**
     * Boxed Integer, so an order that was never set stays null instead of defaulting to 0.
     */
    @Nullable
    private Integer order;

    public MoveDocumentPageResponse() {
    }

    /**
     * Fluent setter that assigns and returns this, so response.relativePath(p).id(u).order(2)
     * fills all three fields on one instance.
     */
    public MoveDocumentPageResponse relativePath(String relativePath) {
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

    public MoveDocumentPageResponse id(UUID id) {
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

    public MoveDocumentPageResponse order(Integer order) {
        this.order = order;
        return this;
    }

    /**
     * Порядок страницы на новом уровне
     * @return order
     */
    @Schema(name = "order", description = "Порядок страницы на новом уровне", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("order")
    public @Nullable Integer getOrder() {
        return order;
    }

    @JsonProperty("order")
    public void setOrder(@Nullable Integer order) {
        this.order = order;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass rather than using instanceof means an instance of a subclass is never
        // equal to this class, even with the same field values.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MoveDocumentPageResponse moveDocumentPageResponse = (MoveDocumentPageResponse) o;
        return Objects.equals(this.relativePath, moveDocumentPageResponse.relativePath) &&
                Objects.equals(this.id, moveDocumentPageResponse.id) &&
                Objects.equals(this.order, moveDocumentPageResponse.order);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal objects give equal hashes, as
        // HashMap and HashSet require.
        return Objects.hash(relativePath, id, order);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class MoveDocumentPageResponse {\n");
        sb.append("    relativePath: ").append(toIndentedString(relativePath)).append("\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    order: ").append(toIndentedString(order)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(@Nullable Object o) {
        // A null field prints as the text null instead of throwing.
        if (o == null) {
            return "null";
        }
        // Indents every line after the first by four spaces so a multi-line value lines up under
        // its label; for example "a\nb" becomes "a\n    b".
        return o.toString().replace("\n", "\n    ");
    }
}
