/*
 * Sealed result of resolving every conflict of one operation at once: the result body on success,
 * the unknown operation id, a parameter name for a bad request, or an error message. The permits
 * list makes a switch over these four records exhaustive.
 */
package pro.drarinia.axenapi.web.service.git.conflict;

import java.util.UUID;

import pro.drarinia.axenapi.web.model.ConflictResolveAllResult;

public sealed interface GitConflictResolveAllOutcome
    permits GitConflictResolveAllOutcome.Success,
        GitConflictResolveAllOutcome.NotFound,
        GitConflictResolveAllOutcome.BadRequest,
        GitConflictResolveAllOutcome.Error {
  record Success(ConflictResolveAllResult body) implements GitConflictResolveAllOutcome {}

  record NotFound(UUID operationId) implements GitConflictResolveAllOutcome {}

  record BadRequest(String parameter) implements GitConflictResolveAllOutcome {}

  record Error(String message) implements GitConflictResolveAllOutcome {}
}
