/*
 * Holds optional client-side details for a feedback submission: application version, operating
 * system, screen, page path and a client timestamp, all null until set. Jackson reads and writes
 * the five properties through the @JsonProperty getters and setters, while the Swagger annotations
 * carry the schema text. Values reach the same five fields three ways: the all-args constructor,
 * the chainable same-named methods that return this, or the nested Builder, which fills one
 * private instance and hands it out once from build. equals, hashCode and toString all cover
 * exactly these five fields.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.time.OffsetDateTime;
import java.util.Objects;

import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.lang.Nullable;

@Schema(name = "FeedbackContext", description = "Структура JSON в поле context (передаётся как строка в multipart). Сохраняется в архиве как context/environment.json (с маскировкой чувствительных полей). ")
public class FeedbackContext {

    private @Nullable String appVersion;
    private @Nullable String os;
    private @Nullable String screen;
    private @Nullable String pageUrl;
    /**
     * The ISO date-time pattern applies when Spring converts a text value into this field, such as
     * during request parameter binding; Jackson does not read this annotation when handling JSON.
     */
    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME)
    private @Nullable OffsetDateTime timestamp;

    /**
     * Default constructor
     */
    public FeedbackContext() {
        super();
    }

    /**
     * Constructor with all fields
     */
    public FeedbackContext(@Nullable String appVersion, @Nullable String os, @Nullable String screen, @Nullable String pageUrl, @Nullable OffsetDateTime timestamp) {
        // Stores each argument as given, with no null checks, so any subset of fields may be left
        // null.
        this.appVersion = appVersion;
        this.os = os;
        this.screen = screen;
        this.pageUrl = pageUrl;
        this.timestamp = timestamp;
    }

    /**
     * Chainable form of setAppVersion that writes the same field and returns this same object, so
     * new FeedbackContext().appVersion(v).os(o) changes one instance rather than creating copies;
     * the os, screen, pageUrl and timestamp methods below follow the same pattern.
     */
    public FeedbackContext appVersion(@Nullable String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    /**
     * Версия сборки AxenAPI
     *
     * @return appVersion
     */
    @Schema(name = "appVersion", example = "2.5.1", description = "Версия сборки AxenAPI", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("appVersion")
    public @Nullable String getAppVersion() {
        return appVersion;
    }

    /**
     * Jackson binds the JSON property appVersion to this setter, which is a plain assignment, so
     * an explicit JSON null clears the field.
     */
    @JsonProperty("appVersion")
    public void setAppVersion(@Nullable String appVersion) {
        this.appVersion = appVersion;
    }

    public FeedbackContext os(@Nullable String os) {
        this.os = os;
        return this;
    }

    /**
     * Имя и версия операционной системы
     *
     * @return os
     */
    @Schema(name = "os", example = "Windows 10.0.19045", description = "Имя и версия операционной системы", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("os")
    public @Nullable String getOs() {
        return os;
    }

    @JsonProperty("os")
    public void setOs(@Nullable String os) {
        this.os = os;
    }

    public FeedbackContext screen(@Nullable String screen) {
        this.screen = screen;
        return this;
    }

    /**
     * Разрешение окна или экрана
     *
     * @return screen
     */
    @Schema(name = "screen", example = "1920x1080", description = "Разрешение окна или экрана", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("screen")
    public @Nullable String getScreen() {
        return screen;
    }

    @JsonProperty("screen")
    public void setScreen(@Nullable String screen) {
        this.screen = screen;
    }

    public FeedbackContext pageUrl(@Nullable String pageUrl) {
        this.pageUrl = pageUrl;
        return this;
    }

    /**
     * Путь страницы в приложении, с которой отправлен feedback
     *
     * @return pageUrl
     */
    @Schema(name = "pageUrl", example = "/docs/order-service", description = "Путь страницы в приложении, с которой отправлен feedback", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("pageUrl")
    public @Nullable String getPageUrl() {
        return pageUrl;
    }

    @JsonProperty("pageUrl")
    public void setPageUrl(@Nullable String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public FeedbackContext timestamp(@Nullable OffsetDateTime timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    /**
     * Время события на клиенте (ISO-8601)
     *
     * @return timestamp
     */
    @Valid
    @Schema(name = "timestamp", example = "2026-06-04T17:00Z", description = "Время события на клиенте (ISO-8601)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("timestamp")
    public @Nullable OffsetDateTime getTimestamp() {
        return timestamp;
    }

    @JsonProperty("timestamp")
    public void setTimestamp(@Nullable OffsetDateTime timestamp) {
        this.timestamp = timestamp;
    }


    /**
     * Equal only when the runtime classes match and all five fields match through Objects.equals,
     * so two nulls compare equal and a subclass instance never equals a plain FeedbackContext.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FeedbackContext feedbackContext = (FeedbackContext) o;
        return Objects.equals(this.appVersion, feedbackContext.appVersion) &&
                Objects.equals(this.os, feedbackContext.os) &&
                Objects.equals(this.screen, feedbackContext.screen) &&
                Objects.equals(this.pageUrl, feedbackContext.pageUrl) &&
                Objects.equals(this.timestamp, feedbackContext.timestamp);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal objects get equal hash codes;
        // because the fields are mutable, changing one after the object is stored as a HashMap key
        // or in a HashSet leaves it under its old hash.
        return Objects.hash(appVersion, os, screen, pageUrl, timestamp);
    }

    @Override
    public String toString() {
        // Prints one field per line inside a class header, and each value passes through
        // toIndentedString so its extra lines line up under the field.
        StringBuilder sb = new StringBuilder();
        sb.append("class FeedbackContext {\n");

        sb.append("    appVersion: ").append(toIndentedString(appVersion)).append("\n");
        sb.append("    os: ").append(toIndentedString(os)).append("\n");
        sb.append("    screen: ").append(toIndentedString(screen)).append("\n");
        sb.append("    pageUrl: ").append(toIndentedString(pageUrl)).append("\n");
        sb.append("    timestamp: ").append(toIndentedString(timestamp)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString( @Nullable Object o) {
        // Null becomes the text null; otherwise each newline is followed by four spaces, so a
        // value printing as a, newline, b comes out as a, then a line of four spaces and b, while
        // the first line stays where the caller placed it.
        return o == null? "null" : o.toString().replace("\n", "\n    ");
    }

    /**
     * Create a builder with no initialized field.
     */
    public static class Builder  {

        /**
         * The object under construction: each Builder setter writes straight into it, and build
         * sets this reference to null once the object has been handed out.
         */
        private FeedbackContext instance;

        public Builder() {
            this(new FeedbackContext());
        }

        /**
         * Lets a subclass start from an existing instance, whose fields are then changed in place
         * rather than copied.
         */
        protected Builder(FeedbackContext instance) {
            this.instance = instance;
        }

        /**
         * Copies the five field references from value into the current instance through the plain
         * setters; String and OffsetDateTime are immutable, so the copy and the source cannot
         * affect each other afterwards.
         */
        protected Builder copyOf(FeedbackContext value) {
            this.instance.setAppVersion(value.appVersion);
            this.instance.setOs(value.os);
            this.instance.setScreen(value.screen);
            this.instance.setPageUrl(value.pageUrl);
            this.instance.setTimestamp(value.timestamp);
            return this;
        }

        /**
         * Each Builder setter delegates to the matching chainable method on the instance, so
         * calling one after build has run throws NullPointerException because instance is then
         * null.
         */
        public Builder appVersion(String appVersion) {
            this.instance.appVersion(appVersion);
            return this;
        }

        public Builder os(String os) {
            this.instance.os(os);
            return this;
        }

        public Builder screen(String screen) {
            this.instance.screen(screen);
            return this;
        }

        public Builder pageUrl(String pageUrl) {
            this.instance.pageUrl(pageUrl);
            return this;
        }

        public Builder timestamp(OffsetDateTime timestamp) {
            this.instance.timestamp(timestamp);
            return this;
        }

        /**
        * returns a built FeedbackContext instance.
        *
        * The builder is not reusable (NullPointerException)
        */
        public FeedbackContext build() {
            // The finally block runs after the return value has been taken, so the caller gets the
            // filled instance and the builder keeps no reference to it; a second build call
            // returns null rather than a new object.
            try {
                return this.instance;
            } finally {
                // ensure that this.instance is not reused
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // getClass here is the Builder class, and once build has run the instance part prints
            // as null.
            return getClass() + "=(" + instance + ")";
        }
    }

    /**
     * Create a builder with no initialized field (except for the default values, if any).
     *
     * @return a FeedbackContext builder
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Create a builder with a shallow copy of this instance.
     */
    public Builder toBuilder() {
        // Starts from a new empty FeedbackContext and copies this object's fields into it, so
        // changes made through the builder leave this instance untouched.
        Builder builder = new Builder();
        return builder.copyOf(this);
    }

}
