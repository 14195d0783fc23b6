/*
 * Request body that chooses one strategy for resolving all conflicts still left, held as a single
 * required ConflictResolveAllStrategy value. Jackson maps the value through the annotated getter
 * and setter, and equals, hashCode and toString use only that field.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Запрос на разрешение всех оставшихся конфликтов
 */
public class GitConflictResolveAllRequest {

    private ConflictResolveAllStrategy strategy;

    public GitConflictResolveAllRequest() {
    }

    public GitConflictResolveAllRequest strategy(ConflictResolveAllStrategy strategy) {
        this.strategy = strategy;
        return this;
    }

    /**
     * Стратегия разрешения
     * @return strategy
     */
    @NotNull
    @Schema(name = "strategy", description = "Стратегия разрешения", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("strategy")
    public ConflictResolveAllStrategy getStrategy() {
        return strategy;
    }

    @JsonProperty("strategy")
    public void setStrategy(ConflictResolveAllStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GitConflictResolveAllRequest gitConflictResolveAllRequest = (GitConflictResolveAllRequest) o;
        // Null strategies on both sides compare equal; a null and a set strategy never do.
        return Objects.equals(this.strategy, gitConflictResolveAllRequest.strategy);
    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals, so equal requests always share a hash code.
        return Objects.hash(strategy);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class GitConflictResolveAllRequest {\n");
        sb.append("    strategy: ").append(toIndentedString(strategy)).append("\n");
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
        // Keeps the value's extra lines indented by four spaces under its label.
        return o.toString().replace("\n", "\n    ");
    }
}
