/*
 * Models the JSON answer to a PDF generation request: a numeric code, a message, a status string
 * and a map from file name to download link. Jackson uses the annotated getters and setters to
 * read and write it. Code fills it through chained methods or through the nested Builder, which
 * fills one instance and hands it out once from build. The map begins empty and insertion-ordered,
 * the other fields begin null, and equals, hashCode and toString all use the same four fields.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Результат генерации документации в PDF.
 */
@JsonTypeName("_generatePdf_post_200_response")
public class GeneratePdfPost200Response {

    @Nullable
    private Integer code;

    @Nullable
    private String message;

    /**
     * Free text rather than an enum, so nothing limits it to OK or ERROR.
     */
    @Nullable
    private String status;

    /**
     * An empty LinkedHashMap from the start, so links can be added without a null check and keep
     * their insertion order in JSON; a setter may still set it to null.
     */
    private Map<String, String> downloadLinks = new LinkedHashMap<>();

    /**
     * Code, message and status stay null; the map stays empty.
     */
    public GeneratePdfPost200Response() {
    }

    public GeneratePdfPost200Response code(Integer code) {
        this.code = code;
        return this;
    }

    /**
     * Код сообщения
     * @return code
     */
    @Schema(name = "code", description = "Код сообщения", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("code")
    public @Nullable Integer getCode() {
        return code;
    }

    @JsonProperty("code")
    public void setCode(@Nullable Integer code) {
        this.code = code;
    }

    public GeneratePdfPost200Response message(String message) {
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

    public GeneratePdfPost200Response status(String status) {
        this.status = status;
        return this;
    }

    /**
     * Статус: OK или ERROR
     * @return status
     */
    @Schema(name = "status", description = "Статус: OK или ERROR", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("status")
    public @Nullable String getStatus() {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(@Nullable String status) {
        this.status = status;
    }

    /**
     * Takes over the caller's map object, so the caller's later edits to it reach this response.
     */
    public GeneratePdfPost200Response downloadLinks(Map<String, String> downloadLinks) {
        this.downloadLinks = downloadLinks;
        return this;
    }

    /**
     * Ссылки для скачивания по именам файлов
     * @return downloadLinks
     */
    @Schema(name = "downloadLinks", description = "Ссылки для скачивания по именам файлов", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("downloadLinks")
    public Map<String, String> getDownloadLinks() {
        // The live map is returned; changes through it alter this response.
        return downloadLinks;
    }

    /**
     * Used by Jackson when reading; a JSON null replaces the empty map with null.
     */
    @JsonProperty("downloadLinks")
    public void setDownloadLinks(Map<String, String> downloadLinks) {
        this.downloadLinks = downloadLinks;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GeneratePdfPost200Response generatePdfPost200Response = (GeneratePdfPost200Response) o;
        // Maps compare by their entries, so the same file-to-link pairs in another order still
        // count as equal.
        return Objects.equals(this.code, generatePdfPost200Response.code) &&
                Objects.equals(this.message, generatePdfPost200Response.message) &&
                Objects.equals(this.status, generatePdfPost200Response.status) &&
                Objects.equals(this.downloadLinks, generatePdfPost200Response.downloadLinks);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields as equals; map hashing ignores order, like map equality.
        return Objects.hash(code, message, status, downloadLinks);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class GeneratePdfPost200Response {\n");
        sb.append("    code: ").append(toIndentedString(code)).append("\n");
        sb.append("    message: ").append(toIndentedString(message)).append("\n");
        sb.append("    status: ").append(toIndentedString(status)).append("\n");
        sb.append("    downloadLinks: ").append(toIndentedString(downloadLinks)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(@Nullable Object o) {
        // A null field prints as the text null.
        if (o == null) {
            return "null";
        }
        // Line breaks inside a value are followed by four spaces so it stays indented.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Create a builder with no initialized field.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Create a builder from an existing instance.
     */
    public Builder toBuilder() {
        // The fields are copied by reference, so this object and the builder's instance share one
        // download map.
        Builder builder = new Builder();
        return builder.copyOf(this);
    }

    /**
     * Builder class
     */
    public static class Builder {

        /**
         * Set to null by build, so a builder produces one object only.
         */
        private GeneratePdfPost200Response instance;

        public Builder() {
            this(new GeneratePdfPost200Response());
        }

        protected Builder(GeneratePdfPost200Response instance) {
            this.instance = instance;
        }

        /**
         * Copies references through the setters; the download map ends up shared with the source.
         */
        protected Builder copyOf(GeneratePdfPost200Response value) {
            this.instance.setCode(value.code);
            this.instance.setMessage(value.message);
            this.instance.setStatus(value.status);
            this.instance.setDownloadLinks(value.downloadLinks);
            return this;
        }

        public Builder code(Integer code) {
            this.instance.code(code);
            return this;
        }

        public Builder message(String message) {
            this.instance.message(message);
            return this;
        }

        public Builder status(String status) {
            this.instance.status(status);
            return this;
        }

        /**
         * Stores the caller's map as the built response's map.
         */
        public Builder downloadLinks(Map<String, String> downloadLinks) {
            this.instance.downloadLinks(downloadLinks);
            return this;
        }

        /**
         * returns a built GeneratePdfPost200Response instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public GeneratePdfPost200Response build() {
            try {
                // The instance is chosen as the result before finally clears the field.
                return this.instance;
            } finally {
                // ensure that this.instance is not reused
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // Shows the builder class and its instance, which prints as null after build.
            return getClass() + "=(" + instance + ")";
        }
    }
}
