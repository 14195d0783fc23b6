/*
 * Mutable task record tying external tracker IDs to a repository; Lombok generates only getters
 * and setters.
 */
package pro.drarinia.axenapi.web.entity;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TaskEntity {
    private UUID id;

    private String externalTaskId;

    private String externalProjectId;

    private TrackerType trackerType;

    private String title;

    private String repositoryUuid;

}
