/*
 * Lists the five kinds of file change, each serialized to JSON as the string equal to its constant
 * name.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Тип изменения файла
 */
public enum FileChangeType {
    ADDED("ADDED"),

    DELETED("DELETED"),

    MODIFIED("MODIFIED"),

    RENAMED("RENAMED"),

    COPIED("COPIED");

    private final String value;

    FileChangeType(String value) {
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
     * Jackson calls this when reading; the match is exact and case-sensitive, so "added" or null
     * throws IllegalArgumentException.
     */
    @JsonCreator
    public static FileChangeType fromValue(String value) {
        for (FileChangeType b : FileChangeType.values()) {
            if (b.value.equals(value)) {
                return b;
            }
        }
        throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
}
