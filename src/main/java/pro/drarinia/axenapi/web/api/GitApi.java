/*
 * Declares the HTTP contract for registering Git repositories, working with the documentation
 * repository, and importing an event graph from a repository. Each constant fixes a route, and
 * each default method binds it through Spring MVC and describes its responses for OpenAPI with
 * Swagger annotations. An implementing class inherits the mappings and overrides the methods it
 * serves; every method it leaves alone answers 501 with an empty body. The routes under /git/{id}
 * and /git/{repositoryId} name a repository in the path. The branch, checkout, update, push,
 * rebase, merge, changedFiles, compare, diff and documentation routes carry no repository
 * identifier in path or query.
 */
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
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

import pro.drarinia.axenapi.web.model.ActivationResultDto;
import pro.drarinia.axenapi.web.model.BaseResponse;
import pro.drarinia.axenapi.web.model.BranchCompareResult;
import pro.drarinia.axenapi.web.model.BranchInfo;
import pro.drarinia.axenapi.web.model.ChangedFilesInfo;
import pro.drarinia.axenapi.web.model.CommitDocumentationPostRequest;
import pro.drarinia.axenapi.web.model.CreateGitRepoDto;
import pro.drarinia.axenapi.web.model.CreateMRDocumentationPostRequest;
import pro.drarinia.axenapi.web.model.DeleteBranchRequest;
import pro.drarinia.axenapi.web.model.DeleteBranchResponse;
import pro.drarinia.axenapi.web.model.EventGraphDTO;
import pro.drarinia.axenapi.web.model.FileDiff;
import pro.drarinia.axenapi.web.model.GitCheckoutNameCreateGet200Response;
import pro.drarinia.axenapi.web.model.GitCheckoutNameGet200Response;
import pro.drarinia.axenapi.web.model.GitRepoDto;
import pro.drarinia.axenapi.web.model.GitRepositoryInfo;
import pro.drarinia.axenapi.web.model.ImportEventGraphFromRepoPostRequest;
import pro.drarinia.axenapi.web.model.RevertChangesRequest;
import pro.drarinia.axenapi.web.model.RevertChangesResponse;
import pro.drarinia.axenapi.web.model.SaveMarkdownPost201Response;
import pro.drarinia.axenapi.web.model.SaveMarkdownPostRequest;
import pro.drarinia.axenapi.web.model.UpdateGitRepoDto;

/**
 * API управления Git-репозиториями и репозиторием документации. Методы по умолчанию отвечают 501;
 * реализация — {@link AxenAPIGitController}.
 */
@Validated
@Tag(name = "Git", description = "Git-репозитории: регистрация, ветки, коммиты, diff")
public interface GitApi {

    /**
     * GET and POST share /git and are told apart by method alone, as GET, PUT and DELETE are on
     * /git/{id}. Interface fields are compile-time constants, which is what lets them appear
     * inside the annotation attributes below.
     */
    String PATH_GIT_GET = "/git";
    String PATH_GIT_POST = "/git";
    /**
     * {id} matches any single segment, so GET /git/branches would also fit it. Spring prefers the
     * literal pattern /git/branches over one with a variable, and /git/changedFiles and
     * /git/compare win the same way. GET /git/update has no GET mapping of its own, so it falls
     * through to /git/{id} with id equal to update.
     */
    String PATH_GIT_ID_GET = "/git/{id}";
    String PATH_GIT_ID_PUT = "/git/{id}";
    String PATH_GIT_ID_DELETE = "/git/{id}";
    /**
     * Spring converts {enabled} to Boolean, so true and false bind, and a value it cannot convert
     * fails with 400 before the method runs. The extra segments keep this route apart from
     * /git/{id}.
     */
    String PATH_GIT_ID_ENABLED_ENABLED_PATCH = "/git/{id}/enabled/{enabled}";
    /**
     * The segment that /git/{id} binds as any string is bound here as a UUID. A malformed
     * identifier therefore fails conversion with 400 on this route and on isSafe, while /git/{id}
     * leaves every check to its override.
     */
    String PATH_GIT_REPOSITORY_ID_INFO_GET = "/git/{repositoryId}/info";
    String PATH_GIT_REPOSITORY_ID_INFO_IS_SAFE_GET = "/git/{repositoryId}/info/isSafe";
    /**
     * These two routes live under /documentation rather than /git, so they never compete with
     * /git/{id} for a match.
     */
    String PATH_DOCUMENTATION_GIT_INFO_GET = "/documentation/git/info";
    String PATH_DOCUMENTATION_STATUS_GET = "/documentation/status";
    String PATH_CLONE_DOCUMENTATION_POST = "/cloneDocumentation";
    String PATH_ADD_DOCUMENTATION_POST = "/addDocumentation";
    /**
     * The three add routes differ in input. /addDocumentation takes one optional path as a query
     * parameter, /addDocumentationArray takes a JSON list of paths, and /addDocumentationDirectory
     * takes a directory as the raw body and, per its summary, also commits and pushes.
     */
    String PATH_ADD_DOCUMENTATION_ARRAY_POST = "/addDocumentationArray";
    String PATH_ADD_DOCUMENTATION_DIRECTORY_POST = "/addDocumentationDirectory";
    /**
     * Commit and merge-request creation both take an optional JSON body that binds to null when
     * absent.
     */
    String PATH_COMMIT_DOCUMENTATION_POST = "/commitDocumentation";
    String PATH_CREATE_MR_DOCUMENTATION_POST = "/createMRDocumentation";
    String PATH_SAVE_MARKDOWN_POST = "/saveMarkdown";
    /**
     * DELETE /git/branches takes the branch to remove in a JSON body. Checkout, push, rebase and
     * merge instead take the branch name as a path segment.
     */
    String PATH_GIT_BRANCHES_GET = "/git/branches";
    String PATH_GIT_BRANCHES_DELETE = "/git/branches";
    /**
     * {name} binds one path segment, so a branch name containing a slash does not match this
     * pattern as written; the same holds for {branchName} in push, rebase and merge. The /create
     * suffix forms a separate, longer pattern, so it never collides with plain checkout.
     */
    String PATH_GIT_CHECKOUT_NAME_GET = "/git/checkout/{name}";
    String PATH_GIT_CHECKOUT_NAME_CREATE_GET = "/git/checkout/{name}/create";
    String PATH_GIT_UPDATE_POST = "/git/update";
    /**
     * Push, rebase and merge are all POST with the branch name as their only input.
     */
    String PATH_GIT_PUSH_BRANCH_NAME_POST = "/git/push/{branchName}";
    String PATH_GIT_REBASE_BRANCH_NAME_POST = "/git/rebase/{branchName}";
    String PATH_GIT_MERGE_BRANCH_NAME_POST = "/git/merge/{branchName}";
    String PATH_GIT_CHANGED_FILES_GET = "/git/changedFiles";
    String PATH_GIT_COMPARE_GET = "/git/compare";
    /**
     * {filePath} also covers one segment only, so a file path inside a subdirectory does not match
     * this pattern as written.
     */
    String PATH_GIT_DIFF_FILE_PATH_GET = "/git/diff/{filePath}";
    /**
     * This is the only path constant here without an HTTP-method suffix; it is mapped as POST.
     */
    String PATH_GIT_REVERT_CHANGES = "/git/revert";
    /**
     * Graph import is the second route here that reads an Authorization header, and unlike
     * /saveMarkdown it does not require one.
     */
    String PATH_IMPORT_EVENT_GRAPH_FROM_REPO_POST = "/importEventGraphFromRepo";

    /**
     * GET /git : Список репозиториев
     */
    @Operation(operationId = "gitGet", summary = "Список репозиториев", tags = { "Git" }, responses = {
        @ApiResponse(responseCode = "200", description = "Репозитории", content = @Content(mediaType = "application/json",
            array = @ArraySchema(schema = @Schema(implementation = GitRepoDto.class)))),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.GET, value = PATH_GIT_GET, produces = { "application/json" })
    default ResponseEntity<List<GitRepoDto>> gitGet() {
        // Lists registered repositories as a JSON array of GitRepoDto. The only failure documented
        // is 500.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * POST /git : Зарегистрировать репозиторий (url с токеном или локальный путь)
     */
    @Operation(operationId = "gitPost", summary = "Зарегистрировать репозиторий (url с токеном или локальный путь)", tags = { "Git" }, responses = {
        @ApiResponse(responseCode = "200", description = "Репозиторий создан", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = GitRepoDto.class))),
        @ApiResponse(responseCode = "400", description = "Некорректный запрос", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.POST, value = PATH_GIT_POST, produces = { "application/json" }, consumes = { "application/json" })
    default ResponseEntity<GitRepoDto> gitPost(
        @Parameter(name = "CreateGitRepoDto", description = "", required = true) @Valid @RequestBody CreateGitRepoDto createGitRepoDto
    ) {
        // The JSON body is validated through @Valid before the call, so by default a constraint
        // failure ends in 400 from Spring. Per the summary, the body carries either a URL with a
        // token or a local path. Success is documented as 200, not 201, even though a repository
        // is created.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * GET /git/{id} : Получить репозиторий
     */
    @Operation(operationId = "gitIdGet", summary = "Получить репозиторий", tags = { "Git" }, responses = {
        @ApiResponse(responseCode = "200", description = "Репозиторий", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = GitRepoDto.class))),
        @ApiResponse(responseCode = "404", description = "Не найдено", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.GET, value = PATH_GIT_ID_GET, produces = { "application/json" })
    default ResponseEntity<GitRepoDto> gitIdGet(
        @Parameter(name = "id", description = "Идентификатор репозитория", required = true, in = ParameterIn.PATH) @PathVariable("id") String id
    ) {
        // id arrives as an unchecked string, and turning an unknown id into the documented 404 is
        // left to the override.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * PUT /git/{id} : Изменить токен репозитория
     */
    @Operation(operationId = "gitIdPut", summary = "Изменить токен репозитория", tags = { "Git" }, responses = {
        @ApiResponse(responseCode = "200", description = "Репозиторий изменён", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = GitRepoDto.class))),
        @ApiResponse(responseCode = "400", description = "Некорректный запрос", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "404", description = "Не найдено", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.PUT, value = PATH_GIT_ID_PUT, produces = { "application/json" }, consumes = { "application/json" })
    default ResponseEntity<GitRepoDto> gitIdPut(
        @Parameter(name = "id", description = "Идентификатор репозитория", required = true, in = ParameterIn.PATH) @PathVariable("id") String id,
        @Parameter(name = "UpdateGitRepoDto", description = "", required = true) @Valid @RequestBody UpdateGitRepoDto updateGitRepoDto
    ) {
        // Both the path id and a validated JSON body are required, and a missing body fails with
        // 400 before the method runs. Per the summary, only the repository token is changed.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * DELETE /git/{id} : Удалить репозиторий
     */
    @Operation(operationId = "gitIdDelete", summary = "Удалить репозиторий", tags = { "Git" }, responses = {
        @ApiResponse(responseCode = "200", description = "Репозиторий удалён"),
        @ApiResponse(responseCode = "404", description = "Не найдено", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.DELETE, value = PATH_GIT_ID_DELETE, produces = { "application/json" })
    default ResponseEntity<Void> gitIdDelete(
        @Parameter(name = "id", description = "Идентификатор репозитория", required = true, in = ParameterIn.PATH) @PathVariable("id") String id
    ) {
        // Success is documented as 200 with no body, and the only documented failure is an unknown
        // id (404).
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * PATCH /git/{id}/enabled/{enabled} : Включить или выключить репозиторий
     */
    @Operation(operationId = "gitIdEnabledEnabledPatch", summary = "Включить или выключить репозиторий", tags = { "Git" }, responses = {
        @ApiResponse(responseCode = "200", description = "Результат активации", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = ActivationResultDto.class))),
        @ApiResponse(responseCode = "404", description = "Не найдено", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.PATCH, value = PATH_GIT_ID_ENABLED_ENABLED_PATCH, produces = { "application/json" })
    default ResponseEntity<ActivationResultDto> gitIdEnabledEnabledPatch(
        @Parameter(name = "id", description = "Идентификатор репозитория", required = true, in = ParameterIn.PATH) @PathVariable("id") String id,
        @Parameter(name = "enabled", description = "Включить (true) или выключить (false)", required = true, in = ParameterIn.PATH) @PathVariable("enabled") Boolean enabled
    ) {
        // The answer is an ActivationResultDto rather than a bare status, so the outcome of
        // switching the repository comes back in the body. A 500 is documented besides the 404 for
        // an unknown id.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * GET /git/{repositoryId}/info : Информация о репозитории
     */
    @Operation(operationId = "gitRepositoryIdInfoGet", summary = "Информация о репозитории", tags = { "Git" }, responses = {
        @ApiResponse(responseCode = "200", description = "Информация о репозитории", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = GitRepositoryInfo.class))),
        @ApiResponse(responseCode = "404", description = "Не найдено", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.GET, value = PATH_GIT_REPOSITORY_ID_INFO_GET, produces = { "application/json" })
    default ResponseEntity<GitRepositoryInfo> gitRepositoryIdInfoGet(
        @Parameter(name = "repositoryId", description = "Идентификатор репозитория", required = true, in = ParameterIn.PATH) @PathVariable("repositoryId") UUID repositoryId
    ) {
        // A malformed UUID never reaches this method. A well-formed but unknown one is documented
        // as 404.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * GET /git/{repositoryId}/info/isSafe : Готов ли репозиторий к опасным операциям
     */
    @Operation(operationId = "gitRepositoryIdInfoIsSafeGet", summary = "Готов ли репозиторий к опасным операциям", tags = { "Git" }, responses = {
        @ApiResponse(responseCode = "200", description = "true, если рабочее дерево чистое и нет незавершённых операций", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = Boolean.class))),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.GET, value = PATH_GIT_REPOSITORY_ID_INFO_IS_SAFE_GET, produces = { "application/json" })
    default ResponseEntity<Boolean> gitRepositoryIdInfoIsSafeGet(
        @Parameter(name = "repositoryId", description = "Идентификатор репозитория", required = true, in = ParameterIn.PATH) @PathVariable("repositoryId") UUID repositoryId
    ) {
        // Answers with a bare JSON boolean. Per the 200 description, it is true only when the
        // working tree is clean and no operation is left unfinished.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * GET /documentation/git/info : Информация об активном репозитории документации
     */
    @Operation(operationId = "documentationGitInfoGet", summary = "Информация об активном репозитории документации", tags = { "Git" }, responses = {
        @ApiResponse(responseCode = "200", description = "Информация о репозитории", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = GitRepositoryInfo.class))),
        @ApiResponse(responseCode = "404", description = "Не найдено", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.GET, value = PATH_DOCUMENTATION_GIT_INFO_GET, produces = { "application/json" })
    default ResponseEntity<GitRepositoryInfo> documentationGitInfoGet(
        @Parameter(name = "filePath", description = "Путь к файлу документации", in = ParameterIn.QUERY) @Valid @RequestParam(value = "filePath", required = false) String filePath
    ) {
        // filePath is optional and binds to null when absent. @Valid on a plain String adds no
        // check of its own, so any value passes through to the override.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * GET /documentation/status : Статус репозитория документации
     */
    @Operation(operationId = "documentationStatusGet", summary = "Статус репозитория документации", tags = { "Git" }, responses = {
        @ApiResponse(responseCode = "200", description = "Статус", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = String.class))),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.GET, value = PATH_DOCUMENTATION_STATUS_GET, produces = { "text/plain", "application/json" })
    default ResponseEntity<String> documentationStatusGet() {
        // produces lists text/plain before application/json, so the status string can go out as
        // plain text to a client that accepts it.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * POST /cloneDocumentation : Клонировать репозиторий документации
     */
    @Operation(operationId = "cloneDocumentationPost", summary = "Клонировать репозиторий документации", tags = { "Git" }, responses = {
        @ApiResponse(responseCode = "200", description = "Путь локального клона", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = String.class))),
        @ApiResponse(responseCode = "400", description = "Некорректный запрос", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.POST, value = PATH_CLONE_DOCUMENTATION_POST, produces = { "text/plain", "application/json" })
    default ResponseEntity<String> cloneDocumentationPost() {
        // Takes no input. The documented 200 body is the local path of the clone as a string.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * POST /addDocumentation : Добавить файл в индекс
     */
    @Operation(operationId = "addDocumentationPost", summary = "Добавить файл в индекс", tags = { "Git" }, responses = {
        @ApiResponse(responseCode = "200", description = "Файл добавлен"),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.POST, value = PATH_ADD_DOCUMENTATION_POST, produces = { "application/json" })
    default ResponseEntity<Void> addDocumentationPost(
        @Parameter(name = "docPath", description = "Путь к файлу (пусто — все изменения)", in = ParameterIn.QUERY) @Valid @RequestParam(value = "docPath", required = false) String docPath
    ) {
        // An absent docPath binds to null, while docPath= with no value binds to an empty string.
        // The parameter description groups both of these inputs as all changes.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * POST /addDocumentationArray : Добавить файлы в индекс
     */
    @Operation(operationId = "addDocumentationArrayPost", summary = "Добавить файлы в индекс", tags = { "Git" }, responses = {
        @ApiResponse(responseCode = "200", description = "Файлы добавлены"),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.POST, value = PATH_ADD_DOCUMENTATION_ARRAY_POST, produces = { "application/json" }, consumes = { "application/json" })
    default ResponseEntity<Void> addDocumentationArrayPost(
        @Parameter(name = "requestBody", description = "Пути к файлам", required = true) @Valid @RequestBody List<String> requestBody
    ) {
        // The body must be a JSON array of path strings, and an empty array still binds. @Valid
        // only cascades to constraints on the elements, and plain strings carry none.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * POST /addDocumentationDirectory : Добавить каталог, закоммитить и отправить
     */
    @Operation(operationId = "addDocumentationDirectoryPost", summary = "Добавить каталог, закоммитить и отправить", tags = { "Git" }, responses = {
        @ApiResponse(responseCode = "200", description = "Каталог добавлен и отправлен"),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.POST, value = PATH_ADD_DOCUMENTATION_DIRECTORY_POST, produces = { "application/json" }, consumes = { "text/plain", "application/json" })
    default ResponseEntity<Void> addDocumentationDirectoryPost(
        @Parameter(name = "body", description = "Путь к каталогу", required = true) @Valid @RequestBody String body
    ) {
        // The directory path is the request body, accepted as text/plain or application/json.
        // Spring reads a String parameter as the raw text of the body, so a JSON string literal
        // sent as application/json keeps its quotes.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * POST /commitDocumentation : Закоммитить изменения документации
     */
    @Operation(operationId = "commitDocumentationPost", summary = "Закоммитить изменения документации", tags = { "Git" }, responses = {
        @ApiResponse(responseCode = "201", description = "Коммит создан"),
        @ApiResponse(responseCode = "200", description = "Нет изменений для коммита", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.POST, value = PATH_COMMIT_DOCUMENTATION_POST, produces = { "application/json" }, consumes = { "application/json" })
    default ResponseEntity<Void> commitDocumentationPost(
        @Parameter(name = "CommitDocumentationPostRequest", description = "") @Valid @RequestBody(required = false) CommitDocumentationPostRequest commitDocumentationPostRequest
    ) {
        // The documented statuses are 201 when a commit is made and 200 with a BaseResponse when
        // there is nothing to commit. Callers can tell the two outcomes apart by status code
        // alone.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * POST /createMRDocumentation : Создать merge request
     */
    @Operation(operationId = "createMRDocumentationPost", summary = "Создать merge request", tags = { "Git" }, responses = {
        @ApiResponse(responseCode = "200", description = "URL merge request", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = String.class))),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.POST, value = PATH_CREATE_MR_DOCUMENTATION_POST, produces = { "text/plain", "application/json" }, consumes = { "application/json" })
    default ResponseEntity<String> createMRDocumentationPost(
        @Parameter(name = "CreateMRDocumentationPostRequest", description = "") @Valid @RequestBody(required = false) CreateMRDocumentationPostRequest createMRDocumentationPostRequest
    ) {
        // The documented 200 answer is the merge request URL as a string, offered as text/plain or
        // JSON.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * POST /saveMarkdown : Сохранить Markdown-файл
     */
    @Operation(operationId = "saveMarkdownPost", summary = "Сохранить Markdown-файл", tags = { "Git" }, responses = {
        @ApiResponse(responseCode = "201", description = "Файл сохранён", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = SaveMarkdownPost201Response.class))),
        @ApiResponse(responseCode = "400", description = "Некорректный запрос", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.POST, value = PATH_SAVE_MARKDOWN_POST, produces = { "application/json" }, consumes = { "application/json" })
    default ResponseEntity<SaveMarkdownPost201Response> saveMarkdownPost(
        @Parameter(name = "Authorization", description = "Токен", required = true, in = ParameterIn.HEADER) @RequestHeader(value = "Authorization", required = true) String authorization,
        @Parameter(name = "SaveMarkdownPostRequest", description = "", required = true) @Valid @RequestBody SaveMarkdownPostRequest saveMarkdownPostRequest
    ) {
        // The Authorization header is required here. A request without it fails with 400 before
        // the method runs, whereas the graph import route treats the same header as optional.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * GET /git/branches : Список веток
     */
    @Operation(operationId = "gitBranchesGet", summary = "Список веток", tags = { "Git" }, responses = {
        @ApiResponse(responseCode = "200", description = "Ветки", content = @Content(mediaType = "application/json",
            array = @ArraySchema(schema = @Schema(implementation = BranchInfo.class)))),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.GET, value = PATH_GIT_BRANCHES_GET, produces = { "application/json" })
    default ResponseEntity<List<BranchInfo>> gitBranchesGet() {
        // Returns every branch as a BranchInfo array. No parameters are taken, so the override
        // alone decides which repository is listed.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * DELETE /git/branches : Удалить ветку
     */
    @Operation(operationId = "gitBranchesDelete", summary = "Удалить ветку", tags = { "Git" }, responses = {
        @ApiResponse(responseCode = "200", description = "Ветка удалена", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = DeleteBranchResponse.class))),
        @ApiResponse(responseCode = "400", description = "Некорректный запрос", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "404", description = "Не найдено", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "409", description = "Конфликт", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.DELETE, value = PATH_GIT_BRANCHES_DELETE, produces = { "application/json" }, consumes = { "application/json" })
    default ResponseEntity<DeleteBranchResponse> gitBranchesDelete(
        @Parameter(name = "DeleteBranchRequest", description = "", required = true) @Valid @RequestBody DeleteBranchRequest deleteBranchRequest
    ) {
        // The branch to remove travels in a required JSON body on DELETE. The documented failures
        // separate an invalid request (400), an unknown branch (404) and a conflict (409).
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * GET /git/checkout/{name} : Переключиться на ветку
     */
    @Operation(operationId = "gitCheckoutNameGet", summary = "Переключиться на ветку", tags = { "Git" }, responses = {
        @ApiResponse(responseCode = "200", description = "Ветка переключена", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = GitCheckoutNameGet200Response.class))),
        @ApiResponse(responseCode = "404", description = "Не найдено", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.GET, value = PATH_GIT_CHECKOUT_NAME_GET, produces = { "application/json" })
    default ResponseEntity<GitCheckoutNameGet200Response> gitCheckoutNameGet(
        @Parameter(name = "name", description = "Имя ветки", required = true, in = ParameterIn.PATH) @PathVariable("name") String name
    ) {
        // Checkout is exposed as GET with the branch name as its only input. An unknown name is
        // documented as 404.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * GET /git/checkout/{name}/create : Создать ветку и переключиться на неё
     */
    @Operation(operationId = "gitCheckoutNameCreateGet", summary = "Создать ветку и переключиться на неё", tags = { "Git" }, responses = {
        @ApiResponse(responseCode = "200", description = "Ветка создана", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = GitCheckoutNameCreateGet200Response.class))),
        @ApiResponse(responseCode = "400", description = "Некорректный запрос", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.GET, value = PATH_GIT_CHECKOUT_NAME_CREATE_GET, produces = { "application/json" })
    default ResponseEntity<GitCheckoutNameCreateGet200Response> gitCheckoutNameCreateGet(
        @Parameter(name = "name", description = "Имя ветки", required = true, in = ParameterIn.PATH) @PathVariable("name") String name
    ) {
        // Per the summary, the branch is created and then checked out. An unacceptable name is
        // documented as 400, whereas plain checkout reports an unknown name as 404.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * POST /git/update : Обновить репозиторий (fetch и pull --rebase)
     */
    @Operation(operationId = "gitUpdatePost", summary = "Обновить репозиторий (fetch и pull --rebase)", tags = { "Git" }, responses = {
        @ApiResponse(responseCode = "200", description = "Репозиторий обновлён"),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.POST, value = PATH_GIT_UPDATE_POST, produces = { "application/json" })
    default ResponseEntity<Void> gitUpdatePost() {
        // Takes no input. Per the summary, it runs a fetch followed by pull --rebase, and success
        // is a bare 200.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * POST /git/push/{branchName} : Отправить ветку
     */
    @Operation(operationId = "gitPushBranchNamePost", summary = "Отправить ветку", tags = { "Git" }, responses = {
        @ApiResponse(responseCode = "200", description = "Ветка отправлена"),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.POST, value = PATH_GIT_PUSH_BRANCH_NAME_POST, produces = { "application/json" })
    default ResponseEntity<Void> gitPushBranchNamePost(
        @Parameter(name = "branchName", description = "Имя ветки", required = true, in = ParameterIn.PATH) @PathVariable("branchName") String branchName
    ) {
        // Only the branch name is supplied. Success is a 200 with no body, and any failure is
        // documented as 500.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * POST /git/rebase/{branchName} : Rebase текущей ветки на указанную
     */
    @Operation(operationId = "gitRebaseBranchNamePost", summary = "Rebase текущей ветки на указанную", tags = { "Git" }, responses = {
        @ApiResponse(responseCode = "200", description = "Rebase выполнен", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "400", description = "Некорректный запрос", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.POST, value = PATH_GIT_REBASE_BRANCH_NAME_POST, produces = { "application/json" })
    default ResponseEntity<BaseResponse> gitRebaseBranchNamePost(
        @Parameter(name = "branchName", description = "Имя ветки", required = true, in = ParameterIn.PATH) @PathVariable("branchName") String branchName
    ) {
        // Rebases the current branch onto branchName, not the reverse, so the checked-out branch
        // is the one whose commits are replayed. The result comes back as a BaseResponse.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * POST /git/merge/{branchName} : Влить ветку в текущую
     */
    @Operation(operationId = "gitMergeBranchNamePost", summary = "Влить ветку в текущую", tags = { "Git" }, responses = {
        @ApiResponse(responseCode = "200", description = "Merge выполнен", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "400", description = "Некорректный запрос", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "405", description = "Конфликт слияния (текст diff), merge отменён", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.POST, value = PATH_GIT_MERGE_BRANCH_NAME_POST, produces = { "application/json" })
    default ResponseEntity<BaseResponse> gitMergeBranchNamePost(
        @Parameter(name = "branchName", description = "Имя ветки", required = true, in = ParameterIn.PATH) @PathVariable("branchName") String branchName
    ) {
        // Merges branchName into the current branch. A conflict is documented as 405 carrying the
        // diff text, with the merge aborted.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * GET /git/changedFiles : Изменённые файлы рабочего дерева
     */
    @Operation(operationId = "gitChangedFilesGet", summary = "Изменённые файлы рабочего дерева", tags = { "Git" }, responses = {
        @ApiResponse(responseCode = "200", description = "Изменённые файлы", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = ChangedFilesInfo.class))),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.GET, value = PATH_GIT_CHANGED_FILES_GET, produces = { "application/json" })
    default ResponseEntity<ChangedFilesInfo> gitChangedFilesGet() {
        // Takes no input and reports the uncommitted changes of the working tree as a
        // ChangedFilesInfo.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * GET /git/compare : Сравнить две ревизии
     */
    @Operation(operationId = "gitCompareGet", summary = "Сравнить две ревизии", tags = { "Git" }, responses = {
        @ApiResponse(responseCode = "200", description = "Результат сравнения", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BranchCompareResult.class))),
        @ApiResponse(responseCode = "400", description = "Некорректный запрос", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.GET, value = PATH_GIT_COMPARE_GET, produces = { "application/json" })
    default ResponseEntity<BranchCompareResult> gitCompareGet(
        @Parameter(name = "source", description = "Исходная ревизия", in = ParameterIn.QUERY) @Valid @RequestParam(value = "source", required = false) String source,
        @Parameter(name = "target", description = "Целевая ревизия", in = ParameterIn.QUERY) @Valid @RequestParam(value = "target", required = false) String target,
        @Parameter(name = "detectRenames", description = "Определять переименования", in = ParameterIn.QUERY) @Valid @RequestParam(value = "detectRenames", required = false) Boolean detectRenames,
        @Parameter(name = "renameLimit", description = "Лимит поиска переименований", in = ParameterIn.QUERY) @Valid @RequestParam(value = "renameLimit", required = false) Integer renameLimit
    ) {
        // All four query parameters are optional and bind to null when absent, the Boolean and
        // Integer ones included. The override therefore receives null and picks the defaults for
        // revisions, rename detection and the rename limit. A non-numeric renameLimit or a
        // non-boolean detectRenames fails conversion with 400.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * GET /git/diff/{filePath} : Diff файла
     */
    @Operation(operationId = "gitDiffFilePathGet", summary = "Diff файла", tags = { "Git" }, responses = {
        @ApiResponse(responseCode = "200", description = "Diff файла", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = FileDiff.class))),
        @ApiResponse(responseCode = "400", description = "Некорректный запрос", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "404", description = "Не найдено", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.GET, value = PATH_GIT_DIFF_FILE_PATH_GET, produces = { "application/json" })
    default ResponseEntity<FileDiff> gitDiffFilePathGet(
        @Parameter(name = "filePath", description = "Путь к файлу", required = true, in = ParameterIn.PATH) @PathVariable("filePath") String filePath,
        @Parameter(name = "source", description = "Исходная ревизия", in = ParameterIn.QUERY) @Valid @RequestParam(value = "source", required = false) String source,
        @Parameter(name = "target", description = "Целевая ревизия", in = ParameterIn.QUERY) @Valid @RequestParam(value = "target", required = false) String target
    ) {
        // filePath comes from the path, while source and target are optional query revisions that
        // are null when absent. A missing file is documented as 404.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * POST /git/revert : Откатить незакоммиченные изменения
     */
    @Operation(operationId = "gitRevertChanges", summary = "Откатить незакоммиченные изменения", tags = { "Git" }, responses = {
        @ApiResponse(responseCode = "200", description = "Результат отката", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = RevertChangesResponse.class))),
        @ApiResponse(responseCode = "400", description = "Некорректный запрос", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "409", description = "Откат заблокирован", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.POST, value = PATH_GIT_REVERT_CHANGES, produces = { "application/json" })
    default ResponseEntity<RevertChangesResponse> gitRevertChanges(
        @Parameter(name = "RevertChangesRequest", description = "") @Valid @RequestBody(required = false) RevertChangesRequest revertChangesRequest
    ) {
        // The body is optional and null when absent. The documented 409 marks a revert that is
        // blocked, as distinct from one that fails with 500.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * POST /importEventGraphFromRepo : Импортировать граф событий из репозитория
     */
    @Operation(operationId = "importEventGraphFromRepoPost", summary = "Импортировать граф событий из репозитория", tags = { "Git" }, responses = {
        @ApiResponse(responseCode = "200", description = "Граф событий", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = EventGraphDTO.class))),
        @ApiResponse(responseCode = "400", description = "Некорректный запрос", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.POST, value = PATH_IMPORT_EVENT_GRAPH_FROM_REPO_POST, produces = { "application/json" }, consumes = { "application/json" })
    default ResponseEntity<EventGraphDTO> importEventGraphFromRepoPost(
        @Parameter(name = "ImportEventGraphFromRepoPostRequest", description = "", required = true) @Valid @RequestBody ImportEventGraphFromRepoPostRequest importEventGraphFromRepoPostRequest,
        @Parameter(name = "Authorization", description = "Токен доступа (заменяет token из тела)", in = ParameterIn.HEADER) @RequestHeader(value = "Authorization", required = false) String authorization
    ) {
        // The body is required. The Authorization header is optional and, per its description,
        // replaces the token given in the body. An absent header binds to null, which leaves the
        // body token as the only one supplied.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }
}
