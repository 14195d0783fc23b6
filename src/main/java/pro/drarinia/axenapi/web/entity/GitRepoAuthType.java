package pro.drarinia.axenapi.web.entity;

/** Способ аутентификации в Git-репозитории; хранится по name(). */
public enum GitRepoAuthType {
    /** Токен доступа. */
    TOKEN,
    /** Логин и пароль. */
    LOGIN
}
