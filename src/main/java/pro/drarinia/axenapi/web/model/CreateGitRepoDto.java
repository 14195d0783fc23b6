/*
 * Carries a request to register a Git repository, given either as a remote url with an access
 * token or as a local path. All three fields are optional. This class neither requires any one of
 * them nor checks how they are combined. It only holds the values for Jackson and for the chaining
 * builders. equals, hashCode and toString cover all three fields.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Запрос на регистрацию Git-репозитория: url с токеном или локальный путь
 */
public class CreateGitRepoDto {

    /**
     * Each field starts null. With no validation constraints in this class, even an entirely empty
     * request passes validation as an object.
     */
    @Nullable
    private String url;

    @Nullable
    private String token;

    @Nullable
    private String path;

    public CreateGitRepoDto() {
    }

    public CreateGitRepoDto url(String url) {
        this.url = url;
        return this;
    }

    /**
     * URL удалённого репозитория
     * @return url
     */
    @Schema(name = "url", description = "URL удалённого репозитория", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("url")
    public @Nullable String getUrl() {
        return url;
    }

    @JsonProperty("url")
    public void setUrl(@Nullable String url) {
        this.url = url;
    }

    /**
     * Returns this so calls chain, as in new CreateGitRepoDto().url(u).token(t).
     */
    public CreateGitRepoDto token(String token) {
        this.token = token;
        return this;
    }

    /**
     * Токен доступа (для url)
     * @return token
     */
    @Schema(name = "token", description = "Токен доступа (для url)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("token")
    public @Nullable String getToken() {
        return token;
    }

    @JsonProperty("token")
    public void setToken(@Nullable String token) {
        this.token = token;
    }

    public CreateGitRepoDto path(String path) {
        this.path = path;
        return this;
    }

    /**
     * Абсолютный путь к локальному репозиторию (вместо url)
     * @return path
     */
    @Schema(name = "path", description = "Абсолютный путь к локальному репозиторию (вместо url)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("path")
    public @Nullable String getPath() {
        return path;
    }

    @JsonProperty("path")
    public void setPath(@Nullable String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CreateGitRepoDto createGitRepoDto = (CreateGitRepoDto) o;
        // The token takes part in equality, so two requests for the same url with different tokens
        // are not equal.
        return Objects.equals(this.url, createGitRepoDto.url) &&
                Objects.equals(this.token, createGitRepoDto.token) &&
                Objects.equals(this.path, createGitRepoDto.path);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals uses, keeping the two consistent.
        return Objects.hash(url, token, path);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class CreateGitRepoDto {\n");
        sb.append("    url: ").append(toIndentedString(url)).append("\n");
        sb.append("    token: ").append(toIndentedString(token)).append("\n");
        sb.append("    path: ").append(toIndentedString(path)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(@Nullable Object o) {
        // Null fields print as the word null.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
