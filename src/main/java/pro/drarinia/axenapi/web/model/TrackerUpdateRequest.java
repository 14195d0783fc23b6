/*
 * Holds a partial change to a tracker. Every field is optional, and null means the caller sent
 * nothing for it. Jackson fills it through the @JsonProperty setters; code can instead chain the
 * field-named setters, each of which returns this. Unlike TrackerResponse it has no id or
 * timestamps but does carry authCredentials. equals, hashCode and toString cover all eight fields,
 * so a new field must be added to each of them.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.Map;
import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Запрос на изменение трекера (заполняются только изменяемые поля)
 */
public class TrackerUpdateRequest {

    /**
     * A missing JSON property and an explicit null both leave this null, so this class cannot tell
     * the two apart for any of its fields.
     */
    @Nullable
    private String name;

    @Valid
    @Nullable
    private TrackerType trackerType;

    @Nullable
    private String baseUrl;

    @Valid
    @Nullable
    private AuthType authType;

    /**
     * The map is held by reference exactly as the setters received it. Later changes made through
     * another reference to that map show up here too.
     */
    @Nullable
    private Map<String, String> authCredentials;

    @Nullable
    private String projectId;

    @Nullable
    private String projectName;

    /**
     * Boxed, so null (nothing sent) stays distinct from false.
     */
    @Nullable
    private Boolean isActive;

    /**
     * Jackson needs this empty constructor; every field starts null.
     */
    public TrackerUpdateRequest() {
    }

    public TrackerUpdateRequest name(String name) {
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

    public TrackerUpdateRequest trackerType(TrackerType trackerType) {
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

    public TrackerUpdateRequest baseUrl(String baseUrl) {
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

    public TrackerUpdateRequest authType(AuthType authType) {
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

    /**
     * Keeps the caller's map object itself rather than a copy.
     */
    public TrackerUpdateRequest authCredentials(Map<String, String> authCredentials) {
        this.authCredentials = authCredentials;
        return this;
    }

    /**
     * Учётные данные; если заданы, заменяют сохранённые
     * @return authCredentials
     */
    @Schema(name = "authCredentials", description = "Учётные данные; если заданы, заменяют сохранённые", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("authCredentials")
    public @Nullable Map<String, String> getAuthCredentials() {
        return authCredentials;
    }

    @JsonProperty("authCredentials")
    public void setAuthCredentials(@Nullable Map<String, String> authCredentials) {
        this.authCredentials = authCredentials;
    }

    public TrackerUpdateRequest projectId(String projectId) {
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

    public TrackerUpdateRequest projectName(String projectName) {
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

    public TrackerUpdateRequest isActive(Boolean isActive) {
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

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The class must match exactly, so a subclass instance never compares equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TrackerUpdateRequest trackerUpdateRequest = (TrackerUpdateRequest) o;
        // Map fields compare entry by entry through Map.equals. Two requests holding different map
        // instances with the same contents are therefore equal.
        return Objects.equals(this.name, trackerUpdateRequest.name) &&
                Objects.equals(this.trackerType, trackerUpdateRequest.trackerType) &&
                Objects.equals(this.baseUrl, trackerUpdateRequest.baseUrl) &&
                Objects.equals(this.authType, trackerUpdateRequest.authType) &&
                Objects.equals(this.authCredentials, trackerUpdateRequest.authCredentials) &&
                Objects.equals(this.projectId, trackerUpdateRequest.projectId) &&
                Objects.equals(this.projectName, trackerUpdateRequest.projectName) &&
                Objects.equals(this.isActive, trackerUpdateRequest.isActive);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal requests hash alike. Changing the credentials
        // map after the request is used as a hash key changes its hash.
        return Objects.hash(name, trackerType, baseUrl, authType, authCredentials, projectId, projectName, isActive);
    }

    @Override
    public String toString() {
        // Builds a multi-line listing with one labeled line per field, including the whole
        // credentials map as its toString renders it.
        StringBuilder sb = new StringBuilder();
        sb.append("class TrackerUpdateRequest {\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    trackerType: ").append(toIndentedString(trackerType)).append("\n");
        sb.append("    baseUrl: ").append(toIndentedString(baseUrl)).append("\n");
        sb.append("    authType: ").append(toIndentedString(authType)).append("\n");
        sb.append("    authCredentials: ").append(toIndentedString(authCredentials)).append("\n");
        sb.append("    projectId: ").append(toIndentedString(projectId)).append("\n");
        sb.append("    projectName: ").append(toIndentedString(projectName)).append("\n");
        sb.append("    isActive: ").append(toIndentedString(isActive)).append("\n");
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
        // Indents every line after the first by four spaces, so a nested multi-line value stays
        // under its label.
        return o.toString().replace("\n", "\n    ");
    }
}
