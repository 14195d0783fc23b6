/*
 * Describes how a repository is linked to a project in a task tracker: tracker type, base URL,
 * authorization map and project id, which are required, plus an optional display name for the
 * project. Jackson maps the five JSON keys through the annotated getters and setters. Bean
 * Validation checks @NotNull on the four required getters and skips projectName, which the schema
 * marks not required. Instances come from the two constructors, setters, fluent methods that
 * return this, or the single-use Builder; equals, hashCode and toString use all five fields.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.springframework.lang.Nullable;

@Schema(name = "TrackerSettingsDto", description = "Настройки связи репозитория с проектом таск-трекера")
public class TrackerSettingsDto {

    private TrackerType trackerType;
    private String baseUrl;
    @Valid
    private Map<String, String> authData = new HashMap<>();
    private String projectId;
    private @Nullable String projectName;

    public TrackerSettingsDto() {
        super();
    }

    /**
     * Constructor with only required parameters
     */
    public TrackerSettingsDto(TrackerType trackerType, String baseUrl, Map<String, String> authData, String projectId) {
        this.trackerType = trackerType;
        this.baseUrl = baseUrl;
        this.authData = authData;
        this.projectId = projectId;
    }

    /**
     * All args constructor
     */
    public TrackerSettingsDto(TrackerType trackerType, String baseUrl, Map<String, String> authData, String projectId, @Nullable String projectName) {
        this.trackerType = trackerType;
        this.baseUrl = baseUrl;
        this.authData = authData;
        this.projectId = projectId;
        this.projectName = projectName;
    }

    public TrackerSettingsDto trackerType(TrackerType trackerType) {
        this.trackerType = trackerType;
        return this;
    }

    /**
     * Get trackerType
     * @return trackerType
    */
    @NotNull @Valid 
    @Schema(name = "trackerType", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("trackerType")
    public TrackerType getTrackerType() {
        return trackerType;
    }

    @JsonProperty("trackerType")
    public void setTrackerType(TrackerType trackerType) {
        this.trackerType = trackerType;
    }

    public TrackerSettingsDto baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    /**
     * Базовый URL трекера
     * @return baseUrl
    */
    @NotNull 
    @Schema(name = "baseUrl", example = "https://tracker.yandex.ru", description = "Базовый URL трекера", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("baseUrl")
    public String getBaseUrl() {
        return baseUrl;
    }

    @JsonProperty("baseUrl")
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public TrackerSettingsDto authData(Map<String, String> authData) {
        this.authData = authData;
        return this;
    }

    /**
     * Replaces a null map with a new HashMap before inserting, so it works after
     * setAuthData(null); putting an existing key overwrites its value and leaves the map size
     * unchanged.
     */
    public TrackerSettingsDto putAuthDataItem(String key, String authDataItem) {
        if (this.authData == null) {
            this.authData = new HashMap<>();
        }
        this.authData.put(key, authDataItem);
        return this;
    }

    /**
     * Авторизационные данные (зависят от типа трекера)
     * @return authData
    */
    @NotNull 
    @Schema(name = "authData", example = "{\"oauthToken\":\"AQAAAAA...\",\"orgId\":\"1234567890\",\"orgHeader\":\"X-Org-ID\"}", description = "Авторизационные данные (зависят от типа трекера)", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("authData")
    public Map<String, String> getAuthData() {
        return authData;
    }

    @JsonProperty("authData")
    public void setAuthData(Map<String, String> authData) {
        this.authData = authData;
    }

    public TrackerSettingsDto projectId(String projectId) {
        this.projectId = projectId;
        return this;
    }

    /**
     * Идентификатор проекта/очереди в трекере
     * @return projectId
    */
    @NotNull 
    @Schema(name = "projectId", example = "PROJ", description = "Идентификатор проекта/очереди в трекере", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("projectId")
    public String getProjectId() {
        return projectId;
    }

    @JsonProperty("projectId")
    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public TrackerSettingsDto projectName(@Nullable String projectName) {
        this.projectName = projectName;
        return this;
    }

    /**
     * Название проекта в трекере (для отображения в UI)
     * @return projectName
    */
    
    @Schema(name = "projectName", example = "AxenAPI Development", description = "Название проекта в трекере (для отображения в UI)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("projectName")
    public @Nullable String getProjectName() {
        return projectName;
    }

    @JsonProperty("projectName")
    public void setProjectName(@Nullable String projectName) {
        this.projectName = projectName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TrackerSettingsDto trackerSettingsDto = (TrackerSettingsDto) o;
        // Exact class match plus field-by-field comparison: two DTOs differing only in
        // projectName, one null and one set, are not equal, while authData maps compare by entries
        // regardless of order.
        return Objects.equals(this.trackerType, trackerSettingsDto.trackerType) &&
                Objects.equals(this.baseUrl, trackerSettingsDto.baseUrl) &&
                Objects.equals(this.authData, trackerSettingsDto.authData) &&
                Objects.equals(this.projectId, trackerSettingsDto.projectId) &&
                Objects.equals(this.projectName, trackerSettingsDto.projectName);
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, and Objects.hash counts a null projectName as 0, so
        // equal objects keep equal hash codes.
        return Objects.hash(trackerType, baseUrl, authData, projectId, projectName);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class TrackerSettingsDto {\n");
        sb.append("    trackerType: ").append(toIndentedString(trackerType)).append("\n");
        sb.append("    baseUrl: ").append(toIndentedString(baseUrl)).append("\n");
        sb.append("    authData: ").append(toIndentedString(authData)).append("\n");
        sb.append("    projectId: ").append(toIndentedString(projectId)).append("\n");
        sb.append("    projectName: ").append(toIndentedString(projectName)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(@Nullable Object o) {
        // Null becomes the literal null; other values get four spaces after each line break, so a
        // value printing as x, newline, y is shown with y indented under the field.
        return o == null ? "null" : o.toString().replace("\n", "\n    ");
    }

    public static class Builder {

        private TrackerSettingsDto instance;

        public Builder() {
            this(new TrackerSettingsDto());
        }

        protected Builder(TrackerSettingsDto instance) {
            this.instance = instance;
        }

        /**
         * Assigns references field by field, so the builder's instance and the source share the
         * same authData map.
         */
        protected Builder copyOf(TrackerSettingsDto value) { 
            this.instance.setTrackerType(value.trackerType);
            this.instance.setBaseUrl(value.baseUrl);
            this.instance.setAuthData(value.authData);
            this.instance.setProjectId(value.projectId);
            this.instance.setProjectName(value.projectName);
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
        
        public Builder authData(Map<String, String> authData) {
            this.instance.authData(authData);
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
        
        /**
        * returns a built TrackerSettingsDto instance.
        *
        * The builder is not reusable (subsequent calls to build() return null).
        */
        public TrackerSettingsDto build() {
            try {
                // The instance is read before the finally clears the field, so the first build()
                // returns the filled DTO; later calls return null, and any further setter on this
                // builder throws NullPointerException.
                return this.instance;
            } finally {
                // ensure that this.instance is not reused
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // Once build() has run this shows null, because the builder no longer holds an
            // instance.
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
        // Starts from a new empty DTO and copies all five fields from this one, yielding a
        // distinct object that shares this one's authData map.
        Builder builder = new Builder();
        return builder.copyOf(this);
    }

}
