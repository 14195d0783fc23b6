/*
 * Declares the git conflict-resolution operations: starting a merge or rebase, finding the active
 * operation, reading one operation or its status by id, and completing, aborting or resolving its
 * conflicts, either for all files or for a single file. Each call returns its own outcome type for
 * callers to branch on.
 */
package pro.drarinia.axenapi.web.service.git.conflict;

import java.util.UUID;

import pro.drarinia.axenapi.web.model.ConflictResolutionStrategy;
import pro.drarinia.axenapi.web.model.ConflictResolveAllStrategy;

public interface GitConflictResolutionService {

  GitConflictMergeOutcome merge(String sourceBranch, Boolean allowFastForward);

  GitConflictMergeOutcome rebase(String targetBranch);

  GitConflictActiveOutcome getActive();

  GitConflictOperationOutcome getOperation(UUID operationId);

  GitConflictOperationStatusOutcome getOperationStatus(UUID operationId);

  GitConflictCompleteOutcome completeOperation(UUID operationId);

  GitConflictAbortOutcome abortOperation(UUID operationId);

  GitConflictResolveAllOutcome resolveAllOperation(
      UUID operationId, ConflictResolveAllStrategy strategy);

  GitConflictFileVersionsOutcome getConflictFileVersions(UUID operationId, String filePath);

  /**
   * The file path picks the conflict within the operation, and manualContent travels beside the
   * chosen strategy.
   */
  GitConflictResolveFileOutcome resolveConflictFile(
      UUID operationId,
      String filePath,
      ConflictResolutionStrategy strategy,
      String manualContent);
}
