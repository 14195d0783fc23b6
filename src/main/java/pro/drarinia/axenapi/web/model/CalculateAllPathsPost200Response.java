/*
 * Carries the result of an all-paths calculation: an optional code, message and status, a list of
 * paths in which each path is an ordered list of LinkDTO links, and the set of tags found in those
 * paths. Unlike the other fields, paths and uniqueTags start as empty collections, so a fresh
 * object serializes them as empty arrays. The add*Item methods append one element, first
 * recreating the collection if a setter or the constructor left it null. The nested Builder fills
 * one instance through the fluent methods and hands it out on build(), while toBuilder copies
 * references, so the copy and the original share collections.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.springframework.lang.Nullable;

/**
 * Sets the logical type name Jackson uses for this class wherever type identifiers are written or
 * resolved.
 */
@JsonTypeName("_calculateAllPaths_post_200_response")
public class CalculateAllPathsPost200Response {

    @Nullable
    private Integer code;
    @Nullable
    private String message;
    @Nullable
    private String status;
    @Valid
    private List<List<@Valid LinkDTO>> paths = new ArrayList<>();
    /**
     * LinkedHashSet keeps tags in first-insertion order and drops repeats, so adding "a", "b", "a"
     * leaves [a, b].
     */
    @Valid
    private Set<String> uniqueTags = new LinkedHashSet<>();

    public CalculateAllPathsPost200Response() {
    }

    /**
     * Stores the given collections as they are, without copying, so later changes to the caller's
     * list or set show up here; passing null replaces the empty defaults with null.
     */
    public CalculateAllPathsPost200Response(@Nullable Integer code, @Nullable String message, @Nullable String status, List<List<@Valid LinkDTO>> paths, Set<String> uniqueTags) {
        this.code = code;
        this.message = message;
        this.status = status;
        this.paths = paths;
        this.uniqueTags = uniqueTags;
    }

    public CalculateAllPathsPost200Response code(@Nullable Integer code) {
        this.code = code;
        return this;
    }

    /**
     * Message code
     * @return code
     */

    @Schema(name = "code", example = "50001", description = "Message code", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("code")
    public @Nullable Integer getCode() {
        return code;
    }

    @JsonProperty("code")
    public void setCode(@Nullable Integer code) {
        this.code = code;
    }

    public CalculateAllPathsPost200Response message(@Nullable String message) {
        this.message = message;
        return this;
    }

    /**
     * Response message
     * @return message
     */

    @Schema(name = "message", example = "Empty response from specification generator", description = "Response message", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("message")
    public @Nullable String getMessage() {
        return message;
    }

    @JsonProperty("message")
    public void setMessage(@Nullable String message) {
        this.message = message;
    }

    public CalculateAllPathsPost200Response status(@Nullable String status) {
        this.status = status;
        return this;
    }

    /**
     * Indicates failure due to client error
     * @return status
     */

    @Schema(name = "status", example = "ERROR", description = "Indicates failure due to client error", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("status")
    public @Nullable String getStatus() {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(@Nullable String status) {
        this.status = status;
    }

    /**
     * List of all paths (each path is a list of links)
     * @return paths
     */
    @Valid

    @Schema(name = "paths", description = "List of all paths (each path is a list of links)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("paths")
    public List<List<@Valid LinkDTO>> getPaths() {
        return paths;
    }

    @JsonProperty("paths")
    public void setPaths(List<List<@Valid LinkDTO>> paths) {
        // Replaces the list reference; a null argument makes getPaths return null until
        // addPathsItem recreates the list.
        this.paths = paths;
    }

    public CalculateAllPathsPost200Response paths(List<List<@Valid LinkDTO>> paths) {
        this.paths = paths;
        return this;
    }

    /**
     * Appends one whole path; the inner list is stored by reference and may itself be empty.
     */
    public CalculateAllPathsPost200Response addPathsItem(List<@Valid LinkDTO> pathsItem) {
        // Recreates the list when setPaths, paths or the all-arguments constructor left it null.
        if (this.paths == null) {
            this.paths = new ArrayList<>();
        }
        this.paths.add(pathsItem);
        return this;
    }

    /**
     * All unique tags found in the paths
     * @return uniqueTags
     */

    @Schema(name = "uniqueTags", description = "All unique tags found in the paths", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("uniqueTags")
    public Set<String> getUniqueTags() {
        return uniqueTags;
    }

    /**
     * Tells Jackson to build a LinkedHashSet from incoming JSON, which keeps array order and
     * collapses duplicates: ["x","y","x"] is read as [x, y].
     */
    @JsonDeserialize(as = LinkedHashSet.class)
    @JsonProperty("uniqueTags")
    public void setUniqueTags(Set<String> uniqueTags) {
        this.uniqueTags = uniqueTags;
    }

    public CalculateAllPathsPost200Response uniqueTags(Set<String> uniqueTags) {
        this.uniqueTags = uniqueTags;
        return this;
    }

    public CalculateAllPathsPost200Response addUniqueTagsItem(String uniqueTagsItem) {
        if (this.uniqueTags == null) {
            this.uniqueTags = new LinkedHashSet<>();
        }

        // Set.add ignores a tag that is already present, so repeating a call with the same tag
        // leaves the set unchanged.
        this.uniqueTags.add(uniqueTagsItem);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CalculateAllPathsPost200Response calculateAllPathsPost200Response = (CalculateAllPathsPost200Response) o;
        // List equality is order-sensitive, so the same paths in a different order make two
        // responses unequal; Set equality ignores order, so tags added in different orders still
        // compare equal.
        return Objects.equals(this.code, calculateAllPathsPost200Response.code) &&
                Objects.equals(this.message, calculateAllPathsPost200Response.message) &&
                Objects.equals(this.status, calculateAllPathsPost200Response.status) &&
                Objects.equals(this.paths, calculateAllPathsPost200Response.paths) &&
                Objects.equals(this.uniqueTags, calculateAllPathsPost200Response.uniqueTags);
    }

    @Override
    public int hashCode() {
        return Objects.hash(code, message, status, paths, uniqueTags);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class CalculateAllPathsPost200Response {\n");
        sb.append("    code: ").append(toIndentedString(code)).append("\n");
        sb.append("    message: ").append(toIndentedString(message)).append("\n");
        sb.append("    status: ").append(toIndentedString(status)).append("\n");
        sb.append("    paths: ").append(toIndentedString(paths)).append("\n");
        sb.append("    uniqueTags: ").append(toIndentedString(uniqueTags)).append("\n");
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
        // Each line break inside a nested element's string gains four spaces, which keeps
        // multi-line LinkDTO output indented under "paths:".
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Create a builder with no initialized field (except for the default values).
     * @return a new _calculateAllPaths_post_200_response builder
     */
    public static CalculateAllPathsPost200Response.Builder builder() {
        return new CalculateAllPathsPost200Response.Builder();
    }

    /**
     * Create a builder with a shallow copy of this instance.
     * @return a builder that wraps a copy of this instance
     */
    public CalculateAllPathsPost200Response.Builder toBuilder() {
        CalculateAllPathsPost200Response.Builder builder = new CalculateAllPathsPost200Response.Builder();
        // The copy shares this object's paths list and uniqueTags set, so adding a path or tag
        // through the copy also changes this object.
        return builder.copyOf(this);
    }

    /**
     * Builder class for CalculateAllPathsPost200Response.
     */
    public static class Builder {

        private CalculateAllPathsPost200Response instance;

        public Builder() {
            this(new CalculateAllPathsPost200Response());
        }

        protected Builder(CalculateAllPathsPost200Response instance) {
            this.instance = instance;
        }

        /**
         * Copies all five field references from value, including both collections, overwriting
         * whatever the wrapped instance held.
         */
        protected CalculateAllPathsPost200Response.Builder copyOf(CalculateAllPathsPost200Response value) {
            this.instance.setCode(value.code);
            this.instance.setMessage(value.message);
            this.instance.setStatus(value.status);
            this.instance.setPaths(value.paths);
            this.instance.setUniqueTags(value.uniqueTags);
            return this;
        }

        public CalculateAllPathsPost200Response.Builder code(Integer code) {
            this.instance.code(code);
            return this;
        }

        public CalculateAllPathsPost200Response.Builder message(String message) {
            this.instance.message(message);
            return this;
        }

        public CalculateAllPathsPost200Response.Builder status(String status) {
            this.instance.status(status);
            return this;
        }

        public CalculateAllPathsPost200Response.Builder paths(List<List<LinkDTO>> paths) {
            this.instance.paths(paths);
            return this;
        }

        public CalculateAllPathsPost200Response.Builder uniqueTags(Set<String> uniqueTags) {
            this.instance.uniqueTags(uniqueTags);
            return this;
        }

        /**
         * returns a built CalculateAllPathsPost200Response instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public CalculateAllPathsPost200Response build() {
            // Once the finally clause clears the reference, later builder setters throw
            // NullPointerException and a second build() returns null.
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
