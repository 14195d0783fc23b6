/*
 * Turns one JDBC result row into a GitRepo by reading each column by name and passing it to the
 * entity builder. The two enum columns are read into locals first, so a SQL NULL becomes a null
 * enum instead of reaching valueOf.
 */
package pro.drarinia.axenapi.web.mapper;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Component;

import pro.drarinia.axenapi.web.entity.GitRepo;
import pro.drarinia.axenapi.web.entity.GitRepoAuthType;
import pro.drarinia.axenapi.web.entity.GitRepoType;

/**
 * Маппер для сущности GitRepo.
 */
@Component
public class GitRepositoryMapper implements RowMapper<GitRepo> {

    @Override
    public @NotNull GitRepo mapRow(final ResultSet resultSet, final int rowNum) throws SQLException {
        // valueOf matches the stored text exactly, case included. A non-null value that names no
        // GitRepoAuthType constant throws IllegalArgumentException, and the row is not mapped.
        String authType = resultSet.getString("auth_type");
        String type = resultSet.getString("type");
        // getBoolean gives false for a SQL NULL in enabled, so a missing flag reads as disabled.
        return GitRepo.builder()
                .id(resultSet.getString("id"))
                .service(resultSet.getString("service"))
                .url(resultSet.getString("url"))
                .authType(authType == null ? null : GitRepoAuthType.valueOf(authType))
                .token(resultSet.getString("token"))
                .login(resultSet.getString("login"))
                .password(resultSet.getString("password"))
                .status(resultSet.getString("status"))
                .type(type == null ? null : GitRepoType.valueOf(type))
                .enabled(resultSet.getBoolean("enabled"))
                .localPath(resultSet.getString("local_path"))
                .trackerId(resultSet.getString("tracker_id"))
                .build();
    }
}
