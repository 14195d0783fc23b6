package pro.drarinia.axenapi.web.exception;

import java.util.List;
import java.util.UUID;

import lombok.Getter;

import pro.drarinia.axenapi.web.model.LinkedRepositoryInfo;

/**
 * Выбрасывается при попытке удаления трекера, к которому
 * привязаны проекты.
 */
@Getter
public class TrackerDeleteConflictException extends RuntimeException {

    /**
     * Id трекера.
     */
    private final UUID trackerId;

    /**
     * Имя трекера.
     */
    private final String trackerName;

    /**
     * Привязанные к трекеру проекты.
     */
    private final List<LinkedRepositoryInfo> linkedRepositories;

    /**
     * Создаёт исключение удаления трекера, к которому привязаны проекты.
     *
     * @param trackerId          идентификатор трекера
     * @param trackerName        имя трекера
     * @param linkedRepositories привязанные к трекеру проекты
     */
    public TrackerDeleteConflictException(UUID trackerId,
                                          String trackerName,
                                          List<LinkedRepositoryInfo> linkedRepositories) {
        // linkedRepositories must not be null: its size() is read to build the message before the
        // field is set.
        super("Tracker " + trackerId + " has " + linkedRepositories.size() + " linked repositories");
        this.trackerId = trackerId;
        this.trackerName = trackerName;
        // The list is stored as passed, without copying, so later changes by the caller are
        // visible through the getter.
        this.linkedRepositories = linkedRepositories;
    }
}
