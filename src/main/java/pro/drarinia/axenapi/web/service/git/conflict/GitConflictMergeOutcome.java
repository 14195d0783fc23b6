/*
 * Closed set of results a merge can return. The generic map method turns them into 200, 409 with
 * the conflicting operation, 400, 404 or 500, with the caller choosing the failure code.
 */
package pro.drarinia.axenapi.web.service.git.conflict;

import pro.drarinia.axenapi.web.model.ConflictOperation;
import pro.drarinia.axenapi.web.model.GitConflictOperationSuccess;

/**
 * Результат merge.
 */
public sealed interface GitConflictMergeOutcome
        permits GitConflictMergeOutcome.Success,
        GitConflictMergeOutcome.Conflicts,
        GitConflictMergeOutcome.BadRequest,
        GitConflictMergeOutcome.BranchNotFound,
        GitConflictMergeOutcome.Error {

    record Success(GitConflictOperationSuccess body) implements GitConflictMergeOutcome {
    }

    record Conflicts(ConflictOperation body) implements GitConflictMergeOutcome {
    }

    /**
     * parameter may be null, in which case the mapper uses the fallback parameter name supplied by
     * its caller.
     */
    record BadRequest(String parameter) implements GitConflictMergeOutcome {
    }

    /**
     * Answered with 404 but with the same invalid-branch code and message as BadRequest.
     */
    record BranchNotFound(String branchName) implements GitConflictMergeOutcome {
    }

    record Error(String message) implements GitConflictMergeOutcome {
    }
}
