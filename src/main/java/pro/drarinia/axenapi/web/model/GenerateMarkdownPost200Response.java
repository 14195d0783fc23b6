/*
 * Models the JSON answer to a Markdown generation request: a numeric code, a message, a status
 * string and a map from file name to download link. Jackson reads and writes it through the
 * annotated accessors. Code fills it with chained methods or with the nested Builder, which fills
 * one instance and gives it out once from build. Only the map has a starting value, an empty
 * insertion-ordered map; equals, hashCode and toString all use the same four fields.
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
 * Результат генерации документации в Markdown.
 */
@JsonTypeName("_generateMarkdown_post_200_response")
public class GenerateMarkdownPost200Response {

    @Nullable
    private Integer code;

    @Nullable
    private String message;

    /**
     * Stored as free text, so any string is accepted, not only OK or ERROR.
     */
    @Nullable
    private String status;

    /**
     * Starts as an empty LinkedHashMap, so links can be put straight away and are written to JSON
     * in the order they were added; a setter can still replace it with null.
     */
    private Map<String, String> downloadLinks = new LinkedHashMap<>();

    /**
     * Leaves code, message and status null and the map empty.
     */
    public GenerateMarkdownPost200Response() {
    }

    public GenerateMarkdownPost200Response code(Integer code) {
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

    public GenerateMarkdownPost200Response message(String message) {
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

    public GenerateMarkdownPost200Response status(String status) {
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
     * Keeps the given map object itself, so entries the caller adds afterwards also appear here.
     */
    public GenerateMarkdownPost200Response downloadLinks(Map<String, String> downloadLinks) {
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
        // Returns the live map, not a copy; changes made through it change this response.
        return downloadLinks;
    }

    /**
     * Jackson calls this with the parsed map; a JSON null sets the field to null instead of
     * keeping the empty map.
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
        GenerateMarkdownPost200Response generateMarkdownPost200Response = (GenerateMarkdownPost200Response) o;
        // The maps compare by entries, so link order does not affect equality: {a=1, b=2} equals
        // {b=2, a=1}.
        return Objects.equals(this.code, generateMarkdownPost200Response.code) &&
                Objects.equals(this.message, generateMarkdownPost200Response.message) &&
                Objects.equals(this.status, generateMarkdownPost200Response.status) &&
                Objects.equals(this.downloadLinks, generateMarkdownPost200Response.downloadLinks);
    }

    @Override
    public int hashCode() {
        // Same four fields as equals; the map's hash ignores entry order, just as its equality
        // does.
        return Objects.hash(code, message, status, downloadLinks);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class GenerateMarkdownPost200Response {\n");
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
        // Adds four spaces after every line break in a multi-line value.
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
        // The new instance gets copies of the field references, so the download map is the same
        // object in both.
        Builder builder = new Builder();
        return builder.copyOf(this);
    }

    /**
     * Builder class
     */
    public static class Builder {

        /**
         * Becomes null after build, so the builder serves one object only.
         */
        private GenerateMarkdownPost200Response instance;

        public Builder() {
            this(new GenerateMarkdownPost200Response());
        }

        protected Builder(GenerateMarkdownPost200Response instance) {
            this.instance = instance;
        }

        /**
         * Copies references through the setters; the map is shared with the source rather than
         * duplicated.
         */
        protected Builder copyOf(GenerateMarkdownPost200Response value) {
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
         * The given map is stored as is and becomes the built response's map.
         */
        public Builder downloadLinks(Map<String, String> downloadLinks) {
            this.instance.downloadLinks(downloadLinks);
            return this;
        }

        /**
         * returns a built GenerateMarkdownPost200Response instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public GenerateMarkdownPost200Response build() {
            try {
                // The value to return is fixed before the finally block clears the field.
                return this.instance;
            } finally {
                // ensure that this.instance is not reused
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // Shows the builder class and the instance being filled, or null after build.
            return getClass() + "=(" + instance + ")";
        }
    }
}
