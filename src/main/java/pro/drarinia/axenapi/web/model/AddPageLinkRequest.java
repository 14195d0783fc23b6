/*
 * Holds a JSON request for attaching a page link to an object. objectId, objectType and eventGraph
 * are required, while pageId, pagePath and repositoryUuid are optional. Bean Validation reads the
 * @NotNull and @Valid annotations on the getters, so the required checks run only where the
 * request is validated, not in the constructors or setters. Instances come from the constructors,
 * the chained fluent setters, the plain setters or the nested Builder, and equals, hashCode and
 * toString span all six fields.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.Objects;
import java.util.UUID;

import org.springframework.lang.Nullable;

public class AddPageLinkRequest {

    private String objectId;

    private String objectType;

    private @Nullable String pageId;

    private @Nullable String pagePath;

    private @Nullable UUID repositoryUuid;

    private EventGraphDTO eventGraph;

    public AddPageLinkRequest() {
        // Empty constructor used by Jackson; every field starts null, including the required ones.
        super();
    }

    /**
     * Constructor with only required parameters
     */
    public AddPageLinkRequest(String objectId, String objectType, EventGraphDTO eventGraph) {
        // Sets only the three required fields, leaving pageId, pagePath and repositoryUuid null.
        this.objectId = objectId;
        this.objectType = objectType;
        this.eventGraph = eventGraph;
    }

    /**
     * All args constructor
     */
    public AddPageLinkRequest(
            String objectId,
            String objectType,
            @Nullable String pageId,
            @Nullable String pagePath,
            @Nullable UUID repositoryUuid,
            EventGraphDTO eventGraph) {
        // Assigns all six fields as given, without null checks, so required values can still be
        // null until validation runs.
        this.objectId = objectId;
        this.objectType = objectType;
        this.pageId = pageId;
        this.pagePath = pagePath;
        this.repositoryUuid = repositoryUuid;
        this.eventGraph = eventGraph;
    }

    public AddPageLinkRequest objectId(String objectId) {
        // Fluent form of setObjectId: it assigns and returns this, as in new
        // AddPageLinkRequest().objectId(id).objectType(type).
        this.objectId = objectId;
        return this;
    }

    /**
     * Идентификатор объекта для связи (например, service id)
     * @return objectId
     */
    @NotNull
    @Schema(
            name = "objectId",
            description = "Идентификатор объекта для связи (например, service id)",
            requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("objectId")
    public String getObjectId() {
        // This @NotNull is the Jakarta validation constraint, not a compile-time check, so the
        // getter can still return null.
        return objectId;
    }

    @JsonProperty("objectId")
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public AddPageLinkRequest objectType(String objectType) {
        this.objectType = objectType;
        return this;
    }

    /**
     * Тип объекта (service, topic и т.д.)
     * @return objectType
     */
    @NotNull
    @Schema(name = "objectType", description = "Тип объекта (service, topic и т.д.)", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("objectType")
    public String getObjectType() {
        return objectType;
    }

    @JsonProperty("objectType")
    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public AddPageLinkRequest pageId(@Nullable String pageId) {
        // pageId and pagePath are independent fields; setting either one leaves the other
        // untouched.
        this.pageId = pageId;
        return this;
    }

    /**
     * Идентификатор страницы документации (если известен)
     * @return pageId
     */
    @Schema(name = "pageId", description = "Идентификатор страницы документации (если известен)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("pageId")
    public @Nullable String getPageId() {
        return pageId;
    }

    @JsonProperty("pageId")
    public void setPageId(@Nullable String pageId) {
        this.pageId = pageId;
    }

    public AddPageLinkRequest pagePath(@Nullable String pagePath) {
        this.pagePath = pagePath;
        return this;
    }

    /**
     * Относительный путь к странице (если id не указан)
     * @return pagePath
     */
    @Schema(
            name = "pagePath",
            description = "Относительный путь к странице (если id не указан)",
            requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("pagePath")
    public @Nullable String getPagePath() {
        return pagePath;
    }

    @JsonProperty("pagePath")
    public void setPagePath(@Nullable String pagePath) {
        this.pagePath = pagePath;
    }

    public AddPageLinkRequest repositoryUuid(@Nullable UUID repositoryUuid) {
        this.repositoryUuid = repositoryUuid;
        return this;
    }

    /**
     * UUID репозитория для сохранения графа (опционально)
     * @return repositoryUuid
     */
    @Valid
    @Schema(
            name = "repositoryUuid",
            description = "UUID репозитория для сохранения графа (опционально)",
            requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("repositoryUuid")
    public @Nullable UUID getRepositoryUuid() {
        // The property is typed as UUID, so Jackson rejects JSON text that is not a valid UUID
        // during binding, before this getter is used.
        return repositoryUuid;
    }

    @JsonProperty("repositoryUuid")
    public void setRepositoryUuid(@Nullable UUID repositoryUuid) {
        this.repositoryUuid = repositoryUuid;
    }

    public AddPageLinkRequest eventGraph(EventGraphDTO eventGraph) {
        this.eventGraph = eventGraph;
        return this;
    }

    /**
     * Get eventGraph
     * @return eventGraph
     */
    @NotNull
    @Valid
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
        // Comparing getClass() keeps subclasses from ever being equal to this type.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AddPageLinkRequest addPageLinkRequest = (AddPageLinkRequest) o;
        // All six fields take part, and eventGraph is compared through EventGraphDTO.equals, so
        // requests holding distinct but equal graph objects still match.
        return Objects.equals(this.objectId, addPageLinkRequest.objectId)
                && Objects.equals(this.objectType, addPageLinkRequest.objectType)
                && Objects.equals(this.pageId, addPageLinkRequest.pageId)
                && Objects.equals(this.pagePath, addPageLinkRequest.pagePath)
                && Objects.equals(this.repositoryUuid, addPageLinkRequest.repositoryUuid)
                && Objects.equals(this.eventGraph, addPageLinkRequest.eventGraph);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal requests hash alike; the hash
        // follows the current field values.
        return Objects.hash(objectId, objectType, pageId, pagePath, repositoryUuid, eventGraph);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Prints one field per line; eventGraph prints through its own toString, which
        // toIndentedString re-indents to nest under this block.
        sb.append("class AddPageLinkRequest {\n");
        sb.append("    objectId: ").append(toIndentedString(objectId)).append("\n");
        sb.append("    objectType: ").append(toIndentedString(objectType)).append("\n");
        sb.append("    pageId: ").append(toIndentedString(pageId)).append("\n");
        sb.append("    pagePath: ").append(toIndentedString(pagePath)).append("\n");
        sb.append("    repositoryUuid: ").append(toIndentedString(repositoryUuid)).append("\n");
        sb.append("    eventGraph: ").append(toIndentedString(eventGraph)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces (except the first line).
     */
    private String toIndentedString(@Nullable Object o) {
        // Replaces every newline with a newline plus four spaces; a null value becomes the text
        // null instead of throwing.
        return o == null ? "null" : o.toString().replace("\n", "\n    ");
    }

    /**
     * Create a builder with no initialized field (except for the default values).
     */
    public static Builder builder() {
        // Same as new Builder(): wraps a fresh empty request.
        return new Builder();
    }

    public Builder toBuilder() {
        // Copies the six field references into a new instance; the original and the copy share the
        // same EventGraphDTO object rather than duplicates.
        Builder builder = new Builder();
        return builder.copyOf(this);
    }

    /**
     * Builder class for AddPageLinkRequest object.
     */
    public static class Builder {

        /**
         * The request being filled; build returns this exact object rather than a copy.
         */
        private AddPageLinkRequest instance;

        public Builder() {
            this(new AddPageLinkRequest());
        }

        protected Builder(AddPageLinkRequest instance) {
            this.instance = instance;
        }

        protected Builder copyOf(AddPageLinkRequest value) {
            // Uses the plain setters, so every field of the source replaces the wrapped instance's
            // value, nulls included.
            this.instance.setObjectId(value.objectId);
            this.instance.setObjectType(value.objectType);
            this.instance.setPageId(value.pageId);
            this.instance.setPagePath(value.pagePath);
            this.instance.setRepositoryUuid(value.repositoryUuid);
            this.instance.setEventGraph(value.eventGraph);
            return this;
        }

        public Builder objectId(String objectId) {
            // Builder methods forward to the fluent setters and return the builder itself for
            // chaining.
            this.instance.objectId(objectId);
            return this;
        }

        public Builder objectType(String objectType) {
            this.instance.objectType(objectType);
            return this;
        }

        public Builder pageId(String pageId) {
            this.instance.pageId(pageId);
            return this;
        }

        public Builder pagePath(String pagePath) {
            this.instance.pagePath(pagePath);
            return this;
        }

        public Builder repositoryUuid(UUID repositoryUuid) {
            this.instance.repositoryUuid(repositoryUuid);
            return this;
        }

        public Builder eventGraph(EventGraphDTO eventGraph) {
            this.instance.eventGraph(eventGraph);
            return this;
        }

        /**
         * returns a built AddPageLinkRequest instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public AddPageLinkRequest build() {
            try {
                // Returns the filled request, and the finally block then drops the builder's
                // reference, so the returned object is no longer reachable through the builder.
                return this.instance;
            } finally {
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // Shows the builder's class followed by the wrapped request's toString, or null once
            // build has run.
            return getClass() + "=(" + instance + ")";
        }
    }
}
