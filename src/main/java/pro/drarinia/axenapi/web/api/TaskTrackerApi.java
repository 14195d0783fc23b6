package pro.drarinia.axenapi.web.api;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.enums.ParameterIn;
import io.swagger.v3.oas.annotations.media.ArraySchema;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.util.List;
import java.util.UUID;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

import pro.drarinia.axenapi.web.model.BaseResponse;
import pro.drarinia.axenapi.web.model.GitPagesTasksPostRequest;
import pro.drarinia.axenapi.web.model.TaskCreateRequest;
import pro.drarinia.axenapi.web.model.TaskResponse;
import pro.drarinia.axenapi.web.model.TaskUpdateRequest;
import pro.drarinia.axenapi.web.model.TaskView;

/**
 * Задачи в трекере репозитория и их привязка к страницам документации.
 */
@Validated
@Tag(name = "TaskTracker", description = "Задачи в трекере и их привязка к страницам документации")
public interface TaskTrackerApi {

    /**
     * The GET, PUT and DELETE constants below share one template and differ only by HTTP method.
     * Changing one of them alone splits them onto different URLs.
     */
    String PATH_GIT_REPOSITORY_ID_TASKS_POST = "/git/{repositoryId}/tasks";
    String PATH_GIT_REPOSITORY_ID_TASKS_TASK_ID_GET = "/git/{repositoryId}/tasks/{taskId}";
    String PATH_GIT_REPOSITORY_ID_TASKS_TASK_ID_PUT = "/git/{repositoryId}/tasks/{taskId}";
    String PATH_GIT_REPOSITORY_ID_TASKS_TASK_ID_DELETE = "/git/{repositoryId}/tasks/{taskId}";
    /**
     * Same words as /git/pages/tasks in swapped order. This path lists the tasks of a page; the
     * other lists the pages of a task.
     */
    String PATH_GIT_TASKS_PAGES_GET = "/git/tasks/pages";
    /**
     * GET, POST and DELETE on this path manage links between pages and tasks. Unlike the task
     * paths above, they carry no repositoryId.
     */
    String PATH_GIT_PAGES_TASKS_GET = "/git/pages/tasks";
    String PATH_GIT_PAGES_TASKS_POST = "/git/pages/tasks";
    String PATH_GIT_PAGES_TASKS_DELETE = "/git/pages/tasks";

    /**
     * Create answers 201, not 200. The body is required, so a request without one gets a 400 from
     * Spring before the method runs.
     */
    @Operation(operationId = "gitRepositoryIdTasksPost", summary = "Создать задачу в трекере репозитория", tags = { "TaskTracker" }, responses = {
        @ApiResponse(responseCode = "201", description = "Задача создана", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = TaskResponse.class))),
        @ApiResponse(responseCode = "400", description = "Некорректный запрос", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.POST, value = PATH_GIT_REPOSITORY_ID_TASKS_POST, produces = { "application/json" },
        consumes = { "application/json" })
    default ResponseEntity<TaskResponse> gitRepositoryIdTasksPost(
        @Parameter(name = "repositoryId", description = "Идентификатор репозитория", required = true, in = ParameterIn.PATH) @PathVariable("repositoryId") UUID repositoryId,
        @Parameter(name = "TaskCreateRequest", description = "Данные задачи", required = true) @Valid @RequestBody TaskCreateRequest taskCreateRequest
    ) {
        // Answers 501 with no body until an implementing controller overrides this method.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * taskId stays a plain String with no format check, unlike repositoryId, which must parse as a
     * UUID. Here 404 also covers a repository without tracker settings.
     */
    @Operation(operationId = "gitRepositoryIdTasksTaskIdGet", summary = "Получить задачу из трекера репозитория", tags = { "TaskTracker" }, responses = {
        @ApiResponse(responseCode = "200", description = "Задача", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = TaskResponse.class))),
        @ApiResponse(responseCode = "404", description = "Задача или настройки трекера не найдены", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.GET, value = PATH_GIT_REPOSITORY_ID_TASKS_TASK_ID_GET, produces = { "application/json" })
    default ResponseEntity<TaskResponse> gitRepositoryIdTasksTaskIdGet(
        @Parameter(name = "repositoryId", description = "Идентификатор репозитория", required = true, in = ParameterIn.PATH) @PathVariable("repositoryId") UUID repositoryId,
        @Parameter(name = "taskId", description = "Идентификатор задачи в трекере", required = true, in = ParameterIn.PATH) @PathVariable("taskId") String taskId
    ) {
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * Both the body and the path variables are required. Here 404 also means the repository has no
     * tracker settings, not only that the task is unknown.
     */
    @Operation(operationId = "gitRepositoryIdTasksTaskIdPut", summary = "Изменить задачу в трекере репозитория", tags = { "TaskTracker" }, responses = {
        @ApiResponse(responseCode = "200", description = "Задача после изменения", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = TaskResponse.class))),
        @ApiResponse(responseCode = "404", description = "Задача или настройки трекера не найдены", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.PUT, value = PATH_GIT_REPOSITORY_ID_TASKS_TASK_ID_PUT, produces = { "application/json" },
        consumes = { "application/json" })
    default ResponseEntity<TaskResponse> gitRepositoryIdTasksTaskIdPut(
        @Parameter(name = "repositoryId", description = "Идентификатор репозитория", required = true, in = ParameterIn.PATH) @PathVariable("repositoryId") UUID repositoryId,
        @Parameter(name = "taskId", description = "Идентификатор задачи в трекере", required = true, in = ParameterIn.PATH) @PathVariable("taskId") String taskId,
        @Parameter(name = "TaskUpdateRequest", description = "Изменяемые поля задачи", required = true) @Valid @RequestBody TaskUpdateRequest taskUpdateRequest
    ) {
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * Has no produces, and neither response has a body: 204 on success, 400 when the tracker
     * cannot delete tasks. Clients get no BaseResponse from this endpoint.
     */
    @Operation(operationId = "gitRepositoryIdTasksTaskIdDelete", summary = "Удалить задачу из трекера репозитория", tags = { "TaskTracker" }, responses = {
        @ApiResponse(responseCode = "204", description = "Задача удалена"),
        @ApiResponse(responseCode = "400", description = "Трекер не поддерживает удаление задач")
    })
    @RequestMapping(method = RequestMethod.DELETE, value = PATH_GIT_REPOSITORY_ID_TASKS_TASK_ID_DELETE)
    default ResponseEntity<Void> gitRepositoryIdTasksTaskIdDelete(
        @Parameter(name = "repositoryId", description = "Идентификатор репозитория", required = true, in = ParameterIn.PATH) @PathVariable("repositoryId") UUID repositoryId,
        @Parameter(name = "taskId", description = "Идентификатор задачи в трекере", required = true, in = ParameterIn.PATH) @PathVariable("taskId") String taskId
    ) {
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * relativePath is required, and Spring answers 400 when it is absent. trackerId is optional
     * and arrives as null when omitted.
     */
    @Operation(operationId = "gitTasksPagesGet", summary = "Задачи, привязанные к странице документации", tags = { "TaskTracker" }, responses = {
        @ApiResponse(responseCode = "200", description = "Задачи страницы", content = @Content(mediaType = "application/json",
            array = @ArraySchema(schema = @Schema(implementation = TaskView.class)))),
        @ApiResponse(responseCode = "400", description = "Некорректный путь", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.GET, value = PATH_GIT_TASKS_PAGES_GET, produces = { "application/json" })
    default ResponseEntity<List<TaskView>> gitTasksPagesGet(
        @Parameter(name = "relativePath", description = "Относительный путь к файлу страницы", required = true, in = ParameterIn.QUERY) @RequestParam(value = "relativePath", required = true) String relativePath,
        @Parameter(name = "trackerId", description = "Идентификатор трекера (необязательно)", in = ParameterIn.QUERY) @RequestParam(value = "trackerId", required = false) UUID trackerId
    ) {
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * The query parameter is named externalTaskId here but taskId on the DELETE of the same path.
     * Both hold the tracker's task id. Only a 200 is documented.
     */
    @Operation(operationId = "gitPagesTasksGet", summary = "Страницы документации, привязанные к задаче", tags = { "TaskTracker" }, responses = {
        @ApiResponse(responseCode = "200", description = "Относительные пути страниц", content = @Content(mediaType = "application/json",
            array = @ArraySchema(schema = @Schema(implementation = String.class))))
    })
    @RequestMapping(method = RequestMethod.GET, value = PATH_GIT_PAGES_TASKS_GET, produces = { "application/json" })
    default ResponseEntity<List<String>> gitPagesTasksGet(
        @Parameter(name = "externalTaskId", description = "Идентификатор задачи в трекере", required = true, in = ParameterIn.QUERY) @RequestParam(value = "externalTaskId", required = true) String externalTaskId
    ) {
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * Linking succeeds with 200 and no body, whereas unlinking on the same path answers 204.
     */
    @Operation(operationId = "gitPagesTasksPost", summary = "Привязать задачу к странице документации", tags = { "TaskTracker" }, responses = {
        @ApiResponse(responseCode = "200", description = "Задача привязана"),
        @ApiResponse(responseCode = "400", description = "Некорректный запрос или страница не найдена", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.POST, value = PATH_GIT_PAGES_TASKS_POST, produces = { "application/json" },
        consumes = { "application/json" })
    default ResponseEntity<Void> gitPagesTasksPost(
        @Parameter(name = "GitPagesTasksPostRequest", description = "Страница и задача", required = true) @Valid @RequestBody GitPagesTasksPostRequest request
    ) {
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * The link to remove is identified by query parameters, not a body. Both taskId and
     * relativePath are required, and a 404 covers a missing page as well as a missing link.
     */
    @Operation(operationId = "gitPagesTasksDelete", summary = "Отвязать задачу от страницы документации", tags = { "TaskTracker" }, responses = {
        @ApiResponse(responseCode = "204", description = "Задача отвязана"),
        @ApiResponse(responseCode = "404", description = "Страница или привязка не найдена", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.DELETE, value = PATH_GIT_PAGES_TASKS_DELETE, produces = { "application/json" })
    default ResponseEntity<Void> gitPagesTasksDelete(
        @Parameter(name = "taskId", description = "Идентификатор задачи в трекере", required = true, in = ParameterIn.QUERY) @RequestParam(value = "taskId", required = true) String taskId,
        @Parameter(name = "relativePath", description = "Относительный путь к файлу страницы", required = true, in = ParameterIn.QUERY) @RequestParam(value = "relativePath", required = true) String relativePath
    ) {
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }
}
