/*
 * Two-value status of a conflicted file, written to JSON through getValue as CONFLICTED or
 * RESOLVED.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Статус конфликтного файла
 */
public enum ConflictFileStatus {
    CONFLICTED("CONFLICTED"),

    RESOLVED("RESOLVED");

    private final String value;

    ConflictFileStatus(String value) {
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
    public static ConflictFileStatus fromValue(String value) {
        for (ConflictFileStatus b : ConflictFileStatus.values()) {
            // The match is exact and case-sensitive. Any other string, including null, ends in an
            // IllegalArgumentException, which makes JSON reading of that value fail.
            if (b.value.equals(value)) {
                return b;
            }
        }
        throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
}
