/*
 * Request body naming the upstream branch to rebase onto when conflicts are to be resolved. Its
 * single field is required by the schema and by the @NotNull on the getter. equals, hashCode and
 * toString all derive from that one field.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Запрос на rebase с разрешением конфликтов
 */
public class GitConflictRebaseRequest {

    private String upstream;

    public GitConflictRebaseRequest() {
    }

    public GitConflictRebaseRequest upstream(String upstream) {
        this.upstream = upstream;
        return this;
    }

    /**
     * Ветка, на которую выполняется rebase
     * @return upstream
     */
    @NotNull
    @Schema(name = "upstream", description = "Ветка, на которую выполняется rebase", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("upstream")
    public String getUpstream() {
        return upstream;
    }

    @JsonProperty("upstream")
    public void setUpstream(String upstream) {
        this.upstream = upstream;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GitConflictRebaseRequest gitConflictRebaseRequest = (GitConflictRebaseRequest) o;
        // Objects.equals treats two null values as equal, so two requests with no upstream set
        // compare equal.
        return Objects.equals(this.upstream, gitConflictRebaseRequest.upstream);
    }

    @Override
    public int hashCode() {
        // Built from the same single field as equals, so equal requests always share a hash code.
        return Objects.hash(upstream);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class GitConflictRebaseRequest {\n");
        sb.append("    upstream: ").append(toIndentedString(upstream)).append("\n");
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
        // Indents every line after the first by four spaces.
        return o.toString().replace("\n", "\n    ");
    }
}
