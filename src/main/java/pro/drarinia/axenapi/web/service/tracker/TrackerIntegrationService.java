/*
 * Sends task operations to the TaskTrackerClient that the registry holds for a tracker type. Most
 * operations come in several forms. One form takes an explicit base URL, auth map and project id.
 * A "FromSettings" form loads those values from a repository's stored tracker settings, and a
 * "FromTracker" form builds them from a Tracker entity whose credentials are JSON text. Only
 * create and update through repository settings first check the request's custom fields against
 * the fields the tracker reports for the project, so each of those calls makes two requests to the
 * tracker. The service keeps no state beyond its injected collaborators.
 */
package pro.drarinia.axenapi.web.service.tracker;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

import pro.drarinia.axenapi.web.dto.TrackerSettingsDto;
import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.entity.TaskInfo;
import pro.drarinia.axenapi.web.entity.Tracker;
import pro.drarinia.axenapi.web.entity.TrackerTaskCategoryOption;
import pro.drarinia.axenapi.web.entity.TrackerTaskCustomFieldOption;
import pro.drarinia.axenapi.web.entity.TrackerTaskLinkTypeOption;
import pro.drarinia.axenapi.web.entity.TrackerTaskStatusOption;
import pro.drarinia.axenapi.web.entity.TrackerType;
import pro.drarinia.axenapi.web.exception.BadRequestException;
import pro.drarinia.axenapi.web.model.ProjectInfo;
import pro.drarinia.axenapi.web.model.TaskCreateRequest;
import pro.drarinia.axenapi.web.model.TaskUpdateRequest;

@Slf4j
@Service
@RequiredArgsConstructor
public class TrackerIntegrationService {

    /**
     * Supplies the TrackerSettingsDto for a repository id; every "FromSettings" method starts
     * here.
     */
    private final TrackerSettingsService trackerSettingsService;
    /**
     * Resolves the TaskTrackerClient for a TrackerType; every call to a tracker goes through this
     * lookup.
     */
    private final TaskTrackerToolServiceRegistry taskTrackerRegistry;
    /**
     * Used only to turn a Tracker entity's auth credentials JSON into a map.
     */
    private final ObjectMapper objectMapper;

    /**
     * Hands the base URL and auth map straight to the client. Because no project is involved, this
     * operation has no settings-based or Tracker-based form.
     */
    public List<ProjectInfo> getAllProjects(String baseUrl, Map<String, String> authData, TrackerType trackerType) {
        log.info("Getting all projects from tracker: {}", trackerType);
        TaskTrackerClient client = taskTrackerRegistry.getClient(trackerType);
        List<ProjectInfo> projects = client.getAllProjects(baseUrl, authData);
        log.debug("Retrieved {} projects from tracker: {}", projects.size(), trackerType);
        return projects;
    }

    /**
     * Core read path. The FromSettings and FromTracker variants resolve the connection data and
     * then delegate here.
     */
    public TaskInfo getTask(String baseUrl, Map<String, String> authData,
                            String externalProjectId, String externalTaskId,
                            TrackerType trackerType) {
        log.info("Getting task {} from project {} in tracker: {}", externalTaskId, externalProjectId, trackerType);
        TaskTrackerClient client = taskTrackerRegistry.getClient(trackerType);
        TaskInfo task = client.getTask(baseUrl, authData, externalProjectId, externalTaskId);
        log.debug("Retrieved task: {} from tracker: {}", externalTaskId, trackerType);
        return task;
    }
    
    /**
     * The caller supplies only the repository id and the task id. The base URL, auth, project and
     * tracker type all come from the repository's stored settings.
     */
    public TaskInfo getTaskFromSettings(String repositoryId, String externalTaskId) {
        log.info("Getting task {} from tracker using settings for repository: {}", externalTaskId, repositoryId);
        TrackerSettingsDto settings = getTrackerSettings(repositoryId);
        return getTask(settings.getBaseUrl(), settings.getAuthData(), 
                      settings.getProjectId(), externalTaskId, settings.getTrackerType());
    }
    
    public String createTask(String baseUrl, Map<String, String> authData,
                           String externalProjectId, TaskCreateRequest request,
                           TrackerType trackerType) {
        log.info("Creating task in project {} in tracker: {}", externalProjectId, trackerType);
        TaskTrackerClient client = taskTrackerRegistry.getClient(trackerType);
        String externalTaskId = client.createTask(baseUrl, authData, externalProjectId, request);
        log.info("Created task with ID: {} in tracker: {}", externalTaskId, trackerType);
        return externalTaskId;
    }

    /**
     * Validation runs before the create call with forCreate set to true. A request that names an
     * unknown field, or omits a required one, is rejected with BadRequestException and no task is
     * created.
     */
    public String createTaskFromSettings(String repositoryId, TaskCreateRequest request) {
        log.info("Creating task in tracker using settings for repository: {}", repositoryId);
        TrackerSettingsDto settings = getTrackerSettings(repositoryId);
        validateCustomFields(settings, request.getCustomFields(), true);
        return createTask(settings.getBaseUrl(), settings.getAuthData(),
                        settings.getProjectId(), request, settings.getTrackerType());
    }
    
    public void updateTask(String baseUrl, Map<String, String> authData,
                          String externalProjectId, String externalTaskId,
                          TaskUpdateRequest request, TrackerType trackerType) {
        log.info("Updating task {} in project {} in tracker: {}", externalTaskId, externalProjectId, trackerType);
        TaskTrackerClient client = taskTrackerRegistry.getClient(trackerType);
        client.updateTask(baseUrl, authData, externalProjectId, externalTaskId, request);
        log.info("Updated task: {} in tracker: {}", externalTaskId, trackerType);
    }
    
    /**
     * Validation runs with forCreate false, so required fields that the request does not mention
     * are not demanded. Only the fields that are supplied are checked for being known, and for
     * being non-blank when they are required.
     */
    public void updateTaskFromSettings(String repositoryId, String externalTaskId, TaskUpdateRequest request) {
        log.info("Updating task {} in tracker using settings for repository: {}", externalTaskId, repositoryId);
        TrackerSettingsDto settings = getTrackerSettings(repositoryId);
        validateCustomFields(settings, request.getCustomFields(), false);
        updateTask(settings.getBaseUrl(), settings.getAuthData(), 
                  settings.getProjectId(), externalTaskId, request, settings.getTrackerType());
    }
    
    public void deleteTask(String baseUrl, Map<String, String> authData,
                          String externalProjectId, String externalTaskId, TrackerType trackerType) {
        log.info("Deleting task {} from project {} in tracker: {}", externalTaskId, externalProjectId, trackerType);
        TaskTrackerClient client = taskTrackerRegistry.getClient(trackerType);
        client.deleteTask(baseUrl, authData, externalProjectId, externalTaskId);
        log.info("Deleted task: {} from tracker: {}", externalTaskId, trackerType);
    }
    
    /**
     * Deletion needs no field checks; the settings are resolved and the call is delegated.
     */
    public void deleteTaskFromSettings(String repositoryId, String externalTaskId) {
        log.info("Deleting task {} from tracker using settings for repository: {}", externalTaskId, repositoryId);
        TrackerSettingsDto settings = getTrackerSettings(repositoryId);
        deleteTask(settings.getBaseUrl(), settings.getAuthData(), 
                  settings.getProjectId(), externalTaskId, settings.getTrackerType());
    }

    /**
     * Unlike most explicit-parameter operations, this one logs nothing before it delegates.
     */
    public List<TrackerTaskStatusOption> getAvailableTaskStatuses(String baseUrl, Map<String, String> authData,
                                                                   String externalProjectId, String externalTaskId,
                                                                   TrackerType trackerType) {
        TaskTrackerClient client = taskTrackerRegistry.getClient(trackerType);
        return client.getAvailableTaskStatuses(baseUrl, authData, externalProjectId, externalTaskId);
    }

    /**
     * Получить задачи по статусу и их количество - напрямую с трекера.
     */
    public TaskListResult getTasksByStatus(String baseUrl, Map<String, String> authData,
                                           String externalProjectId, String status,
                                           int limit, int offset, TrackerType trackerType) {
        log.info("Получение задач по статусу '{}' из трекера: {}", status, trackerType);
        TaskTrackerClient client = taskTrackerRegistry.getClient(trackerType);
        return client.getTasksByStatus(baseUrl, authData, externalProjectId, status, limit, offset);
    }

    /**
     * Delegates to the public explicit-parameter method, as the task operations do. The link type,
     * category and custom field lookups below instead call the client directly.
     */
    public List<TrackerTaskStatusOption> getAvailableTaskStatusesFromSettings(String repositoryId,
                                                                               String externalTaskId) {
        TrackerSettingsDto settings = getTrackerSettings(repositoryId);
        return getAvailableTaskStatuses(settings.getBaseUrl(), settings.getAuthData(),
                settings.getProjectId(), externalTaskId, settings.getTrackerType());
    }

    /**
     * Resolves the client itself because no public explicit-parameter method exists for link
     * types.
     */
    public List<TrackerTaskLinkTypeOption> getAvailableTaskLinkTypesFromSettings(String repositoryId) {
        TrackerSettingsDto settings = getTrackerSettings(repositoryId);
        TaskTrackerClient client = taskTrackerRegistry.getClient(settings.getTrackerType());
        return client.getAvailableTaskLinkTypes(settings.getBaseUrl(), settings.getAuthData(),
                settings.getProjectId());
    }

    public List<TrackerTaskCategoryOption> getAvailableTaskCategoriesFromSettings(String repositoryId) {
        TrackerSettingsDto settings = getTrackerSettings(repositoryId);
        TaskTrackerClient client = taskTrackerRegistry.getClient(settings.getTrackerType());
        return client.getAvailableTaskCategories(settings.getBaseUrl(), settings.getAuthData(),
                settings.getProjectId());
    }

    /**
     * Public counterpart of the private getAvailableCustomFields. It returns the client's list as
     * it is, with no filtering.
     */
    public List<TrackerTaskCustomFieldOption> getAvailableCustomFieldsFromSettings(String repositoryId) {
        TrackerSettingsDto settings = getTrackerSettings(repositoryId);
        TaskTrackerClient client = taskTrackerRegistry.getClient(settings.getTrackerType());
        return client.getAvailableCustomFields(settings.getBaseUrl(), settings.getAuthData(),
                settings.getProjectId());
    }

    /**
     * Passes the task id through, so the link types can depend on the particular task rather than
     * only the project.
     */
    public List<TrackerTaskLinkTypeOption> getAvailableTaskLinkTypesForTaskFromSettings(String repositoryId,
                                                                                         String externalTaskId) {
        TrackerSettingsDto settings = getTrackerSettings(repositoryId);
        TaskTrackerClient client = taskTrackerRegistry.getClient(settings.getTrackerType());
        return client.getAvailableTaskLinkTypesForTask(settings.getBaseUrl(), settings.getAuthData(),
                settings.getProjectId(), externalTaskId);
    }

    /**
     * Checks request custom fields against the fields the tracker reports. A field may be referred
     * to by its id, by its name, or by the short key taken from its id. Unknown keys, missing
     * required fields and blank required values each raise BadRequestException, with the offending
     * names joined by ", " as parameter "0". A null customFields is treated like an empty map.
     */
    private void validateCustomFields(TrackerSettingsDto settings, Map<String, String> customFields,
                                      boolean forCreate) {
        List<TrackerTaskCustomFieldOption> available = getAvailableCustomFields(settings.getBaseUrl(),
                settings.getAuthData(), settings.getProjectId(), settings.getTrackerType());

        // When the tracker reports no custom fields at all, any supplied field is unknown. For
        // example, the request {"sprint": "5"} fails and lists "sprint". Nothing is required in
        // this case, so create and update both pass when no fields are supplied.
        if (available.isEmpty()) {
            if (customFields != null && !customFields.isEmpty()) {
                throw new BadRequestException(
                        AppCodeMessageKey.ERROR_TRACKER_CUSTOM_FIELD_UNKNOWN,
                        Map.of("0", String.join(", ", customFields.keySet())));
            }
            return;
        }

        // The map goes from alias to field. Each field is registered under up to three keys: its
        // id, its name and its short key. If two fields share an alias, the field registered later
        // replaces the earlier one.
        Map<String, TrackerTaskCustomFieldOption> byAlias = new LinkedHashMap<>();
        for (TrackerTaskCustomFieldOption field : available) {
            registerCustomFieldAlias(byAlias, field.id(), field);
            registerCustomFieldAlias(byAlias, field.name(), field);
            registerCustomFieldAlias(byAlias, extractShortCustomFieldKey(field.id()), field);
        }

        Map<String, String> values = customFields != null ? customFields : Map.of();

        // On create, every required field must have a value. The value is looked up by id, then by
        // name, then by short key, and the first non-null value found is used. For example, a
        // required field with id "cf--priority" and name "Priority" is satisfied by
        // "cf--priority", "Priority" or "priority" mapped to a non-blank value. Every missing
        // field is collected before one exception is thrown.
        if (forCreate) {
            List<String> missingRequired = new ArrayList<>();
            for (TrackerTaskCustomFieldOption field : available) {
                if (!field.required()) {
                    continue;
                }
                String value = values.get(field.id());
                if (value == null) {
                    value = values.get(field.name());
                }
                if (value == null) {
                    value = values.get(extractShortCustomFieldKey(field.id()));
                }
                if (value == null || value.isBlank()) {
                    missingRequired.add(field.name());
                }
            }
            if (!missingRequired.isEmpty()) {
                throw new BadRequestException(
                        AppCodeMessageKey.ERROR_TRACKER_CUSTOM_FIELD_REQUIRED_MISSING,
                        Map.of("0", String.join(", ", missingRequired)));
            }
        }

        // The required-field check above still runs when no values are supplied. Only the alias
        // checks below are skipped.
        if (values.isEmpty()) {
            return;
        }

        // A LinkedHashSet keeps the unknown keys in the request's order without duplicates. All of
        // them are reported in one message.
        Set<String> unknown = values.keySet().stream()
                .filter(key -> !byAlias.containsKey(key))
                .collect(Collectors.toCollection(LinkedHashSet::new));
        if (!unknown.isEmpty()) {
            throw new BadRequestException(
                    AppCodeMessageKey.ERROR_TRACKER_CUSTOM_FIELD_UNKNOWN,
                    Map.of("0", String.join(", ", unknown)));
        }

        // Applies on both create and update. A required field that is supplied explicitly must not
        // be null or blank. The first such key aborts validation, and the error names the field's
        // display name rather than the key used.
        for (Map.Entry<String, String> entry : values.entrySet()) {
            TrackerTaskCustomFieldOption field = byAlias.get(entry.getKey());
            if (field == null || !field.required()) {
                continue;
            }
            if (entry.getValue() == null || entry.getValue().isBlank()) {
                throw new BadRequestException(
                        AppCodeMessageKey.ERROR_TRACKER_CUSTOM_FIELD_REQUIRED_MISSING,
                        Map.of("0", field.name()));
            }
        }
    }

    /**
     * Used only by validateCustomFields, with the connection data that validateCustomFields takes
     * from settings.
     */
    private List<TrackerTaskCustomFieldOption> getAvailableCustomFields(String baseUrl,
                                                                        Map<String, String> authData,
                                                                        String externalProjectId,
                                                                        TrackerType trackerType) {
        TaskTrackerClient client = taskTrackerRegistry.getClient(trackerType);
        return client.getAvailableCustomFields(baseUrl, authData, externalProjectId);
    }

    private static void registerCustomFieldAlias(Map<String, TrackerTaskCustomFieldOption> byAlias, String alias,
                                                 TrackerTaskCustomFieldOption field) {
        // Skipping null and blank aliases keeps the empty result of extractShortCustomFieldKey for
        // a null id out of the map, so such a key never matches a request.
        if (alias == null || alias.isBlank()) {
            return;
        }
        byAlias.put(alias, field);
    }

    /**
     * Returns the part after the first "--" in the id. For example, "cf--priority" gives
     * "priority". If the id has no "--", starts with it, or ends right after it ("--x" or "cf--"),
     * the whole id is returned unchanged, so the alias repeats the id.
     */
    private static String extractShortCustomFieldKey(String fieldId) {
        if (fieldId == null) {
            return "";
        }
        int separator = fieldId.indexOf("--");
        if (separator <= 0 || separator + 2 >= fieldId.length()) {
            return fieldId;
        }
        return fieldId.substring(separator + 2);
    }
    
    /**
     * Any exception thrown by the settings service for the repository id propagates to the caller
     * unchanged.
     */
    private TrackerSettingsDto getTrackerSettings(String repositoryId) {
        return trackerSettingsService.getTrackerSettings(repositoryId);
    }
    
    /**
     * Builds connection data from the entity in memory, without calling the settings service. The
     * credentials text is parsed into the auth map, and the entity's active flag is copied but is
     * not consulted by any method here.
     */
    public TrackerSettingsDto toSettingsDto(Tracker tracker) {
        Map<String, String> authData = parseAuthCredentials(tracker.getAuthCredentials());
        
        return TrackerSettingsDto.builder()
                .trackerType(tracker.getTrackerType())
                .baseUrl(tracker.getBaseUrl())
                .authData(authData)
                .projectId(tracker.getProjectId())
                .projectName(tracker.getProjectName())
                .isActive(tracker.getIsActive())
                .build();
    }
    
    /**
     * Null or blank credentials, and credentials that fail to parse, all give an empty mutable map
     * instead of an exception. The tracker call then goes ahead with no auth data.
     */
    private Map<String, String> parseAuthCredentials(String authCredentials) {
        if (authCredentials == null || authCredentials.isBlank()) {
            return new HashMap<>();
        }
        
        try {
            // Reads into a raw Map, so the values are not checked to be strings, despite the
            // declared Map of String to String.
            return objectMapper.readValue(authCredentials, Map.class);
        } catch (JsonProcessingException e) {
            // Only the exception message is logged, not the credentials text.
            log.warn("Не удалось распарсить authCredentials: {}", e.getMessage());
            return new HashMap<>();
        }
    }
    
    /**
     * Unlike createTaskFromSettings, the Tracker-based create skips custom field validation and
     * sends the request directly.
     */
    public String createTaskFromTracker(Tracker tracker, TaskCreateRequest request) {
        TrackerSettingsDto settings = toSettingsDto(tracker);
        return createTask(settings.getBaseUrl(), settings.getAuthData(), 
                         settings.getProjectId(), request, settings.getTrackerType());
    }
    
    public TaskInfo getTaskFromTracker(Tracker tracker, String externalTaskId) {
        TrackerSettingsDto settings = toSettingsDto(tracker);
        return getTask(settings.getBaseUrl(), settings.getAuthData(), 
                      settings.getProjectId(), externalTaskId, settings.getTrackerType());
    }
    
    /**
     * Like the Tracker-based create, this performs no custom field validation before the update.
     */
    public void updateTaskFromTracker(Tracker tracker, String externalTaskId, TaskUpdateRequest request) {
        TrackerSettingsDto settings = toSettingsDto(tracker);
        updateTask(settings.getBaseUrl(), settings.getAuthData(), 
                  settings.getProjectId(), externalTaskId, request, settings.getTrackerType());
    }
    
    public void deleteTaskFromTracker(Tracker tracker, String externalTaskId) {
        TrackerSettingsDto settings = toSettingsDto(tracker);
        deleteTask(settings.getBaseUrl(), settings.getAuthData(), 
                  settings.getProjectId(), externalTaskId, settings.getTrackerType());
    }

    /**
     * Converts the entity and delegates to the same explicit-parameter method that the settings
     * variant uses.
     */
    public List<TrackerTaskStatusOption> getAvailableTaskStatusesFromTracker(Tracker tracker,
                                                                              String externalTaskId) {
        TrackerSettingsDto settings = toSettingsDto(tracker);
        return getAvailableTaskStatuses(settings.getBaseUrl(), settings.getAuthData(),
                settings.getProjectId(), externalTaskId, settings.getTrackerType());
    }

    public List<TrackerTaskLinkTypeOption> getAvailableTaskLinkTypesFromTracker(Tracker tracker) {
        TrackerSettingsDto settings = toSettingsDto(tracker);
        TaskTrackerClient client = taskTrackerRegistry.getClient(settings.getTrackerType());
        return client.getAvailableTaskLinkTypes(settings.getBaseUrl(), settings.getAuthData(),
                settings.getProjectId());
    }

    public List<TrackerTaskLinkTypeOption> getAvailableTaskLinkTypesForTaskFromTracker(Tracker tracker,
                                                                                         String externalTaskId) {
        TrackerSettingsDto settings = toSettingsDto(tracker);
        TaskTrackerClient client = taskTrackerRegistry.getClient(settings.getTrackerType());
        return client.getAvailableTaskLinkTypesForTask(settings.getBaseUrl(), settings.getAuthData(),
                settings.getProjectId(), externalTaskId);
    }

    /**
     * Returns the tracker's custom field options directly. Unlike the settings-based create and
     * update, nothing here validates a request against them.
     */
    public List<TrackerTaskCustomFieldOption> getAvailableCustomFieldsFromTracker(Tracker tracker) {
        TrackerSettingsDto settings = toSettingsDto(tracker);
        TaskTrackerClient client = taskTrackerRegistry.getClient(settings.getTrackerType());
        return client.getAvailableCustomFields(settings.getBaseUrl(), settings.getAuthData(),
                settings.getProjectId());
    }

    /**
     * Получить задачи по статусу напрямую с трекера через объект Tracker.
     */
    public TaskListResult getTasksByStatusFromTracker(Tracker tracker, String status,
                                                       int limit, int offset) {
        // The limit and offset are passed to the client unchanged; this class does no range
        // checking or paging.
        TrackerSettingsDto settings = toSettingsDto(tracker);
        return getTasksByStatus(settings.getBaseUrl(), settings.getAuthData(),
                settings.getProjectId(), status, limit, offset, settings.getTrackerType());
    }

    /**
     * Same paging as the Tracker-based variant, but the connection data comes from the
     * repository's stored settings.
     */
    public TaskListResult getTasksByStatusFromSettings(String repositoryId, String status, int limit, int offset) {
        TrackerSettingsDto settings = getTrackerSettings(repositoryId);
        return getTasksByStatus(settings.getBaseUrl(), settings.getAuthData(),
                settings.getProjectId(), status, limit, offset, settings.getTrackerType());
    }
}
