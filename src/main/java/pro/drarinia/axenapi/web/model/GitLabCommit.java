/*
 * Represents a GitLab commit: its full and short hash, title, author name and email, and commit
 * time. Every field is optional and nullable. The JSON uses snake_case keys such as short_id and
 * committed_date, which @JsonProperty maps onto camelCase Java fields. Renaming a Java field
 * therefore leaves the wire format unchanged, while editing an annotation changes it. equals,
 * hashCode and toString cover all six fields.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.OffsetDateTime;
import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Коммит GitLab
 */
public class GitLabCommit {

    /**
     * The full hash, read and written under the JSON key id.
     */
    @Nullable
    private String id;

    /**
     * Read from and written to JSON as short_id, not shortId.
     */
    @Nullable
    private String shortId;

    /**
     * Optional text; nothing here checks its length or content.
     */
    @Nullable
    private String title;

    /**
     * Mapped to the JSON key author_name.
     */
    @Nullable
    private String authorName;

    /**
     * Mapped to the JSON key author_email; its format is not checked in this class.
     */
    @Nullable
    private String authorEmail;

    /**
     * Keeps its offset as well as the time; reading it from JSON needs a mapper with java.time
     * support.
     */
    @Nullable
    private OffsetDateTime committedDate;

    public GitLabCommit() {
    }

    public GitLabCommit id(String id) {
        this.id = id;
        return this;
    }

    /**
     * Хеш коммита
     * @return id
     */
    @Schema(name = "id", description = "Хеш коммита", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("id")
    public @Nullable String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(@Nullable String id) {
        this.id = id;
    }

    public GitLabCommit shortId(String shortId) {
        this.shortId = shortId;
        return this;
    }

    /**
     * Короткий хеш коммита
     * @return shortId
     */
    @Schema(name = "short_id", description = "Короткий хеш коммита", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("short_id")
    public @Nullable String getShortId() {
        return shortId;
    }

    @JsonProperty("short_id")
    public void setShortId(@Nullable String shortId) {
        this.shortId = shortId;
    }

    public GitLabCommit title(String title) {
        this.title = title;
        return this;
    }

    /**
     * Заголовок коммита
     * @return title
     */
    @Schema(name = "title", description = "Заголовок коммита", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("title")
    public @Nullable String getTitle() {
        return title;
    }

    @JsonProperty("title")
    public void setTitle(@Nullable String title) {
        this.title = title;
    }

    public GitLabCommit authorName(String authorName) {
        this.authorName = authorName;
        return this;
    }

    /**
     * Имя автора
     * @return authorName
     */
    @Schema(name = "author_name", description = "Имя автора", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("author_name")
    public @Nullable String getAuthorName() {
        return authorName;
    }

    @JsonProperty("author_name")
    public void setAuthorName(@Nullable String authorName) {
        this.authorName = authorName;
    }

    public GitLabCommit authorEmail(String authorEmail) {
        this.authorEmail = authorEmail;
        return this;
    }

    /**
     * Email автора
     * @return authorEmail
     */
    @Schema(name = "author_email", description = "Email автора", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("author_email")
    public @Nullable String getAuthorEmail() {
        return authorEmail;
    }

    @JsonProperty("author_email")
    public void setAuthorEmail(@Nullable String authorEmail) {
        this.authorEmail = authorEmail;
    }

    /**
     * Stores the value as given, offset included, and returns this for chaining.
     */
    public GitLabCommit committedDate(OffsetDateTime committedDate) {
        this.committedDate = committedDate;
        return this;
    }

    /**
     * Дата коммита
     * @return committedDate
     */
    @Schema(name = "committed_date", description = "Дата коммита", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("committed_date")
    public @Nullable OffsetDateTime getCommittedDate() {
        return committedDate;
    }

    @JsonProperty("committed_date")
    public void setCommittedDate(@Nullable OffsetDateTime committedDate) {
        this.committedDate = committedDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GitLabCommit gitLabCommit = (GitLabCommit) o;
        // committedDate is compared with OffsetDateTime.equals, which checks both the local time
        // and the offset. So 10:00+03:00 and 07:00Z, though the same instant, make two commits
        // unequal.
        return Objects.equals(this.id, gitLabCommit.id) &&
                Objects.equals(this.shortId, gitLabCommit.shortId) &&
                Objects.equals(this.title, gitLabCommit.title) &&
                Objects.equals(this.authorName, gitLabCommit.authorName) &&
                Objects.equals(this.authorEmail, gitLabCommit.authorEmail) &&
                Objects.equals(this.committedDate, gitLabCommit.committedDate);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, which keeps equal commits at equal hash
        // codes.
        return Objects.hash(id, shortId, title, authorName, authorEmail, committedDate);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class GitLabCommit {\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    shortId: ").append(toIndentedString(shortId)).append("\n");
        sb.append("    title: ").append(toIndentedString(title)).append("\n");
        sb.append("    authorName: ").append(toIndentedString(authorName)).append("\n");
        sb.append("    authorEmail: ").append(toIndentedString(authorEmail)).append("\n");
        // The date prints through OffsetDateTime's own toString, which includes its offset.
        sb.append("    committedDate: ").append(toIndentedString(committedDate)).append("\n");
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
        // Indents every line after the first by four spaces so the block nests under an enclosing
        // object's field.
        return o.toString().replace("\n", "\n    ");
    }
}
