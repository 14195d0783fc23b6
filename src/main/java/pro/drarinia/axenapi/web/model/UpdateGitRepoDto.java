/*
 * Carries one optional replacement access token for a Git repository. Jackson reads and writes it
 * through the annotated accessors, and equals, hashCode and toString all depend on that single
 * field.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Запрос на изменение токена Git-репозитория
 */
public class UpdateGitRepoDto {

    @Nullable
    private String token;

    /**
     * Jackson needs this constructor. It leaves token null, which is also what a JSON body without
     * the property produces.
     */
    public UpdateGitRepoDto() {
    }

    public UpdateGitRepoDto token(String token) {
        this.token = token;
        return this;
    }

    /**
     * Новый токен доступа
     * @return token
     */
    @Schema(name = "token", description = "Новый токен доступа", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("token")
    public @Nullable String getToken() {
        return token;
    }

    @JsonProperty("token")
    public void setToken(@Nullable String token) {
        this.token = token;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UpdateGitRepoDto updateGitRepoDto = (UpdateGitRepoDto) o;
        // Objects.equals lets two instances that both have a null token compare equal.
        return Objects.equals(this.token, updateGitRepoDto.token);
    }

    @Override
    public int hashCode() {
        return Objects.hash(token);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class UpdateGitRepoDto {\n");
        // The token text is placed into the output unchanged.
        sb.append("    token: ").append(toIndentedString(token)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(@Nullable Object o) {
        // Null becomes the text null instead of causing a NullPointerException.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
