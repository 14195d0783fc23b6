/*
 * Strategies for resolving a single conflicted file, OURS, THEIRS or CUSTOM, each carried in JSON
 * as its own name.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Стратегия разрешения конфликта файла
 */
public enum ConflictResolutionStrategy {
    OURS("OURS"),

    THEIRS("THEIRS"),

    CUSTOM("CUSTOM");

    private final String value;

    ConflictResolutionStrategy(String value) {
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
    public static ConflictResolutionStrategy fromValue(String value) {
        for (ConflictResolutionStrategy b : ConflictResolutionStrategy.values()) {
            // Scans the three constants in turn with exact matching. Anything unmatched, null
            // included, throws an IllegalArgumentException.
            if (b.value.equals(value)) {
                return b;
            }
        }
        throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
}
