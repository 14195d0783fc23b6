package pro.drarinia.axenapi.web.entity;

/**
 * Способ аутентификации в трекере. В БД хранится name(); имена констант совпадают с model.AuthType.
 */
public enum AuthType {
    /** Логин и API-токен. */
    BASIC,
    /**
     * Stored by name(), so renaming a constant breaks rows already saved.
     */
    OAUTH,
    IAM,
    FEDERATION
}
