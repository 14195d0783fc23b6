/*
 * Carries the body returned when a tracker cannot be deleted because repositories are still linked
 * to it: an error code, the tracker's id and name, and the linked repositories. Jackson reads and
 * writes the four JSON keys through the annotated getters and setters. Bean Validation checks the
 * @NotNull and @Valid getter constraints and cascades into each list element. Values can be set
 * through constructors, setters, fluent same-named methods that return this, or the nested
 * Builder, which fills one instance and hands it over once.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.springframework.lang.Nullable;

@Schema(name = "TrackerDeleteConflictResponse", description = "Ответ при попытке удаления трекера, связанного с активными репозиториями")
public class TrackerDeleteConflictResponse {

    private String error;
    private UUID trackerId;
    private String trackerName;
    @Valid
    private List<@Valid LinkedRepositoryInfo> linkedRepositories = new ArrayList<>();

    public TrackerDeleteConflictResponse() {
        super();
    }

    /**
     * Constructor with only required parameters
     */
    public TrackerDeleteConflictResponse(String error, UUID trackerId, String trackerName, List<@Valid LinkedRepositoryInfo> linkedRepositories) {
        this.error = error;
        this.trackerId = trackerId;
        this.trackerName = trackerName;
        this.linkedRepositories = linkedRepositories;
    }

    public TrackerDeleteConflictResponse error(String error) {
        this.error = error;
        return this;
    }

    /**
     * Код ошибки
     * @return error
    */
    @NotNull 
    @Schema(name = "error", example = "TRACKER_HAS_ACTIVE_REPOSITORIES", description = "Код ошибки", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("error")
    public String getError() {
        return error;
    }

    @JsonProperty("error")
    public void setError(String error) {
        this.error = error;
    }

    public TrackerDeleteConflictResponse trackerId(UUID trackerId) {
        this.trackerId = trackerId;
        return this;
    }

    /**
     * UUID трекера
     * @return trackerId
    */
    @NotNull @Valid 
    @Schema(name = "trackerId", description = "UUID трекера", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("trackerId")
    public UUID getTrackerId() {
        return trackerId;
    }

    @JsonProperty("trackerId")
    public void setTrackerId(UUID trackerId) {
        this.trackerId = trackerId;
    }

    public TrackerDeleteConflictResponse trackerName(String trackerName) {
        this.trackerName = trackerName;
        return this;
    }

    /**
     * Название трекера
     * @return trackerName
    */
    @NotNull 
    @Schema(name = "trackerName", description = "Название трекера", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("trackerName")
    public String getTrackerName() {
        return trackerName;
    }

    @JsonProperty("trackerName")
    public void setTrackerName(String trackerName) {
        this.trackerName = trackerName;
    }

    public TrackerDeleteConflictResponse linkedRepositories(List<@Valid LinkedRepositoryInfo> linkedRepositories) {
        this.linkedRepositories = linkedRepositories;
        return this;
    }

    /**
     * Creates a fresh list first if a setter or constructor left the field null, then appends, so
     * the call works in any state the field can reach.
     */
    public TrackerDeleteConflictResponse addLinkedRepositoriesItem(LinkedRepositoryInfo linkedRepositoriesItem) {
        if (this.linkedRepositories == null) {
            this.linkedRepositories = new ArrayList<>();
        }
        this.linkedRepositories.add(linkedRepositoriesItem);
        return this;
    }

    /**
     * Список репозиториев, связанных с трекером
     * @return linkedRepositories
    */
    @NotNull @Valid 
    @Schema(name = "linkedRepositories", description = "Список репозиториев, связанных с трекером", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("linkedRepositories")
    public List<@Valid LinkedRepositoryInfo> getLinkedRepositories() {
        return linkedRepositories;
    }

    @JsonProperty("linkedRepositories")
    public void setLinkedRepositories(List<@Valid LinkedRepositoryInfo> linkedRepositories) {
        this.linkedRepositories = linkedRepositories;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals an instance of this class, even with identical fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TrackerDeleteConflictResponse trackerDeleteConflictResponse = (TrackerDeleteConflictResponse) o;
        // List equality is element-wise and order-sensitive, so two responses naming the same
        // repositories in a different order are not equal.
        return Objects.equals(this.error, trackerDeleteConflictResponse.error) &&
                Objects.equals(this.trackerId, trackerDeleteConflictResponse.trackerId) &&
                Objects.equals(this.trackerName, trackerDeleteConflictResponse.trackerName) &&
                Objects.equals(this.linkedRepositories, trackerDeleteConflictResponse.linkedRepositories);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal objects get equal hash codes.
        return Objects.hash(error, trackerId, trackerName, linkedRepositories);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class TrackerDeleteConflictResponse {\n");
        sb.append("    error: ").append(toIndentedString(error)).append("\n");
        sb.append("    trackerId: ").append(toIndentedString(trackerId)).append("\n");
        sb.append("    trackerName: ").append(toIndentedString(trackerName)).append("\n");
        sb.append("    linkedRepositories: ").append(toIndentedString(linkedRepositories)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(@Nullable Object o) {
        // Null prints as the word null; otherwise every line break gets four spaces after it, so a
        // value printing as a, newline, b becomes a, newline, four spaces, b and lines up under
        // its field.
        return o == null ? "null" : o.toString().replace("\n", "\n    ");
    }

    /**
     * Single-use builder: each fluent call writes straight into the held instance, and build()
     * hands that instance out and drops the reference.
     */
    public static class Builder {

        private TrackerDeleteConflictResponse instance;

        public Builder() {
            this(new TrackerDeleteConflictResponse());
        }

        /**
         * Protected so a subclass can start from an instance it creates itself; the public
         * constructor passes a new empty response here.
         */
        protected Builder(TrackerDeleteConflictResponse instance) {
            this.instance = instance;
        }

        /**
         * Copies references rather than contents, so the builder's instance holds the very list
         * object of the source and adding to one changes the other.
         */
        protected Builder copyOf(TrackerDeleteConflictResponse value) { 
            this.instance.setError(value.error);
            this.instance.setTrackerId(value.trackerId);
            this.instance.setTrackerName(value.trackerName);
            this.instance.setLinkedRepositories(value.linkedRepositories);
            return this;
        }

        public Builder error(String error) {
            this.instance.error(error);
            return this;
        }
        
        public Builder trackerId(UUID trackerId) {
            this.instance.trackerId(trackerId);
            return this;
        }
        
        public Builder trackerName(String trackerName) {
            this.instance.trackerName(trackerName);
            return this;
        }
        
        public Builder linkedRepositories(List<LinkedRepositoryInfo> linkedRepositories) {
            this.instance.linkedRepositories(linkedRepositories);
            return this;
        }
        
        /**
        * returns a built TrackerDeleteConflictResponse instance.
        *
        * The builder is not reusable (subsequent calls to build() return null).
        */
        public TrackerDeleteConflictResponse build() {
            try {
                // The return value is taken before the finally block clears the field, so the
                // caller still gets the filled instance; any later build() returns null, and later
                // fluent calls on this builder throw NullPointerException.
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
    * Create a builder with no initialized field (except for the default values, if any).
    */
    public static Builder builder() {
        return new Builder();
    }

    /**
    * Create a builder with a shallow copy of this instance.
    */
    public Builder toBuilder() {
        // Starts from a new empty response and overwrites all four fields from this one, giving a
        // separate object that shares this one's list.
        Builder builder = new Builder();
        return builder.copyOf(this);
    }

}
