package pro.drarinia.axenapi.web.entity;

/** Тип Git-репозитория; хранится по name(). */
public enum GitRepoType {
    /**
     * Stored by name(), so renaming a constant breaks rows already saved.
     */
    CODE,
    DOCUMENTATION
}
