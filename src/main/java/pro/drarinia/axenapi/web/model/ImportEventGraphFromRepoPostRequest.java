/*
 * Carries a request to import an event graph from a repository. It holds the repository location,
 * which is the only required field, an optional authentication kind, and an optional token or
 * username and password. Jackson binds each field under its own key through the annotated
 * accessors. JsonTypeName gives the class the name _importEventGraphFromRepo_post_request wherever
 * Jackson type naming applies. Unlike the other models here it has fluent setters but no Builder,
 * and it does not check that authType matches which credential fields are filled.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Запрос на импорт графа событий из репозитория
 */
@JsonTypeName("_importEventGraphFromRepo_post_request")
public class ImportEventGraphFromRepoPostRequest {

    /**
     * Gets or Sets authType
     */
    public enum AuthTypeEnum {
        TOKEN("TOKEN"),

        LOGIN("LOGIN");

        private final String value;

        AuthTypeEnum(String value) {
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

        @JsonCreator
        public static AuthTypeEnum fromValue(String value) {
            for (AuthTypeEnum b : AuthTypeEnum.values()) {
                if (b.value.equals(value)) {
                    return b;
                }
            }
            throw new IllegalArgumentException("Unexpected value '" + value + "'");
        }
    }

    /**
     * Has no Nullable mark and starts null. The NotNull on getRepository lets bean validation
     * reject a request that omits it, but only when validation is run, since the setter itself
     * accepts null.
     */
    private String repository;

    /**
     * Null when the JSON omits authType; no default kind is filled in.
     */
    @Nullable
    private AuthTypeEnum authType;

    @Nullable
    private String token;

    @Nullable
    private String username;

    @Nullable
    private String password;

    public ImportEventGraphFromRepoPostRequest() {
    }

    public ImportEventGraphFromRepoPostRequest repository(String repository) {
        this.repository = repository;
        return this;
    }

    /**
     * URL репозитория
     * @return repository
     */
    @NotNull
    @Schema(name = "repository", description = "URL репозитория", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("repository")
    public String getRepository() {
        return repository;
    }

    @JsonProperty("repository")
    public void setRepository(String repository) {
        this.repository = repository;
    }

    public ImportEventGraphFromRepoPostRequest authType(AuthTypeEnum authType) {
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

    public ImportEventGraphFromRepoPostRequest token(String token) {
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

    public ImportEventGraphFromRepoPostRequest username(String username) {
        this.username = username;
        return this;
    }

    /**
     * Имя пользователя
     * @return username
     */
    @Schema(name = "username", description = "Имя пользователя", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("username")
    public @Nullable String getUsername() {
        return username;
    }

    @JsonProperty("username")
    public void setUsername(@Nullable String username) {
        this.username = username;
    }

    public ImportEventGraphFromRepoPostRequest password(String password) {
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

    /**
     * Compares all five fields, credentials included, so two requests for the same repository with
     * different tokens are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ImportEventGraphFromRepoPostRequest importEventGraphFromRepoPostRequest = (ImportEventGraphFromRepoPostRequest) o;
        return Objects.equals(this.repository, importEventGraphFromRepoPostRequest.repository) &&
                Objects.equals(this.authType, importEventGraphFromRepoPostRequest.authType) &&
                Objects.equals(this.token, importEventGraphFromRepoPostRequest.token) &&
                Objects.equals(this.username, importEventGraphFromRepoPostRequest.username) &&
                Objects.equals(this.password, importEventGraphFromRepoPostRequest.password);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, keeping the two consistent.
        return Objects.hash(repository, authType, token, username, password);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ImportEventGraphFromRepoPostRequest {\n");
        sb.append("    repository: ").append(toIndentedString(repository)).append("\n");
        // authType prints through AuthTypeEnum.toString, i.e. its string value such as TOKEN, or
        // the word null when unset.
        sb.append("    authType: ").append(toIndentedString(authType)).append("\n");
        sb.append("    token: ").append(toIndentedString(token)).append("\n");
        sb.append("    username: ").append(toIndentedString(username)).append("\n");
        sb.append("    password: ").append(toIndentedString(password)).append("\n");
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
        // Every line after the first gets four spaces, e.g. "a\nb" becomes "a\n    b", so
        // multi-line values stay under their label.
        return o.toString().replace("\n", "\n    ");
    }
}
