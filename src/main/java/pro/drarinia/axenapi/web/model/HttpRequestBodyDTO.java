/*
 * Describes an HTTP request body by three fields: an optional description, an optional required
 * flag and a list of HttpContentDTO content variants. Jackson maps the three fields through the
 * annotated accessors. The Valid marks make bean validation descend into the list and each element
 * whenever validation runs. The list starts empty rather than null, but the setter, the fluent
 * method and the Builder all store whatever list they are given.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Тело HTTP-запроса.
 */
public class HttpRequestBodyDTO {

    @Nullable
    private String description;

    /**
     * Boxed, so null means the flag was not given, which is distinct from false.
     */
    @Nullable
    private Boolean required;

    /**
     * Starts as an empty ArrayList, so a body built without content can be iterated at once and
     * serializes as an empty array. Passing null to setContent replaces it with null.
     */
    @Valid
    private List<@Valid HttpContentDTO> content = new ArrayList<>();

    public HttpRequestBodyDTO() {
    }

    public HttpRequestBodyDTO description(String description) {
        this.description = description;
        return this;
    }

    /**
     * Описание тела запроса
     * @return description
     */
    @Schema(name = "description", description = "Описание тела запроса", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("description")
    public @Nullable String getDescription() {
        return description;
    }

    @JsonProperty("description")
    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    public HttpRequestBodyDTO required(Boolean required) {
        this.required = required;
        return this;
    }

    /**
     * Обязательно ли тело запроса
     * @return required
     */
    @Schema(name = "required", description = "Обязательно ли тело запроса", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("required")
    public @Nullable Boolean getRequired() {
        return required;
    }

    @JsonProperty("required")
    public void setRequired(@Nullable Boolean required) {
        this.required = required;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show up
     * here.
     */
    public HttpRequestBodyDTO content(List<@Valid HttpContentDTO> content) {
        this.content = content;
        return this;
    }

    /**
     * Варианты содержимого
     * @return content
     */
    @Valid
    @Schema(name = "content", description = "Варианты содержимого", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("content")
    public List<@Valid HttpContentDTO> getContent() {
        // Returns the live list, not a copy, so adding to the result changes this body.
        return content;
    }

    @JsonProperty("content")
    public void setContent(List<@Valid HttpContentDTO> content) {
        this.content = content;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        HttpRequestBodyDTO httpRequestBodyDTO = (HttpRequestBodyDTO) o;
        // Lists are compared with Objects.equals, which checks elements pairwise in order, so the
        // same variants in a different order are not equal.
        return Objects.equals(this.description, httpRequestBodyDTO.description) &&
                Objects.equals(this.required, httpRequestBodyDTO.required) &&
                Objects.equals(this.content, httpRequestBodyDTO.content);
    }

    @Override
    public int hashCode() {
        // Hashes the list by its elements, so changing the list after the body is placed in a hash
        // set changes its hash code.
        return Objects.hash(description, required, content);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class HttpRequestBodyDTO {\n");
        sb.append("    description: ").append(toIndentedString(description)).append("\n");
        sb.append("    required: ").append(toIndentedString(required)).append("\n");
        // The list's own toString output goes through toIndentedString, so multi-line element
        // output nests under content.
        sb.append("    content: ").append(toIndentedString(content)).append("\n");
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
        Builder builder = new Builder();
        return builder.copyOf(this);
    }

    /**
     * Builder class
     */
    public static class Builder {

        private HttpRequestBodyDTO instance;

        public Builder() {
            this(new HttpRequestBodyDTO());
        }

        protected Builder(HttpRequestBodyDTO instance) {
            this.instance = instance;
        }

        /**
         * setContent hands over the same list reference, so an object made by toBuilder shares its
         * content list with the source, and adding to one adds to the other.
         */
        protected Builder copyOf(HttpRequestBodyDTO value) {
            this.instance.setDescription(value.description);
            this.instance.setRequired(value.required);
            this.instance.setContent(value.content);
            return this;
        }

        public Builder description(String description) {
            this.instance.description(description);
            return this;
        }

        public Builder required(Boolean required) {
            this.instance.required(required);
            return this;
        }

        public Builder content(List<@Valid HttpContentDTO> content) {
            this.instance.content(content);
            return this;
        }

        /**
         * returns a built HttpRequestBodyDTO instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public HttpRequestBodyDTO build() {
            // Gives the instance to the caller and nulls the field in finally, making the builder
            // single-use.
            try {
                return this.instance;
            } finally {
                // ensure that this.instance is not reused
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            return getClass() + "=(" + instance + ")";
        }
    }
}
