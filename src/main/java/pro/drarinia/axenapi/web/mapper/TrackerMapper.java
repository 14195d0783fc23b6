/*
 * Converts tracker API requests into Tracker entities, and entities back into API responses,
 * bridging the model and entity enums by constant name. Create requests become complete entities
 * that are active by default, while update requests set only the fields the caller supplied.
 * Credential maps are serialized to JSON with the injected Jackson ObjectMapper, and entity
 * timestamps are exposed with a UTC offset.
 */
package pro.drarinia.axenapi.web.mapper;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.entity.AuthType;
import pro.drarinia.axenapi.web.entity.Tracker;
import pro.drarinia.axenapi.web.entity.TrackerType;
import pro.drarinia.axenapi.web.exception.BadRequestException;
import pro.drarinia.axenapi.web.model.TrackerCreateRequest;
import pro.drarinia.axenapi.web.model.TrackerResponse;
import pro.drarinia.axenapi.web.model.TrackerUpdateRequest;

@Slf4j
@Component
@RequiredArgsConstructor
public class TrackerMapper {

    /**
     * Injected through the Lombok-generated constructor for final fields; toJson is its only user.
     */
    private final ObjectMapper objectMapper;

    public Tracker toEntity(TrackerCreateRequest request) {
        // The enums are converted through name(), so each model constant needs an entity constant
        // of the same name, or valueOf throws IllegalArgumentException. A null isActive becomes
        // true.
        return Tracker.builder()
                .name(request.getName())
                .trackerType(TrackerType.valueOf(request.getTrackerType().name()))
                .baseUrl(request.getBaseUrl())
                .authType(AuthType.valueOf(request.getAuthType().name()))
                .authCredentials(toJson(request.getAuthCredentials()))
                .projectId(request.getProjectId())
                .projectName(request.getProjectName())
                .isActive(request.getIsActive() != null ? request.getIsActive() : true)
                .build();
    }

    public Tracker toEntity(TrackerUpdateRequest request) {
        // Only non-null request fields reach the builder, and omitted ones stay unset on the
        // result. This method therefore cannot express setting a field to null.
        Tracker.TrackerBuilder builder = Tracker.builder();
        if (request.getName() != null) {
            builder.name(request.getName());
        }
        if (request.getTrackerType() != null) {
            builder.trackerType(TrackerType.valueOf(request.getTrackerType().name()));
        }
        if (request.getBaseUrl() != null) {
            builder.baseUrl(request.getBaseUrl());
        }
        if (request.getAuthType() != null) {
            builder.authType(AuthType.valueOf(request.getAuthType().name()));
        }
        if (request.getAuthCredentials() != null) {
            builder.authCredentials(toJson(request.getAuthCredentials()));
        }
        if (request.getProjectId() != null) {
            builder.projectId(request.getProjectId());
        }
        if (request.getProjectName() != null) {
            builder.projectName(request.getProjectName());
        }
        if (request.getIsActive() != null) {
            builder.isActive(request.getIsActive());
        }
        return builder.build();
    }

    public TrackerResponse toResponse(Tracker entity) {
        // authCredentials is not carried into the response, and both timestamps pass through
        // toOffsetDateTime.
        return TrackerResponse.builder()
                .id(entity.getId())
                .name(entity.getName())
                .trackerType(pro.drarinia.axenapi.web.model.TrackerType.valueOf(entity.getTrackerType().name()))
                .baseUrl(entity.getBaseUrl())
                .authType(pro.drarinia.axenapi.web.model.AuthType.valueOf(entity.getAuthType().name()))
                .projectId(entity.getProjectId())
                .projectName(entity.getProjectName())
                .isActive(entity.getIsActive())
                .createdAt(toOffsetDateTime(entity.getCreatedAt()))
                .updatedAt(toOffsetDateTime(entity.getUpdatedAt()))
                .build();
    }

    private String toJson(Map<String, String> map) {
        // Null and empty maps both yield the literal {} without calling Jackson. For example,
        // {token=abc} becomes {"token":"abc"}.
        if (map == null || map.isEmpty()) {
            return "{}";
        }
        try {
            return objectMapper.writeValueAsString(map);
        } catch (JsonProcessingException e) {
            // A serialization failure is reported as an invalid tracker request, with the Jackson
            // message passed as message argument 0.
            throw new BadRequestException(AppCodeMessageKey.ERROR_TRACKER_INVALID_REQUEST, Map.of("0", "authCredentials: " + e.getMessage())
            );
        }
    }

    private OffsetDateTime toOffsetDateTime(LocalDateTime ldt) {
        // The local time is read as UTC without any shift, so 10:15 becomes 10:15Z. Null stays
        // null.
        return ldt != null ? ldt.atOffset(ZoneOffset.UTC) : null;
    }
}
