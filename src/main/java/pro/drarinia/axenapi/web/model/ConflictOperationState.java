/*
 * The states that an operation with conflicts can be in, each written to and read from JSON as its
 * own uppercase name.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Состояние операции с конфликтами
 */
public enum ConflictOperationState {
    IN_PROGRESS("IN_PROGRESS"),

    READY_TO_COMPLETE("READY_TO_COMPLETE"),

    COMPLETED("COMPLETED"),

    ABORTED("ABORTED");

    private final String value;

    ConflictOperationState(String value) {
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
    public static ConflictOperationState fromValue(String value) {
        for (ConflictOperationState b : ConflictOperationState.values()) {
            // Only the four exact names match. "completed" or null falls through the loop and
            // throws an IllegalArgumentException that names the rejected value.
            if (b.value.equals(value)) {
                return b;
            }
        }
        throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
}
