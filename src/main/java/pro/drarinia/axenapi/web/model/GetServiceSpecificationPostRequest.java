/*
 * Carries the input for fetching one service's specification: the whole event graph and the UUID
 * of the service node inside it whose spec is wanted. It is a mutable Jackson bean with setters
 * and chainable setters but no builder. Both properties are marked @NotNull on their getters, so
 * missing values are reported only when a Bean Validation validator runs over the object, not when
 * it is built or deserialized.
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
 * Запрос спецификации OpenAPI одного сервиса.
 */
@JsonTypeName("_getServiceSpecification_post_request")
public class GetServiceSpecificationPostRequest {

    @Valid
    private EventGraphDTO eventGraph;

    private UUID serviceNodeId;

    public GetServiceSpecificationPostRequest() {
    }

    /**
     * Accepts null without complaint; only a later validation pass flags it.
     */
    public GetServiceSpecificationPostRequest eventGraph(EventGraphDTO eventGraph) {
        this.eventGraph = eventGraph;
        return this;
    }

    /**
     * Граф событий
     * @return eventGraph
     */
    @NotNull
    @Valid
    @Schema(name = "eventGraph", description = "Граф событий", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("eventGraph")
    public EventGraphDTO getEventGraph() {
        return eventGraph;
    }

    @JsonProperty("eventGraph")
    public void setEventGraph(EventGraphDTO eventGraph) {
        this.eventGraph = eventGraph;
    }

    public GetServiceSpecificationPostRequest serviceNodeId(UUID serviceNodeId) {
        this.serviceNodeId = serviceNodeId;
        return this;
    }

    /**
     * Идентификатор узла сервиса
     * @return serviceNodeId
     */
    @NotNull
    @Schema(name = "serviceNodeId", description = "Идентификатор узла сервиса", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("serviceNodeId")
    public UUID getServiceNodeId() {
        return serviceNodeId;
    }

    @JsonProperty("serviceNodeId")
    public void setServiceNodeId(UUID serviceNodeId) {
        this.serviceNodeId = serviceNodeId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass() comparison keeps subclass instances from ever equalling this type.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GetServiceSpecificationPostRequest getServiceSpecificationPostRequest = (GetServiceSpecificationPostRequest) o;
        // The result depends on EventGraphDTO.equals for the graph. UUIDs compare by value, and
        // two nulls count as equal.
        return Objects.equals(this.eventGraph, getServiceSpecificationPostRequest.eventGraph) &&
                Objects.equals(this.serviceNodeId, getServiceSpecificationPostRequest.serviceNodeId);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, so equal requests hash alike.
        return Objects.hash(eventGraph, serviceNodeId);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class GetServiceSpecificationPostRequest {\n");
        // The graph's toString is nested and re-indented four spaces under this field.
        sb.append("    eventGraph: ").append(toIndentedString(eventGraph)).append("\n");
        sb.append("    serviceNodeId: ").append(toIndentedString(serviceNodeId)).append("\n");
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
        // Adds four spaces after each newline. For example, the text a, newline, b becomes a,
        // newline, four spaces, b.
        return o.toString().replace("\n", "\n    ");
    }
}
