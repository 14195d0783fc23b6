/*
 * Request body for committing documentation, holding only an optional commit message. Jackson
 * fills it through the annotated setter, and equals, hashCode and toString depend on that one
 * field.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;
import java.util.UUID;

import org.springframework.lang.Nullable;

/**
 * Запрос на коммит документации
 */
@JsonTypeName("_commitDocumentation_post_request")
public class CommitDocumentationPostRequest {

    /**
     * Null when the client omits the property. An empty string is kept as given, since this class
     * does no trimming or substitution.
     */
    @Nullable
    private String message;

    public CommitDocumentationPostRequest() {
    }

    /**
     * Chained setter that returns this for fluent construction in code.
     */
    public CommitDocumentationPostRequest message(String message) {
        this.message = message;
        return this;
    }

    /**
     * Сообщение коммита (пусто — случайный UUID)
     * @return message
     */
    @Schema(name = "message", description = "Сообщение коммита (пусто — случайный UUID)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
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
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CommitDocumentationPostRequest commitDocumentationPostRequest = (CommitDocumentationPostRequest) o;
        // Two requests are equal when both messages are null or both are equal strings.
        return Objects.equals(this.message, commitDocumentationPostRequest.message);
    }

    @Override
    public int hashCode() {
        // Hashes the message wrapped in an array, so a null message yields 31.
        return Objects.hash(message);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class CommitDocumentationPostRequest {\n");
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
        // A multi-line commit message prints with each continuation line indented by four spaces.
        return o.toString().replace("\n", "\n    ");
    }
}
