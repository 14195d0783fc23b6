/*
 * Carries the reply to a request for the current event graph: a code, message and status, a source
 * label, and the graph itself as an EventGraphDTO. It is a mutable Jackson bean with plain
 * setters, chainable setters that return this, and a nested Builder that fills a single instance
 * and gives it up on build. equals, hashCode, toString and the builder's copyOf each list the same
 * five fields. A new field has to be added to every one of them to keep comparison, logging and
 * copying in step.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Ответ на запрос текущего графа событий.
 */
public class GetEventGraphResponse {

    @Nullable
    private Integer code;

    @Nullable
    private String message;

    @Nullable
    private String status;

    @Nullable
    private String source;

    @Valid
    @Nullable
    private EventGraphDTO eventGraph;

    public GetEventGraphResponse() {
    }

    /**
     * Assigns and returns this for chaining; the value is not checked.
     */
    public GetEventGraphResponse code(Integer code) {
        this.code = code;
        return this;
    }

    /**
     * Код сообщения
     * @return code
     */
    @Schema(name = "code", example = "70063", description = "Код сообщения", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("code")
    public @Nullable Integer getCode() {
        return code;
    }

    @JsonProperty("code")
    public void setCode(@Nullable Integer code) {
        this.code = code;
    }

    public GetEventGraphResponse message(String message) {
        this.message = message;
        return this;
    }

    /**
     * Текст сообщения
     * @return message
     */
    @Schema(name = "message", description = "Текст сообщения", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("message")
    public @Nullable String getMessage() {
        return message;
    }

    @JsonProperty("message")
    public void setMessage(@Nullable String message) {
        this.message = message;
    }

    public GetEventGraphResponse status(String status) {
        this.status = status;
        return this;
    }

    /**
     * Статус: OK или ERROR
     * @return status
     */
    @Schema(name = "status", description = "Статус: OK или ERROR", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("status")
    public @Nullable String getStatus() {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(@Nullable String status) {
        this.status = status;
    }

    public GetEventGraphResponse source(String source) {
        this.source = source;
        return this;
    }

    /**
     * Источник графа: memory, repository или empty
     * @return source
     */
    @Schema(name = "source", example = "memory", description = "Источник графа: memory, repository или empty", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("source")
    public @Nullable String getSource() {
        return source;
    }

    @JsonProperty("source")
    public void setSource(@Nullable String source) {
        this.source = source;
    }

    public GetEventGraphResponse eventGraph(EventGraphDTO eventGraph) {
        // Keeps the caller's graph object itself, so changes made to it after this call appear in
        // the response.
        this.eventGraph = eventGraph;
        return this;
    }

    /**
     * Граф событий
     * @return eventGraph
     */
    @Valid
    @Schema(name = "eventGraph", description = "Граф событий", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("eventGraph")
    public @Nullable EventGraphDTO getEventGraph() {
        return eventGraph;
    }

    @JsonProperty("eventGraph")
    public void setEventGraph(@Nullable EventGraphDTO eventGraph) {
        this.eventGraph = eventGraph;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass() equality means a subclass instance is never equal to this class, even with
        // the same field values.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GetEventGraphResponse getEventGraphResponse = (GetEventGraphResponse) o;
        // The graph comparison relies on EventGraphDTO.equals. If that class does not override it,
        // only the very same graph object counts as equal.
        return Objects.equals(this.code, getEventGraphResponse.code) &&
                Objects.equals(this.message, getEventGraphResponse.message) &&
                Objects.equals(this.status, getEventGraphResponse.status) &&
                Objects.equals(this.source, getEventGraphResponse.source) &&
                Objects.equals(this.eventGraph, getEventGraphResponse.eventGraph);
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields equals compares, so equal responses hash alike. A field changed
        // while the object sits in a hash-based collection leaves it under a stale hash.
        return Objects.hash(code, message, status, source, eventGraph);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class GetEventGraphResponse {\n");
        sb.append("    code: ").append(toIndentedString(code)).append("\n");
        sb.append("    message: ").append(toIndentedString(message)).append("\n");
        sb.append("    status: ").append(toIndentedString(status)).append("\n");
        sb.append("    source: ").append(toIndentedString(source)).append("\n");
        // The graph's own toString output is nested here and re-indented, so its lines sit under
        // this field name.
        sb.append("    eventGraph: ").append(toIndentedString(eventGraph)).append("\n");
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
        // Each newline gains four spaces after it, so the text a, newline, b becomes a, newline,
        // four spaces, b. The first line is left as is.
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
        Builder builder = new Builder();
        // copyOf copies references, so the new builder's response shares the same EventGraphDTO
        // object with this one.
        return builder.copyOf(this);
    }

    /**
     * Builder class
     */
    public static class Builder {

        /**
         * The single response being filled. build sets it to null, after which any setter on this
         * builder throws NullPointerException.
         */
        private GetEventGraphResponse instance;

        public Builder() {
            this(new GetEventGraphResponse());
        }

        protected Builder(GetEventGraphResponse instance) {
            this.instance = instance;
        }

        /**
         * Overwrites all five fields from value through the setters, so whatever the builder held
         * before is replaced.
         */
        protected Builder copyOf(GetEventGraphResponse value) {
            this.instance.setCode(value.code);
            this.instance.setMessage(value.message);
            this.instance.setStatus(value.status);
            this.instance.setSource(value.source);
            this.instance.setEventGraph(value.eventGraph);
            return this;
        }

        public Builder code(Integer code) {
            this.instance.code(code);
            return this;
        }

        public Builder message(String message) {
            this.instance.message(message);
            return this;
        }

        public Builder status(String status) {
            this.instance.status(status);
            return this;
        }

        public Builder source(String source) {
            this.instance.source(source);
            return this;
        }

        public Builder eventGraph(EventGraphDTO eventGraph) {
            this.instance.eventGraph(eventGraph);
            return this;
        }

        /**
         * returns a built GetEventGraphResponse instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public GetEventGraphResponse build() {
            try {
                // The return value is captured before the finally block clears the field, so the
                // caller gets the filled response and the builder cannot change it afterwards.
                return this.instance;
            } finally {
                // ensure that this.instance is not reused
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // Once build has run, instance is null and prints as null.
            return getClass() + "=(" + instance + ")";
        }
    }
}
