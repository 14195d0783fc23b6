/*
 * Carries the data needed to register a tracker connection as a JSON request bean. Its name,
 * tracker type, base URL and auth type are marked @NotNull on their getters and REQUIRED in the
 * OpenAPI schema, while credentials, project id and name, and the active flag stay optional and
 * nullable. Those checks run only when a Bean Validation validator inspects the object; the
 * constructor and setters accept null freely. Unlike the task models there is no builder, only
 * setters and chaining methods, and equals, hashCode and toString cover all eight fields.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.Map;
import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Запрос на создание трекера
 */
public class TrackerCreateRequest {

    private String name;

    @Valid
    private TrackerType trackerType;

    private String baseUrl;

    @Valid
    private AuthType authType;

    /**
     * String-to-string map whose expected keys depend on tracker and auth type per the schema
     * text; nothing here checks the keys against authType.
     */
    @Nullable
    private Map<String, String> authCredentials;

    @Nullable
    private String projectId;

    @Nullable
    private String projectName;

    /**
     * Boxed Boolean, so an absent key stays null rather than false; the default of true named in
     * the schema text is not applied in this class, so code reading the value must handle null
     * itself.
     */
    @Nullable
    private Boolean isActive;

    /**
     * Leaves the four required fields null; such an instance only passes validation after they are
     * set.
     */
    public TrackerCreateRequest() {
    }

    public TrackerCreateRequest name(String name) {
        this.name = name;
        return this;
    }

    /**
     * Название трекера
     * @return name
     */
    @NotNull
    @Schema(name = "name", example = "Kanboard команды", description = "Название трекера", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    public TrackerCreateRequest trackerType(TrackerType trackerType) {
        this.trackerType = trackerType;
        return this;
    }

    /**
     * trackerType
     * @return trackerType
     */
    @NotNull
    @Valid
    @Schema(name = "trackerType", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("trackerType")
    public TrackerType getTrackerType() {
        return trackerType;
    }

    @JsonProperty("trackerType")
    public void setTrackerType(TrackerType trackerType) {
        this.trackerType = trackerType;
    }

    public TrackerCreateRequest baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    /**
     * Базовый URL трекера
     * @return baseUrl
     */
    @NotNull
    @Schema(name = "baseUrl", example = "https://kanboard.example.com", description = "Базовый URL трекера", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("baseUrl")
    public String getBaseUrl() {
        return baseUrl;
    }

    @JsonProperty("baseUrl")
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public TrackerCreateRequest authType(AuthType authType) {
        this.authType = authType;
        return this;
    }

    /**
     * authType
     * @return authType
     */
    @NotNull
    @Valid
    @Schema(name = "authType", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("authType")
    public AuthType getAuthType() {
        return authType;
    }

    @JsonProperty("authType")
    public void setAuthType(AuthType authType) {
        this.authType = authType;
    }

    public TrackerCreateRequest authCredentials(Map<String, String> authCredentials) {
        this.authCredentials = authCredentials;
        return this;
    }

    /**
     * Учётные данные (зависят от типа трекера и способа аутентификации)
     * @return authCredentials
     */
    @Schema(name = "authCredentials", description = "Учётные данные (зависят от типа трекера и способа аутентификации)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("authCredentials")
    public @Nullable Map<String, String> getAuthCredentials() {
        return authCredentials;
    }

    @JsonProperty("authCredentials")
    public void setAuthCredentials(@Nullable Map<String, String> authCredentials) {
        this.authCredentials = authCredentials;
    }

    public TrackerCreateRequest projectId(String projectId) {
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

    public TrackerCreateRequest projectName(String projectName) {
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

    /**
     * Takes the boxed type, so isActive(null) is allowed and clears the flag back to unset.
     */
    public TrackerCreateRequest isActive(Boolean isActive) {
        this.isActive = isActive;
        return this;
    }

    /**
     * Активен ли трекер (по умолчанию true)
     * @return isActive
     */
    @Schema(name = "isActive", description = "Активен ли трекер (по умолчанию true)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("isActive")
    public @Nullable Boolean getIsActive() {
        return isActive;
    }

    @JsonProperty("isActive")
    public void setIsActive(@Nullable Boolean isActive) {
        this.isActive = isActive;
    }

    /**
     * Value equality over all eight fields, credentials map included; getClass() keeps subclass
     * instances unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TrackerCreateRequest trackerCreateRequest = (TrackerCreateRequest) o;
        // Maps compare by entries and nulls equal nulls, so two requests differing only in
        // credential values are unequal.
        return Objects.equals(this.name, trackerCreateRequest.name) &&
                Objects.equals(this.trackerType, trackerCreateRequest.trackerType) &&
                Objects.equals(this.baseUrl, trackerCreateRequest.baseUrl) &&
                Objects.equals(this.authType, trackerCreateRequest.authType) &&
                Objects.equals(this.authCredentials, trackerCreateRequest.authCredentials) &&
                Objects.equals(this.projectId, trackerCreateRequest.projectId) &&
                Objects.equals(this.projectName, trackerCreateRequest.projectName) &&
                Objects.equals(this.isActive, trackerCreateRequest.isActive);
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields equals compares, keeping equal requests at equal hash
        // codes.
        return Objects.hash(name, trackerType, baseUrl, authType, authCredentials, projectId, projectName, isActive);
    }

    @Override
    public String toString() {
        // One "field: value" line per field inside braces; every field is printed as is.
        StringBuilder sb = new StringBuilder();
        sb.append("class TrackerCreateRequest {\n");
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
        // Indents continuation lines by four spaces; for example, a value printing "a\nb" becomes
        // "a\n    b".
        return o.toString().replace("\n", "\n    ");
    }
}
