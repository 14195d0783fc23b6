/*
 * Reports whether a conflict-resolution operation is in progress and, if so, which one, as a JSON
 * response body. active is a plain Boolean marked required on its getter. operation is wrapped in
 * JsonNullable, so it can be left unset, set to null, or set to a value. equals, hashCode and
 * toString take both fields into account.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.openapitools.jackson.nullable.JsonNullable;
import org.springframework.lang.Nullable;

/**
 * Активная операция разрешения конфликтов
 */
public class GitConflictActiveResponse {

    private Boolean active;

    @Valid
    private JsonNullable<ConflictOperation> operation = JsonNullable.<ConflictOperation>undefined();

    public GitConflictActiveResponse() {
    }

    public GitConflictActiveResponse active(Boolean active) {
        this.active = active;
        return this;
    }

    /**
     * Есть ли активная операция
     * @return active
     */
    @NotNull
    @Schema(name = "active", description = "Есть ли активная операция", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("active")
    public Boolean getActive() {
        return active;
    }

    @JsonProperty("active")
    public void setActive(Boolean active) {
        this.active = active;
    }

    public GitConflictActiveResponse operation(ConflictOperation operation) {
        // JsonNullable.of also wraps null, so operation(null) makes the field present with a null
        // value rather than leaving it undefined.
        this.operation = JsonNullable.of(operation);
        return this;
    }

    /**
     * Активная операция
     * @return operation
     */
    @Schema(name = "operation", description = "Активная операция", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("operation")
    public JsonNullable<ConflictOperation> getOperation() {
        return operation;
    }

    @JsonProperty("operation")
    public void setOperation(JsonNullable<ConflictOperation> operation) {
        // Stores the wrapper exactly as given; passing null itself, rather than a wrapper, leaves
        // this field null, and getOperation then returns null.
        this.operation = operation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GitConflictActiveResponse gitConflictActiveResponse = (GitConflictActiveResponse) o;
        return Objects.equals(this.active, gitConflictActiveResponse.active) &&
                Objects.equals(this.operation, gitConflictActiveResponse.operation);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal responses always have equal
        // hash codes.
        return Objects.hash(active, operation);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class GitConflictActiveResponse {\n");
        sb.append("    active: ").append(toIndentedString(active)).append("\n");
        sb.append("    operation: ").append(toIndentedString(operation)).append("\n");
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
        // Shifts every line after the first four spaces right, so the wrapper's text sits inside
        // this object's block.
        return o.toString().replace("\n", "\n    ");
    }
}
