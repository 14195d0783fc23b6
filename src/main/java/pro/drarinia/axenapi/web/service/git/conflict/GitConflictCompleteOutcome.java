/*
 * Closed set of results for completing a conflict operation. mapComplete answers Success with 200,
 * Conflicts with 409, NotFound with 404 and Error with 500; adding a permitted record breaks that
 * switch until a case is added.
 */
package pro.drarinia.axenapi.web.service.git.conflict;

import java.util.UUID;

import pro.drarinia.axenapi.web.model.ConflictOperation;
import pro.drarinia.axenapi.web.model.GitConflictOperationSuccess;

/**
 * Результат завершения операции с конфликтами.
 */
public sealed interface GitConflictCompleteOutcome
        permits GitConflictCompleteOutcome.Success,
        GitConflictCompleteOutcome.Conflicts,
        GitConflictCompleteOutcome.NotFound,
        GitConflictCompleteOutcome.Error {

    record Success(GitConflictOperationSuccess body) implements GitConflictCompleteOutcome {
    }

    /**
     * Sent as the 409 body unchanged, so the client gets the whole operation including its
     * conflict list.
     */
    record Conflicts(ConflictOperation body) implements GitConflictCompleteOutcome {
    }

    record NotFound(UUID operationId) implements GitConflictCompleteOutcome {
    }

    record Error(String message) implements GitConflictCompleteOutcome {
    }
}
