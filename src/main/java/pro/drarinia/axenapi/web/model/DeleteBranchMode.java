/*
 * Two modes for deleting a branch, written to and read from JSON as LOCAL or LOCAL_AND_REMOTE.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Режим удаления ветки
 */
public enum DeleteBranchMode {
    LOCAL("LOCAL"),

    LOCAL_AND_REMOTE("LOCAL_AND_REMOTE");

    private final String value;

    DeleteBranchMode(String value) {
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
    public static DeleteBranchMode fromValue(String value) {
        for (DeleteBranchMode b : DeleteBranchMode.values()) {
            // Only exact matches count, so "local", "REMOTE" or null throws an
            // IllegalArgumentException.
            if (b.value.equals(value)) {
                return b;
            }
        }
        throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
}
