/*
 * Carries the input of a code-generation request as a mutable data object: a required event graph,
 * an optional list of service ids and a map of broker URLs keyed by string, read from and written
 * to JSON by Jackson through the annotated accessors. The object can be built with constructors,
 * with chaining methods that set a field and return this, or with the nested Builder, which hands
 * over one instance and then forgets it. Both collections start empty, and equals, hashCode and
 * toString all use the same three fields.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.springframework.lang.Nullable;

public class GenerateCodeRequest {

    private EventGraphDTO eventGraph;

    /**
     * Defaults to an empty list rather than null, so a request whose JSON omits serviceIds keeps
     * this empty list, since Jackson only calls setters for properties present in the input.
     */
    @Valid
    private List<UUID> serviceIds = new ArrayList<>();

    /**
     * Keyed by string with one URL per key; like serviceIds it starts empty, and an explicit JSON
     * null reaches the setter and leaves it null.
     */
    @Valid
    private Map<String, String> brokerUrls = new HashMap<>();

    /**
     * Default constructor
     */
    public GenerateCodeRequest() {
    }

    /**
     * Sets only the event graph; serviceIds and brokerUrls keep their empty defaults.
     */
    public GenerateCodeRequest(EventGraphDTO eventGraph) {
        this.eventGraph = eventGraph;
    }

    /**
     * @param serviceIds Список ID сервисов, для которых нужно сгенерировать код. Если не указан, генерируются все сервисы 
     * @param brokerUrls URL-адреса брокеров, применяются ко всем сервисам. На каждый тип брокера один URL.
     */
    public GenerateCodeRequest(EventGraphDTO eventGraph, List<UUID> serviceIds, Map<String, String> brokerUrls) {
        this.eventGraph = eventGraph;
        this.serviceIds = serviceIds;
        // Both collections are stored as passed, not copied, so a null, or a list or map the
        // caller changes later, is exactly what this request holds.
        this.brokerUrls = brokerUrls;
    }

    public GenerateCodeRequest eventGraph(EventGraphDTO eventGraph) {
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
        return eventGraph;
    }

    @JsonProperty("eventGraph")
    public void setEventGraph(EventGraphDTO eventGraph) {
        this.eventGraph = eventGraph;
    }

    public GenerateCodeRequest serviceIds(List<UUID> serviceIds) {
        this.serviceIds = serviceIds;
        return this;
    }

    public GenerateCodeRequest addServiceIdsItem(UUID serviceIdsItem) {
        // Re-creates the list if it was set to null, so adding after serviceIds(null) gives a
        // one-element list.
        if (this.serviceIds == null) {
            this.serviceIds = new ArrayList<>();
        }
        this.serviceIds.add(serviceIdsItem);
        return this;
    }

    /**
     * Список ID сервисов, для которых нужно сгенерировать код. Если не указан, генерируются все сервисы
     * @return serviceIds
     */
    @Valid 
    @Schema(name = "serviceIds", description = "Список ID сервисов, для которых нужно сгенерировать код. Если не указан, генерируются все сервисы", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("serviceIds")
    public List<UUID> getServiceIds() {
        return serviceIds;
    }

    @JsonProperty("serviceIds")
    public void setServiceIds(List<UUID> serviceIds) {
        this.serviceIds = serviceIds;
    }

    public GenerateCodeRequest brokerUrls(Map<String, String> brokerUrls) {
        this.brokerUrls = brokerUrls;
        return this;
    }

    public GenerateCodeRequest putBrokerUrlsItem(String key, String brokerUrlsItem) {
        if (this.brokerUrls == null) {
            this.brokerUrls = new HashMap<>();
        }
        // put replaces any value already under the key, e.g. putting "x"->"u1" then "x"->"u2"
        // leaves the single entry "x"->"u2".
        this.brokerUrls.put(key, brokerUrlsItem);
        return this;
    }

    /**
     * URL-адреса брокеров, применяются ко всем сервисам. На каждый тип брокера один URL.
     * @return brokerUrls
     */
    
    @Schema(name = "brokerUrls", description = "URL-адреса брокеров, применяются ко всем сервисам. На каждый тип брокера один URL.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("brokerUrls")
    public Map<String, String> getBrokerUrls() {
        return brokerUrls;
    }

    @JsonProperty("brokerUrls")
    public void setBrokerUrls(Map<String, String> brokerUrls) {
        this.brokerUrls = brokerUrls;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GenerateCodeRequest generateCodeRequest = (GenerateCodeRequest) o;
        // serviceIds compares in order, so lists [a, b] and [b, a] are unequal, while brokerUrls
        // compares as a map, so entry order does not matter.
        return Objects.equals(this.eventGraph, generateCodeRequest.eventGraph) &&
            Objects.equals(this.serviceIds, generateCodeRequest.serviceIds) &&
            Objects.equals(this.brokerUrls, generateCodeRequest.brokerUrls);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal requests always share a hash
        // code.
        return Objects.hash(eventGraph, serviceIds, brokerUrls);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class GenerateCodeRequest {\n");
        // toIndentedString shifts any multi-line toString output of the graph right by four spaces
        // so it nests under this label.
        sb.append("    eventGraph: ").append(toIndentedString(eventGraph)).append("\n");
        sb.append("    serviceIds: ").append(toIndentedString(serviceIds)).append("\n");
        sb.append("    brokerUrls: ").append(toIndentedString(brokerUrls)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(@Nullable Object o) {
        return o == null ? "null" : o.toString().replace("\n", "\n    ");
    }

    public static class Builder {

        private GenerateCodeRequest instance;

        public Builder() {
            this(new GenerateCodeRequest());
        }

        protected Builder(GenerateCodeRequest instance) {
            this.instance = instance;
        }

        /**
         * Copies references only: the built copy shares the serviceIds list and brokerUrls map
         * with value, so addServiceIdsItem or putBrokerUrlsItem on one shows in the other.
         */
        protected Builder copyOf(GenerateCodeRequest value) {
            this.instance.setEventGraph(value.eventGraph);
            this.instance.setServiceIds(value.serviceIds);
            this.instance.setBrokerUrls(value.brokerUrls);
            return this;
        }

        public GenerateCodeRequest.Builder eventGraph(EventGraphDTO eventGraph) {
            this.instance.eventGraph(eventGraph);
            return this;
        }

        public GenerateCodeRequest.Builder serviceIds(List<UUID> serviceIds) {
            this.instance.serviceIds(serviceIds);
            return this;
        }

        public GenerateCodeRequest.Builder brokerUrls(Map<String, String> brokerUrls) {
            this.instance.brokerUrls(brokerUrls);
            return this;
        }

        /**
        * returns a built GenerateCodeRequest instance.
        *
        * The builder is not reusable (NullPointerException)
        */
        public GenerateCodeRequest build() {
            try {
                // The return value is fixed before finally clears instance, so this call returns
                // the filled request and any later builder call throws NullPointerException.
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

    /**
     * Create a builder with no initialized field.
     */
    public static GenerateCodeRequest.Builder builder() {
        return new GenerateCodeRequest.Builder();
    }

    /**
     * Create a builder with a shallow copy of this instance.
     */
    public GenerateCodeRequest.Builder toBuilder() {
        // copyOf fills a new builder's fresh instance from this one, giving a separate request
        // object that still shares both collections.
        GenerateCodeRequest.Builder builder = new GenerateCodeRequest.Builder();
        return builder.copyOf(this);
    }

}
