package pro.drarinia.axenapi.web.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Git-репозиторий (строка таблицы gitrepo). Порядок полей задаёт порядок аргументов
 * конструктора со всеми полями.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GitRepo {

    /**
     * Many fields are String, so reordering them silently shifts all-args constructor arguments
     * without a compile error.
     */
    private String id;
    private String service;
    /** URL без завершающего .git. */
    private String url;
    private GitRepoAuthType authType;
    private String token;
    private String login;
    private String password;
    private String status;
    private Boolean enabled;
    private GitRepoType type;
    private String localPath;
    /** Владелец (в cloud — sub из JWT); в БД не хранится. */
    private String owner;
    /** UUID трекера в виде строки. */
    private String trackerId;
}
