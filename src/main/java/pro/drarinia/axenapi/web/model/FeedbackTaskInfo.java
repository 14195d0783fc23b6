package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.net.URI;
import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Response model for a created task; every field is marked required in the schema, but nothing in
 * this class enforces it, so a default-constructed instance holds four nulls until set.
 */
@Schema(
    name = "FeedbackTaskInfo",
    description = "Информация о созданной задаче в Kanboard"
)
public class FeedbackTaskInfo {

    private Integer id;
    private String title;
    private URI url;
    /**
     * Boxed Boolean rather than boolean, so an unset value stays null instead of reading as false;
     * getAttachmentIncluded() can therefore return null.
     */
    private Boolean attachmentIncluded;

    /**
     * Default constructor
     */
    public FeedbackTaskInfo() {
    }

    /**
     * @param id Идентификатор задачи в Kanboard
     * @param title Заголовок задачи (первые 200 символов description после trim)
     * @param url Прямая ссылка на задачу в Kanboard. Формат: {baseUrl}/?controller=TaskViewController&action=show&task_id={id}&project_id={projectId} 
     * @param attachmentIncluded true — ZIP-архив прикреплён к задаче через createTaskFile; false — задача создана, но архив не прикреплён (лимит Kanboard или ошибка createTaskFile) 
     */
    public FeedbackTaskInfo(Integer id, String title, URI url, Boolean attachmentIncluded) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.attachmentIncluded = attachmentIncluded;
    }

    /**
     * Fluent setter: mutates this instance and returns it, so calls can be chained; it does not
     * create a copy.
     */
    public FeedbackTaskInfo id(Integer id) {
        this.id = id;
        return this;
    }

    /**
     * Идентификатор задачи в Kanboard
     * @return id
     */
    @NotNull 
    @Schema(name = "id", example = "123", description = "Идентификатор задачи в Kanboard", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("id")
    public Integer getId() {
        return id;
    }

    /**
     * Jackson uses this setter on deserialization; the fluent id(...) method is not a bean setter
     * and is ignored by Jackson.
     */
    @JsonProperty("id")
    public void setId(Integer id) {
        this.id = id;
    }

    public FeedbackTaskInfo title(String title) {
        this.title = title;
        return this;
    }

    /**
     * Заголовок задачи (первые 200 символов description после trim)
     * @return title
     */
    @NotNull 
    @Schema(name = "title", example = "Ошибка при сохранении документации", description = "Заголовок задачи (первые 200 символов description после trim)", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    public FeedbackTaskInfo url(URI url) {
        this.url = url;
        return this;
    }

    /**
     * Прямая ссылка на задачу в Kanboard. Формат: {baseUrl}/?controller=TaskViewController&action=show&task_id={id}&project_id={projectId} 
     * @return url
     */
    @NotNull @Valid 
    @Schema(name = "url", example = "https://kanboard.example.com/?controller=TaskViewController&action=show&task_id=123&project_id=1", description = "Прямая ссылка на задачу в Kanboard. Формат: {baseUrl}/?controller=TaskViewController&action=show&task_id={id}&project_id={projectId} ", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("url")
    public URI getUrl() {
        return url;
    }

    @JsonProperty("url")
    public void setUrl(URI url) {
        this.url = url;
    }

    public FeedbackTaskInfo attachmentIncluded(Boolean attachmentIncluded) {
        this.attachmentIncluded = attachmentIncluded;
        return this;
    }

    /**
     * true — ZIP-архив прикреплён к задаче через createTaskFile; false — задача создана, но архив не прикреплён (лимит Kanboard или ошибка createTaskFile) 
     * @return attachmentIncluded
     */
    @NotNull 
    @Schema(name = "attachmentIncluded", example = "true", description = "true — ZIP-архив прикреплён к задаче через createTaskFile; false — задача создана, но архив не прикреплён (лимит Kanboard или ошибка createTaskFile) ", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("attachmentIncluded")
    public Boolean getAttachmentIncluded() {
        return attachmentIncluded;
    }

    @JsonProperty("attachmentIncluded")
    public void setAttachmentIncluded(Boolean attachmentIncluded) {
        this.attachmentIncluded = attachmentIncluded;
    }

    /**
     * Equality is by value over all four fields, with exact class match, so a subclass instance
     * never equals a FeedbackTaskInfo even with identical fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FeedbackTaskInfo feedbackTaskInfo = (FeedbackTaskInfo) o;
        return Objects.equals(this.id, feedbackTaskInfo.id) &&
            Objects.equals(this.title, feedbackTaskInfo.title) &&
            Objects.equals(this.url, feedbackTaskInfo.url) &&
            Objects.equals(this.attachmentIncluded, feedbackTaskInfo.attachmentIncluded);
    }

    /**
     * Must stay consistent with equals: any field added to equals has to be added here too, or
     * hash-based collections will misbehave.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, title, url, attachmentIncluded);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class FeedbackTaskInfo {\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    title: ").append(toIndentedString(title)).append("\n");
        sb.append("    url: ").append(toIndentedString(url)).append("\n");
        sb.append("    attachmentIncluded: ").append(toIndentedString(attachmentIncluded)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(@Nullable Object o) {
        // Continuation lines of nested values are indented by four spaces to line up under the
        // field name; a null field prints as the text "null".
        return o == null ? "null" : o.toString().replace("\n", "\n    ");
    }

    /**
     * Builder wraps a single mutable instance; setters write straight into it rather than
     * collecting values until build().
     */
    public static class Builder {

        private FeedbackTaskInfo instance;

        public Builder() {
            this(new FeedbackTaskInfo());
        }

        protected Builder(FeedbackTaskInfo instance) {
            this.instance = instance;
        }

        /**
         * Copies field references, not values: the URI and String are immutable, so the copy is
         * independent in practice.
         */
        protected Builder copyOf(FeedbackTaskInfo value) {
            this.instance.setId(value.id);
            this.instance.setTitle(value.title);
            this.instance.setUrl(value.url);
            this.instance.setAttachmentIncluded(value.attachmentIncluded);
            return this;
        }

        public FeedbackTaskInfo.Builder id(Integer id) {
            this.instance.id(id);
            return this;
        }

        public FeedbackTaskInfo.Builder title(String title) {
            this.instance.title(title);
            return this;
        }

        public FeedbackTaskInfo.Builder url(URI url) {
            this.instance.url(url);
            return this;
        }

        public FeedbackTaskInfo.Builder attachmentIncluded(Boolean attachmentIncluded) {
            this.instance.attachmentIncluded(attachmentIncluded);
            return this;
        }

        /**
        * returns a built FeedbackTaskInfo instance.
        *
        * The builder is not reusable (NullPointerException)
        */
        public FeedbackTaskInfo build() {
            // The finally block runs after the return value is taken, so the caller gets the
            // instance and the builder is left with null; any later call on this builder throws
            // NullPointerException.
            try {
                return this.instance;
            } finally {
                // ensure that this.instance is not reused
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // After build() this prints "=(null)" because the instance has been released.
            return getClass() + "=(" + instance + ")";
        }
    }

    /**
     * Create a builder with no initialized field.
     */
    public static FeedbackTaskInfo.Builder builder() {
        return new FeedbackTaskInfo.Builder();
    }

    /**
     * Create a builder with a shallow copy of this instance.
     */
    public FeedbackTaskInfo.Builder toBuilder() {
        // Starts from a fresh instance and copies fields in, so building from it never mutates
        // this object.
        FeedbackTaskInfo.Builder builder = new FeedbackTaskInfo.Builder();
        return builder.copyOf(this);
    }

}
