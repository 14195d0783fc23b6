/*
 * Holds one repository's issue-tracker connection settings as a Lombok bean, built through the
 * builder or either constructor, with creation and update timestamps.
 */
package pro.drarinia.axenapi.web.entity;

import java.time.LocalDateTime;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Entity for storing tracker settings associated with a repository.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RepositoryTrackerSettings {
    private UUID id;
    private String repositoryId;
    private TrackerType trackerType;
    private String baseUrl;
    private String authConfig;
    private String projectId;
    private String projectName;
    /**
     * Boxed Boolean, so it may be null; Lombok names its getter getIsActive rather than isActive.
     */
    private Boolean isActive;
    private LocalDateTime createdAt;
    private LocalDateTime updatedAt;
}
