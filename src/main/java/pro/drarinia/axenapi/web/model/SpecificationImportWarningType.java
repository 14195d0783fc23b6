/*
 * Lists the five kinds of warning raised while importing a specification. Each kind is bound to a
 * JSON string equal to its constant name; Jackson writes it through getValue and reads it through
 * fromValue.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Тип предупреждения при импорте спецификации
 */
public enum SpecificationImportWarningType {
    BROKEN_REF("BROKEN_REF"),

    BROKEN_REF_PATH("BROKEN_REF_PATH"),

    INVALID_FILE("INVALID_FILE"),

    NOT_SPEC_FILE("NOT_SPEC_FILE"),

    CYCLIC_REF("CYCLIC_REF");

    private final String value;

    SpecificationImportWarningType(String value) {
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
    public static SpecificationImportWarningType fromValue(String value) {
        // Scans the five constants in order and needs an exact, case-sensitive match, so null or
        // "broken_ref" falls through to the IllegalArgumentException.
        for (SpecificationImportWarningType b : SpecificationImportWarningType.values()) {
            if (b.value.equals(value)) {
                return b;
            }
        }
        throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
}
