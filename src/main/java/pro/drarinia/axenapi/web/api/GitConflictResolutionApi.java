package pro.drarinia.axenapi.web.api;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.enums.ParameterIn;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.util.UUID;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

import pro.drarinia.axenapi.web.model.BaseResponse;
import pro.drarinia.axenapi.web.model.ConflictFileResolutionResult;
import pro.drarinia.axenapi.web.model.ConflictOperation;
import pro.drarinia.axenapi.web.model.ConflictOperationStatus;
import pro.drarinia.axenapi.web.model.ConflictResolutionRequest;
import pro.drarinia.axenapi.web.model.ConflictResolveAllResult;
import pro.drarinia.axenapi.web.model.ConflictVersions;
import pro.drarinia.axenapi.web.model.GitConflictActiveResponse;
import pro.drarinia.axenapi.web.model.GitConflictMergeRequest;
import pro.drarinia.axenapi.web.model.GitConflictOperationSuccess;
import pro.drarinia.axenapi.web.model.GitConflictRebaseRequest;
import pro.drarinia.axenapi.web.model.GitConflictResolveAllRequest;

/**
 * API пошагового merge/rebase с разрешением конфликтов в активном репозитории документации.
 * Методы по умолчанию отвечают 501. Тела запросов необязательны: их проверяет сервис.
 */
@Validated
@Tag(name = "GitConflictResolution", description = "Разрешение конфликтов merge/rebase")
public interface GitConflictResolutionApi {

    String PATH_GIT_CONFLICTS_ACTIVE_GET = "/git/conflicts/active";
    String PATH_GIT_CONFLICTS_OPERATIONS_OPERATION_ID_GET = "/git/conflicts/operations/{operationId}";
    String PATH_GIT_CONFLICTS_OPERATIONS_OPERATION_ID_STATUS_GET = "/git/conflicts/operations/{operationId}/status";
    String PATH_GIT_CONFLICTS_OPERATIONS_OPERATION_ID_COMPLETE_POST = "/git/conflicts/operations/{operationId}/complete";
    String PATH_GIT_CONFLICTS_OPERATIONS_OPERATION_ID_ABORT_POST = "/git/conflicts/operations/{operationId}/abort";
    String PATH_GIT_CONFLICTS_OPERATIONS_OPERATION_ID_RESOLVE_ALL_POST = "/git/conflicts/operations/{operationId}/resolve-all";
    /**
     * {filePath} matches exactly one path segment, so a nested file such as docs/a.md has to
     * arrive as docs%2Fa.md. With literal slashes the request matches neither this path nor the
     * /resolve path below.
     */
    String PATH_GIT_CONFLICTS_OPERATIONS_OPERATION_ID_FILES_FILE_PATH_GET = "/git/conflicts/operations/{operationId}/files/{filePath}";
    /**
     * The same single-segment rule applies here. The trailing /resolve keeps this POST apart from
     * the GET that returns the file versions.
     */
    String PATH_GIT_CONFLICTS_OPERATIONS_OPERATION_ID_FILES_FILE_PATH_RESOLVE_POST = "/git/conflicts/operations/{operationId}/files/{filePath}/resolve";
    /**
     * Merge and rebase are the only paths here without an operationId. They start the work that
     * the operations paths then address.
     */
    String PATH_GIT_CONFLICTS_MERGE_POST = "/git/conflicts/merge";
    String PATH_GIT_CONFLICTS_REBASE_POST = "/git/conflicts/rebase";

    /**
     * GET /git/conflicts/active : Активная операция разрешения конфликтов
     */
    @Operation(operationId = "gitConflictsActiveGet", summary = "Активная операция разрешения конфликтов", tags = { "GitConflictResolution" }, responses = {
        @ApiResponse(responseCode = "200", description = "Активная операция или active=false", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = GitConflictActiveResponse.class))),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.GET, value = PATH_GIT_CONFLICTS_ACTIVE_GET, produces = { "application/json" })
    default ResponseEntity<GitConflictActiveResponse> gitConflictsActiveGet() {
        // Spring maps the annotations on this interface for an implementing controller. Any method
        // the controller does not override answers 501 with no body. Having no active operation is
        // a 200 with active=false, not a 404, so callers must check the flag.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * GET /git/conflicts/operations/{operationId} : Операция разрешения конфликтов
     */
    @Operation(operationId = "gitConflictsOperationsOperationIdGet", summary = "Операция разрешения конфликтов", tags = { "GitConflictResolution" }, responses = {
        @ApiResponse(responseCode = "200", description = "Операция", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = ConflictOperation.class))),
        @ApiResponse(responseCode = "404", description = "Операция не найдена", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.GET, value = PATH_GIT_CONFLICTS_OPERATIONS_OPERATION_ID_GET, produces = { "application/json" })
    default ResponseEntity<ConflictOperation> gitConflictsOperationsOperationIdGet(
        @Parameter(name = "operationId", description = "Идентификатор операции", required = true, in = ParameterIn.PATH) @PathVariable("operationId") UUID operationId
    ) {
        // A malformed operationId fails UUID conversion and by default gets a 400 before this
        // method runs. Only a well-formed but unknown id reaches the 404 case.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * GET /git/conflicts/operations/{operationId}/status : Готовность операции к завершению
     */
    @Operation(operationId = "gitConflictsOperationsOperationIdStatusGet", summary = "Готовность операции к завершению", tags = { "GitConflictResolution" }, responses = {
        @ApiResponse(responseCode = "200", description = "Статус операции", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = ConflictOperationStatus.class))),
        @ApiResponse(responseCode = "404", description = "Операция не найдена", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.GET, value = PATH_GIT_CONFLICTS_OPERATIONS_OPERATION_ID_STATUS_GET, produces = { "application/json" })
    default ResponseEntity<ConflictOperationStatus> gitConflictsOperationsOperationIdStatusGet(
        @Parameter(name = "operationId", description = "Идентификатор операции", required = true, in = ParameterIn.PATH) @PathVariable("operationId") UUID operationId
    ) {
        // Lets a client check readiness before calling /complete. That endpoint answers 409 while
        // unresolved conflicts remain.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * POST /git/conflicts/operations/{operationId}/complete : Завершить операцию (merge-коммит или продолжение rebase)
     */
    @Operation(operationId = "gitConflictsOperationsOperationIdCompletePost", summary = "Завершить операцию (merge-коммит или продолжение rebase)", tags = { "GitConflictResolution" }, responses = {
        @ApiResponse(responseCode = "200", description = "Операция завершена", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = GitConflictOperationSuccess.class))),
        @ApiResponse(responseCode = "404", description = "Операция не найдена", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "409", description = "Есть неразрешённые конфликты", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = ConflictOperation.class))),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.POST, value = PATH_GIT_CONFLICTS_OPERATIONS_OPERATION_ID_COMPLETE_POST, produces = { "application/json" })
    default ResponseEntity<GitConflictOperationSuccess> gitConflictsOperationsOperationIdCompletePost(
        @Parameter(name = "operationId", description = "Идентификатор операции", required = true, in = ParameterIn.PATH) @PathVariable("operationId") UUID operationId
    ) {
        // A 409 here carries a ConflictOperation body rather than BaseResponse, so the client gets
        // the operation itself back and not only an error. This is a different type from the 200
        // body type in the signature.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * POST /git/conflicts/operations/{operationId}/abort : Отменить операцию
     */
    @Operation(operationId = "gitConflictsOperationsOperationIdAbortPost", summary = "Отменить операцию", tags = { "GitConflictResolution" }, responses = {
        @ApiResponse(responseCode = "200", description = "Операция отменена", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = GitConflictOperationSuccess.class))),
        @ApiResponse(responseCode = "404", description = "Операция не найдена", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.POST, value = PATH_GIT_CONFLICTS_OPERATIONS_OPERATION_ID_ABORT_POST, produces = { "application/json" })
    default ResponseEntity<GitConflictOperationSuccess> gitConflictsOperationsOperationIdAbortPost(
        @Parameter(name = "operationId", description = "Идентификатор операции", required = true, in = ParameterIn.PATH) @PathVariable("operationId") UUID operationId
    ) {
        // Abort documents no 409, so it is declared to succeed even while conflicts are still
        // unresolved.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * POST /git/conflicts/operations/{operationId}/resolve-all : Разрешить все оставшиеся конфликты одной стороной
     */
    @Operation(operationId = "gitConflictsOperationsOperationIdResolveAllPost", summary = "Разрешить все оставшиеся конфликты одной стороной", tags = { "GitConflictResolution" }, responses = {
        @ApiResponse(responseCode = "200", description = "Конфликты разрешены", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = ConflictResolveAllResult.class))),
        @ApiResponse(responseCode = "400", description = "Некорректный запрос", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "404", description = "Операция не найдена", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.POST, value = PATH_GIT_CONFLICTS_OPERATIONS_OPERATION_ID_RESOLVE_ALL_POST, produces = { "application/json" }, consumes = { "application/json" })
    default ResponseEntity<ConflictResolveAllResult> gitConflictsOperationsOperationIdResolveAllPost(
        @Parameter(name = "operationId", description = "Идентификатор операции", required = true, in = ParameterIn.PATH) @PathVariable("operationId") UUID operationId,
        @Parameter(name = "GitConflictResolveAllRequest", description = "") @Valid @RequestBody(required = false) GitConflictResolveAllRequest gitConflictResolveAllRequest
    ) {
        // The body has required = false, so a missing body reaches this method as null. @Valid
        // does not check a null argument, which leaves the missing-body case to the
        // implementation's 400. A body sent with a content type other than application/json is
        // rejected with 415 before the method runs.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * GET /git/conflicts/operations/{operationId}/files/{filePath} : Версии конфликтующего файла (base/ours/theirs; в rebase ours — upstream)
     */
    @Operation(operationId = "gitConflictsOperationsOperationIdFilesFilePathGet", summary = "Версии конфликтующего файла (base/ours/theirs; в rebase ours — upstream)", tags = { "GitConflictResolution" }, responses = {
        @ApiResponse(responseCode = "200", description = "Версии файла", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = ConflictVersions.class))),
        @ApiResponse(responseCode = "404", description = "Операция или файл не найдены", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.GET, value = PATH_GIT_CONFLICTS_OPERATIONS_OPERATION_ID_FILES_FILE_PATH_GET, produces = { "application/json" })
    default ResponseEntity<ConflictVersions> gitConflictsOperationsOperationIdFilesFilePathGet(
        @Parameter(name = "operationId", description = "Идентификатор операции", required = true, in = ParameterIn.PATH) @PathVariable("operationId") UUID operationId,
        @Parameter(name = "filePath", description = "Путь файла относительно репозитория (слэши как %2F)", required = true, in = ParameterIn.PATH) @PathVariable("filePath") String filePath
    ) {
        // Here 404 covers both an unknown operationId and a filePath that is not found in that
        // operation.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * POST /git/conflicts/operations/{operationId}/files/{filePath}/resolve : Разрешить конфликт в файле
     */
    @Operation(operationId = "gitConflictsOperationsOperationIdFilesFilePathResolvePost", summary = "Разрешить конфликт в файле", tags = { "GitConflictResolution" }, responses = {
        @ApiResponse(responseCode = "200", description = "Конфликт в файле разрешён", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = ConflictFileResolutionResult.class))),
        @ApiResponse(responseCode = "400", description = "Некорректный запрос", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "404", description = "Операция или файл не найдены", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.POST, value = PATH_GIT_CONFLICTS_OPERATIONS_OPERATION_ID_FILES_FILE_PATH_RESOLVE_POST, produces = { "application/json" }, consumes = { "application/json" })
    default ResponseEntity<ConflictFileResolutionResult> gitConflictsOperationsOperationIdFilesFilePathResolvePost(
        @Parameter(name = "operationId", description = "Идентификатор операции", required = true, in = ParameterIn.PATH) @PathVariable("operationId") UUID operationId,
        @Parameter(name = "filePath", description = "Путь файла относительно репозитория (слэши как %2F)", required = true, in = ParameterIn.PATH) @PathVariable("filePath") String filePath,
        @Parameter(name = "ConflictResolutionRequest", description = "") @Valid @RequestBody(required = false) ConflictResolutionRequest conflictResolutionRequest
    ) {
        // The null-body rule from resolve-all applies here too: a missing
        // ConflictResolutionRequest is not caught by @Valid and must be rejected by the
        // implementation.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * POST /git/conflicts/merge : Merge ветки в текущую с отслеживанием конфликтов
     */
    @Operation(operationId = "gitConflictsMergePost", summary = "Merge ветки в текущую с отслеживанием конфликтов", tags = { "GitConflictResolution" }, responses = {
        @ApiResponse(responseCode = "200", description = "Merge выполнен без конфликтов", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = GitConflictOperationSuccess.class))),
        @ApiResponse(responseCode = "400", description = "Некорректный запрос", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "404", description = "Ветка не найдена", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "409", description = "Есть неразрешённые конфликты", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = ConflictOperation.class))),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.POST, value = PATH_GIT_CONFLICTS_MERGE_POST, produces = { "application/json" }, consumes = { "application/json" })
    default ResponseEntity<GitConflictOperationSuccess> gitConflictsMergePost(
        @Parameter(name = "GitConflictMergeRequest", description = "") @Valid @RequestBody(required = false) GitConflictMergeRequest gitConflictMergeRequest
    ) {
        // A 200 means the merge finished with no conflicts. A conflicting merge returns 409 with
        // the ConflictOperation, which is then handled through the operations endpoints. The 404
        // here refers to a missing branch, not to an operation.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * POST /git/conflicts/rebase : Rebase текущей ветки с отслеживанием конфликтов
     */
    @Operation(operationId = "gitConflictsRebasePost", summary = "Rebase текущей ветки с отслеживанием конфликтов", tags = { "GitConflictResolution" }, responses = {
        @ApiResponse(responseCode = "200", description = "Rebase выполнен без конфликтов", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = GitConflictOperationSuccess.class))),
        @ApiResponse(responseCode = "400", description = "Некорректный запрос", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "404", description = "Ветка не найдена", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "409", description = "Есть неразрешённые конфликты", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = ConflictOperation.class))),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.POST, value = PATH_GIT_CONFLICTS_REBASE_POST, produces = { "application/json" }, consumes = { "application/json" })
    default ResponseEntity<GitConflictOperationSuccess> gitConflictsRebasePost(
        @Parameter(name = "GitConflictRebaseRequest", description = "") @Valid @RequestBody(required = false) GitConflictRebaseRequest gitConflictRebaseRequest
    ) {
        // Same contract as merge: 200 only when the rebase needs no resolution, and 409 with the
        // operation otherwise. Within that operation, "ours" in the file versions means upstream.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }
}
