/*
 * Turns each conflict-workflow outcome into a ResponseEntity. Success payloads go out as 200,
 * remaining conflicts as 409, missing operations or files as 404 with a localized message, bad
 * parameters as 400, and errors or a null outcome as 500 with a BaseResponse whose status is
 * ERROR. Each map method switches over a sealed outcome type, so a newly permitted record fails
 * compilation until a case is added here. Localized texts come from MessageHelper via the message
 * key of an AppCodeMessageKey. The active-operation and file-version payloads are first flattened
 * into ordered maps.
 */
package pro.drarinia.axenapi.web.service.git.conflict;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.openapitools.jackson.nullable.JsonNullable;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.model.BaseResponse;
import pro.drarinia.axenapi.web.model.ConflictOperation;
import pro.drarinia.axenapi.web.model.ConflictVersions;
import pro.drarinia.axenapi.web.model.GitConflictActiveResponse;
import pro.drarinia.axenapi.web.service.MessageHelper;

/**
 * Преобразует outcome merge/resolve/complete/abort в HTTP-ответы.
 */
@Component
@RequiredArgsConstructor
public class GitConflictResolutionResponseMapper {

    /**
     * Formats the localized 400 and 404 messages with their arguments. Error bodies skip it and
     * carry the outcome's raw message.
     */
    private final MessageHelper messageHelper;

    /**
     * @param operationFailedCode код ошибки для пустого результата и {@code Error}
     * @param badRequestParameterName fallback имя параметра для {@code BadRequest}
     */
    public ResponseEntity map(GitConflictMergeOutcome outcome,
                              AppCodeMessageKey operationFailedCode,
                              String badRequestParameterName) {
        // Unlike the other map methods, merge uses the caller's operationFailedCode for both a
        // null outcome and Error instead of a fixed RESP_UNEXPECTED_ERROR, so the caller decides
        // which failure code clients see.
        if (outcome == null) {
            BaseResponse body = BaseResponse.builder()
                    .code(operationFailedCode.getCode())
                    .message("Unexpected empty result")
                    .status("ERROR")
                    .build();
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(body);
        }
        return switch (outcome) {
            // The success body goes out as 200 without a BaseResponse wrapper.
            case GitConflictMergeOutcome.Success success -> ResponseEntity.ok(success.body());
            // The ConflictOperation itself becomes the 409 body, giving the client the operation
            // with its conflicts rather than an error envelope.
            case GitConflictMergeOutcome.Conflicts conflicts ->
                    ResponseEntity.status(HttpStatus.CONFLICT).body(conflicts.body());
            // The record's own parameter name wins, and only a null one falls back. Example:
            // BadRequest(null) with badRequestParameterName "source" formats the invalid-branch
            // message with "source".
            case GitConflictMergeOutcome.BadRequest badRequest -> {
                BaseResponse body = BaseResponse.builder()
                        .code(AppCodeMessageKey.RESP_ERROR_INVALID_BRANCH.getCode())
                        .message(messageHelper.getMessage(
                                AppCodeMessageKey.RESP_ERROR_INVALID_BRANCH.getMessageKey(),
                                badRequest.parameter() != null
                                        ? badRequest.parameter()
                                        : badRequestParameterName))
                        .status("ERROR")
                        .build();
                yield ResponseEntity.badRequest().body(body);
            }
            // A missing branch reuses the invalid-branch code and message of the 400 case, so
            // clients can tell the two apart only by the 404 status.
            case GitConflictMergeOutcome.BranchNotFound notFound -> {
                BaseResponse body = BaseResponse.builder()
                        .code(AppCodeMessageKey.RESP_ERROR_INVALID_BRANCH.getCode())
                        .message(messageHelper.getMessage(
                                AppCodeMessageKey.RESP_ERROR_INVALID_BRANCH.getMessageKey(),
                                notFound.branchName()))
                        .status("ERROR")
                        .build();
                yield ResponseEntity.status(HttpStatus.NOT_FOUND).body(body);
            }
            // The message text is passed through as-is and is not looked up through MessageHelper.
            case GitConflictMergeOutcome.Error error -> {
                BaseResponse body = BaseResponse.builder()
                        .code(operationFailedCode.getCode())
                        .message(error.message())
                        .status("ERROR")
                        .build();
                yield ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(body);
            }
        };
    }

    /**
     * The active query has no not-found case. The absence of an active operation is carried inside
     * Success and reduced by toActiveJson to just the active flag.
     */
    public ResponseEntity mapActive(GitConflictActiveOutcome outcome) {
        if (outcome == null) {
            BaseResponse body = BaseResponse.builder()
                    .code(AppCodeMessageKey.RESP_UNEXPECTED_ERROR.getCode())
                    .message("Unexpected empty result")
                    .status("ERROR")
                    .build();
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(body);
        }
        return switch (outcome) {
            // A map is serialized instead of the model, so the operation key appears only when
            // active is true and an operation is present.
            case GitConflictActiveOutcome.Success success ->
                    ResponseEntity.ok(toActiveJson(success.body()));
            case GitConflictActiveOutcome.Error error -> {
                BaseResponse body = BaseResponse.builder()
                        .code(AppCodeMessageKey.RESP_UNEXPECTED_ERROR.getCode())
                        .message(error.message())
                        .status("ERROR")
                        .build();
                yield ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(body);
            }
        };
    }

    /**
     * Returns the ConflictOperation itself as 200, or a 404 built by operationNotFoundResponse. A
     * null outcome and Error both give 500 with RESP_UNEXPECTED_ERROR.
     */
    public ResponseEntity mapOperation(GitConflictOperationOutcome outcome) {
        if (outcome == null) {
            BaseResponse body = BaseResponse.builder()
                    .code(AppCodeMessageKey.RESP_UNEXPECTED_ERROR.getCode())
                    .message("Unexpected empty result")
                    .status("ERROR")
                    .build();
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(body);
        }
        return switch (outcome) {
            case GitConflictOperationOutcome.Success success -> ResponseEntity.ok(success.body());
            case GitConflictOperationOutcome.NotFound notFound ->
                    operationNotFoundResponse(notFound.operationId());
            case GitConflictOperationOutcome.Error error -> {
                BaseResponse body = BaseResponse.builder()
                        .code(AppCodeMessageKey.RESP_UNEXPECTED_ERROR.getCode())
                        .message(error.message())
                        .status("ERROR")
                        .build();
                yield ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(body);
            }
        };
    }

    /**
     * Same shape as mapOperation, with the status body passed through unchanged as 200.
     */
    public ResponseEntity mapOperationStatus(GitConflictOperationStatusOutcome outcome) {
        if (outcome == null) {
            BaseResponse body = BaseResponse.builder()
                    .code(AppCodeMessageKey.RESP_UNEXPECTED_ERROR.getCode())
                    .message("Unexpected empty result")
                    .status("ERROR")
                    .build();
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(body);
        }
        return switch (outcome) {
            case GitConflictOperationStatusOutcome.Success success ->
                    ResponseEntity.ok(success.body());
            case GitConflictOperationStatusOutcome.NotFound notFound ->
                    operationNotFoundResponse(notFound.operationId());
            case GitConflictOperationStatusOutcome.Error error -> {
                BaseResponse body = BaseResponse.builder()
                        .code(AppCodeMessageKey.RESP_UNEXPECTED_ERROR.getCode())
                        .message(error.message())
                        .status("ERROR")
                        .build();
                yield ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(body);
            }
        };
    }

    /**
     * Tells a missing operation apart from a missing file within it. Both answer 404, but with
     * different codes and message arguments.
     */
    public ResponseEntity mapResolveFile(GitConflictResolveFileOutcome outcome) {
        if (outcome == null) {
            BaseResponse body = BaseResponse.builder()
                    .code(AppCodeMessageKey.RESP_UNEXPECTED_ERROR.getCode())
                    .message("Unexpected empty result")
                    .status("ERROR")
                    .build();
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(body);
        }
        return switch (outcome) {
            case GitConflictResolveFileOutcome.Success success -> ResponseEntity.ok(success.body());
            case GitConflictResolveFileOutcome.OperationNotFound notFound ->
                    operationNotFoundResponse(notFound.operationId());
            case GitConflictResolveFileOutcome.FileNotFound notFound ->
                    fileNotFoundResponse(notFound.filePath());
            // When the record names no parameter, the message uses "strategy", unlike merge, where
            // the caller supplies the fallback. This parameter error still reuses the
            // invalid-branch code.
            case GitConflictResolveFileOutcome.BadRequest badRequest -> {
                BaseResponse body = BaseResponse.builder()
                        .code(AppCodeMessageKey.RESP_ERROR_INVALID_BRANCH.getCode())
                        .message(messageHelper.getMessage(
                                AppCodeMessageKey.RESP_ERROR_INVALID_BRANCH.getMessageKey(),
                                badRequest.parameter() != null ? badRequest.parameter() : "strategy"))
                        .status("ERROR")
                        .build();
                yield ResponseEntity.badRequest().body(body);
            }
            case GitConflictResolveFileOutcome.Error error -> {
                BaseResponse body = BaseResponse.builder()
                        .code(AppCodeMessageKey.RESP_UNEXPECTED_ERROR.getCode())
                        .message(error.message())
                        .status("ERROR")
                        .build();
                yield ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(body);
            }
        };
    }

    /**
     * Success goes through toConflictVersionsJson, so each content key is present even when that
     * version does not exist.
     */
    public ResponseEntity mapFileVersions(GitConflictFileVersionsOutcome outcome) {
        if (outcome == null) {
            BaseResponse body = BaseResponse.builder()
                    .code(AppCodeMessageKey.RESP_UNEXPECTED_ERROR.getCode())
                    .message("Unexpected empty result")
                    .status("ERROR")
                    .build();
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(body);
        }
        return switch (outcome) {
            case GitConflictFileVersionsOutcome.Success success ->
                    ResponseEntity.ok(toConflictVersionsJson(success.body()));
            case GitConflictFileVersionsOutcome.OperationNotFound notFound ->
                    operationNotFoundResponse(notFound.operationId());
            case GitConflictFileVersionsOutcome.FileNotFound notFound ->
                    fileNotFoundResponse(notFound.filePath());
            case GitConflictFileVersionsOutcome.Error error -> {
                BaseResponse body = BaseResponse.builder()
                        .code(AppCodeMessageKey.RESP_UNEXPECTED_ERROR.getCode())
                        .message(error.message())
                        .status("ERROR")
                        .build();
                yield ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(body);
            }
        };
    }

    /**
     * Resolve-all has no file-level not-found case. A missing operation answers 404, and a bad
     * parameter 400 with the same "strategy" fallback as mapResolveFile.
     */
    public ResponseEntity mapResolveAll(GitConflictResolveAllOutcome outcome) {
        if (outcome == null) {
            BaseResponse body = BaseResponse.builder()
                    .code(AppCodeMessageKey.RESP_UNEXPECTED_ERROR.getCode())
                    .message("Unexpected empty result")
                    .status("ERROR")
                    .build();
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(body);
        }
        return switch (outcome) {
            case GitConflictResolveAllOutcome.Success success -> ResponseEntity.ok(success.body());
            case GitConflictResolveAllOutcome.NotFound notFound ->
                    operationNotFoundResponse(notFound.operationId());
            case GitConflictResolveAllOutcome.BadRequest badRequest -> {
                BaseResponse body = BaseResponse.builder()
                        .code(AppCodeMessageKey.RESP_ERROR_INVALID_BRANCH.getCode())
                        .message(messageHelper.getMessage(
                                AppCodeMessageKey.RESP_ERROR_INVALID_BRANCH.getMessageKey(),
                                badRequest.parameter() != null ? badRequest.parameter() : "strategy"))
                        .status("ERROR")
                        .build();
                yield ResponseEntity.badRequest().body(body);
            }
            case GitConflictResolveAllOutcome.Error error -> {
                BaseResponse body = BaseResponse.builder()
                        .code(AppCodeMessageKey.RESP_UNEXPECTED_ERROR.getCode())
                        .message(error.message())
                        .status("ERROR")
                        .build();
                yield ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(body);
            }
        };
    }

    /**
     * Abort has only success, missing operation and failure cases, mapped to 200, 404 and 500.
     */
    public ResponseEntity mapAbort(GitConflictAbortOutcome outcome) {
        if (outcome == null) {
            BaseResponse body = BaseResponse.builder()
                    .code(AppCodeMessageKey.RESP_UNEXPECTED_ERROR.getCode())
                    .message("Unexpected empty result")
                    .status("ERROR")
                    .build();
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(body);
        }
        return switch (outcome) {
            case GitConflictAbortOutcome.Success success -> ResponseEntity.ok(success.body());
            case GitConflictAbortOutcome.NotFound notFound ->
                    operationNotFoundResponse(notFound.operationId());
            case GitConflictAbortOutcome.Error error -> {
                BaseResponse body = BaseResponse.builder()
                        .code(AppCodeMessageKey.RESP_UNEXPECTED_ERROR.getCode())
                        .message(error.message())
                        .status("ERROR")
                        .build();
                yield ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(body);
            }
        };
    }

    /**
     * Completion can still answer 409 with the operation body, the same mapping merge uses for
     * Conflicts.
     */
    public ResponseEntity mapComplete(GitConflictCompleteOutcome outcome) {
        if (outcome == null) {
            BaseResponse body = BaseResponse.builder()
                    .code(AppCodeMessageKey.RESP_UNEXPECTED_ERROR.getCode())
                    .message("Unexpected empty result")
                    .status("ERROR")
                    .build();
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(body);
        }
        return switch (outcome) {
            case GitConflictCompleteOutcome.Success success -> ResponseEntity.ok(success.body());
            case GitConflictCompleteOutcome.Conflicts conflicts ->
                    ResponseEntity.status(HttpStatus.CONFLICT).body(conflicts.body());
            case GitConflictCompleteOutcome.NotFound notFound ->
                    operationNotFoundResponse(notFound.operationId());
            case GitConflictCompleteOutcome.Error error -> {
                BaseResponse body = BaseResponse.builder()
                        .code(AppCodeMessageKey.RESP_UNEXPECTED_ERROR.getCode())
                        .message(error.message())
                        .status("ERROR")
                        .build();
                yield ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(body);
            }
        };
    }

    private ResponseEntity fileNotFoundResponse(String filePath) {
        // A null path becomes an empty string so the localized message always receives an
        // argument.
        String path = filePath != null ? filePath : "";
        BaseResponse body = BaseResponse.builder()
                .code(AppCodeMessageKey.RESP_ERROR_GIT_CONFLICT_FILE_NOT_FOUND.getCode())
                .message(messageHelper.getMessage(
                        AppCodeMessageKey.RESP_ERROR_GIT_CONFLICT_FILE_NOT_FOUND.getMessageKey(),
                        path))
                .status("ERROR")
                .build();
        return ResponseEntity.status(HttpStatus.NOT_FOUND).body(body);
    }

    private ResponseEntity operationNotFoundResponse(UUID operationId) {
        // A null id becomes an empty string, the same way fileNotFoundResponse handles a null
        // path.
        String id = operationId != null ? operationId.toString() : "";
        BaseResponse body = BaseResponse.builder()
                .code(AppCodeMessageKey.RESP_ERROR_GIT_CONFLICT_OPERATION_NOT_FOUND.getCode())
                .message(messageHelper.getMessage(
                        AppCodeMessageKey.RESP_ERROR_GIT_CONFLICT_OPERATION_NOT_FOUND.getMessageKey(),
                        id))
                .status("ERROR")
                .build();
        return ResponseEntity.status(HttpStatus.NOT_FOUND).body(body);
    }

    /**
     * Static and package-private, so it needs no bean instance. Keys keep insertion order: path,
     * then base, ours and theirs. Each content is unwrapped from JsonNullable, so an undefined
     * value and an explicit null both become a null entry in the map.
     */
    static Map<String, Object> toConflictVersionsJson(ConflictVersions versions) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("path", versions.getPath());
        json.put("baseContent", jsonNullableString(versions.getBaseContent()));
        json.put("oursContent", jsonNullableString(versions.getOursContent()));
        json.put("theirsContent", jsonNullableString(versions.getTheirsContent()));
        return json;
    }

    private static String jsonNullableString(JsonNullable<String> value) {
        // A null wrapper and an undefined one both give null, so callers see only a string or
        // null.
        if (value == null || !value.isPresent()) {
            return null;
        }
        return value.get();
    }

    /**
     * Example: active true with a present, non-null operation gives the keys active and operation.
     * An active value of false or null, or an undefined or null operation, gives only active.
     */
    private static Map<String, Object> toActiveJson(GitConflictActiveResponse body) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("active", body.getActive());
        if (Boolean.TRUE.equals(body.getActive()) && body.getOperation().isPresent()) {
            ConflictOperation operation = body.getOperation().get();
            // The JsonNullable may hold an explicit null, which is skipped so no null operation
            // key is written.
            if (operation != null) {
                json.put("operation", operation);
            }
        }
        return json;
    }
}
