/*
 * Describes the current user for the API: a login, a list of role names and a logout path, all
 * optional. Jackson maps it through the annotated getters and setters, and the field-named setters
 * return this for chaining. equals, hashCode and toString each use all three fields.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Информация о текущем пользователе
 */
public class UserInfo {

    @Nullable
    private String login;

    /**
     * Role order matters. List.equals compares element by element, so the same roles in another
     * order make two UserInfo values unequal.
     */
    @Nullable
    private List<String> roles;

    @Nullable
    private String logoutPath;

    public UserInfo() {
    }

    public UserInfo login(String login) {
        this.login = login;
        return this;
    }

    /**
     * Логин пользователя
     * @return login
     */
    @Schema(name = "login", description = "Логин пользователя", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("login")
    public @Nullable String getLogin() {
        return login;
    }

    @JsonProperty("login")
    public void setLogin(@Nullable String login) {
        this.login = login;
    }

    /**
     * Stores the given list itself without copying it, so changes made through another reference
     * to that list show up here.
     */
    public UserInfo roles(List<String> roles) {
        this.roles = roles;
        return this;
    }

    /**
     * Роли пользователя
     * @return roles
     */
    @Schema(name = "roles", description = "Роли пользователя", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("roles")
    public @Nullable List<String> getRoles() {
        return roles;
    }

    @JsonProperty("roles")
    public void setRoles(@Nullable List<String> roles) {
        this.roles = roles;
    }

    public UserInfo logoutPath(String logoutPath) {
        this.logoutPath = logoutPath;
        return this;
    }

    /**
     * Путь для выхода
     * @return logoutPath
     */
    @Schema(name = "logoutPath", description = "Путь для выхода", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("logoutPath")
    public @Nullable String getLogoutPath() {
        return logoutPath;
    }

    @JsonProperty("logoutPath")
    public void setLogoutPath(@Nullable String logoutPath) {
        this.logoutPath = logoutPath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The class must match exactly, so a subclass instance is never equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UserInfo userInfo = (UserInfo) o;
        return Objects.equals(this.login, userInfo.login) &&
                Objects.equals(this.roles, userInfo.roles) &&
                Objects.equals(this.logoutPath, userInfo.logoutPath);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares; null fields are allowed.
        return Objects.hash(login, roles, logoutPath);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class UserInfo {\n");
        sb.append("    login: ").append(toIndentedString(login)).append("\n");
        // Uses the list's own toString, which is re-indented if it spans several lines.
        sb.append("    roles: ").append(toIndentedString(roles)).append("\n");
        sb.append("    logoutPath: ").append(toIndentedString(logoutPath)).append("\n");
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
        // For example, a value that prints as two lines gets four spaces in front of its second
        // line.
        return o.toString().replace("\n", "\n    ");
    }
}
