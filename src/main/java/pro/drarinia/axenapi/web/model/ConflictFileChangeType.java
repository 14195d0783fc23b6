/*
 * Lists the seven kinds of file conflict and maps each one to the same uppercase string in JSON,
 * using getValue for output and fromValue for input.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Вид конфликта файла (стадии индекса Git)
 */
public enum ConflictFileChangeType {
    BOTH_MODIFIED("BOTH_MODIFIED"),

    BOTH_ADDED("BOTH_ADDED"),

    BOTH_DELETED("BOTH_DELETED"),

    ADDED_BY_US("ADDED_BY_US"),

    ADDED_BY_THEM("ADDED_BY_THEM"),

    DELETED_BY_US("DELETED_BY_US"),

    DELETED_BY_THEM("DELETED_BY_THEM");

    private final String value;

    ConflictFileChangeType(String value) {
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
    public static ConflictFileChangeType fromValue(String value) {
        for (ConflictFileChangeType b : ConflictFileChangeType.values()) {
            // Matching is exact and case-sensitive. "BOTH_ADDED" finds BOTH_ADDED, while
            // "both_added" or null matches nothing, falls out of the loop and reaches the
            // exception.
            if (b.value.equals(value)) {
                return b;
            }
        }
        throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
}
