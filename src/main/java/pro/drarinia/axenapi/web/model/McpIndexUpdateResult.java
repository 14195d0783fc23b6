/*
 * Reports the outcome of rebuilding the _index.json page index. It gives how many pages were
 * added, removed and updated, the page total afterwards, and the hash and message of the commit
 * made. It is a JSON model whose fields are all optional and null until set. It can be filled in
 * one step through the six-argument constructor, by chaining the fluent methods, or by Jackson
 * through the no-argument constructor and the @JsonProperty setters. There is no builder. equals,
 * hashCode and toString cover all six fields.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Итог перестроения _index.json через MCP.
 */
public class McpIndexUpdateResult {

    /**
     * The counters are independent Integers. Nothing here ties totalPages to added, removed or
     * updated, or rejects negative numbers.
     */
    @Nullable
    private Integer added;

    @Nullable
    private Integer removed;

    @Nullable
    private Integer updated;

    @Nullable
    private Integer totalPages;

    /**
     * Both commit fields are plain strings stored as given, with no format check on the hash.
     */
    @Nullable
    private String commitHash;

    @Nullable
    private String commitMessage;

    public McpIndexUpdateResult() {
    }

    /**
     * The first four parameters are all Integer, so swapping, say, added and removed still
     * compiles. Callers must keep the order added, removed, updated, totalPages, then commitHash
     * and commitMessage.
     */
    public McpIndexUpdateResult(Integer added, Integer removed, Integer updated, Integer totalPages, String commitHash, String commitMessage) {
        this.added = added;
        this.removed = removed;
        this.updated = updated;
        this.totalPages = totalPages;
        this.commitHash = commitHash;
        this.commitMessage = commitMessage;
    }

    /**
     * Fluent setter that returns this object, so a result can be built as new
     * McpIndexUpdateResult().added(2).removed(1).
     */
    public McpIndexUpdateResult added(Integer added) {
        this.added = added;
        return this;
    }

    /**
     * Добавлено страниц
     * @return added
     */
    @Schema(name = "added", description = "Добавлено страниц", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("added")
    public @Nullable Integer getAdded() {
        return added;
    }

    @JsonProperty("added")
    public void setAdded(@Nullable Integer added) {
        this.added = added;
    }

    public McpIndexUpdateResult removed(Integer removed) {
        this.removed = removed;
        return this;
    }

    /**
     * Удалено страниц
     * @return removed
     */
    @Schema(name = "removed", description = "Удалено страниц", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("removed")
    public @Nullable Integer getRemoved() {
        return removed;
    }

    @JsonProperty("removed")
    public void setRemoved(@Nullable Integer removed) {
        this.removed = removed;
    }

    public McpIndexUpdateResult updated(Integer updated) {
        this.updated = updated;
        return this;
    }

    /**
     * Изменено страниц
     * @return updated
     */
    @Schema(name = "updated", description = "Изменено страниц", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("updated")
    public @Nullable Integer getUpdated() {
        return updated;
    }

    @JsonProperty("updated")
    public void setUpdated(@Nullable Integer updated) {
        this.updated = updated;
    }

    public McpIndexUpdateResult totalPages(Integer totalPages) {
        this.totalPages = totalPages;
        return this;
    }

    /**
     * Всего страниц после обновления
     * @return totalPages
     */
    @Schema(name = "totalPages", description = "Всего страниц после обновления", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("totalPages")
    public @Nullable Integer getTotalPages() {
        return totalPages;
    }

    @JsonProperty("totalPages")
    public void setTotalPages(@Nullable Integer totalPages) {
        this.totalPages = totalPages;
    }

    public McpIndexUpdateResult commitHash(String commitHash) {
        this.commitHash = commitHash;
        return this;
    }

    /**
     * Хеш созданного коммита
     * @return commitHash
     */
    @Schema(name = "commitHash", description = "Хеш созданного коммита", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("commitHash")
    public @Nullable String getCommitHash() {
        return commitHash;
    }

    @JsonProperty("commitHash")
    public void setCommitHash(@Nullable String commitHash) {
        this.commitHash = commitHash;
    }

    public McpIndexUpdateResult commitMessage(String commitMessage) {
        this.commitMessage = commitMessage;
        return this;
    }

    /**
     * Сообщение созданного коммита
     * @return commitMessage
     */
    @Schema(name = "commitMessage", description = "Сообщение созданного коммита", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("commitMessage")
    public @Nullable String getCommitMessage() {
        return commitMessage;
    }

    @JsonProperty("commitMessage")
    public void setCommitMessage(@Nullable String commitMessage) {
        this.commitMessage = commitMessage;
    }

    /**
     * Equal only when all six fields match, so two results with the same counts but another commit
     * hash differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        McpIndexUpdateResult mcpIndexUpdateResult = (McpIndexUpdateResult) o;
        return Objects.equals(this.added, mcpIndexUpdateResult.added) &&
                Objects.equals(this.removed, mcpIndexUpdateResult.removed) &&
                Objects.equals(this.updated, mcpIndexUpdateResult.updated) &&
                Objects.equals(this.totalPages, mcpIndexUpdateResult.totalPages) &&
                Objects.equals(this.commitHash, mcpIndexUpdateResult.commitHash) &&
                Objects.equals(this.commitMessage, mcpIndexUpdateResult.commitMessage);
    }

    /**
     * Hashes the same six fields that equals compares, so equal results always hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(added, removed, updated, totalPages, commitHash, commitMessage);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class McpIndexUpdateResult {\n");
        sb.append("    added: ").append(toIndentedString(added)).append("\n");
        sb.append("    removed: ").append(toIndentedString(removed)).append("\n");
        sb.append("    updated: ").append(toIndentedString(updated)).append("\n");
        sb.append("    totalPages: ").append(toIndentedString(totalPages)).append("\n");
        sb.append("    commitHash: ").append(toIndentedString(commitHash)).append("\n");
        sb.append("    commitMessage: ").append(toIndentedString(commitMessage)).append("\n");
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
        // A multi-line commit message such as "Title\nbody" prints as "Title\n    body", keeping
        // its later lines under the field.
        return o.toString().replace("\n", "\n    ");
    }
}
