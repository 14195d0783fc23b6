/*
 * Holds the JSON-mapped description of one Git repository entry: its address, credentials picked
 * by an auth kind, local clone path, status, an enabled flag and a repository kind. Jackson reads
 * and writes it through the @JsonProperty getters and setters. The two nested enums turn their
 * constants into exact upper-case strings and back. Callers can fill an instance in three ways:
 * plain setters, chainable methods named after each field, or the nested Builder, which writes
 * into one held instance and hands it out once. Equality, hashing and the text form all cover the
 * same eleven fields.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Git-репозиторий
 */
public class GitRepoDto {

    /**
     * Gets or Sets authType
     */
    public enum AuthTypeEnum {
        /**
         * Each constant carries a string equal to its own name, and JSON uses that string rather
         * than name(), so renaming a constant alone would not change what is sent or accepted.
         */
        TOKEN("TOKEN"),

        LOGIN("LOGIN");

        private final String value;

        AuthTypeEnum(String value) {
            this.value = value;
        }

        /**
         * Makes this string the whole JSON value of the enum, so AuthTypeEnum.TOKEN is written as
         * "TOKEN" and not as an object.
         */
        @JsonValue
        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }

        /**
         * Jackson calls this to turn incoming text into a constant; the match is exact and
         * case-sensitive, so "TOKEN" maps to TOKEN while "token" ends at the exception, which
         * makes reading the enclosing object fail.
         */
        @JsonCreator
        public static AuthTypeEnum fromValue(String value) {
            // Scans both constants in turn; with a null argument b.value.equals(null) is false for
            // each, so null reaches the throw with the message Unexpected value 'null'.
            for (AuthTypeEnum b : AuthTypeEnum.values()) {
                if (b.value.equals(value)) {
                    return b;
                }
            }
            throw new IllegalArgumentException("Unexpected value '" + value + "'");
        }
    }

    /**
     * Gets or Sets type
     */
    public enum TypeEnum {
        /**
         * Uses the same string-backed pattern as AuthTypeEnum: the JSON text equals the constant
         * name and is matched exactly on read.
         */
        CODE("CODE"),

        DOCUMENTATION("DOCUMENTATION");

        private final String value;

        TypeEnum(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }

        /**
         * Unknown or differently cased text, for example "code", throws IllegalArgumentException
         * and so rejects the whole object during deserialization.
         */
        @JsonCreator
        public static TypeEnum fromValue(String value) {
            for (TypeEnum b : TypeEnum.values()) {
                if (b.value.equals(value)) {
                    return b;
                }
            }
            throw new IllegalArgumentException("Unexpected value '" + value + "'");
        }
    }

    @Nullable
    private String id;

    @Nullable
    private String service;

    @Nullable
    private String url;

    /**
     * Selects which credentials apply, but nothing here checks that token is set for TOKEN, or
     * login and password for LOGIN, so any mix of these fields can be stored.
     */
    @Nullable
    private AuthTypeEnum authType;

    @Nullable
    private String token;

    @Nullable
    private String login;

    @Nullable
    private String password;

    @Nullable
    private String status;

    @Nullable
    private String localPath;

    /**
     * Boxed, so a missing flag stays null instead of defaulting to false; callers must check for
     * null before unboxing.
     */
    @Nullable
    private Boolean enabled;

    @Nullable
    private TypeEnum type;

    /**
     * Leaves every field null; Jackson needs this no-argument constructor to create the object
     * before it calls the setters.
     */
    public GitRepoDto() {
    }

    /**
     * Chainable counterpart of setId: it stores the value and returns this same object, so new
     * GitRepoDto().id("a").url("b") fills one instance in one expression.
     */
    public GitRepoDto id(String id) {
        this.id = id;
        return this;
    }

    /**
     * Идентификатор репозитория
     * @return id
     */
    @Schema(name = "id", description = "Идентификатор репозитория", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("id")
    public @Nullable String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(@Nullable String id) {
        this.id = id;
    }

    public GitRepoDto service(String service) {
        this.service = service;
        return this;
    }

    /**
     * Имя сервиса (репозитория)
     * @return service
     */
    @Schema(name = "service", description = "Имя сервиса (репозитория)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("service")
    public @Nullable String getService() {
        return service;
    }

    @JsonProperty("service")
    public void setService(@Nullable String service) {
        this.service = service;
    }

    public GitRepoDto url(String url) {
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

    public GitRepoDto authType(AuthTypeEnum authType) {
        this.authType = authType;
        return this;
    }

    /**
     * Способ аутентификации
     * @return authType
     */
    @Schema(name = "authType", description = "Способ аутентификации", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("authType")
    public @Nullable AuthTypeEnum getAuthType() {
        return authType;
    }

    @JsonProperty("authType")
    public void setAuthType(@Nullable AuthTypeEnum authType) {
        this.authType = authType;
    }

    public GitRepoDto token(String token) {
        this.token = token;
        return this;
    }

    /**
     * Токен доступа
     * @return token
     */
    @Schema(name = "token", description = "Токен доступа", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("token")
    public @Nullable String getToken() {
        return token;
    }

    @JsonProperty("token")
    public void setToken(@Nullable String token) {
        this.token = token;
    }

    public GitRepoDto login(String login) {
        this.login = login;
        return this;
    }

    /**
     * Логин
     * @return login
     */
    @Schema(name = "login", description = "Логин", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("login")
    public @Nullable String getLogin() {
        return login;
    }

    @JsonProperty("login")
    public void setLogin(@Nullable String login) {
        this.login = login;
    }

    public GitRepoDto password(String password) {
        this.password = password;
        return this;
    }

    /**
     * Пароль
     * @return password
     */
    @Schema(name = "password", description = "Пароль", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("password")
    public @Nullable String getPassword() {
        return password;
    }

    @JsonProperty("password")
    public void setPassword(@Nullable String password) {
        this.password = password;
    }

    public GitRepoDto status(String status) {
        this.status = status;
        return this;
    }

    /**
     * Статус репозитория
     * @return status
     */
    @Schema(name = "status", description = "Статус репозитория", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("status")
    public @Nullable String getStatus() {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(@Nullable String status) {
        this.status = status;
    }

    public GitRepoDto localPath(String localPath) {
        this.localPath = localPath;
        return this;
    }

    /**
     * Локальный путь клона
     * @return localPath
     */
    @Schema(name = "localPath", description = "Локальный путь клона", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("localPath")
    public @Nullable String getLocalPath() {
        return localPath;
    }

    @JsonProperty("localPath")
    public void setLocalPath(@Nullable String localPath) {
        this.localPath = localPath;
    }

    public GitRepoDto enabled(Boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * Признак активности
     * @return enabled
     */
    @Schema(name = "enabled", description = "Признак активности", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("enabled")
    public @Nullable Boolean getEnabled() {
        return enabled;
    }

    @JsonProperty("enabled")
    public void setEnabled(@Nullable Boolean enabled) {
        this.enabled = enabled;
    }

    public GitRepoDto type(TypeEnum type) {
        this.type = type;
        return this;
    }

    /**
     * Тип репозитория
     * @return type
     */
    @Schema(name = "type", description = "Тип репозитория", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("type")
    public @Nullable TypeEnum getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(@Nullable TypeEnum type) {
        this.type = type;
    }

    /**
     * Compares all eleven fields with null-tolerant Objects.equals, so two objects with every
     * field unset are equal; the getClass() check means a subclass instance never equals a plain
     * GitRepoDto.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GitRepoDto gitRepoDto = (GitRepoDto) o;
        return Objects.equals(this.id, gitRepoDto.id) &&
                Objects.equals(this.service, gitRepoDto.service) &&
                Objects.equals(this.url, gitRepoDto.url) &&
                Objects.equals(this.authType, gitRepoDto.authType) &&
                Objects.equals(this.token, gitRepoDto.token) &&
                Objects.equals(this.login, gitRepoDto.login) &&
                Objects.equals(this.password, gitRepoDto.password) &&
                Objects.equals(this.status, gitRepoDto.status) &&
                Objects.equals(this.localPath, gitRepoDto.localPath) &&
                Objects.equals(this.enabled, gitRepoDto.enabled) &&
                Objects.equals(this.type, gitRepoDto.type);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal objects get equal hashes; changing a
        // field after the object is used as a HashMap key or HashSet entry changes its hash, and
        // it can no longer be found there.
        return Objects.hash(id, service, url, authType, token, login, password, status, localPath, enabled, type);
    }

    @Override
    public String toString() {
        // Builds a multi-line form with one "name: value" line per field inside "class GitRepoDto
        // { ... }"; enum fields print through their toString, which gives the plain string such as
        // TOKEN.
        StringBuilder sb = new StringBuilder();
        sb.append("class GitRepoDto {\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    service: ").append(toIndentedString(service)).append("\n");
        sb.append("    url: ").append(toIndentedString(url)).append("\n");
        sb.append("    authType: ").append(toIndentedString(authType)).append("\n");
        sb.append("    token: ").append(toIndentedString(token)).append("\n");
        sb.append("    login: ").append(toIndentedString(login)).append("\n");
        sb.append("    password: ").append(toIndentedString(password)).append("\n");
        sb.append("    status: ").append(toIndentedString(status)).append("\n");
        sb.append("    localPath: ").append(toIndentedString(localPath)).append("\n");
        sb.append("    enabled: ").append(toIndentedString(enabled)).append("\n");
        sb.append("    type: ").append(toIndentedString(type)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(@Nullable Object o) {
        // A null field prints as the word null instead of failing on o.toString().
        if (o == null) {
            return "null";
        }
        // Shifts each continuation line of a value right by four spaces, so text "a\nb" prints as
        // "a" and then "    b" under its field.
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
        // The builder gets its own new instance and copies field values into it, so setting values
        // through the returned builder leaves this object unchanged.
        Builder builder = new Builder();
        return builder.copyOf(this);
    }

    /**
     * Builder class
     */
    public static class Builder {

        /**
         * The object being filled; each chained call writes straight into it, and build hands out
         * this very object rather than a copy.
         */
        private GitRepoDto instance;

        public Builder() {
            this(new GitRepoDto());
        }

        /**
         * Protected entry for subclasses; with this constructor the builder mutates the object
         * that was passed in.
         */
        protected Builder(GitRepoDto instance) {
            this.instance = instance;
        }

        /**
         * Reads the source's private fields directly, which a nested class may do, and passes them
         * through the setters; strings, Boolean and enum values are immutable, so sharing the
         * references gives a copy that changes independently.
         */
        protected Builder copyOf(GitRepoDto value) {
            this.instance.setId(value.id);
            this.instance.setService(value.service);
            this.instance.setUrl(value.url);
            this.instance.setAuthType(value.authType);
            this.instance.setToken(value.token);
            this.instance.setLogin(value.login);
            this.instance.setPassword(value.password);
            this.instance.setStatus(value.status);
            this.instance.setLocalPath(value.localPath);
            this.instance.setEnabled(value.enabled);
            this.instance.setType(value.type);
            return this;
        }

        /**
         * Forwards to the chainable method on the held instance; once build has run, instance is
         * null and this call throws NullPointerException, as does every other field method.
         */
        public Builder id(String id) {
            this.instance.id(id);
            return this;
        }

        public Builder service(String service) {
            this.instance.service(service);
            return this;
        }

        public Builder url(String url) {
            this.instance.url(url);
            return this;
        }

        public Builder authType(AuthTypeEnum authType) {
            this.instance.authType(authType);
            return this;
        }

        public Builder token(String token) {
            this.instance.token(token);
            return this;
        }

        public Builder login(String login) {
            this.instance.login(login);
            return this;
        }

        public Builder password(String password) {
            this.instance.password(password);
            return this;
        }

        public Builder status(String status) {
            this.instance.status(status);
            return this;
        }

        public Builder localPath(String localPath) {
            this.instance.localPath(localPath);
            return this;
        }

        public Builder enabled(Boolean enabled) {
            this.instance.enabled(enabled);
            return this;
        }

        public Builder type(TypeEnum type) {
            this.instance.type(type);
            return this;
        }

        /**
         * returns a built GitRepoDto instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public GitRepoDto build() {
            // The return value is read before the finally block clears the field, so the caller
            // receives the filled object; a second build call returns null rather than throwing.
            try {
                return this.instance;
            } finally {
                // ensure that this.instance is not reused
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // getClass() prints as "class" followed by the builder's full name; after build the
            // part in brackets reads null.
            return getClass() + "=(" + instance + ")";
        }
    }
}
