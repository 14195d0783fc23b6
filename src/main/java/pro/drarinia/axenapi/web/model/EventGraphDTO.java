/*
 * Holds one graph for JSON exchange: an optional name, lists of nodes, links, events and build
 * errors, an ordered set of tags, and a list of unresolved external references. Each property has
 * a fluent setter that returns the object for chaining, plus a bean getter and setter that Jackson
 * binds to the same JSON key. The four typed lists also have an add method that appends one item.
 * The nested Builder wraps a single instance, forwards each call to the fluent setters, and gives
 * that instance up on build, so one builder yields one object. Equality, hashing and the text form
 * all cover the same seven properties.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.springframework.lang.Nullable;

/**
 * Граф событий: сервисы, топики и HTTP-узлы со связями и событиями между ними.
 */
public class EventGraphDTO {

    /**
     * This is the only property with no default; it stays null until a setter assigns it.
     */
    @Nullable
    private String name;

    /**
     * Each collection starts empty rather than null, so getters return an empty container until a
     * setter replaces it. Valid makes bean validation descend into the list and into every
     * element.
     */
    @Valid
    private List<@Valid NodeDTO> nodes = new ArrayList<>();

    @Valid
    private List<@Valid LinkDTO> links = new ArrayList<>();

    @Valid
    private List<@Valid EventDTO> events = new ArrayList<>();

    @Valid
    private List<@Valid ErrorDTO> errors = new ArrayList<>();

    /**
     * LinkedHashSet keeps tags in insertion order and drops repeats, so adding "a", "b", "a"
     * leaves [a, b].
     */
    private Set<String> tags = new LinkedHashSet<>();

    private List<String> externalRefs = new ArrayList<>();

    public EventGraphDTO() {
    }

    public EventGraphDTO name(String name) {
        this.name = name;
        return this;
    }

    /**
     * Имя графа
     * @return name
     */
    @Schema(name = "name", description = "Имя графа", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("name")
    public @Nullable String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(@Nullable String name) {
        this.name = name;
    }

    /**
     * Stores the caller's list itself, so later changes made through either reference show in
     * both. Passing null leaves nodes null until addNodesItem recreates it.
     */
    public EventGraphDTO nodes(List<@Valid NodeDTO> nodes) {
        this.nodes = nodes;
        return this;
    }

    public EventGraphDTO addNodesItem(NodeDTO nodeItem) {
        // A fresh list is made only when the field was set to null. Otherwise the item goes into
        // whatever list is held, so a list handed in through nodes() or setNodes() must accept
        // add.
        if (this.nodes == null) {
            this.nodes = new ArrayList<>();
        }
        this.nodes.add(nodeItem);
        return this;
    }

    /**
     * Узлы графа
     * @return nodes
     */
    @Valid
    @Schema(name = "nodes", description = "Узлы графа", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("nodes")
    public List<@Valid NodeDTO> getNodes() {
        return nodes;
    }

    @JsonProperty("nodes")
    public void setNodes(List<@Valid NodeDTO> nodes) {
        this.nodes = nodes;
    }

    public EventGraphDTO links(List<@Valid LinkDTO> links) {
        this.links = links;
        return this;
    }

    public EventGraphDTO addLinksItem(LinkDTO linkItem) {
        // Same lazy recreation as for nodes: a null field becomes a new ArrayList before the
        // append.
        if (this.links == null) {
            this.links = new ArrayList<>();
        }
        this.links.add(linkItem);
        return this;
    }

    /**
     * Связи между узлами
     * @return links
     */
    @Valid
    @Schema(name = "links", description = "Связи между узлами", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("links")
    public List<@Valid LinkDTO> getLinks() {
        return links;
    }

    @JsonProperty("links")
    public void setLinks(List<@Valid LinkDTO> links) {
        this.links = links;
    }

    public EventGraphDTO events(List<@Valid EventDTO> events) {
        this.events = events;
        return this;
    }

    public EventGraphDTO addEventsItem(EventDTO eventItem) {
        // Same lazy recreation as for nodes, so a nulled events list does not fail on the first
        // append.
        if (this.events == null) {
            this.events = new ArrayList<>();
        }
        this.events.add(eventItem);
        return this;
    }

    /**
     * События графа
     * @return events
     */
    @Valid
    @Schema(name = "events", description = "События графа", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("events")
    public List<@Valid EventDTO> getEvents() {
        return events;
    }

    @JsonProperty("events")
    public void setEvents(List<@Valid EventDTO> events) {
        this.events = events;
    }

    public EventGraphDTO errors(List<@Valid ErrorDTO> errors) {
        this.errors = errors;
        return this;
    }

    public EventGraphDTO addErrorsItem(ErrorDTO errorItem) {
        // Same lazy recreation as for nodes; build errors can be appended one at a time even after
        // setErrors(null).
        if (this.errors == null) {
            this.errors = new ArrayList<>();
        }
        this.errors.add(errorItem);
        return this;
    }

    /**
     * Ошибки построения графа
     * @return errors
     */
    @Valid
    @Schema(name = "errors", description = "Ошибки построения графа", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("errors")
    public List<@Valid ErrorDTO> getErrors() {
        return errors;
    }

    @JsonProperty("errors")
    public void setErrors(List<@Valid ErrorDTO> errors) {
        this.errors = errors;
    }

    public EventGraphDTO tags(Set<String> tags) {
        // Replaces the set outright, so ordering and duplicate handling then follow the set passed
        // in, not the LinkedHashSet default.
        this.tags = tags;
        return this;
    }

    /**
     * Теги графа
     * @return tags
     */
    @Schema(name = "tags", description = "Теги графа", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("tags")
    public Set<String> getTags() {
        return tags;
    }

    @JsonProperty("tags")
    public void setTags(Set<String> tags) {
        this.tags = tags;
    }

    public EventGraphDTO externalRefs(List<String> externalRefs) {
        // Keeps the given list reference, shared with the caller, like the other collection
        // setters.
        this.externalRefs = externalRefs;
        return this;
    }

    /**
     * Внешние ссылки $ref, которые не удалось разрешить
     * @return externalRefs
     */
    @Schema(name = "externalRefs", description = "Внешние ссылки $ref, которые не удалось разрешить", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("externalRefs")
    public List<String> getExternalRefs() {
        return externalRefs;
    }

    @JsonProperty("externalRefs")
    public void setExternalRefs(List<String> externalRefs) {
        this.externalRefs = externalRefs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass rather than using instanceof means a subclass instance never equals
        // an EventGraphDTO, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EventGraphDTO eventGraphDTO = (EventGraphDTO) o;
        // Objects.equals counts two null fields as equal. Lists compare element by element in
        // order, so the same nodes in another order make two graphs unequal; the tag sets compare
        // regardless of order.
        return Objects.equals(this.name, eventGraphDTO.name) &&
                Objects.equals(this.nodes, eventGraphDTO.nodes) &&
                Objects.equals(this.links, eventGraphDTO.links) &&
                Objects.equals(this.events, eventGraphDTO.events) &&
                Objects.equals(this.errors, eventGraphDTO.errors) &&
                Objects.equals(this.tags, eventGraphDTO.tags) &&
                Objects.equals(this.externalRefs, eventGraphDTO.externalRefs);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal graphs share a hash code. Mutating a
        // list afterwards changes the hash of a graph already stored in a hash-based collection.
        return Objects.hash(name, nodes, links, events, errors, tags, externalRefs);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class EventGraphDTO {\n");
        // Every value goes through toIndentedString, so multi-line nested text stays indented
        // under its key.
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    nodes: ").append(toIndentedString(nodes)).append("\n");
        sb.append("    links: ").append(toIndentedString(links)).append("\n");
        sb.append("    events: ").append(toIndentedString(events)).append("\n");
        sb.append("    errors: ").append(toIndentedString(errors)).append("\n");
        sb.append("    tags: ").append(toIndentedString(tags)).append("\n");
        sb.append("    externalRefs: ").append(toIndentedString(externalRefs)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(@Nullable Object o) {
        // A null field prints as the word null instead of causing toString to throw.
        if (o == null) {
            return "null";
        }
        // Indents every line after the first by four spaces; for example "a\nb" becomes "a\n
        // b".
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
        // The new builder's instance receives the same list and set objects as this graph, not
        // copies, so edits made through the builder also reach this graph.
        Builder builder = new Builder();
        return builder.copyOf(this);
    }

    /**
     * Builder class
     */
    public static class Builder {

        /**
         * The object under construction. After build it is null, so any later setter call on this
         * builder throws NullPointerException.
         */
        private EventGraphDTO instance;

        public Builder() {
            this(new EventGraphDTO());
        }

        protected Builder(EventGraphDTO instance) {
            this.instance = instance;
        }

        /**
         * Reads the fields directly and assigns references through the setters, so containers end
         * up shared between value and the builder's instance.
         */
        protected Builder copyOf(EventGraphDTO value) {
            this.instance.setName(value.name);
            this.instance.setNodes(value.nodes);
            this.instance.setLinks(value.links);
            this.instance.setEvents(value.events);
            this.instance.setErrors(value.errors);
            this.instance.setTags(value.tags);
            this.instance.setExternalRefs(value.externalRefs);
            return this;
        }

        /**
         * Each builder method delegates to the matching fluent setter on the held instance and
         * returns the builder for chaining.
         */
        public Builder name(String name) {
            this.instance.name(name);
            return this;
        }

        public Builder nodes(List<@Valid NodeDTO> nodes) {
            this.instance.nodes(nodes);
            return this;
        }

        public Builder links(List<@Valid LinkDTO> links) {
            this.instance.links(links);
            return this;
        }

        public Builder events(List<@Valid EventDTO> events) {
            this.instance.events(events);
            return this;
        }

        public Builder errors(List<@Valid ErrorDTO> errors) {
            this.instance.errors(errors);
            return this;
        }

        public Builder tags(Set<String> tags) {
            this.instance.tags(tags);
            return this;
        }

        public Builder externalRefs(List<String> externalRefs) {
            this.instance.externalRefs(externalRefs);
            return this;
        }

        /**
         * returns a built EventGraphDTO instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public EventGraphDTO build() {
            try {
                // The return value is read before finally clears the field, so the caller gets the
                // filled instance while the builder loses it. A second build returns null.
                return this.instance;
            } finally {
                // ensure that this.instance is not reused
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // Prints the builder class followed by the pending instance's text, or null once build
            // has run.
            return getClass() + "=(" + instance + ")";
        }
    }
}
