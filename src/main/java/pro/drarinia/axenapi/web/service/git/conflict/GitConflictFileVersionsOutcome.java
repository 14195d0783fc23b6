/*
 * Closed set of results for fetching the versions of one conflicting file. mapFileVersions answers
 * 200 with a flattened map, and 404 for a missing operation or a missing file using two separate
 * codes.
 */
package pro.drarinia.axenapi.web.service.git.conflict;

import java.util.UUID;

import pro.drarinia.axenapi.web.model.ConflictVersions;

/**
 * Результат запроса версий конфликтующего файла.
 */
public sealed interface GitConflictFileVersionsOutcome
        permits GitConflictFileVersionsOutcome.Success,
        GitConflictFileVersionsOutcome.OperationNotFound,
        GitConflictFileVersionsOutcome.FileNotFound,
        GitConflictFileVersionsOutcome.Error {

    record Success(ConflictVersions body) implements GitConflictFileVersionsOutcome {
    }

    record OperationNotFound(UUID operationId) implements GitConflictFileVersionsOutcome {
    }

    /**
     * The mapper formats only filePath into the 404 message; operationId travels with the record
     * but does not reach the response.
     */
    record FileNotFound(UUID operationId, String filePath) implements GitConflictFileVersionsOutcome {
    }

    record Error(String message) implements GitConflictFileVersionsOutcome {
    }
}
