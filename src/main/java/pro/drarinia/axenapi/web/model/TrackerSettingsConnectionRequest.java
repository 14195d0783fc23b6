/*
 * Holds what a client sends to test a connection to a task tracker and fetch its project list: the
 * tracker type, a base URL and a string-to-string map of authorization values. Jackson maps the
 * three JSON keys through the annotated accessors, and Bean Validation requires each getter value
 * to be non-null. Fields are set through constructors, setters, fluent methods returning this, or
 * the nested single-use Builder; equals, hashCode and toString cover all three fields.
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

@Schema(name = "TrackerSettingsConnectionRequest", description = "Параметры для проверки подключения и загрузки списка проектов")
public class TrackerSettingsConnectionRequest {

    private TrackerType trackerType;
    private String baseUrl;
    @Valid
    private Map<String, String> authData = new HashMap<>();

    public TrackerSettingsConnectionRequest() {
        super();
    }

    /**
     * Constructor with only required parameters
     */
    public TrackerSettingsConnectionRequest(TrackerType trackerType, String baseUrl, Map<String, String> authData) {
        this.trackerType = trackerType;
        this.baseUrl = baseUrl;
        this.authData = authData;
    }

    public TrackerSettingsConnectionRequest trackerType(TrackerType trackerType) {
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

    public TrackerSettingsConnectionRequest baseUrl(String baseUrl) {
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

    public TrackerSettingsConnectionRequest authData(Map<String, String> authData) {
        this.authData = authData;
        return this;
    }

    /**
     * Recreates an empty HashMap if the field was set to null, then puts the entry; a repeated key
     * replaces its earlier value, so two calls with the same key leave one entry holding the
     * second value.
     */
    public TrackerSettingsConnectionRequest putAuthDataItem(String key, String authDataItem) {
        if (this.authData == null) {
            this.authData = new HashMap<>();
        }
        this.authData.put(key, authDataItem);
        return this;
    }

    /**
     * Авторизационные данные
     * @return authData
    */
    @NotNull 
    @Schema(name = "authData", example = "{\"oauthToken\":\"AQAAAAA...\",\"orgId\":\"1234567890\"}", description = "Авторизационные данные", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("authData")
    public Map<String, String> getAuthData() {
        return authData;
    }

    @JsonProperty("authData")
    public void setAuthData(Map<String, String> authData) {
        this.authData = authData;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TrackerSettingsConnectionRequest trackerSettingsConnectionRequest = (TrackerSettingsConnectionRequest) o;
        // Map equality ignores insertion order, so two requests with the same auth entries added
        // in different orders are equal; subclasses never match because classes are compared
        // exactly.
        return Objects.equals(this.trackerType, trackerSettingsConnectionRequest.trackerType) &&
                Objects.equals(this.baseUrl, trackerSettingsConnectionRequest.baseUrl) &&
                Objects.equals(this.authData, trackerSettingsConnectionRequest.authData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(trackerType, baseUrl, authData);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class TrackerSettingsConnectionRequest {\n");
        sb.append("    trackerType: ").append(toIndentedString(trackerType)).append("\n");
        sb.append("    baseUrl: ").append(toIndentedString(baseUrl)).append("\n");
        sb.append("    authData: ").append(toIndentedString(authData)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(@Nullable Object o) {
        // Null becomes the word null; otherwise each line break is followed by four spaces so
        // nested multi-line values stay indented inside the block that toString builds.
        return o == null ? "null" : o.toString().replace("\n", "\n    ");
    }

    public static class Builder {

        private TrackerSettingsConnectionRequest instance;

        public Builder() {
            this(new TrackerSettingsConnectionRequest());
        }

        protected Builder(TrackerSettingsConnectionRequest instance) {
            this.instance = instance;
        }

        /**
         * Copies references, so the builder and the source share one authData map until either
         * side sets a new one.
         */
        protected Builder copyOf(TrackerSettingsConnectionRequest value) { 
            this.instance.setTrackerType(value.trackerType);
            this.instance.setBaseUrl(value.baseUrl);
            this.instance.setAuthData(value.authData);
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
        
        /**
        * returns a built TrackerSettingsConnectionRequest instance.
        *
        * The builder is not reusable (subsequent calls to build() return null).
        */
        public TrackerSettingsConnectionRequest build() {
            try {
                // The instance is returned before the finally clears the field, so the first call
                // yields the filled request, later calls return null, and further fluent calls on
                // this builder throw NullPointerException.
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
        // A new Builder starts from an empty request, then copyOf overwrites all three fields from
        // this one.
        Builder builder = new Builder();
        return builder.copyOf(this);
    }

}
