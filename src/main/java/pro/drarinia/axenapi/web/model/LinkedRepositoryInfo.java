/*
 * Carries the id, name and URL of a repository bound to a tracker, as a JSON model whose fields
 * are all optional. Jackson reads it through the no-argument constructor and the @JsonProperty
 * setters, and writes it through the getters. Code can instead chain the fluent methods on one
 * object, or use the nested Builder, which fills a private instance and gives it up when build is
 * called. equals, hashCode and toString cover all three fields.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;
import java.util.UUID;

import org.springframework.lang.Nullable;

/**
 * Репозиторий, привязанный к трекеру.
 */
public class LinkedRepositoryInfo {

    /**
     * All three fields start null. url is a plain string that nothing here parses or checks.
     */
    @Nullable
    private UUID id;

    @Nullable
    private String name;

    @Nullable
    private String url;

    public LinkedRepositoryInfo() {
    }

    public LinkedRepositoryInfo id(UUID id) {
        this.id = id;
        return this;
    }

    /**
     * Идентификатор репозитория
     * @return id
     */
    @Schema(name = "id", description = "Идентификатор репозитория", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("id")
    public @Nullable UUID getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(@Nullable UUID id) {
        this.id = id;
    }

    public LinkedRepositoryInfo name(String name) {
        this.name = name;
        return this;
    }

    /**
     * Имя репозитория
     * @return name
     */
    @Schema(name = "name", description = "Имя репозитория", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("name")
    public @Nullable String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(@Nullable String name) {
        this.name = name;
    }

    public LinkedRepositoryInfo url(String url) {
        this.url = url;
        return this;
    }

    /**
     * URL репозитория
     * @return url
     */
    @Schema(name = "url", description = "URL репозитория", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("url")
    public @Nullable String getUrl() {
        return url;
    }

    @JsonProperty("url")
    public void setUrl(@Nullable String url) {
        this.url = url;
    }

    /**
     * Equal only when id, name and url all match, so two records with the same id but another name
     * are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LinkedRepositoryInfo linkedRepositoryInfo = (LinkedRepositoryInfo) o;
        return Objects.equals(this.id, linkedRepositoryInfo.id) &&
                Objects.equals(this.name, linkedRepositoryInfo.name) &&
                Objects.equals(this.url, linkedRepositoryInfo.url);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, url);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class LinkedRepositoryInfo {\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    url: ").append(toIndentedString(url)).append("\n");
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
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Create a builder with no initialized field.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Create a builder from an existing instance.
     */
    public Builder toBuilder() {
        // Fills a new builder with this object's three values. The copy and the original are
        // separate objects holding immutable values, so setting a field on one leaves the other
        // alone.
        Builder builder = new Builder();
        return builder.copyOf(this);
    }

    /**
     * Builder class
     */
    public static class Builder {

        /**
         * Shared by every builder method; it is null after build, so those methods then throw
         * NullPointerException.
         */
        private LinkedRepositoryInfo instance;

        public Builder() {
            this(new LinkedRepositoryInfo());
        }

        protected Builder(LinkedRepositoryInfo instance) {
            this.instance = instance;
        }

        /**
         * Copies field by field through the public setters. Being protected, it is reached from
         * outside the package or a subclass through toBuilder.
         */
        protected Builder copyOf(LinkedRepositoryInfo value) {
            this.instance.setId(value.id);
            this.instance.setName(value.name);
            this.instance.setUrl(value.url);
            return this;
        }

        public Builder id(UUID id) {
            this.instance.id(id);
            return this;
        }

        public Builder name(String name) {
            this.instance.name(name);
            return this;
        }

        public Builder url(String url) {
            this.instance.url(url);
            return this;
        }

        /**
         * returns a built LinkedRepositoryInfo instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public LinkedRepositoryInfo build() {
            // The finally block runs after the return value is fixed, so the caller gets the
            // filled object and the builder drops its reference.
            try {
                return this.instance;
            } finally {
                // ensure that this.instance is not reused
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // Prints the builder class and the instance's own toString, or =(null) once build has
            // run.
            return getClass() + "=(" + instance + ")";
        }
    }
}
