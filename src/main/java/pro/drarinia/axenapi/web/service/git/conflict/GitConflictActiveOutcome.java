/*
 * Closed set of results for the active-operation query. mapActive sends Success as 200 with a
 * reduced JSON map and Error as 500 carrying its message.
 */
package pro.drarinia.axenapi.web.service.git.conflict;

import pro.drarinia.axenapi.web.model.GitConflictActiveResponse;

/**
 * Результат запроса активной операции с конфликтами.
 */
public sealed interface GitConflictActiveOutcome
        permits GitConflictActiveOutcome.Success,
        GitConflictActiveOutcome.Error {

    record Success(GitConflictActiveResponse body) implements GitConflictActiveOutcome {
    }

    record Error(String message) implements GitConflictActiveOutcome {
    }
}
