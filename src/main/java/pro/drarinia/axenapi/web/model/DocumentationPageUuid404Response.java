/*
 * Body describing a failed lookup of a documentation page by id: a numeric code, a message text, a
 * status string and a UUID. It follows the pattern of the other models here, with chained setters
 * that return this, Jackson-annotated getters and setters, and equals, hashCode and toString over
 * all four fields. Every field starts null, because the only constructor takes no arguments and no
 * defaults are set.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;
import java.util.UUID;

import org.springframework.lang.Nullable;

/**
 * Страница с указанным идентификатором не найдена.
 */
public class DocumentationPageUuid404Response {

    /**
     * The schema gives 40401 only as an example. Nothing in this class fills in or checks the
     * code.
     */
    @Nullable
    private Integer code;

    @Nullable
    private String message;

    @Nullable
    private String status;

    /**
     * Because the field is typed as UUID, Jackson rejects a JSON value here that does not parse as
     * a UUID when reading a body.
     */
    @Nullable
    private UUID uuid;

    public DocumentationPageUuid404Response() {
    }

    /**
     * Returns this, so a response can be built in one expression, such as new
     * DocumentationPageUuid404Response().code(c).message(m).uuid(u).
     */
    public DocumentationPageUuid404Response code(Integer code) {
        this.code = code;
        return this;
    }

    /**
     * Код сообщения
     * @return code
     */
    @Schema(name = "code", example = "40401", description = "Код сообщения", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("code")
    public @Nullable Integer getCode() {
        return code;
    }

    @JsonProperty("code")
    public void setCode(@Nullable Integer code) {
        this.code = code;
    }

    public DocumentationPageUuid404Response message(String message) {
        this.message = message;
        return this;
    }

    /**
     * Текст сообщения
     * @return message
     */
    @Schema(name = "message", description = "Текст сообщения", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("message")
    public @Nullable String getMessage() {
        return message;
    }

    @JsonProperty("message")
    public void setMessage(@Nullable String message) {
        this.message = message;
    }

    public DocumentationPageUuid404Response status(String status) {
        this.status = status;
        return this;
    }

    /**
     * Статус
     * @return status
     */
    @Schema(name = "status", description = "Статус", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("status")
    public @Nullable String getStatus() {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(@Nullable String status) {
        this.status = status;
    }

    public DocumentationPageUuid404Response uuid(UUID uuid) {
        this.uuid = uuid;
        return this;
    }

    /**
     * Идентификатор страницы
     * @return uuid
     */
    @Schema(name = "uuid", description = "Идентификатор страницы", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("uuid")
    public @Nullable UUID getUuid() {
        return uuid;
    }

    @JsonProperty("uuid")
    public void setUuid(@Nullable UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass() makes a subclass instance unequal to this class, even when every
        // field matches.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DocumentationPageUuid404Response documentationPageUuid404Response = (DocumentationPageUuid404Response) o;
        // Two responses are equal only when all four fields match, with two nulls counting as a
        // match.
        return Objects.equals(this.code, documentationPageUuid404Response.code) &&
                Objects.equals(this.message, documentationPageUuid404Response.message) &&
                Objects.equals(this.status, documentationPageUuid404Response.status) &&
                Objects.equals(this.uuid, documentationPageUuid404Response.uuid);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal responses hash alike.
        return Objects.hash(code, message, status, uuid);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DocumentationPageUuid404Response {\n");
        sb.append("    code: ").append(toIndentedString(code)).append("\n");
        sb.append("    message: ").append(toIndentedString(message)).append("\n");
        sb.append("    status: ").append(toIndentedString(status)).append("\n");
        sb.append("    uuid: ").append(toIndentedString(uuid)).append("\n");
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
        // Indents every line after the first by four spaces, so multi-line values nest under their
        // label.
        return o.toString().replace("\n", "\n    ");
    }
}
