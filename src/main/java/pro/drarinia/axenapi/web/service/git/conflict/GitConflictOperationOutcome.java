/*
 * Closed set of results for looking up one conflict operation by id. mapOperation answers Success
 * with 200 and the operation itself, NotFound with 404 and Error with 500.
 */
package pro.drarinia.axenapi.web.service.git.conflict;

import java.util.UUID;

import pro.drarinia.axenapi.web.model.ConflictOperation;

/**
 * Результат запроса операции с конфликтами.
 */
public sealed interface GitConflictOperationOutcome
        permits GitConflictOperationOutcome.Success,
        GitConflictOperationOutcome.NotFound,
        GitConflictOperationOutcome.Error {

    record Success(ConflictOperation body) implements GitConflictOperationOutcome {
    }

    /**
     * Becomes a 404 whose localized message contains this id, or an empty string when it is null.
     */
    record NotFound(UUID operationId) implements GitConflictOperationOutcome {
    }

    record Error(String message) implements GitConflictOperationOutcome {
    }
}
