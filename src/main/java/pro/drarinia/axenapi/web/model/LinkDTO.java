/*
 * Describes a directed link between two graph nodes for JSON exchange: its own id, the source and
 * target node ids, an event id, a group name and a set of string tags. Values come in through
 * fluent methods, through the Jackson setters named by @JsonProperty, or through the nested
 * Builder, which fills one instance and releases it on build. tags starts as an empty
 * LinkedHashSet, so unlike the other fields it reads as an empty collection, not null, on a new
 * object. equals, hashCode and toString cover all six fields.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.springframework.lang.Nullable;

/**
 * Направленная связь между узлами графа.
 */
public class LinkDTO {

    /**
     * Every UUID and the group stay null until set. fromId and toId are stored as given, so a link
     * from a node to itself is accepted.
     */
    @Nullable
    private UUID id;

    @Nullable
    private UUID fromId;

    @Nullable
    private UUID toId;

    @Nullable
    private UUID eventId;

    @Nullable
    private String group;

    /**
     * A LinkedHashSet keeps tags in insertion order and drops duplicates. Adding "a", "b", "a"
     * leaves two tags in the order a, b, and that order shows in toString and in the written JSON
     * array.
     */
    private Set<String> tags = new LinkedHashSet<>();

    public LinkDTO() {
    }

    public LinkDTO id(UUID id) {
        this.id = id;
        return this;
    }

    /**
     * Идентификатор связи
     * @return id
     */
    @Schema(name = "id", description = "Идентификатор связи", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("id")
    public @Nullable UUID getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(@Nullable UUID id) {
        this.id = id;
    }

    public LinkDTO fromId(UUID fromId) {
        this.fromId = fromId;
        return this;
    }

    /**
     * Узел-источник
     * @return fromId
     */
    @Schema(name = "fromId", description = "Узел-источник", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("fromId")
    public @Nullable UUID getFromId() {
        return fromId;
    }

    @JsonProperty("fromId")
    public void setFromId(@Nullable UUID fromId) {
        this.fromId = fromId;
    }

    public LinkDTO toId(UUID toId) {
        this.toId = toId;
        return this;
    }

    /**
     * Узел-приёмник
     * @return toId
     */
    @Schema(name = "toId", description = "Узел-приёмник", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("toId")
    public @Nullable UUID getToId() {
        return toId;
    }

    @JsonProperty("toId")
    public void setToId(@Nullable UUID toId) {
        this.toId = toId;
    }

    public LinkDTO eventId(UUID eventId) {
        this.eventId = eventId;
        return this;
    }

    /**
     * Событие связи
     * @return eventId
     */
    @Schema(name = "eventId", description = "Событие связи", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("eventId")
    public @Nullable UUID getEventId() {
        return eventId;
    }

    @JsonProperty("eventId")
    public void setEventId(@Nullable UUID eventId) {
        this.eventId = eventId;
    }

    public LinkDTO group(String group) {
        this.group = group;
        return this;
    }

    /**
     * Группа потребителей
     * @return group
     */
    @Schema(name = "group", description = "Группа потребителей", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("group")
    public @Nullable String getGroup() {
        return group;
    }

    @JsonProperty("group")
    public void setGroup(@Nullable String group) {
        this.group = group;
    }

    /**
     * Stores the caller's set itself, not a copy, so later changes to that set show up here;
     * passing null replaces the empty default with null.
     */
    public LinkDTO tags(Set<String> tags) {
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

    /**
     * Jackson calls this with the set it built from the JSON array. The kind of set then depends
     * on Jackson, not on the LinkedHashSet default above.
     */
    @JsonProperty("tags")
    public void setTags(Set<String> tags) {
        this.tags = tags;
    }

    /**
     * Compares all six fields. Tags compare as sets, so the same tags added in another order are
     * still equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LinkDTO linkDTO = (LinkDTO) o;
        return Objects.equals(this.id, linkDTO.id) &&
                Objects.equals(this.fromId, linkDTO.fromId) &&
                Objects.equals(this.toId, linkDTO.toId) &&
                Objects.equals(this.eventId, linkDTO.eventId) &&
                Objects.equals(this.group, linkDTO.group) &&
                Objects.equals(this.tags, linkDTO.tags);
    }

    /**
     * Includes tags, so adding a tag after the link is stored in a hash-based collection changes
     * its hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, fromId, toId, eventId, group, tags);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class LinkDTO {\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    fromId: ").append(toIndentedString(fromId)).append("\n");
        sb.append("    toId: ").append(toIndentedString(toId)).append("\n");
        sb.append("    eventId: ").append(toIndentedString(eventId)).append("\n");
        sb.append("    group: ").append(toIndentedString(group)).append("\n");
        sb.append("    tags: ").append(toIndentedString(tags)).append("\n");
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
        // A value that prints several lines, such as "x\ny", becomes "x\n    y" to line up under
        // its field.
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
        // copyOf hands the same tags set to the new instance, so the copy and this object share
        // one set until either gets a new one; adding a tag through one then shows in the other.
        Builder builder = new Builder();
        return builder.copyOf(this);
    }

    /**
     * Builder class
     */
    public static class Builder {

        /**
         * Target object; build hands it out and then sets this field to null.
         */
        private LinkDTO instance;

        public Builder() {
            this(new LinkDTO());
        }

        protected Builder(LinkDTO instance) {
            this.instance = instance;
        }

        protected Builder copyOf(LinkDTO value) {
            this.instance.setId(value.id);
            this.instance.setFromId(value.fromId);
            this.instance.setToId(value.toId);
            this.instance.setEventId(value.eventId);
            this.instance.setGroup(value.group);
            this.instance.setTags(value.tags);
            return this;
        }

        public Builder id(UUID id) {
            this.instance.id(id);
            return this;
        }

        public Builder fromId(UUID fromId) {
            this.instance.fromId(fromId);
            return this;
        }

        public Builder toId(UUID toId) {
            this.instance.toId(toId);
            return this;
        }

        public Builder eventId(UUID eventId) {
            this.instance.eventId(eventId);
            return this;
        }

        public Builder group(String group) {
            this.instance.group(group);
            return this;
        }

        public Builder tags(Set<String> tags) {
            this.instance.tags(tags);
            return this;
        }

        /**
         * returns a built LinkDTO instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public LinkDTO build() {
            // finally clears the field after the return value is taken, so any later builder call
            // throws NullPointerException.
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
