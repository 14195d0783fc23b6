/*
 * Sealed result of resolving one conflicted file: the result body on success, an error message, a
 * parameter name for a bad request, or one of two not-found cases. An unknown operation and a
 * missing file within a known operation are kept apart, so callers can report which lookup failed.
 */
package pro.drarinia.axenapi.web.service.git.conflict;

import java.util.UUID;

import pro.drarinia.axenapi.web.model.ConflictFileResolutionResult;

public sealed interface GitConflictResolveFileOutcome
    permits GitConflictResolveFileOutcome.Success,
        GitConflictResolveFileOutcome.OperationNotFound,
        GitConflictResolveFileOutcome.FileNotFound,
        GitConflictResolveFileOutcome.BadRequest,
        GitConflictResolveFileOutcome.Error {
  record Success(ConflictFileResolutionResult body) implements GitConflictResolveFileOutcome {}

  record OperationNotFound(UUID operationId) implements GitConflictResolveFileOutcome {}

  /**
   * Carries both the operation id and the path, because the operation itself was found.
   */
  record FileNotFound(UUID operationId, String filePath) implements GitConflictResolveFileOutcome {}

  record BadRequest(String parameter) implements GitConflictResolveFileOutcome {}

  record Error(String message) implements GitConflictResolveFileOutcome {}
}
