/*
 * Lists the tracker authentication methods and maps each one to the exact string Jackson reads and
 * writes for it.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Способ аутентификации в трекере: BASIC (логин и API-токен), OAUTH, IAM, FEDERATION
 */
public enum AuthType {
    BASIC("BASIC"),

    OAUTH("OAUTH"),

    IAM("IAM"),

    FEDERATION("FEDERATION");

    private final String value;

    AuthType(String value) {
        this.value = value;
    }

    /**
     * Serializes the constant as its stored text.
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
    public static AuthType fromValue(String value) {
        for (AuthType b : AuthType.values()) {
            // Matching is exact and case-sensitive, so "basic" or null falls through and raises
            // IllegalArgumentException.
            if (b.value.equals(value)) {
                return b;
            }
        }
        throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
}
