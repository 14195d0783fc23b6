/*
 * Names one graph object tied to a documentation page by its kind (service, topic, HTTP or event)
 * and its UUID, for JSON exchange. The two-argument constructor fills both at once, while the
 * no-argument one leaves both null for Jackson, which then fills them through the @JsonProperty
 * setters. There is no builder; the fluent type and id methods return the same object for
 * chaining. Equality and hashing use both fields together.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;
import java.util.UUID;

import org.springframework.lang.Nullable;

/**
 * Объект графа, связанный со страницей документации.
 */
public class LinkedObject {

    /**
     * Gets or Sets type
     */
    public enum TypeEnum {
        /**
         * These four strings are the only type values fromValue accepts. Any other text, including
         * lower case, ends in IllegalArgumentException.
         */
        SERVICE("SERVICE"),

        TOPIC("TOPIC"),

        HTTP("HTTP"),

        EVENT("EVENT");

        private final String value;

        TypeEnum(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }

        @JsonCreator
        public static TypeEnum fromValue(String value) {
            for (TypeEnum b : TypeEnum.values()) {
                if (b.value.equals(value)) {
                    return b;
                }
            }
            throw new IllegalArgumentException("Unexpected value '" + value + "'");
        }
    }

    @Nullable
    private TypeEnum type;

    @Nullable
    private UUID id;

    public LinkedObject() {
    }

    /**
     * Arguments are stored as given with no null check, so new LinkedObject(null, id) is allowed.
     */
    public LinkedObject(TypeEnum type, UUID id) {
        this.type = type;
        this.id = id;
    }

    public LinkedObject type(TypeEnum type) {
        this.type = type;
        return this;
    }

    /**
     * Тип объекта графа
     * @return type
     */
    @Schema(name = "type", description = "Тип объекта графа", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("type")
    public @Nullable TypeEnum getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(@Nullable TypeEnum type) {
        this.type = type;
    }

    public LinkedObject id(UUID id) {
        this.id = id;
        return this;
    }

    /**
     * Идентификатор объекта графа
     * @return id
     */
    @Schema(name = "id", description = "Идентификатор объекта графа", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("id")
    public @Nullable UUID getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(@Nullable UUID id) {
        this.id = id;
    }

    /**
     * Two objects match only when both kind and id match, so the same UUID under TOPIC and under
     * EVENT gives two unequal objects.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LinkedObject linkedObject = (LinkedObject) o;
        return Objects.equals(this.type, linkedObject.type) &&
                Objects.equals(this.id, linkedObject.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, id);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class LinkedObject {\n");
        sb.append("    type: ").append(toIndentedString(type)).append("\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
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
