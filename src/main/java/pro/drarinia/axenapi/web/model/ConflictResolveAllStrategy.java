/*
 * Strategies for resolving every remaining conflict at once. Unlike the per-file strategy, it has
 * only OURS and THEIRS.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Стратегия разрешения всех оставшихся конфликтов
 */
public enum ConflictResolveAllStrategy {
    OURS("OURS"),

    THEIRS("THEIRS");

    private final String value;

    ConflictResolveAllStrategy(String value) {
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
    public static ConflictResolveAllStrategy fromValue(String value) {
        for (ConflictResolveAllStrategy b : ConflictResolveAllStrategy.values()) {
            // CUSTOM is not among the constants here, so fromValue("CUSTOM") throws an
            // IllegalArgumentException, as do null and lower-case names.
            if (b.value.equals(value)) {
                return b;
            }
        }
        throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
}
