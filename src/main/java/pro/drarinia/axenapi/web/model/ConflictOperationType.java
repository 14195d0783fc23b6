/*
 * Two operation kinds, MERGE and REBASE, written to JSON as these same strings through getValue
 * and read back through fromValue.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Тип операции с конфликтами
 */
public enum ConflictOperationType {
    MERGE("MERGE"),

    REBASE("REBASE");

    private final String value;

    ConflictOperationType(String value) {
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
    public static ConflictOperationType fromValue(String value) {
        for (ConflictOperationType b : ConflictOperationType.values()) {
            // Comparison is case-sensitive, so "merge" or null throws an IllegalArgumentException
            // instead of returning a constant.
            if (b.value.equals(value)) {
                return b;
            }
        }
        throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
}
