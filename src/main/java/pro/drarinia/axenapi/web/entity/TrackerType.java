package pro.drarinia.axenapi.web.entity;

/**
 * Тип таск-трекера. В БД хранится name(); имена констант совпадают с model.TrackerType.
 */
public enum TrackerType {
    /**
     * Stored by name(); renaming or removing a constant breaks rows already saved.
     */
    KANBOARD,
    JIRA,
    GITHUB,
    GITLAB,
    TRELLO,
    ASANA,
    TASKCAFE,
    YANDEX_TRACKER
}
