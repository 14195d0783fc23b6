/*
 * Describes a message broker by a string id, name, address and kind, each optional. The nested
 * enum fixes the allowed kinds and converts them to and from their exact JSON text. The outer
 * class offers chained setters, bean accessors mapped to JSON names, and equals, hashCode and
 * toString over all four fields.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Брокер сообщений.
 */
public class Broker {

    /**
     * Gets or Sets type
     */
    public enum TypeEnum {
        /**
         * Each constant carries the same text as its name, and that text is what appears in JSON.
         */
        KAFKA("KAFKA"),

        JMS("JMS"),

        RABBITMQ("RABBITMQ");

        private final String value;

        TypeEnum(String value) {
            this.value = value;
        }

        /**
         * Jackson writes the constant as its text value rather than by ordinal.
         */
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
            // Scans the constants in declaration order and returns the first whose text matches
            // exactly. With three constants, at most three comparisons run before
            // IllegalArgumentException is thrown for unknown, differently cased or null input.
            for (TypeEnum b : TypeEnum.values()) {
                if (b.value.equals(value)) {
                    return b;
                }
            }
            throw new IllegalArgumentException("Unexpected value '" + value + "'");
        }
    }

    /**
     * A free-form String here rather than a UUID, so any text is accepted as the identifier.
     */
    @Nullable
    private String id;

    @Nullable
    private String name;

    @Nullable
    private String url;

    /**
     * Null means the kind was not given. Jackson turns an unknown kind string into a
     * deserialization failure through fromValue.
     */
    @Nullable
    private TypeEnum type;

    public Broker() {
    }

    public Broker id(String id) {
        this.id = id;
        return this;
    }

    /**
     * Идентификатор брокера
     * @return id
     */
    @Schema(name = "id", description = "Идентификатор брокера", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("id")
    public @Nullable String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(@Nullable String id) {
        this.id = id;
    }

    public Broker name(String name) {
        this.name = name;
        return this;
    }

    /**
     * Имя брокера
     * @return name
     */
    @Schema(name = "name", description = "Имя брокера", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("name")
    public @Nullable String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(@Nullable String name) {
        this.name = name;
    }

    public Broker url(String url) {
        this.url = url;
        return this;
    }

    /**
     * Адрес брокера
     * @return url
     */
    @Schema(name = "url", description = "Адрес брокера", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("url")
    public @Nullable String getUrl() {
        return url;
    }

    @JsonProperty("url")
    public void setUrl(@Nullable String url) {
        this.url = url;
    }

    /**
     * Chained setter that returns this, as in new Broker().name(n).type(t).
     */
    public Broker type(TypeEnum type) {
        this.type = type;
        return this;
    }

    /**
     * Тип брокера
     * @return type
     */
    @Schema(name = "type", description = "Тип брокера", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("type")
    public @Nullable TypeEnum getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(@Nullable TypeEnum type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Broker broker = (Broker) o;
        // The enum field compares by identity through Objects.equals, and the other three compare
        // by String.equals.
        return Objects.equals(this.id, broker.id) &&
                Objects.equals(this.name, broker.name) &&
                Objects.equals(this.url, broker.url) &&
                Objects.equals(this.type, broker.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, url, type);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class Broker {\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    url: ").append(toIndentedString(url)).append("\n");
        // The enum prints through its toString, which returns its text value.
        sb.append("    type: ").append(toIndentedString(type)).append("\n");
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
        // Adds four spaces after every line break so nested output stays aligned.
        return o.toString().replace("\n", "\n    ");
    }
}
