/*
 * Closed set of results for the status query of a conflict operation. mapOperationStatus answers
 * Success with 200 and the status body, NotFound with 404 carrying the id in a localized message,
 * and Error with 500.
 */
package pro.drarinia.axenapi.web.service.git.conflict;

import java.util.UUID;

import pro.drarinia.axenapi.web.model.ConflictOperationStatus;

/**
 * Результат запроса статуса операции с конфликтами.
 */
public sealed interface GitConflictOperationStatusOutcome
        permits GitConflictOperationStatusOutcome.Success,
        GitConflictOperationStatusOutcome.NotFound,
        GitConflictOperationStatusOutcome.Error {

    record Success(ConflictOperationStatus body) implements GitConflictOperationStatusOutcome {
    }

    record NotFound(UUID operationId) implements GitConflictOperationStatusOutcome {
    }

    record Error(String message) implements GitConflictOperationStatusOutcome {
    }
}
