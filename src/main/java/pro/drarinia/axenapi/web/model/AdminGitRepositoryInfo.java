/*
 * Describes one Git repository as reported by an admin service: its identifier, name, URL and
 * whether it is enabled, all optional. Each field has a chained setter for building in code, plus
 * a plain setter and getter that Jackson maps to the same JSON name. equals, hashCode and toString
 * use all four fields in the same order.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;
import java.util.UUID;

import org.springframework.lang.Nullable;

/**
 * Репозиторий из admin-сервиса
 */
public class AdminGitRepositoryInfo {

    /**
     * Jackson reads and writes this UUID in its standard hyphenated text form, and text it cannot
     * parse fails deserialization.
     */
    @Nullable
    private UUID id;

    @Nullable
    private String name;

    @Nullable
    private String url;

    /**
     * Boxed and nullable, so it has three states: true, false, or null when the property was
     * absent. Unboxing a null value throws NullPointerException.
     */
    @Nullable
    private Boolean enabled;

    public AdminGitRepositoryInfo() {
    }

    /**
     * Chained setter that assigns and returns this. For example, new
     * AdminGitRepositoryInfo().id(x).name(n) fills two fields in one expression.
     */
    public AdminGitRepositoryInfo id(UUID id) {
        this.id = id;
        return this;
    }

    /**
     * Идентификатор репозитория
     * @return id
     */
    @Schema(name = "id", description = "Идентификатор репозитория", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("id")
    public @Nullable UUID getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(@Nullable UUID id) {
        this.id = id;
    }

    public AdminGitRepositoryInfo name(String name) {
        this.name = name;
        return this;
    }

    /**
     * Имя репозитория
     * @return name
     */
    @Schema(name = "name", description = "Имя репозитория", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("name")
    public @Nullable String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(@Nullable String name) {
        this.name = name;
    }

    public AdminGitRepositoryInfo url(String url) {
        this.url = url;
        return this;
    }

    /**
     * URL репозитория
     * @return url
     */
    @Schema(name = "url", description = "URL репозитория", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("url")
    public @Nullable String getUrl() {
        return url;
    }

    @JsonProperty("url")
    public void setUrl(@Nullable String url) {
        this.url = url;
    }

    public AdminGitRepositoryInfo enabled(Boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * Признак активности
     * @return enabled
     */
    @Schema(name = "enabled", description = "Признак активности", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("enabled")
    public @Nullable Boolean getEnabled() {
        return enabled;
    }

    @JsonProperty("enabled")
    public void setEnabled(@Nullable Boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass rather than using instanceof means an instance of a subclass is never
        // equal to this class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AdminGitRepositoryInfo adminGitRepositoryInfo = (AdminGitRepositoryInfo) o;
        // All four fields must match, with null equal only to null, so two empty objects are
        // equal.
        return Objects.equals(this.id, adminGitRepositoryInfo.id) &&
                Objects.equals(this.name, adminGitRepositoryInfo.name) &&
                Objects.equals(this.url, adminGitRepositoryInfo.url) &&
                Objects.equals(this.enabled, adminGitRepositoryInfo.enabled);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal objects keep equal hash
        // codes.
        return Objects.hash(id, name, url, enabled);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class AdminGitRepositoryInfo {\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    url: ").append(toIndentedString(url)).append("\n");
        sb.append("    enabled: ").append(toIndentedString(enabled)).append("\n");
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
        // Multi-line values get four spaces after each line break so they line up under the field
        // label.
        return o.toString().replace("\n", "\n    ");
    }
}
