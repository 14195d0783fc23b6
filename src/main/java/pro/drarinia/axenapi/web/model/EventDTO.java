/*
 * Carries one event of the graph: its id, name, data schema as text, description, type, usage
 * contexts, documentation links, related page ids and tags. Values are set through chained
 * methods, by Jackson through the annotated setters, or by a Builder that fills a private instance
 * and releases it once on build(). Collections start empty; the two lists keep order and allow
 * repeats, while the two sets start insertion-ordered and drop duplicates. equals, hashCode,
 * toString and the builder's copyOf each cover all nine fields, so a new field must be added to
 * all four.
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
import java.util.UUID;

import org.springframework.lang.Nullable;

/**
 * Событие графа со схемой данных.
 */
public class EventDTO {

    /**
     * Starts as null. Nothing in this class assigns an id on its own.
     */
    @Nullable
    private UUID id;

    @Nullable
    private String name;

    /**
     * Holds the schema as raw text. This class neither parses nor validates it, so any string,
     * including malformed JSON, is kept as given.
     */
    @Nullable
    private String schema;

    @Nullable
    private String eventDescription;

    @Nullable
    private String eventType;

    @Valid
    private List<EventUsageContextEnum> usageContext = new ArrayList<>();

    /**
     * Starts as an empty list. The entries are plain strings, and no format is checked here.
     */
    private List<String> documentationFileLinks = new ArrayList<>();

    /**
     * Starts as a LinkedHashSet, so ids keep the order in which they were first added and a
     * repeated id is stored once. The setter and chained method replace it with whatever Set is
     * passed, so that ordering holds only if the passed set keeps one.
     */
    private Set<UUID> relatedPages = new LinkedHashSet<>();

    /**
     * Follows the same rules as relatedPages: it starts ordered and free of duplicates, and a
     * replacement set brings its own ordering.
     */
    private Set<String> tags = new LinkedHashSet<>();

    public EventDTO() {
    }

    /**
     * Returns this, so an event can be filled in one expression, such as new
     * EventDTO().id(u).name("created").eventType(t).
     */
    public EventDTO id(UUID id) {
        this.id = id;
        return this;
    }

    /**
     * Идентификатор события
     * @return id
     */
    @Schema(name = "id", description = "Идентификатор события", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("id")
    public @Nullable UUID getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(@Nullable UUID id) {
        this.id = id;
    }

    public EventDTO name(String name) {
        this.name = name;
        return this;
    }

    /**
     * Имя события
     * @return name
     */
    @Schema(name = "name", description = "Имя события", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("name")
    public @Nullable String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(@Nullable String name) {
        this.name = name;
    }

    public EventDTO schema(String schema) {
        this.schema = schema;
        return this;
    }

    /**
     * JSON-схема события
     * @return schema
     */
    @Schema(name = "schema", description = "JSON-схема события", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("schema")
    public @Nullable String getSchema() {
        return schema;
    }

    @JsonProperty("schema")
    public void setSchema(@Nullable String schema) {
        this.schema = schema;
    }

    public EventDTO eventDescription(String eventDescription) {
        this.eventDescription = eventDescription;
        return this;
    }

    /**
     * Описание события
     * @return eventDescription
     */
    @Schema(name = "eventDescription", description = "Описание события", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("eventDescription")
    public @Nullable String getEventDescription() {
        return eventDescription;
    }

    @JsonProperty("eventDescription")
    public void setEventDescription(@Nullable String eventDescription) {
        this.eventDescription = eventDescription;
    }

    public EventDTO eventType(String eventType) {
        this.eventType = eventType;
        return this;
    }

    /**
     * Тип события
     * @return eventType
     */
    @Schema(name = "eventType", description = "Тип события", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("eventType")
    public @Nullable String getEventType() {
        return eventType;
    }

    @JsonProperty("eventType")
    public void setEventType(@Nullable String eventType) {
        this.eventType = eventType;
    }

    /**
     * Stores the caller's list itself, so later edits to that list change this event as well.
     * Passing null leaves the field null.
     */
    public EventDTO usageContext(List<EventUsageContextEnum> usageContext) {
        this.usageContext = usageContext;
        return this;
    }

    /**
     * Контексты использования
     * @return usageContext
     */
    @Valid
    @Schema(name = "usageContext", description = "Контексты использования", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("usageContext")
    public List<EventUsageContextEnum> getUsageContext() {
        return usageContext;
    }

    @JsonProperty("usageContext")
    public void setUsageContext(List<EventUsageContextEnum> usageContext) {
        this.usageContext = usageContext;
    }

    public EventDTO documentationFileLinks(List<String> documentationFileLinks) {
        this.documentationFileLinks = documentationFileLinks;
        return this;
    }

    /**
     * Ссылки на файлы документации
     * @return documentationFileLinks
     */
    @Schema(name = "documentationFileLinks", description = "Ссылки на файлы документации", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("documentationFileLinks")
    public List<String> getDocumentationFileLinks() {
        return documentationFileLinks;
    }

    @JsonProperty("documentationFileLinks")
    public void setDocumentationFileLinks(List<String> documentationFileLinks) {
        this.documentationFileLinks = documentationFileLinks;
    }

    /**
     * Replaces the set by reference, so adding to the caller's set afterwards also adds to this
     * event.
     */
    public EventDTO relatedPages(Set<UUID> relatedPages) {
        this.relatedPages = relatedPages;
        return this;
    }

    /**
     * Связанные страницы документации
     * @return relatedPages
     */
    @Schema(name = "relatedPages", description = "Связанные страницы документации", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("relatedPages")
    public Set<UUID> getRelatedPages() {
        return relatedPages;
    }

    @JsonProperty("relatedPages")
    public void setRelatedPages(Set<UUID> relatedPages) {
        this.relatedPages = relatedPages;
    }

    /**
     * Replaces the set by reference, in the same way as relatedPages.
     */
    public EventDTO tags(Set<String> tags) {
        this.tags = tags;
        return this;
    }

    /**
     * Теги
     * @return tags
     */
    @Schema(name = "tags", description = "Теги", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("tags")
    public Set<String> getTags() {
        return tags;
    }

    @JsonProperty("tags")
    public void setTags(Set<String> tags) {
        this.tags = tags;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass() makes a subclass instance unequal to an EventDTO, even when every
        // field matches.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EventDTO eventDTO = (EventDTO) o;
        // Lists compare in order, while sets compare by contents alone. usageContext [A, B]
        // against [B, A] makes two events unequal, but tags {x, y} against {y, x} leaves them
        // equal.
        return Objects.equals(this.id, eventDTO.id) &&
                Objects.equals(this.name, eventDTO.name) &&
                Objects.equals(this.schema, eventDTO.schema) &&
                Objects.equals(this.eventDescription, eventDTO.eventDescription) &&
                Objects.equals(this.eventType, eventDTO.eventType) &&
                Objects.equals(this.usageContext, eventDTO.usageContext) &&
                Objects.equals(this.documentationFileLinks, eventDTO.documentationFileLinks) &&
                Objects.equals(this.relatedPages, eventDTO.relatedPages) &&
                Objects.equals(this.tags, eventDTO.tags);
    }

    @Override
    public int hashCode() {
        // Covers the same nine fields as equals. Set hashes ignore element order, which matches
        // the set comparison in equals.
        return Objects.hash(id, name, schema, eventDescription, eventType, usageContext, documentationFileLinks, relatedPages, tags);
    }

    @Override
    public String toString() {
        // Builds a multi-line dump with one field per line, passing each value through
        // toIndentedString.
        StringBuilder sb = new StringBuilder();
        sb.append("class EventDTO {\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    schema: ").append(toIndentedString(schema)).append("\n");
        sb.append("    eventDescription: ").append(toIndentedString(eventDescription)).append("\n");
        sb.append("    eventType: ").append(toIndentedString(eventType)).append("\n");
        sb.append("    usageContext: ").append(toIndentedString(usageContext)).append("\n");
        sb.append("    documentationFileLinks: ").append(toIndentedString(documentationFileLinks)).append("\n");
        sb.append("    relatedPages: ").append(toIndentedString(relatedPages)).append("\n");
        sb.append("    tags: ").append(toIndentedString(tags)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(@Nullable Object o) {
        // Null prints as the word null instead of failing.
        if (o == null) {
            return "null";
        }
        // Adds four spaces after every newline, so a long schema string spread over several lines
        // stays indented under its label.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Create a builder with no initialized field.
     */
    public static Builder builder() {
        // Each call wraps a new, empty EventDTO, so separate builders never share an instance.
        return new Builder();
    }

    /**
     * Create a builder from an existing instance.
     */
    public Builder toBuilder() {
        // The new builder's instance receives the source's fields by reference. Its lists and sets
        // are the same objects as the source's, so adding a tag through the built copy's tag set
        // also adds it to the source.
        Builder builder = new Builder();
        return builder.copyOf(this);
    }

    /**
     * Builder class
     */
    public static class Builder {

        /**
         * The object being filled. build() hands out this same reference and then clears the
         * field, so a builder yields at most one instance.
         */
        private EventDTO instance;

        public Builder() {
            this(new EventDTO());
        }

        /**
         * Wraps an instance supplied by the caller, whose fields then change as the builder's
         * methods run.
         */
        protected Builder(EventDTO instance) {
            this.instance = instance;
        }

        protected Builder copyOf(EventDTO value) {
            // Copies each of the nine fields through the public setters. Strings and UUIDs are
            // immutable, but the four collections are shared with the source rather than copied.
            this.instance.setId(value.id);
            this.instance.setName(value.name);
            this.instance.setSchema(value.schema);
            this.instance.setEventDescription(value.eventDescription);
            this.instance.setEventType(value.eventType);
            this.instance.setUsageContext(value.usageContext);
            this.instance.setDocumentationFileLinks(value.documentationFileLinks);
            this.instance.setRelatedPages(value.relatedPages);
            this.instance.setTags(value.tags);
            return this;
        }

        /**
         * Each builder method forwards to the matching chained method on the instance and returns
         * the builder, so calls chain until build().
         */
        public Builder id(UUID id) {
            this.instance.id(id);
            return this;
        }

        public Builder name(String name) {
            this.instance.name(name);
            return this;
        }

        public Builder schema(String schema) {
            this.instance.schema(schema);
            return this;
        }

        public Builder eventDescription(String eventDescription) {
            this.instance.eventDescription(eventDescription);
            return this;
        }

        public Builder eventType(String eventType) {
            this.instance.eventType(eventType);
            return this;
        }

        /**
         * Stores the given list by reference, just as EventDTO.usageContext does, so the caller's
         * later edits reach the built event.
         */
        public Builder usageContext(List<EventUsageContextEnum> usageContext) {
            this.instance.usageContext(usageContext);
            return this;
        }

        public Builder documentationFileLinks(List<String> documentationFileLinks) {
            this.instance.documentationFileLinks(documentationFileLinks);
            return this;
        }

        /**
         * Stores the given set as it is, so the built event's ordering and duplicate handling come
         * from that set.
         */
        public Builder relatedPages(Set<UUID> relatedPages) {
            this.instance.relatedPages(relatedPages);
            return this;
        }

        public Builder tags(Set<String> tags) {
            this.instance.tags(tags);
            return this;
        }

        /**
         * returns a built EventDTO instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public EventDTO build() {
            // The try/finally returns the instance and only then clears the field. A second
            // build() returns null, and any builder method called after build() throws
            // NullPointerException.
            try {
                return this.instance;
            } finally {
                // ensure that this.instance is not reused
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // getClass() prints as the word class followed by the builder's binary name. After
            // build(), the instance part reads null.
            return getClass() + "=(" + instance + ")";
        }
    }
}
