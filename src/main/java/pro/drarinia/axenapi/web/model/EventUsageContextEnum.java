/*
 * Names the channels an event can be used over, each bound to the exact string written to and read
 * from JSON.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Контекст использования события
 */
public enum EventUsageContextEnum {
    HTTP("HTTP"),

    KAFKA("KAFKA"),

    JMS("JMS"),

    RABBITMQ("RABBITMQ"),

    UNDEFINED("UNDEFINED");

    private final String value;

    EventUsageContextEnum(String value) {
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
    public static EventUsageContextEnum fromValue(String value) {
        // The match is exact and case-sensitive, so "kafka" or null throws
        // IllegalArgumentException, which makes Jackson stop reading the value.
        for (EventUsageContextEnum b : EventUsageContextEnum.values()) {
            if (b.value.equals(value)) {
                return b;
            }
        }
        throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
}
