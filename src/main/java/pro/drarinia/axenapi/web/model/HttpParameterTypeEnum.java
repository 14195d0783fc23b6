/*
 * Names the six value types an HTTP parameter can have, each held as its lower-case string, which
 * is also its JSON form.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Тип HTTP-параметра
 */
public enum HttpParameterTypeEnum {
    STRING("string"),

    INTEGER("integer"),

    NUMBER("number"),

    BOOLEAN("boolean"),

    ARRAY("array"),

    OBJECT("object");

    private final String value;

    HttpParameterTypeEnum(String value) {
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
    public static HttpParameterTypeEnum fromValue(String value) {
        for (HttpParameterTypeEnum b : HttpParameterTypeEnum.values()) {
            if (b.value.equals(value)) {
                return b;
            }
        }
        throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
}
