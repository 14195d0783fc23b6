/*
 * Holds an HTTP message body given as a reference to a graph event: an optional content type
 * string and the UUID of that event. Jackson maps the two fields to the JSON keys type and eventId
 * through the annotated getters and setters. The Schema annotations mark both fields as optional
 * in the generated API description. An instance can be filled in three ways: by the setters, by
 * fluent methods that return this, or by a one-shot Builder that wraps a fresh instance and hands
 * it over on build.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;
import java.util.UUID;

import org.springframework.lang.Nullable;

/**
 * Тело HTTP-сообщения, заданное ссылкой на событие графа.
 */
public class HttpContentBodyEventReference implements HttpContentBody {

    /**
     * Stays null until set; toString prints a null field as the word null, and equals compares it
     * through Objects.equals.
     */
    @Nullable
    private String type;

    @Nullable
    private UUID eventId;

    public HttpContentBodyEventReference() {
    }

    /**
     * Fluent setter that assigns and returns the same object so calls chain, e.g. new
     * HttpContentBodyEventReference().type(t).eventId(id); it has no JsonProperty mark, so Jackson
     * binds through setType.
     */
    public HttpContentBodyEventReference type(String type) {
        this.type = type;
        return this;
    }

    /**
     * Тип содержимого
     * @return type
     */
    @Schema(name = "type", description = "Тип содержимого", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("type")
    public @Nullable String getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(@Nullable String type) {
        this.type = type;
    }

    public HttpContentBodyEventReference eventId(UUID eventId) {
        this.eventId = eventId;
        return this;
    }

    /**
     * Событие, описывающее тело
     * @return eventId
     */
    @Schema(name = "eventId", description = "Событие, описывающее тело", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("eventId")
    public @Nullable UUID getEventId() {
        return eventId;
    }

    @JsonProperty("eventId")
    public void setEventId(@Nullable UUID eventId) {
        this.eventId = eventId;
    }

    /**
     * Uses getClass rather than instanceof, so a subclass instance never equals a plain one; two
     * objects with both fields null are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        HttpContentBodyEventReference httpContentBodyEventReference = (HttpContentBodyEventReference) o;
        return Objects.equals(this.type, httpContentBodyEventReference.type) &&
                Objects.equals(this.eventId, httpContentBodyEventReference.eventId);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal objects always give equal hash
        // codes.
        return Objects.hash(type, eventId);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class HttpContentBodyEventReference {\n");
        sb.append("    type: ").append(toIndentedString(type)).append("\n");
        sb.append("    eventId: ").append(toIndentedString(eventId)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(@Nullable Object o) {
        if (o == null) {
            return "null";
        }
        // Indents every line after the first by four spaces so nested multi-line values line up
        // under their label, e.g. "a\nb" becomes "a\n    b".
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Create a builder with no initialized field.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Create a builder from an existing instance.
     */
    public Builder toBuilder() {
        // The new Builder owns a fresh instance, and copyOf copies both field values into it, so
        // later builder calls leave this object unchanged.
        Builder builder = new Builder();
        return builder.copyOf(this);
    }

    /**
     * Builder class
     */
    public static class Builder {

        /**
         * Set to null by build. After that, any setter on this builder throws NullPointerException
         * and a second build returns null.
         */
        private HttpContentBodyEventReference instance;

        public Builder() {
            this(new HttpContentBodyEventReference());
        }

        protected Builder(HttpContentBodyEventReference instance) {
            this.instance = instance;
        }

        protected Builder copyOf(HttpContentBodyEventReference value) {
            this.instance.setType(value.type);
            this.instance.setEventId(value.eventId);
            return this;
        }

        public Builder type(String type) {
            this.instance.type(type);
            return this;
        }

        public Builder eventId(UUID eventId) {
            this.instance.eventId(eventId);
            return this;
        }

        /**
         * returns a built HttpContentBodyEventReference instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public HttpContentBodyEventReference build() {
            // The finally block clears the field after the return value has been taken, so the
            // caller gets the instance while the builder drops its reference.
            try {
                return this.instance;
            } finally {
                // ensure that this.instance is not reused
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            return getClass() + "=(" + instance + ")";
        }
    }
}
