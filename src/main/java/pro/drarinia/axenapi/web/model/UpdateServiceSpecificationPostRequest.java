/*
 * Holds the body of a request that replaces a service node's specification: a node UUID, the new
 * specification text and an event graph. Jackson fills it through the annotated setters and writes
 * it through the annotated getters. The getters also carry the OpenAPI schema and the Bean
 * Validation constraints, which take effect only when a validator runs on the object. Callers can
 * instead chain the fluent setters or use the nested Builder, which fills one instance and hands
 * it out once. equals, hashCode and toString all use the same three fields.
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
 * Запрос на обновление спецификации сервиса
 */

@JsonTypeName("_updateServiceSpecification_post_request")
public class UpdateServiceSpecificationPostRequest {

  private UUID serviceNodeId;

  private String specification;

  private EventGraphDTO eventGraph;

  public UpdateServiceSpecificationPostRequest() {
  }

  /**
   * Stores the three references as given, without null checks, so the caller's event graph object
   * is shared with this request.
   */
  public UpdateServiceSpecificationPostRequest(UUID serviceNodeId, String specification, EventGraphDTO eventGraph) {
    this.serviceNodeId = serviceNodeId;
    this.specification = specification;
    this.eventGraph = eventGraph;
  }

  /**
   * Fluent setter: assigns and returns this same object so calls can be chained;
   * Builder.serviceNodeId delegates here.
   */
  public UpdateServiceSpecificationPostRequest serviceNodeId(UUID serviceNodeId) {
    this.serviceNodeId = serviceNodeId;
    return this;
  }

  /**
   * UUID обновляемой ноды сервиса
   * @return serviceNodeId
   */
  @NotNull @Valid 
  @Schema(name = "serviceNodeId", description = "UUID of the service node to update", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("serviceNodeId")
  public UUID getServiceNodeId() {
    return serviceNodeId;
  }

  @JsonProperty("serviceNodeId")
  public void setServiceNodeId(UUID serviceNodeId) {
    this.serviceNodeId = serviceNodeId;
  }

  public UpdateServiceSpecificationPostRequest specification(String specification) {
    this.specification = specification;
    return this;
  }

  /**
   * OpenAPI спецификация в виде строки
   * @return specification
   */
  @NotNull 
  @Schema(name = "specification", example = "openapi: 3.0.1 info:   title: Updated Service API   version: 1.0.0 ...", description = "New OpenAPI specification as a string", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("specification")
  public String getSpecification() {
    return specification;
  }

  @JsonProperty("specification")
  public void setSpecification(String specification) {
    this.specification = specification;
  }

  public UpdateServiceSpecificationPostRequest eventGraph(EventGraphDTO eventGraph) {
    this.eventGraph = eventGraph;
    return this;
  }

  /**
   * Граф событий
   * @return eventGraph
   */
  @NotNull @Valid 
  @Schema(name = "eventGraph", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("eventGraph")
  public EventGraphDTO getEventGraph() {
    return eventGraph;
  }

  @JsonProperty("eventGraph")
  public void setEventGraph(EventGraphDTO eventGraph) {
    this.eventGraph = eventGraph;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Compares exact runtime classes rather than using instanceof, so an instance of a subclass is
    // never equal to an instance of this class even with the same fields.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    UpdateServiceSpecificationPostRequest updateServiceSpecificationPostRequest = (UpdateServiceSpecificationPostRequest) o;
    return Objects.equals(this.serviceNodeId, updateServiceSpecificationPostRequest.serviceNodeId) &&
        Objects.equals(this.specification, updateServiceSpecificationPostRequest.specification) &&
        Objects.equals(this.eventGraph, updateServiceSpecificationPostRequest.eventGraph);
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares, so equal requests give equal hash codes;
    // the event graph contributes through its own hashCode.
    return Objects.hash(serviceNodeId, specification, eventGraph);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class UpdateServiceSpecificationPostRequest {\n");
    sb.append("    serviceNodeId: ").append(toIndentedString(serviceNodeId)).append("\n");
    sb.append("    specification: ").append(toIndentedString(specification)).append("\n");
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
    // Indents continuation lines so a nested multi-line toString stays under its field label, for
    // example "a\nb" becomes "a\n    b"; the first line follows the label and is left alone.
    return o.toString().replace("\n", "\n    ");
  }


  public static class Builder {

    /**
     * The request being filled in; build sets it to null, after which every setter on this builder
     * throws NullPointerException.
     */
    private UpdateServiceSpecificationPostRequest instance;

    public Builder() {
      this(new UpdateServiceSpecificationPostRequest());
    }

    /**
     * Wraps the given instance without copying it, so the builder's setters change that very
     * object.
     */
    protected Builder(UpdateServiceSpecificationPostRequest instance) {
      this.instance = instance;
    }

    /**
     * Copies field references from value into the builder's own instance; the event graph object
     * itself is shared, not cloned.
     */
    protected Builder copyOf(UpdateServiceSpecificationPostRequest value) { 
      this.instance.setServiceNodeId(value.serviceNodeId);
      this.instance.setSpecification(value.specification);
      this.instance.setEventGraph(value.eventGraph);
      return this;
    }

    public UpdateServiceSpecificationPostRequest.Builder serviceNodeId(UUID serviceNodeId) {
      this.instance.serviceNodeId(serviceNodeId);
      return this;
    }
    
    public UpdateServiceSpecificationPostRequest.Builder specification(String specification) {
      this.instance.specification(specification);
      return this;
    }
    
    public UpdateServiceSpecificationPostRequest.Builder eventGraph(EventGraphDTO eventGraph) {
      this.instance.eventGraph(eventGraph);
      return this;
    }
    
    /**
    * returns a built UpdateServiceSpecificationPostRequest instance.
    *
    * The builder is not reusable (NullPointerException)
    */
    public UpdateServiceSpecificationPostRequest build() {
      try {
        // The return value is taken before the finally block runs, so the caller gets the filled
        // instance and the builder drops its reference; a second build call returns null.
        return this.instance;
      } finally {
        // ensure that this.instance is not reused
        this.instance = null;
      }
    }

    @Override
    public String toString() {
      // Class.toString prefixes the word "class" to the full name, and after build the wrapped
      // instance prints as null.
      return getClass() + "=(" + instance + ")";
    }
  }

  /**
  * Create a builder with no initialized field.
  */
  public static UpdateServiceSpecificationPostRequest.Builder builder() {
    return new UpdateServiceSpecificationPostRequest.Builder();
  }

  /**
  * Create a builder with a shallow copy of this instance.
  */
  public UpdateServiceSpecificationPostRequest.Builder toBuilder() {
    // Starts from a fresh empty request and copies this one's fields into it, so later builder
    // calls don't alter this object, though both still point to the same event graph.
    UpdateServiceSpecificationPostRequest.Builder builder = new UpdateServiceSpecificationPostRequest.Builder();
    return builder.copyOf(this);
  }

}
