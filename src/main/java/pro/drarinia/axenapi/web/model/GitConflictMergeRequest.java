/*
 * Request body for merging a named source branch into the current branch when conflicts are to be
 * resolved; it carries the branch name and whether fast-forward is allowed. Jackson fills it
 * through the no-argument constructor and the annotated setters. A field absent from the JSON
 * therefore keeps its initial value.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Запрос на merge с разрешением конфликтов
 */
public class GitConflictMergeRequest {

    private String sourceBranch;

    /**
     * Defaults to false, so a body that omits fastForward is read as not allowing it. An explicit
     * JSON null replaces the default with null, and getFastForward then returns null.
     */
    private Boolean fastForward = false;

    public GitConflictMergeRequest() {
    }

    public GitConflictMergeRequest sourceBranch(String sourceBranch) {
        this.sourceBranch = sourceBranch;
        return this;
    }

    /**
     * Ветка, которая вливается в текущую
     * @return sourceBranch
     */
    @NotNull
    @Schema(name = "sourceBranch", description = "Ветка, которая вливается в текущую", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("sourceBranch")
    public String getSourceBranch() {
        return sourceBranch;
    }

    @JsonProperty("sourceBranch")
    public void setSourceBranch(String sourceBranch) {
        this.sourceBranch = sourceBranch;
    }

    /**
     * Overwrites the default, including with null; it returns this for chaining.
     */
    public GitConflictMergeRequest fastForward(Boolean fastForward) {
        this.fastForward = fastForward;
        return this;
    }

    /**
     * Разрешить fast-forward
     * @return fastForward
     */
    @Schema(name = "fastForward", description = "Разрешить fast-forward", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("fastForward")
    public Boolean getFastForward() {
        return fastForward;
    }

    @JsonProperty("fastForward")
    public void setFastForward(Boolean fastForward) {
        this.fastForward = fastForward;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GitConflictMergeRequest gitConflictMergeRequest = (GitConflictMergeRequest) o;
        // Two requests are equal only when both the branch name and the fast-forward flag match,
        // with null matching only null.
        return Objects.equals(this.sourceBranch, gitConflictMergeRequest.sourceBranch) &&
                Objects.equals(this.fastForward, gitConflictMergeRequest.fastForward);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sourceBranch, fastForward);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class GitConflictMergeRequest {\n");
        sb.append("    sourceBranch: ").append(toIndentedString(sourceBranch)).append("\n");
        sb.append("    fastForward: ").append(toIndentedString(fastForward)).append("\n");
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
        // Indents each line after the first by four spaces, so "x\ny" prints as "x\n    y".
        return o.toString().replace("\n", "\n    ");
    }
}
