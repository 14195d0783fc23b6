/*
 * Describes a successful merge or rebase through a free-text status and message, plus an optional
 * operation id and resulting commit hash. status and message are plain nullable strings. The two
 * identifiers are held in JsonNullable, so a response can distinguish a field never set, a field
 * set to null, and a field holding a value. Values are filled through fluent methods or setters,
 * and equals, hashCode and toString cover all four fields.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;
import java.util.UUID;

import org.openapitools.jackson.nullable.JsonNullable;
import org.springframework.lang.Nullable;

/**
 * Успешный результат операции merge/rebase
 */
public class GitConflictOperationSuccess {

    /**
     * Free text; nothing in this class limits which values it may take.
     */
    @Nullable
    private String status;

    @Nullable
    private String message;

    /**
     * Stays undefined until operationId(...) or setOperationId is called; constructing the object
     * never gives it a value.
     */
    private JsonNullable<UUID> operationId = JsonNullable.<UUID>undefined();

    /**
     * Like operationId, this starts undefined rather than null, so an untouched response and one
     * with an explicit null hash are held differently.
     */
    private JsonNullable<String> commitHash = JsonNullable.<String>undefined();

    public GitConflictOperationSuccess() {
    }

    public GitConflictOperationSuccess status(String status) {
        this.status = status;
        return this;
    }

    /**
     * Статус (SUCCESS)
     * @return status
     */
    @Schema(name = "status", description = "Статус (SUCCESS)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("status")
    public @Nullable String getStatus() {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(@Nullable String status) {
        this.status = status;
    }

    public GitConflictOperationSuccess message(String message) {
        this.message = message;
        return this;
    }

    /**
     * Сообщение
     * @return message
     */
    @Schema(name = "message", description = "Сообщение", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("message")
    public @Nullable String getMessage() {
        return message;
    }

    @JsonProperty("message")
    public void setMessage(@Nullable String message) {
        this.message = message;
    }

    public GitConflictOperationSuccess operationId(UUID operationId) {
        // JsonNullable.of accepts null, so operationId(null) records an explicit null instead of
        // the initial undefined state.
        this.operationId = JsonNullable.of(operationId);
        return this;
    }

    /**
     * Идентификатор операции (null для merge без конфликтов)
     * @return operationId
     */
    @Schema(name = "operationId", description = "Идентификатор операции (null для merge без конфликтов)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("operationId")
    public JsonNullable<UUID> getOperationId() {
        return operationId;
    }

    @JsonProperty("operationId")
    public void setOperationId(JsonNullable<UUID> operationId) {
        // Takes the wrapper itself; a bare null here leaves the field null rather than undefined,
        // and getOperationId then returns null.
        this.operationId = operationId;
    }

    public GitConflictOperationSuccess commitHash(String commitHash) {
        // As with operationId, passing null marks the hash as present with a null value.
        this.commitHash = JsonNullable.of(commitHash);
        return this;
    }

    /**
     * Хеш итогового коммита
     * @return commitHash
     */
    @Schema(name = "commitHash", description = "Хеш итогового коммита", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("commitHash")
    public JsonNullable<String> getCommitHash() {
        return commitHash;
    }

    @JsonProperty("commitHash")
    public void setCommitHash(JsonNullable<String> commitHash) {
        this.commitHash = commitHash;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GitConflictOperationSuccess gitConflictOperationSuccess = (GitConflictOperationSuccess) o;
        // The JsonNullable fields are compared as wrappers, not by unwrapping the values inside
        // them.
        return Objects.equals(this.status, gitConflictOperationSuccess.status) &&
                Objects.equals(this.message, gitConflictOperationSuccess.message) &&
                Objects.equals(this.operationId, gitConflictOperationSuccess.operationId) &&
                Objects.equals(this.commitHash, gitConflictOperationSuccess.commitHash);
    }

    @Override
    public int hashCode() {
        // Built from the same four fields as equals, which keeps hash codes consistent with
        // equality.
        return Objects.hash(status, message, operationId, commitHash);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class GitConflictOperationSuccess {\n");
        sb.append("    status: ").append(toIndentedString(status)).append("\n");
        sb.append("    message: ").append(toIndentedString(message)).append("\n");
        // The wrapper's own toString is used, so the text shows the JsonNullable form rather than
        // the bare UUID.
        sb.append("    operationId: ").append(toIndentedString(operationId)).append("\n");
        sb.append("    commitHash: ").append(toIndentedString(commitHash)).append("\n");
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
        // Indents every line after the first by four spaces so multi-line values stay inside this
        // block.
        return o.toString().replace("\n", "\n    ");
    }
}
