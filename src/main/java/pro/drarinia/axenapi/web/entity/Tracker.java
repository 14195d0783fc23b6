/*
 * Mutable Lombok bean that holds the settings of one tracker connection: its type, base URL, auth
 * type and credentials, project id and name, active flag and timestamps.
 */
package pro.drarinia.axenapi.web.entity;

import java.time.LocalDateTime;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Tracker {

    private UUID id;
    private String name;
    private TrackerType trackerType;
    private String baseUrl;
    private AuthType authType;
    private String authCredentials;
    private String projectId;
    private String projectName;
    /**
     * A boxed Boolean, so it may be null as well as true or false.
     */
    private Boolean isActive;
    private LocalDateTime createdAt;
    private LocalDateTime updatedAt;
}
