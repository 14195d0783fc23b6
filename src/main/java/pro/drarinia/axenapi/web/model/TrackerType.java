/*
 * Lists the supported task-tracker kinds, each bound to the exact string Jackson writes and reads
 * for it.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Тип таск-трекера
 */
public enum TrackerType {
    KANBOARD("KANBOARD"),

    JIRA("JIRA"),

    GITHUB("GITHUB"),

    GITLAB("GITLAB"),

    TRELLO("TRELLO"),

    ASANA("ASANA"),

    TASKCAFE("TASKCAFE"),

    YANDEX_TRACKER("YANDEX_TRACKER");

    private final String value;

    TrackerType(String value) {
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
    public static TrackerType fromValue(String value) {
        // Case-sensitive linear scan. "JIRA" yields JIRA, but "jira" or null falls through to the
        // exception, so such input cannot be turned into a TrackerType.
        for (TrackerType b : TrackerType.values()) {
            if (b.value.equals(value)) {
                return b;
            }
        }
        throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
}
