/*
 * Is the request body for an all-paths calculation: an event graph plus the UUIDs of the starting
 * and destination nodes. None of the fields has a default value or a check inside this class. The
 * @NotNull getter annotations take effect only when the object goes through Bean Validation, which
 * then also cascades into the EventGraphDTO. Values are set through the constructor, the chaining
 * methods or the nested Builder, whose build() hands out its single instance and then drops it.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.Objects;
import java.util.UUID;

import org.springframework.lang.Nullable;

/**
 * Sets the logical type name Jackson uses for this class wherever type identifiers are written or
 * resolved.
 */
@JsonTypeName("_calculateAllPaths_post_request")
public class CalculateAllPathsPostRequest {

    /**
     * Null after the no-argument constructor, and still null when the JSON omits eventGraph, until
     * validation reports it.
     */
    private EventGraphDTO eventGraph;
    /**
     * Compared by value through UUID.equals, so two UUID objects holding the same value make the
     * endpoints match.
     */
    private UUID from;
    private UUID to;

    public CalculateAllPathsPostRequest() {
    }

    /**
     * Performs no null checks; required-ness is expressed only by the annotations on the getters.
     */
    public CalculateAllPathsPostRequest(EventGraphDTO eventGraph, UUID from, UUID to) {
        this.eventGraph = eventGraph;
        this.from = from;
        this.to = to;
    }

    public CalculateAllPathsPostRequest eventGraph(EventGraphDTO eventGraph) {
        this.eventGraph = eventGraph;
        return this;
    }

    /**
     * Get eventGraph
     * @return eventGraph
     */
    @NotNull @Valid
    @Schema(name = "eventGraph", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("eventGraph")
    public EventGraphDTO getEventGraph() {
        // @NotNull reports a missing graph as a violation, and @Valid applies EventGraphDTO's own
        // constraints to its contents.
        return eventGraph;
    }

    @JsonProperty("eventGraph")
    public void setEventGraph(EventGraphDTO eventGraph) {
        this.eventGraph = eventGraph;
    }

    public CalculateAllPathsPostRequest from(UUID from) {
        this.from = from;
        return this;
    }

    /**
     * Starting node UUID
     * @return from
     */
    @NotNull @Valid
    @Schema(name = "from", description = "Starting node UUID", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("from")
    public UUID getFrom() {
        // @NotNull reports an absent "from"; nothing in this class checks that from and to differ
        // or that either appears in the graph.
        return from;
    }

    @JsonProperty("from")
    public void setFrom(UUID from) {
        this.from = from;
    }

    public CalculateAllPathsPostRequest to(UUID to) {
        this.to = to;
        return this;
    }

    /**
     * Destination node UUID
     * @return to
     */
    @NotNull @Valid
    @Schema(name = "to", description = "Destination node UUID", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("to")
    public UUID getTo() {
        // Same rule as from: a missing "to" is reported only when the object is validated.
        return to;
    }

    @JsonProperty("to")
    public void setTo(UUID to) {
        this.to = to;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CalculateAllPathsPostRequest calculateAllPathsPostRequest = (CalculateAllPathsPostRequest) o;
        // Compares the whole graph through EventGraphDTO.equals, so two requests are equal only
        // when the graph and both endpoints match.
        return Objects.equals(this.eventGraph, calculateAllPathsPostRequest.eventGraph) &&
                Objects.equals(this.from, calculateAllPathsPostRequest.from) &&
                Objects.equals(this.to, calculateAllPathsPostRequest.to);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares, so the graph's own hashCode contributes to
        // the result.
        return Objects.hash(eventGraph, from, to);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class CalculateAllPathsPostRequest {\n");
        sb.append("    eventGraph: ").append(toIndentedString(eventGraph)).append("\n");
        sb.append("    from: ").append(toIndentedString(from)).append("\n");
        sb.append("    to: ").append(toIndentedString(to)).append("\n");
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
        // Indents continuation lines by four spaces, so a multi-line EventGraphDTO string nests
        // under the "eventGraph:" label.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Create a builder with no initialized field (except for the default values).
     * @return a new _calculateAllPaths_post_request builder
     */
    public static CalculateAllPathsPostRequest.Builder builder() {
        return new CalculateAllPathsPostRequest.Builder();
    }

    /**
     * Create a builder with a shallow copy of this instance.
     * @return a builder that wraps a copy of this instance
     */
    public CalculateAllPathsPostRequest.Builder toBuilder() {
        CalculateAllPathsPostRequest.Builder builder = new CalculateAllPathsPostRequest.Builder();
        // The copy shares the same EventGraphDTO object; UUIDs are immutable, so only changes made
        // to the graph are visible from both requests.
        return builder.copyOf(this);
    }

    /**
     * Builder class for CalculateAllPathsPostRequest.
     */
    public static class Builder {

        private CalculateAllPathsPostRequest instance;

        public Builder() {
            this(new CalculateAllPathsPostRequest());
        }

        protected Builder(CalculateAllPathsPostRequest instance) {
            this.instance = instance;
        }

        /**
         * Overwrites all three fields of the wrapped instance with value's references.
         */
        protected CalculateAllPathsPostRequest.Builder copyOf(CalculateAllPathsPostRequest value) {
            this.instance.setEventGraph(value.eventGraph);
            this.instance.setFrom(value.from);
            this.instance.setTo(value.to);
            return this;
        }

        public CalculateAllPathsPostRequest.Builder eventGraph(EventGraphDTO eventGraph) {
            this.instance.eventGraph(eventGraph);
            return this;
        }

        public CalculateAllPathsPostRequest.Builder from(UUID from) {
            this.instance.from(from);
            return this;
        }

        public CalculateAllPathsPostRequest.Builder to(UUID to) {
            this.instance.to(to);
            return this;
        }

        /**
         * returns a built CalculateAllPathsPostRequest instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public CalculateAllPathsPostRequest build() {
            // Hands out the very object the builder mutated. Once the reference is cleared,
            // builder setters throw NullPointerException and another build() returns null.
            try {
                return this.instance;
            } finally {
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // After build() the wrapped part prints as null.
            return getClass() + "=(" + instance + ")";
        }
    }

}
