/*
 * Exposes task-tracker operations scoped to a repository, plus the links between tracker tasks and
 * documentation pages. Each repository-scoped handler loads tracker settings using the repository
 * id as a string. It then asks the registry for the client matching the settings' tracker type and
 * passes that client the base URL, auth data and project id along with the request. The page-link
 * handlers bypass the tracker client and delegate to the documentation service instead. Nothing is
 * kept between calls beyond the injected services.
 */
package pro.drarinia.axenapi.web.api;

import java.util.List;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RestController;

import pro.drarinia.axenapi.web.annotation.NonCloudProfile;
import pro.drarinia.axenapi.web.dto.TrackerSettingsDto;
import pro.drarinia.axenapi.web.entity.TaskInfo;
import pro.drarinia.axenapi.web.model.GitPagesTasksPostRequest;
import pro.drarinia.axenapi.web.model.TaskCreateRequest;
import pro.drarinia.axenapi.web.model.TaskResponse;
import pro.drarinia.axenapi.web.model.TaskUpdateRequest;
import pro.drarinia.axenapi.web.model.TaskView;
import pro.drarinia.axenapi.web.service.git.GitRepositoryService;
import pro.drarinia.axenapi.web.service.tracker.TaskDocumentationService;
import pro.drarinia.axenapi.web.service.tracker.TaskTrackerClient;
import pro.drarinia.axenapi.web.service.tracker.TaskTrackerToolServiceRegistry;
import pro.drarinia.axenapi.web.service.tracker.TrackerSettingsService;

@RestController
@NonCloudProfile
@Slf4j
@RequiredArgsConstructor
public class TaskTrackerApiController implements TaskTrackerApi {

    /**
     * Together with the registry below, resolves which external tracker, endpoint and credentials
     * serve a given repository.
     */
    private final TrackerSettingsService trackerSettingsService;
    private final TaskTrackerToolServiceRegistry taskTrackerRegistry;

    private final TaskDocumentationService taskDocumentationService;
    private final GitRepositoryService gitRepositoryService;

    @Override
    public ResponseEntity<TaskResponse> gitRepositoryIdTasksPost(
            UUID repositoryId,
            TaskCreateRequest taskCreateRequest) {


        log.info("Creating task in tracker for repository: {}", repositoryId);

        // Settings are keyed by the repository id's string form, so the same UUID always selects
        // the same tracker configuration.
        TrackerSettingsDto settings = trackerSettingsService.getTrackerSettings(repositoryId.toString());
        TaskTrackerClient client =
                taskTrackerRegistry.getClient(settings.getTrackerType());

        // Создаем задачу
        String externalTaskId = client
                .createTask(settings.getBaseUrl(), settings.getAuthData(), settings.getProjectId(), taskCreateRequest);

        // The response echoes the request's name, description and tags rather than reading the
        // task back. Only the id comes from the tracker, so status and custom fields stay unset
        // here.
        TaskResponse response = TaskResponse.builder()
                .id(externalTaskId)
                .name(taskCreateRequest.getName())
                .description(taskCreateRequest.getDescription())
                .tags(taskCreateRequest.getTags())
                .build();

        return ResponseEntity.status(HttpStatus.CREATED).body(response);
    }

    @Override
    public ResponseEntity<TaskResponse> gitRepositoryIdTasksTaskIdGet(
            UUID repositoryId,
            String taskId) {


        log.info("Fetching task {} for repository: {}", taskId, repositoryId);

        TrackerSettingsDto settings = trackerSettingsService.getTrackerSettings(repositoryId.toString());
        TaskTrackerClient client =
                taskTrackerRegistry.getClient(settings.getTrackerType());

        // The tracker-side task id is passed through unchanged. The tracker's external id becomes
        // the response id, and the title becomes the name.
        TaskInfo taskInfo = client
                .getTask(settings.getBaseUrl(), settings.getAuthData(), settings.getProjectId(), taskId);

        TaskResponse response = TaskResponse.builder()
                .id(taskInfo.getExternalId())
                .name(taskInfo.getTitle())
                .description(taskInfo.getDescription())
                .status(taskInfo.getStatus())
                .tags(taskInfo.getTags())
                .customFields(taskInfo.getCustomFields())
                .build();

        return ResponseEntity.ok(response);
    }

    @Override
    public ResponseEntity<TaskResponse> gitRepositoryIdTasksTaskIdPut(
            UUID repositoryId,
            String taskId,
            TaskUpdateRequest taskUpdateRequest) {


        log.info("Updating task {} for repository: {}", taskId, repositoryId);

        // The same settings and client serve both the update and the follow-up fetch, so both
        // calls hit the same tracker and project.
        TrackerSettingsDto settings = trackerSettingsService.getTrackerSettings(repositoryId.toString());
        TaskTrackerClient client =
                taskTrackerRegistry.getClient(settings.getTrackerType());

        // Обновляем задачу
        client.updateTask(settings.getBaseUrl(), settings.getAuthData(), settings.getProjectId(), taskId, taskUpdateRequest);

        // Получаем обновленные данные
        TaskInfo updatedTaskInfo = client
                .getTask(settings.getBaseUrl(), settings.getAuthData(), settings.getProjectId(), taskId);

        // The response is built from the second fetch, not from the update request. It therefore
        // shows what the tracker actually stored, at the cost of two remote calls per update.
        TaskResponse response = TaskResponse.builder()
                .id(updatedTaskInfo.getExternalId())
                .name(updatedTaskInfo.getTitle())
                .description(updatedTaskInfo.getDescription())
                .status(updatedTaskInfo.getStatus())
                .tags(updatedTaskInfo.getTags())
                .customFields(updatedTaskInfo.getCustomFields())
                .build();

        return ResponseEntity.ok(response);
    }

    @Override
    public ResponseEntity<Void> gitRepositoryIdTasksTaskIdDelete(
            UUID repositoryId,
            String taskId) {


        log.info("Deleting task {} for repository: {}", taskId, repositoryId);

        TrackerSettingsDto settings = trackerSettingsService.getTrackerSettings(repositoryId.toString());
        TaskTrackerClient client =
                taskTrackerRegistry.getClient(settings.getTrackerType());

        // Only UnsupportedOperationException is caught, and it becomes a 400 with an empty body.
        // For example, a tracker type whose client cannot delete yields 400. Any other exception
        // from the client propagates out of this method.
        try {
            client.deleteTask(settings.getBaseUrl(), settings.getAuthData(), settings.getProjectId(), taskId);
        } catch (UnsupportedOperationException e) {
            log.warn("Task deletion not supported for tracker {}: {}", settings.getTrackerType(), e.getMessage());
            return ResponseEntity.badRequest().build();
        }

        // The 204 is reached only when deleteTask returned without throwing.
        return ResponseEntity.noContent().build();
    }

    @Override
    public ResponseEntity gitTasksPagesGet(String relativePath, UUID trackerId) {
        log.info("Fetching tasks linked to documentation page: {} (trackerId: {})", relativePath, trackerId);
        List<TaskView> tasks =
                taskDocumentationService.getTasksByPagePath(relativePath, trackerId);
        return ResponseEntity.ok(tasks);
    }

    @Override
    public ResponseEntity gitPagesTasksGet(String externalTaskId) {
        // Returns page paths rather than page objects, looked up by the tracker's external task
        // id.
        log.info("Fetching pages for external task: {}", externalTaskId);
        List<String> pages =
                taskDocumentationService.getPagePathsByExternalTaskId(externalTaskId);
        return ResponseEntity.ok(pages);
    }

    @Override
    public ResponseEntity<Void> gitPagesTasksPost(GitPagesTasksPostRequest request) {
        log.info("Linking task {} to documentation page: {}",
                request.getExternalTaskId(), request.getRelativePath());
        // The whole request is forwarded alongside the extracted path, so the service can read any
        // other fields it needs from it.
        taskDocumentationService.linkTaskToPageByPath(request.getRelativePath(), request);
        return ResponseEntity.ok().build();
    }

    @Override
    public ResponseEntity<Void> gitPagesTasksDelete(String taskId, String relativePath) {
        log.info("Unlinking task {} from documentation page: {}", taskId, relativePath);
        // The arguments are passed in reverse of this method's parameter order, with the path
        // first and the task id second.
        taskDocumentationService.unlinkTaskFromPageByPath(relativePath, taskId);
        return ResponseEntity.noContent().build();
    }
}
