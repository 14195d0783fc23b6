/*
 * Carries a tracker as the API returns it: identity, type, address, auth kind, project binding,
 * active flag and timestamps, with no credential field. Jackson reads and writes it through the
 * @JsonProperty getters and setters. Code can build it with the chained field-named setters, each
 * of which stores its argument and returns this, or with the nested Builder. Every field may be
 * null. equals, hashCode, toString and Builder.copyOf all cover the same ten fields, so a new
 * field has to be added to each of them.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.time.OffsetDateTime;
import java.util.Objects;
import java.util.UUID;

import org.springframework.lang.Nullable;

/**
 * Трекер (без учётных данных)
 */
public class TrackerResponse {

    /**
     * Null until set. Nothing in this class generates an id, so it holds whatever the caller or
     * the incoming JSON supplied.
     */
    @Nullable
    private UUID id;

    @Nullable
    private String name;

    @Valid
    @Nullable
    private TrackerType trackerType;

    /**
     * Stored exactly as given; this class does no URL format check.
     */
    @Nullable
    private String baseUrl;

    @Valid
    @Nullable
    private AuthType authType;

    @Nullable
    private String projectId;

    @Nullable
    private String projectName;

    /**
     * Boxed Boolean, so an unset flag (null) stays distinct from false.
     */
    @Nullable
    private Boolean isActive;

    /**
     * OffsetDateTime keeps the zone offset. Two values for the same moment with different offsets
     * are therefore unequal under equals, and so is the whole response.
     */
    @Nullable
    private OffsetDateTime createdAt;

    @Nullable
    private OffsetDateTime updatedAt;

    /**
     * Leaves every field null. Jackson needs this no-argument constructor to create the object
     * before it calls the setters.
     */
    public TrackerResponse() {
    }

    /**
     * Chained setter: it stores the value and returns this, so calls can be strung together, e.g.
     * new TrackerResponse().id(u).name("x").
     */
    public TrackerResponse id(UUID id) {
        this.id = id;
        return this;
    }

    /**
     * Идентификатор трекера
     * @return id
     */
    @Schema(name = "id", description = "Идентификатор трекера", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("id")
    public @Nullable UUID getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(@Nullable UUID id) {
        this.id = id;
    }

    public TrackerResponse name(String name) {
        this.name = name;
        return this;
    }

    /**
     * Название трекера
     * @return name
     */
    @Schema(name = "name", description = "Название трекера", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("name")
    public @Nullable String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(@Nullable String name) {
        this.name = name;
    }

    public TrackerResponse trackerType(TrackerType trackerType) {
        this.trackerType = trackerType;
        return this;
    }

    /**
     * trackerType
     * @return trackerType
     */
    @Valid
    @Schema(name = "trackerType", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("trackerType")
    public @Nullable TrackerType getTrackerType() {
        return trackerType;
    }

    @JsonProperty("trackerType")
    public void setTrackerType(@Nullable TrackerType trackerType) {
        this.trackerType = trackerType;
    }

    public TrackerResponse baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    /**
     * Базовый URL трекера
     * @return baseUrl
     */
    @Schema(name = "baseUrl", description = "Базовый URL трекера", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("baseUrl")
    public @Nullable String getBaseUrl() {
        return baseUrl;
    }

    @JsonProperty("baseUrl")
    public void setBaseUrl(@Nullable String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public TrackerResponse authType(AuthType authType) {
        this.authType = authType;
        return this;
    }

    /**
     * authType
     * @return authType
     */
    @Valid
    @Schema(name = "authType", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("authType")
    public @Nullable AuthType getAuthType() {
        return authType;
    }

    @JsonProperty("authType")
    public void setAuthType(@Nullable AuthType authType) {
        this.authType = authType;
    }

    public TrackerResponse projectId(String projectId) {
        this.projectId = projectId;
        return this;
    }

    /**
     * Идентификатор проекта/очереди в трекере
     * @return projectId
     */
    @Schema(name = "projectId", description = "Идентификатор проекта/очереди в трекере", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("projectId")
    public @Nullable String getProjectId() {
        return projectId;
    }

    @JsonProperty("projectId")
    public void setProjectId(@Nullable String projectId) {
        this.projectId = projectId;
    }

    public TrackerResponse projectName(String projectName) {
        this.projectName = projectName;
        return this;
    }

    /**
     * Название проекта в трекере
     * @return projectName
     */
    @Schema(name = "projectName", description = "Название проекта в трекере", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("projectName")
    public @Nullable String getProjectName() {
        return projectName;
    }

    @JsonProperty("projectName")
    public void setProjectName(@Nullable String projectName) {
        this.projectName = projectName;
    }

    public TrackerResponse isActive(Boolean isActive) {
        this.isActive = isActive;
        return this;
    }

    /**
     * Активен ли трекер
     * @return isActive
     */
    @Schema(name = "isActive", description = "Активен ли трекер", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("isActive")
    public @Nullable Boolean getIsActive() {
        return isActive;
    }

    @JsonProperty("isActive")
    public void setIsActive(@Nullable Boolean isActive) {
        this.isActive = isActive;
    }

    public TrackerResponse createdAt(OffsetDateTime createdAt) {
        this.createdAt = createdAt;
        return this;
    }

    /**
     * Дата создания
     * @return createdAt
     */
    @Schema(name = "createdAt", description = "Дата создания", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("createdAt")
    public @Nullable OffsetDateTime getCreatedAt() {
        return createdAt;
    }

    @JsonProperty("createdAt")
    public void setCreatedAt(@Nullable OffsetDateTime createdAt) {
        this.createdAt = createdAt;
    }

    public TrackerResponse updatedAt(OffsetDateTime updatedAt) {
        this.updatedAt = updatedAt;
        return this;
    }

    /**
     * Дата изменения
     * @return updatedAt
     */
    @Schema(name = "updatedAt", description = "Дата изменения", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("updatedAt")
    public @Nullable OffsetDateTime getUpdatedAt() {
        return updatedAt;
    }

    @JsonProperty("updatedAt")
    public void setUpdatedAt(@Nullable OffsetDateTime updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass instead of using instanceof means an instance of a subclass is never
        // equal to a plain TrackerResponse.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TrackerResponse trackerResponse = (TrackerResponse) o;
        // Objects.equals treats two nulls as equal, so two responses with every field unset
        // compare equal.
        return Objects.equals(this.id, trackerResponse.id) &&
                Objects.equals(this.name, trackerResponse.name) &&
                Objects.equals(this.trackerType, trackerResponse.trackerType) &&
                Objects.equals(this.baseUrl, trackerResponse.baseUrl) &&
                Objects.equals(this.authType, trackerResponse.authType) &&
                Objects.equals(this.projectId, trackerResponse.projectId) &&
                Objects.equals(this.projectName, trackerResponse.projectName) &&
                Objects.equals(this.isActive, trackerResponse.isActive) &&
                Objects.equals(this.createdAt, trackerResponse.createdAt) &&
                Objects.equals(this.updatedAt, trackerResponse.updatedAt);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal objects hash alike. Changing a
        // field while the object sits in a HashSet changes its hash.
        return Objects.hash(id, name, trackerType, baseUrl, authType, projectId, projectName, isActive, createdAt, updatedAt);
    }

    @Override
    public String toString() {
        // Each value goes through toIndentedString, so values that span several lines stay
        // indented under their label.
        StringBuilder sb = new StringBuilder();
        sb.append("class TrackerResponse {\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    trackerType: ").append(toIndentedString(trackerType)).append("\n");
        sb.append("    baseUrl: ").append(toIndentedString(baseUrl)).append("\n");
        sb.append("    authType: ").append(toIndentedString(authType)).append("\n");
        sb.append("    projectId: ").append(toIndentedString(projectId)).append("\n");
        sb.append("    projectName: ").append(toIndentedString(projectName)).append("\n");
        sb.append("    isActive: ").append(toIndentedString(isActive)).append("\n");
        sb.append("    createdAt: ").append(toIndentedString(createdAt)).append("\n");
        sb.append("    updatedAt: ").append(toIndentedString(updatedAt)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(@Nullable Object o) {
        // A null value prints as the text null instead of throwing.
        if (o == null) {
            return "null";
        }
        // For example, a value whose text is a, newline, b comes out as a, newline, four spaces,
        // b. Continuation lines then line up with the field labels of the enclosing toString.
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
        // A fresh instance is filled from this one, so changes made through the builder leave this
        // object untouched. Field values are copied by reference, not deep-copied.
        Builder builder = new Builder();
        return builder.copyOf(this);
    }

    /**
     * Builder class
     */
    public static class Builder {

        /**
         * The single object that every builder setter writes into and that build hands out; build
         * sets it to null.
         */
        private TrackerResponse instance;

        /**
         * Starts from an empty TrackerResponse with all fields null.
         */
        public Builder() {
            this(new TrackerResponse());
        }

        /**
         * Protected, so subclasses can supply their own instance to fill.
         */
        protected Builder(TrackerResponse instance) {
            this.instance = instance;
        }

        /**
         * Copies each field through the instance's public setters, reading the source's private
         * fields directly, which the nesting allows. Returns this for chaining. It works only
         * before build, because build clears instance.
         */
        protected Builder copyOf(TrackerResponse value) {
            this.instance.setId(value.id);
            this.instance.setName(value.name);
            this.instance.setTrackerType(value.trackerType);
            this.instance.setBaseUrl(value.baseUrl);
            this.instance.setAuthType(value.authType);
            this.instance.setProjectId(value.projectId);
            this.instance.setProjectName(value.projectName);
            this.instance.setIsActive(value.isActive);
            this.instance.setCreatedAt(value.createdAt);
            this.instance.setUpdatedAt(value.updatedAt);
            return this;
        }

        /**
         * Delegates to the instance's chained setter, so a builder call and a direct call set the
         * field the same way. The same holds for every builder setter below.
         */
        public Builder id(UUID id) {
            this.instance.id(id);
            return this;
        }

        public Builder name(String name) {
            this.instance.name(name);
            return this;
        }

        public Builder trackerType(TrackerType trackerType) {
            this.instance.trackerType(trackerType);
            return this;
        }

        public Builder baseUrl(String baseUrl) {
            this.instance.baseUrl(baseUrl);
            return this;
        }

        public Builder authType(AuthType authType) {
            this.instance.authType(authType);
            return this;
        }

        public Builder projectId(String projectId) {
            this.instance.projectId(projectId);
            return this;
        }

        public Builder projectName(String projectName) {
            this.instance.projectName(projectName);
            return this;
        }

        public Builder isActive(Boolean isActive) {
            this.instance.isActive(isActive);
            return this;
        }

        public Builder createdAt(OffsetDateTime createdAt) {
            this.instance.createdAt(createdAt);
            return this;
        }

        public Builder updatedAt(OffsetDateTime updatedAt) {
            this.instance.updatedAt(updatedAt);
            return this;
        }

        /**
         * returns a built TrackerResponse instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public TrackerResponse build() {
            // The return value is taken before the finally block runs, so the caller gets the
            // filled instance while the builder drops its reference. After that, a builder setter
            // call throws NullPointerException, and another build call returns null.
            try {
                return this.instance;
            } finally {
                // ensure that this.instance is not reused
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // After build, this prints the class followed by =(null), since the instance reference
            // has been cleared.
            return getClass() + "=(" + instance + ")";
        }
    }
}
