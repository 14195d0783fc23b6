/*
 * Response holding the documentation tree levels from the root down to one page, kept in list
 * order. The list can be supplied through the constructor, the chained levels method or the
 * setter. Each of these stores the given list itself rather than a copy.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Уровни дерева документации до страницы.
 */
public class DocumentationTreeResponse {

    @Valid
    private List<@Valid DocumentationTreeLevel> levels = new ArrayList<>();

    public DocumentationTreeResponse() {
    }

    /**
     * Passing null leaves levels null, and toString then prints null for it.
     */
    public DocumentationTreeResponse(List<@Valid DocumentationTreeLevel> levels) {
        this.levels = levels;
    }

    /**
     * Replaces the list by reference, so edits the caller later makes to that list show up in this
     * response.
     */
    public DocumentationTreeResponse levels(List<@Valid DocumentationTreeLevel> levels) {
        this.levels = levels;
        return this;
    }

    /**
     * Уровни дерева от корня до страницы
     * @return levels
     */
    @Valid
    @Schema(name = "levels", description = "Уровни дерева от корня до страницы", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("levels")
    public List<@Valid DocumentationTreeLevel> getLevels() {
        return levels;
    }

    @JsonProperty("levels")
    public void setLevels(List<@Valid DocumentationTreeLevel> levels) {
        this.levels = levels;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DocumentationTreeResponse documentationTreeResponse = (DocumentationTreeResponse) o;
        // List equality depends on order, so the same levels in a different order make two
        // responses unequal.
        return Objects.equals(this.levels, documentationTreeResponse.levels);
    }

    @Override
    public int hashCode() {
        // Hashes only the list, which matches what equals compares.
        return Objects.hash(levels);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DocumentationTreeResponse {\n");
        sb.append("    levels: ").append(toIndentedString(levels)).append("\n");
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
        // Indents each nested line by four spaces, so every level's multi-line text sits under the
        // levels label.
        return o.toString().replace("\n", "\n    ");
    }
}
