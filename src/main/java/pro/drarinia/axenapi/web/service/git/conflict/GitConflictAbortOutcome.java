/*
 * Closed set of results an abort can return. mapAbort in the response mapper turns Success into
 * 200, NotFound into 404 and Error into 500, and the permits list keeps that switch exhaustive.
 */
package pro.drarinia.axenapi.web.service.git.conflict;

import java.util.UUID;

import pro.drarinia.axenapi.web.model.GitConflictOperationSuccess;

/**
 * Результат отмены операции с конфликтами.
 */
public sealed interface GitConflictAbortOutcome
        permits GitConflictAbortOutcome.Success,
        GitConflictAbortOutcome.NotFound,
        GitConflictAbortOutcome.Error {

    record Success(GitConflictOperationSuccess body) implements GitConflictAbortOutcome {
    }

    /**
     * Only the id reaches the client, formatted into the localized operation-not-found message.
     */
    record NotFound(UUID operationId) implements GitConflictAbortOutcome {
    }

    record Error(String message) implements GitConflictAbortOutcome {
    }
}
