/*
 * Describes one HTTP request parameter or response header. Its fields are name, description, a
 * boxed required flag, a value type from HttpParameterTypeEnum, a free-text format and an example
 * value, all optional. Jackson binds each field under its own key through the annotated accessors,
 * and the type field passes through the enum's JsonValue and JsonCreator methods. Objects are
 * filled by setters, chained fluent methods or the nested one-shot Builder, and toBuilder gives an
 * independent copy.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Параметр HTTP-запроса или заголовок ответа.
 */
public class HttpParameterDTO {

    @Nullable
    private String name;

    @Nullable
    private String description;

    /**
     * Boxed Boolean, so it has three states: true, false, or null when the JSON omits the key.
     * Code that unboxes it must handle null first or it gets NullPointerException.
     */
    @Nullable
    private Boolean required;

    /**
     * Read through HttpParameterTypeEnum.fromValue, so a JSON value outside that enum's six
     * strings makes reading the parameter fail.
     */
    @Nullable
    private HttpParameterTypeEnum type;

    /**
     * Free text stored next to type; this class does not check that the format fits the chosen
     * type.
     */
    @Nullable
    private String format;

    /**
     * Kept as a string whatever the type, e.g. "42" for an integer parameter, and never converted
     * here.
     */
    @Nullable
    private String example;

    public HttpParameterDTO() {
    }

    public HttpParameterDTO name(String name) {
        this.name = name;
        return this;
    }

    /**
     * Имя параметра
     * @return name
     */
    @Schema(name = "name", description = "Имя параметра", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("name")
    public @Nullable String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(@Nullable String name) {
        this.name = name;
    }

    public HttpParameterDTO description(String description) {
        this.description = description;
        return this;
    }

    /**
     * Описание параметра
     * @return description
     */
    @Schema(name = "description", description = "Описание параметра", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("description")
    public @Nullable String getDescription() {
        return description;
    }

    @JsonProperty("description")
    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    /**
     * Takes a boxed Boolean, so passing null clears the flag back to the unset state.
     */
    public HttpParameterDTO required(Boolean required) {
        this.required = required;
        return this;
    }

    /**
     * Обязательный ли параметр
     * @return required
     */
    @Schema(name = "required", description = "Обязательный ли параметр", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("required")
    public @Nullable Boolean getRequired() {
        return required;
    }

    @JsonProperty("required")
    public void setRequired(@Nullable Boolean required) {
        this.required = required;
    }

    public HttpParameterDTO type(HttpParameterTypeEnum type) {
        this.type = type;
        return this;
    }

    /**
     * Тип параметра
     * @return type
     */
    @Schema(name = "type", description = "Тип параметра", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("type")
    public @Nullable HttpParameterTypeEnum getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(@Nullable HttpParameterTypeEnum type) {
        this.type = type;
    }

    public HttpParameterDTO format(String format) {
        this.format = format;
        return this;
    }

    /**
     * Формат значения
     * @return format
     */
    @Schema(name = "format", description = "Формат значения", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("format")
    public @Nullable String getFormat() {
        return format;
    }

    @JsonProperty("format")
    public void setFormat(@Nullable String format) {
        this.format = format;
    }

    public HttpParameterDTO example(String example) {
        this.example = example;
        return this;
    }

    /**
     * Пример значения
     * @return example
     */
    @Schema(name = "example", description = "Пример значения", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("example")
    public @Nullable String getExample() {
        return example;
    }

    @JsonProperty("example")
    public void setExample(@Nullable String example) {
        this.example = example;
    }

    /**
     * getClass rather than instanceof keeps subclass instances unequal, and Objects.equals lets
     * null fields match each other.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        HttpParameterDTO httpParameterDTO = (HttpParameterDTO) o;
        // All six fields take part, so two parameters with the same name but a different required
        // flag are not equal.
        return Objects.equals(this.name, httpParameterDTO.name) &&
                Objects.equals(this.description, httpParameterDTO.description) &&
                Objects.equals(this.required, httpParameterDTO.required) &&
                Objects.equals(this.type, httpParameterDTO.type) &&
                Objects.equals(this.format, httpParameterDTO.format) &&
                Objects.equals(this.example, httpParameterDTO.example);
    }

    @Override
    public int hashCode() {
        // Uses the same six fields as equals, so the hash stays consistent with equality.
        return Objects.hash(name, description, required, type, format, example);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class HttpParameterDTO {\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    description: ").append(toIndentedString(description)).append("\n");
        sb.append("    required: ").append(toIndentedString(required)).append("\n");
        // type prints through the enum's toString, which gives its lower-case string such as
        // integer rather than the constant name INTEGER.
        sb.append("    type: ").append(toIndentedString(type)).append("\n");
        sb.append("    format: ").append(toIndentedString(format)).append("\n");
        sb.append("    example: ").append(toIndentedString(example)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(@Nullable Object o) {
        // null maps to the literal word null so an unset field still shows a value in the output.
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
        // The new builder starts with its own fresh instance, and copyOf fills it from this one,
        // so the result never aliases this object.
        Builder builder = new Builder();
        return builder.copyOf(this);
    }

    /**
     * Builder class
     */
    public static class Builder {

        private HttpParameterDTO instance;

        public Builder() {
            this(new HttpParameterDTO());
        }

        protected Builder(HttpParameterDTO instance) {
            this.instance = instance;
        }

        /**
         * The Boolean and enum values copied are immutable, so the copy shares no changeable state
         * with the source.
         */
        protected Builder copyOf(HttpParameterDTO value) {
            this.instance.setName(value.name);
            this.instance.setDescription(value.description);
            this.instance.setRequired(value.required);
            this.instance.setType(value.type);
            this.instance.setFormat(value.format);
            this.instance.setExample(value.example);
            return this;
        }

        public Builder name(String name) {
            this.instance.name(name);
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

        public Builder type(HttpParameterTypeEnum type) {
            this.instance.type(type);
            return this;
        }

        public Builder format(String format) {
            this.instance.format(format);
            return this;
        }

        public Builder example(String example) {
            this.instance.example(example);
            return this;
        }

        /**
         * returns a built HttpParameterDTO instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public HttpParameterDTO build() {
            // Returns the wrapped instance and then nulls the field, so a second build returns
            // null and any later setter throws NullPointerException.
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
