/*
 * A single page kind whose JSON form is the lowercase string markdown, not the constant's name.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Вид создаваемой страницы документации
 */
public enum DocumentPageKind {
    MARKDOWN("markdown");

    private final String value;

    DocumentPageKind(String value) {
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
    public static DocumentPageKind fromValue(String value) {
        for (DocumentPageKind b : DocumentPageKind.values()) {
            // Matching on that value is case-sensitive. "markdown" returns MARKDOWN, while
            // "MARKDOWN" or null throws an IllegalArgumentException.
            if (b.value.equals(value)) {
                return b;
            }
        }
        throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
}
