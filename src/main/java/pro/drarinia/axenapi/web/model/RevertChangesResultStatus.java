/*
 * Lists the two outcomes of reverting changes, OK and PARTIAL, and maps each one to the exact
 * string that Jackson writes and reads, so the JSON form is the stored value and not the Java
 * constant name.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Итог отката изменений
 */
public enum RevertChangesResultStatus {
    OK("OK"),

    PARTIAL("PARTIAL");

    private final String value;

    RevertChangesResultStatus(String value) {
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
    public static RevertChangesResultStatus fromValue(String value) {
        for (RevertChangesResultStatus b : RevertChangesResultStatus.values()) {
            if (b.value.equals(value)) {
                return b;
            }
        }
        // Matching is exact and case-sensitive, so null or "ok" ends here with
        // IllegalArgumentException.
        throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
}
