/*
 * Keeps conflict operations in memory, keyed by operation id, each with the set of file paths
 * already resolved, and tracks the most recently registered one as active. markFileResolved
 * mutates the stored ConflictOperation in place, recounting resolvedFiles and setting the file's
 * status, and find and findActive return that same object, so callers see those updates. The map
 * and the path sets are concurrent and the active id is volatile, but steps that span several of
 * them are not atomic.
 */
package pro.drarinia.axenapi.web.service.git.conflict;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

import pro.drarinia.axenapi.web.model.ConflictFileStatus;
import pro.drarinia.axenapi.web.model.ConflictOperation;

/**
 * In-memory хранилище операций merge с конфликтами.
 */
@Component
public class GitConflictOperationRegistry {

    /**
     * Holds each operation with its resolved paths. Entries leave only through clear or
     * clearActive.
     */
    private final Map<UUID, StoredOperation> byId = new ConcurrentHashMap<>();
    /**
     * Set by every register and reset to null by clear, clearActive or findActive when its entry
     * is gone.
     */
    private volatile UUID activeOperationId;

    public void register(ConflictOperation operation, Set<String> resolvedPaths) {
        UUID id = operation.getOperationId();
        // Set.copyOf throws on a null set or a null element. Registering an existing id replaces
        // its entry and its resolved paths.
        byId.put(id, new StoredOperation(operation, Set.copyOf(resolvedPaths)));
        // The newest registration always becomes active; a previously active operation stays in
        // the map but can no longer be reached through findActive.
        this.activeOperationId = id;
    }

    public Optional<ConflictOperation> find(UUID operationId) {
        StoredOperation stored = byId.get(operationId);
        return stored == null ? Optional.empty() : Optional.of(stored.operation());
    }

    public Optional<ConflictOperation> findActive() {
        // Read once into a local so the check and the lookup use the same id even if another
        // thread changes the field.
        UUID id = activeOperationId;
        if (id == null) {
            return Optional.empty();
        }
        StoredOperation stored = byId.get(id);
        // The active id points at a removed entry, so it is dropped and later calls return empty
        // at once.
        if (stored == null) {
            activeOperationId = null;
            return Optional.empty();
        }
        return Optional.of(stored.operation());
    }

    public boolean isResolved(UUID operationId, String filePath) {
        StoredOperation stored = byId.get(operationId);
        // False for an unknown operation as well as for a path that has not been resolved.
        return stored != null && stored.resolvedPaths().contains(filePath);
    }

    public void markFileResolved(UUID operationId, String filePath) {
        StoredOperation stored = byId.get(operationId);
        if (stored == null) {
            // An unknown id is ignored silently, with no error.
            return;
        }
        // A repeated path is a no-op. The count is recomputed from the conflict list rather than
        // incremented, so paths outside it never count. Example: conflicts a, b and c with
        // resolved paths a and x give resolvedFiles 1.
        stored.resolvedPaths().add(filePath);
        ConflictOperation op = stored.operation();
        int resolved = (int) op.getConflicts().stream()
                .filter(f -> stored.resolvedPaths().contains(f.getPath()))
                .count();
        op.setResolvedFiles(resolved);
        // Only the first conflict entry with a matching path is set to RESOLVED.
        op.getConflicts().stream()
                .filter(f -> filePath.equals(f.getPath()))
                .findFirst()
                .ifPresent(f -> f.setStatus(ConflictFileStatus.RESOLVED));
    }

    public void clear(UUID operationId) {
        // A null id makes ConcurrentHashMap.remove throw NullPointerException before the active
        // check runs.
        byId.remove(operationId);
        if (operationId.equals(activeOperationId)) {
            activeOperationId = null;
        }
    }

    public void clearActive() {
        // Copied to a local so a concurrent reset cannot turn it null between the check and the
        // call to clear.
        UUID id = activeOperationId;
        if (id != null) {
            clear(id);
        }
    }

    private static final class StoredOperation {
        private final ConflictOperation operation;
        /**
         * A concurrent set, because markFileResolved may add paths while isResolved or the recount
         * reads them.
         */
        private final Set<String> resolvedPaths = ConcurrentHashMap.newKeySet();

        private StoredOperation(ConflictOperation operation, Set<String> initialResolved) {
            this.operation = operation;
            this.resolvedPaths.addAll(initialResolved);
        }

        ConflictOperation operation() {
            return operation;
        }

        Set<String> resolvedPaths() {
            return resolvedPaths;
        }
    }
}
