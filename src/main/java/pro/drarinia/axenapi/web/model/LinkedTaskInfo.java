/*
 * Describes a task linked to another one: its id, its title and the kind of link, all plain
 * optional strings for JSON exchange. Jackson builds it through the no-argument constructor and
 * the @JsonProperty setters, while code can chain the fluent methods, which return the same
 * object. No builder exists here. equals, hashCode and toString cover all three fields.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Связанная задача
 */
public class LinkedTaskInfo {

    /**
     * id is a free string, not a UUID, so any text the caller gives is kept as is.
     */
    @Nullable
    private String id;

    @Nullable
    private String title;

    /**
     * linkType is free text; no list of allowed values is checked here.
     */
    @Nullable
    private String linkType;

    public LinkedTaskInfo() {
    }

    public LinkedTaskInfo id(String id) {
        this.id = id;
        return this;
    }

    /**
     * Идентификатор связанной задачи
     * @return id
     */
    @Schema(name = "id", description = "Идентификатор связанной задачи", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("id")
    public @Nullable String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(@Nullable String id) {
        this.id = id;
    }

    public LinkedTaskInfo title(String title) {
        this.title = title;
        return this;
    }

    /**
     * Название связанной задачи
     * @return title
     */
    @Schema(name = "title", description = "Название связанной задачи", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("title")
    public @Nullable String getTitle() {
        return title;
    }

    @JsonProperty("title")
    public void setTitle(@Nullable String title) {
        this.title = title;
    }

    public LinkedTaskInfo linkType(String linkType) {
        this.linkType = linkType;
        return this;
    }

    /**
     * Тип связи
     * @return linkType
     */
    @Schema(name = "linkType", description = "Тип связи", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("linkType")
    public @Nullable String getLinkType() {
        return linkType;
    }

    @JsonProperty("linkType")
    public void setLinkType(@Nullable String linkType) {
        this.linkType = linkType;
    }

    /**
     * Equal only when id, title and linkType all match, with null matching null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LinkedTaskInfo linkedTaskInfo = (LinkedTaskInfo) o;
        return Objects.equals(this.id, linkedTaskInfo.id) &&
                Objects.equals(this.title, linkedTaskInfo.title) &&
                Objects.equals(this.linkType, linkedTaskInfo.linkType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, title, linkType);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class LinkedTaskInfo {\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    title: ").append(toIndentedString(title)).append("\n");
        sb.append("    linkType: ").append(toIndentedString(linkType)).append("\n");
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
        // A multi-line title such as "one\ntwo" prints as "one\n    two", keeping later lines
        // under the field.
        return o.toString().replace("\n", "\n    ");
    }
}
