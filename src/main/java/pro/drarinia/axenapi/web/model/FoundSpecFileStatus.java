/*
 * Lists the three outcomes of checking a found file, each serialized to JSON as its own constant
 * name.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Статус найденного файла спецификации
 */
public enum FoundSpecFileStatus {
    OK("OK"),

    INVALID_FILE("INVALID_FILE"),

    NOT_SPEC_FILE("NOT_SPEC_FILE");

    private final String value;

    FoundSpecFileStatus(String value) {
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

    /**
     * Exact, case-sensitive match over all constants; null or any other text throws
     * IllegalArgumentException.
     */
    @JsonCreator
    public static FoundSpecFileStatus fromValue(String value) {
        for (FoundSpecFileStatus b : FoundSpecFileStatus.values()) {
            if (b.value.equals(value)) {
                return b;
            }
        }
        throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
}
