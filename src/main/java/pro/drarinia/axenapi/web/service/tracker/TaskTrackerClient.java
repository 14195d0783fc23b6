/*
 * Declares the operations that one issue tracker integration must provide. Each implementation
 * reports the TrackerType it serves. Every call receives the base URL and an auth map, so an
 * implementation needs no stored connection settings of its own. Project and task ids are the
 * tracker's own external ids, passed as strings.
 */
package pro.drarinia.axenapi.web.service.tracker;

import java.util.List;
import java.util.Map;

import pro.drarinia.axenapi.web.entity.TaskInfo;
import pro.drarinia.axenapi.web.entity.TrackerTaskCategoryOption;
import pro.drarinia.axenapi.web.entity.TrackerTaskCustomFieldOption;
import pro.drarinia.axenapi.web.entity.TrackerTaskLinkTypeOption;
import pro.drarinia.axenapi.web.entity.TrackerTaskStatusOption;
import pro.drarinia.axenapi.web.entity.TrackerType;
import pro.drarinia.axenapi.web.model.ProjectInfo;
import pro.drarinia.axenapi.web.model.TaskCreateRequest;
import pro.drarinia.axenapi.web.model.TaskUpdateRequest;

public interface TaskTrackerClient {
    /**
     * Identifies which TrackerType this client serves, so that a caller holding only a tracker
     * type can select this implementation.
     */
    TrackerType getSupportedType();

    /**
     * Connection-level call with no project id, so it returns every project the given credentials
     * can reach.
     */
    List<ProjectInfo> getAllProjects(String baseUrl, Map<String, String> authData);
    
    TaskInfo getTask(String baseUrl, Map<String, String> authData, 
                     String externalProjectId, String externalTaskId);
    
    /**
     * Returns the external id that the tracker assigned to the new task.
     */
    String createTask(String baseUrl, Map<String, String> authData,
                      String externalProjectId, TaskCreateRequest request);
    
    void updateTask(String baseUrl, Map<String, String> authData,
                    String externalProjectId, String externalTaskId, TaskUpdateRequest request);
    
    void deleteTask(String baseUrl, Map<String, String> authData,
                    String externalProjectId, String externalTaskId);

    /**
     * Takes the task id as well as the project, so the statuses offered can be specific to that
     * task.
     */
    List<TrackerTaskStatusOption> getAvailableTaskStatuses(String baseUrl, Map<String, String> authData,
                                                            String externalProjectId, String externalTaskId);

    List<TrackerTaskLinkTypeOption> getAvailableTaskLinkTypes(String baseUrl, Map<String, String> authData,
                                                               String externalProjectId);

    List<TrackerTaskCategoryOption> getAvailableTaskCategories(String baseUrl, Map<String, String> authData,
                                                                String externalProjectId);

    /**
     * The options returned here are what the integration service checks request custom fields
     * against, using each option's id, name and required flag.
     */
    List<TrackerTaskCustomFieldOption> getAvailableCustomFields(String baseUrl, Map<String, String> authData,
                                                                 String externalProjectId);

    /**
     * Возвращает типы связей, доступные при добавлении связи к конкретной задаче.
     */
    List<TrackerTaskLinkTypeOption> getAvailableTaskLinkTypesForTask(String baseUrl, Map<String, String> authData,
                                                                      String externalProjectId, String externalTaskId);

    /**
     * Получить задачи и их количество по имени статуса.
     */
    TaskListResult getTasksByStatus(String baseUrl, Map<String, String> authData,
                                    String externalProjectId, String status,
                                    int limit, int offset);
}
