/*
 * Request body that links a task in an external tracker to a documentation page. The task id,
 * project id and tracker type are required, while relativePath is optional. The required checks
 * come from @NotNull on the getters and apply only when the object is validated. trackerType is
 * also marked @Valid on both field and getter, so validation descends into it. equals, hashCode
 * and toString use all four fields.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Запрос на привязку задачи к странице документации
 */
public class GitPagesTasksPostRequest {

    /**
     * Optional; a request may leave the page path null, and nothing in this class checks its
     * format or that it is relative.
     */
    @Nullable
    private String relativePath;

    private String externalTaskId;

    /**
     * Required in the same way as externalTaskId and likewise null until set.
     */
    private String externalProjectId;

    @Valid
    private TrackerType trackerType;

    public GitPagesTasksPostRequest() {
    }

    /**
     * Sets the optional path and returns this; null is accepted.
     */
    public GitPagesTasksPostRequest relativePath(String relativePath) {
        this.relativePath = relativePath;
        return this;
    }

    /**
     * Относительный путь к файлу страницы документации
     * @return relativePath
     */
    @Schema(name = "relativePath", description = "Относительный путь к файлу страницы документации", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("relativePath")
    public @Nullable String getRelativePath() {
        return relativePath;
    }

    @JsonProperty("relativePath")
    public void setRelativePath(@Nullable String relativePath) {
        this.relativePath = relativePath;
    }

    public GitPagesTasksPostRequest externalTaskId(String externalTaskId) {
        this.externalTaskId = externalTaskId;
        return this;
    }

    /**
     * Идентификатор задачи в трекере
     * @return externalTaskId
     */
    @NotNull
    @Schema(name = "externalTaskId", description = "Идентификатор задачи в трекере", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("externalTaskId")
    public String getExternalTaskId() {
        return externalTaskId;
    }

    @JsonProperty("externalTaskId")
    public void setExternalTaskId(String externalTaskId) {
        this.externalTaskId = externalTaskId;
    }

    public GitPagesTasksPostRequest externalProjectId(String externalProjectId) {
        this.externalProjectId = externalProjectId;
        return this;
    }

    /**
     * Идентификатор проекта в трекере
     * @return externalProjectId
     */
    @NotNull
    @Schema(name = "externalProjectId", description = "Идентификатор проекта в трекере", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("externalProjectId")
    public String getExternalProjectId() {
        return externalProjectId;
    }

    @JsonProperty("externalProjectId")
    public void setExternalProjectId(String externalProjectId) {
        this.externalProjectId = externalProjectId;
    }

    /**
     * Stores the value and returns this for chaining; no check runs here, only later during
     * validation.
     */
    public GitPagesTasksPostRequest trackerType(TrackerType trackerType) {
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

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GitPagesTasksPostRequest gitPagesTasksPostRequest = (GitPagesTasksPostRequest) o;
        // All four fields must match, so the same task linked to two different page paths gives
        // two unequal requests.
        return Objects.equals(this.relativePath, gitPagesTasksPostRequest.relativePath) &&
                Objects.equals(this.externalTaskId, gitPagesTasksPostRequest.externalTaskId) &&
                Objects.equals(this.externalProjectId, gitPagesTasksPostRequest.externalProjectId) &&
                Objects.equals(this.trackerType, gitPagesTasksPostRequest.trackerType);
    }

    @Override
    public int hashCode() {
        // Built from the same four fields as equals, so equal requests always share a hash code.
        return Objects.hash(relativePath, externalTaskId, externalProjectId, trackerType);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class GitPagesTasksPostRequest {\n");
        sb.append("    relativePath: ").append(toIndentedString(relativePath)).append("\n");
        sb.append("    externalTaskId: ").append(toIndentedString(externalTaskId)).append("\n");
        sb.append("    externalProjectId: ").append(toIndentedString(externalProjectId)).append("\n");
        // trackerType is printed through its own toString.
        sb.append("    trackerType: ").append(toIndentedString(trackerType)).append("\n");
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
        // Indents every line after the first by four spaces so nested values stay inside this
        // block.
        return o.toString().replace("\n", "\n    ");
    }
}
