/*
 * Runs merge and rebase on the active documentation clone and, when JGit stops on conflicts,
 * registers a ConflictOperation that lists the conflicted paths. Clients then read the base, ours
 * and theirs versions and resolve files singly or all at once, each by writing the chosen content
 * and staging it. Completing commits the merge or continues the rebase, which may stop again;
 * aborting resets the merge or aborts the rebase. A new merge or rebase is refused while an
 * operation is open or the repository is not SAFE. An operation missing from the in-memory
 * registry is rebuilt from the clone's state. Public methods return Error outcomes instead of
 * throwing.
 */
package pro.drarinia.axenapi.web.service.git.conflict;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.MergeCommand;
import org.eclipse.jgit.api.MergeResult;
import org.eclipse.jgit.api.RebaseCommand;
import org.eclipse.jgit.api.RebaseResult;
import org.eclipse.jgit.api.ResetCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.RepositoryState;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.revwalk.filter.RevFilter;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;

import pro.drarinia.axenapi.web.model.ConflictFile;
import pro.drarinia.axenapi.web.model.ConflictFileChangeType;
import pro.drarinia.axenapi.web.model.ConflictFileResolutionResult;
import pro.drarinia.axenapi.web.model.ConflictFileStatus;
import pro.drarinia.axenapi.web.model.ConflictOperation;
import pro.drarinia.axenapi.web.model.ConflictOperationState;
import pro.drarinia.axenapi.web.model.ConflictOperationStatus;
import pro.drarinia.axenapi.web.model.ConflictOperationType;
import pro.drarinia.axenapi.web.model.ConflictResolutionStrategy;
import pro.drarinia.axenapi.web.model.ConflictResolveAllResult;
import pro.drarinia.axenapi.web.model.ConflictResolveAllStrategy;
import pro.drarinia.axenapi.web.model.ConflictVersions;
import pro.drarinia.axenapi.web.model.GitConflictActiveResponse;
import pro.drarinia.axenapi.web.model.GitConflictOperationSuccess;
import pro.drarinia.axenapi.web.service.PageLinksMigrationRunner;
import pro.drarinia.axenapi.web.service.git.LocalGitRepositoryService;
import pro.drarinia.axenapi.web.util.WithGitLock;
import pro.drarinia.axenapi.web.websocket.GraphWebSocketSender;

/**
 * Merge и rebase активного репозитория документации на JGit с пошаговым разрешением конфликтов.
 * Стадии индекса: 1 - base, 2 - ours, 3 - theirs; при rebase "ours" - сторона upstream,
 * "theirs" - переносимый коммит текущей ветки.
 */
@Slf4j
@Service
@RequiredArgsConstructor
@WithGitLock
public class GitConflictResolutionServiceImpl implements GitConflictResolutionService {

    private static final String REBASE_MERGE = "rebase-merge";
    private static final String SUCCESS = "SUCCESS";
    private static final int STAGE_BASE = 1;
    private static final int STAGE_OURS = 2;
    private static final int STAGE_THEIRS = 3;
    /**
     * Anchored to the start of the message and non-greedy up to the first quote. "Merge branch
     * 'feature/x' into main" yields feature/x, which is the format merge writes.
     */
    private static final Pattern MERGE_MSG_BRANCH = Pattern.compile("^Merge branch '(.+?)'");

    private final LocalGitRepositoryService localGitRepositoryService;
    private final GitConflictOperationRegistry registry;
    private final GraphWebSocketSender graphWebSocketSender;

    @Override
    public GitConflictMergeOutcome merge(String sourceBranch, Boolean allowFastForward) {
        if (StringUtils.isBlank(sourceBranch)) {
            return new GitConflictMergeOutcome.BadRequest("sourceBranch");
        }
        if (!localGitRepositoryService.isRepositoryExists()) {
            // Checked before opening Git, since getClonedLocalGit would throw BadRequestException
            // on a missing clone.
            return new GitConflictMergeOutcome.Error("Repository is not cloned");
        }
        try (Git git = localGitRepositoryService.getClonedLocalGit()) {
            Repository repo = git.getRepository();
            // Runs before the branch lookup, so a pending operation, including one restored from
            // disk, is returned as Conflicts rather than a second one being started.
            GitConflictMergeOutcome blocked = checkNoOperation(git);
            if (blocked != null) {
                return blocked;
            }
            Ref ref = findBranch(repo, sourceBranch);
            if (ref == null) {
                return new GitConflictMergeOutcome.BranchNotFound(sourceBranch);
            }
            String current = repo.getBranch();
            log.info("Merge '{}' в '{}' с отслеживанием конфликтов", sourceBranch, current);
            // Only an explicit TRUE allows fast-forward; null or false forces a merge commit.
            MergeResult result = git.merge()
                    .include(ref)
                    .setFastForward(Boolean.TRUE.equals(allowFastForward)
                            ? MergeCommand.FastForwardMode.FF
                            : MergeCommand.FastForwardMode.NO_FF)
                    .setMessage("Merge branch '%s' into %s".formatted(sourceBranch, current))
                    .call();
            MergeResult.MergeStatus status = result.getMergeStatus();
            // On CONFLICTING, JGit leaves the clone mid-merge with conflict stages in the index.
            // The operation is registered with no resolved files and stays open until completed or
            // aborted.
            if (status == MergeResult.MergeStatus.CONFLICTING) {
                ConflictOperation op = new ConflictOperation()
                        .operationId(UUID.randomUUID())
                        .type(ConflictOperationType.MERGE)
                        .sourceBranch(sourceBranch)
                        .targetBranch(current);
                setConflicts(op, git);
                registry.register(op, Set.of());
                log.info("Merge '{}' остановлен на конфликтах: {}", sourceBranch, op.getTotalFiles());
                return new GitConflictMergeOutcome.Conflicts(op);
            }
            // Other failures, such as FAILED, also list the failing paths when JGit provides them.
            if (!status.isSuccessful()) {
                return new GitConflictMergeOutcome.Error("Merge failed: " + status
                        + (result.getFailingPaths() != null ? " " + result.getFailingPaths().keySet() : ""));
            }
            // Only successful merges are broadcast, under the branch that received the merge.
            graphWebSocketSender.sendRepositoryUpdate(current, "MERGE");
            return new GitConflictMergeOutcome.Success(success("Merge " + status, null, result.getNewHead()));
        } catch (Exception e) {
            log.error("Ошибка merge '{}': {}", sourceBranch, e.getMessage(), e);
            return new GitConflictMergeOutcome.Error(e.getMessage());
        }
    }

    @Override
    public GitConflictMergeOutcome rebase(String upstream) {
        if (StringUtils.isBlank(upstream)) {
            return new GitConflictMergeOutcome.BadRequest("upstream");
        }
        if (!localGitRepositoryService.isRepositoryExists()) {
            return new GitConflictMergeOutcome.Error("Repository is not cloned");
        }
        try (Git git = localGitRepositoryService.getClonedLocalGit()) {
            Repository repo = git.getRepository();
            GitConflictMergeOutcome blocked = checkNoOperation(git);
            if (blocked != null) {
                return blocked;
            }
            Ref ref = findBranch(repo, upstream);
            if (ref == null) {
                return new GitConflictMergeOutcome.BranchNotFound(upstream);
            }
            String head = repo.getBranch();
            log.info("Rebase '{}' на '{}' с отслеживанием конфликтов", head, upstream);
            RebaseResult result = git.rebase()
                    .setUpstream(ref.getObjectId())
                    .setUpstreamName(upstream)
                    .call();
            RebaseResult.Status status = result.getStatus();
            if (status == RebaseResult.Status.STOPPED) {
                // Upstream хранится в sourceBranch, перебазируемая ветка - в targetBranch
                ConflictOperation op = new ConflictOperation()
                        .operationId(UUID.randomUUID())
                        .type(ConflictOperationType.REBASE)
                        .sourceBranch(upstream)
                        .targetBranch(head);
                // Progress is read from the rebase-merge files JGit left on disk, before the
                // conflict list is built.
                setRebaseProgress(op, repo);
                setConflicts(op, git);
                registry.register(op, Set.of());
                log.info("Rebase на '{}' остановлен на конфликтах: {}", upstream, op.getTotalFiles());
                return new GitConflictMergeOutcome.Conflicts(op);
            }
            if (!status.isSuccessful()) {
                // The first non-null list wins: conflicts, then uncommitted changes, then the keys
                // of the failing paths, else an empty list.
                List<String> paths = result.getConflicts() != null ? result.getConflicts()
                        : result.getUncommittedChanges() != null ? result.getUncommittedChanges()
                        : result.getFailingPaths() != null ? List.copyOf(result.getFailingPaths().keySet())
                        : List.of();
                return new GitConflictMergeOutcome.Error("Rebase failed: " + status + " " + paths);
            }
            graphWebSocketSender.sendRepositoryUpdate(head, "REBASE");
            return new GitConflictMergeOutcome.Success(success("Rebase " + status, null, repo.resolve(Constants.HEAD)));
        } catch (Exception e) {
            log.error("Ошибка rebase на '{}': {}", upstream, e.getMessage(), e);
            return new GitConflictMergeOutcome.Error(e.getMessage());
        }
    }

    @Override
    public GitConflictActiveOutcome getActive() {
        try {
            Optional<ConflictOperation> active = registry.findActive();
            // The registry is checked first. Only when it is empty and a clone exists is the
            // on-disk merge or rebase state turned into a newly registered operation.
            if (active.isEmpty() && localGitRepositoryService.isRepositoryExists()) {
                try (Git git = localGitRepositoryService.getClonedLocalGit()) {
                    active = restoreActive(git);
                }
            }
            GitConflictActiveResponse body = new GitConflictActiveResponse().active(active.isPresent());
            active.ifPresent(body::operation);
            return new GitConflictActiveOutcome.Success(body);
        } catch (Exception e) {
            return new GitConflictActiveOutcome.Error(e.getMessage());
        }
    }

    @Override
    public GitConflictOperationOutcome getOperation(UUID operationId) {
        try {
            return registry.find(operationId)
                    .<GitConflictOperationOutcome>map(GitConflictOperationOutcome.Success::new)
                    .orElseGet(() -> new GitConflictOperationOutcome.NotFound(operationId));
        } catch (Exception e) {
            return new GitConflictOperationOutcome.Error(e.getMessage());
        }
    }

    @Override
    public GitConflictOperationStatusOutcome getOperationStatus(UUID operationId) {
        try {
            Optional<ConflictOperation> found = registry.find(operationId);
            if (found.isEmpty()) {
                return new GitConflictOperationStatusOutcome.NotFound(operationId);
            }
            int resolved = found.get().getResolvedFiles();
            int total = found.get().getTotalFiles();
            // Ready when resolved reaches total, so an operation with zero conflicted files counts
            // as complete at once.
            return new GitConflictOperationStatusOutcome.Success(
                    new ConflictOperationStatus(resolved, total, resolved >= total));
        } catch (Exception e) {
            return new GitConflictOperationStatusOutcome.Error(e.getMessage());
        }
    }

    @Override
    public GitConflictCompleteOutcome completeOperation(UUID operationId) {
        try {
            Optional<ConflictOperation> found = registry.find(operationId);
            if (found.isEmpty()) {
                return new GitConflictCompleteOutcome.NotFound(operationId);
            }
            ConflictOperation op = found.get();
            try (Git git = localGitRepositoryService.getClonedLocalGit()) {
                Repository repo = git.getRepository();
                // Both checks must pass. With 2 of 3 files resolved, or with any path still
                // conflicting in the index, the operation comes back as Conflicts and nothing is
                // committed.
                if (!git.status().call().getConflicting().isEmpty() || op.getResolvedFiles() < op.getTotalFiles()) {
                    return new GitConflictCompleteOutcome.Conflicts(op);
                }
                if (op.getType() == ConflictOperationType.MERGE) {
                    // Без явного сообщения JGit оставил бы в коммите блок "# Conflicts:"
                    String message = StringUtils.defaultString(repo.readMergeCommitMsg()).lines()
                            .filter(line -> !line.startsWith("#"))
                            .collect(Collectors.joining("\n")).trim();
                    // Lines starting with # are dropped from the stored merge message. If nothing
                    // remains, "Merge branch '<source>'" is used.
                    RevCommit commit = git.commit()
                            .setMessage(message.isEmpty() ? "Merge branch '" + op.getSourceBranch() + "'" : message)
                            .call();
                    // The registry entry is cleared only after the commit succeeds, so a failing
                    // commit leaves the operation open.
                    registry.clear(operationId);
                    graphWebSocketSender.sendRepositoryUpdate(repo.getBranch(), "MERGE");
                    return new GitConflictCompleteOutcome.Success(success("Merge completed", operationId, commit));
                }
                RebaseResult result = git.rebase().setOperation(RebaseCommand.Operation.CONTINUE).call();
                // JGit оставляет rebase открытым, если после разрешения шагу нечего коммитить
                while (result.getStatus() == RebaseResult.Status.NOTHING_TO_COMMIT) {
                    // Each SKIP drops the now-empty commit and moves on, repeating until the
                    // rebase stops, fails or finishes.
                    result = git.rebase().setOperation(RebaseCommand.Operation.SKIP).call();
                }
                if (result.getStatus() == RebaseResult.Status.STOPPED) {
                    // Следующий коммит снова остановился: та же операция с новыми конфликтами
                    setRebaseProgress(op, repo);
                    setConflicts(op, git);
                    // The same operation id is re-registered with a fresh file list and a resolved
                    // count of zero, so the client keeps one id across rebase steps.
                    registry.register(op, Set.of());
                    return new GitConflictCompleteOutcome.Conflicts(op);
                }
                if (!result.getStatus().isSuccessful()) {
                    return new GitConflictCompleteOutcome.Error("Rebase failed: " + result.getStatus());
                }
                registry.clear(operationId);
                graphWebSocketSender.sendRepositoryUpdate(repo.getBranch(), "REBASE");
                return new GitConflictCompleteOutcome.Success(
                        success("Rebase completed", operationId, repo.resolve(Constants.HEAD)));
            }
        } catch (Exception e) {
            log.error("Ошибка завершения операции {}: {}", operationId, e.getMessage(), e);
            return new GitConflictCompleteOutcome.Error(e.getMessage());
        }
    }

    @Override
    public GitConflictAbortOutcome abortOperation(UUID operationId) {
        try {
            Optional<ConflictOperation> found = registry.find(operationId);
            if (found.isEmpty()) {
                return new GitConflictAbortOutcome.NotFound(operationId);
            }
            try (Git git = localGitRepositoryService.getClonedLocalGit()) {
                if (found.get().getType() == ConflictOperationType.MERGE) {
                    // reset --hard также удаляет MERGE_HEAD/MERGE_MSG
                    git.reset().setMode(ResetCommand.ResetType.HARD).setRef(Constants.HEAD).call();
                } else {
                    // For a rebase, ABORT returns the branch to where it was before the rebase
                    // started.
                    git.rebase().setOperation(RebaseCommand.Operation.ABORT).call();
                }
            }
            // Cleared only after Git succeeds; if the reset or abort throws, the operation stays
            // registered.
            registry.clear(operationId);
            return new GitConflictAbortOutcome.Success(success("Operation aborted", operationId, null));
        } catch (Exception e) {
            log.error("Ошибка отмены операции {}: {}", operationId, e.getMessage(), e);
            return new GitConflictAbortOutcome.Error(e.getMessage());
        }
    }

    @Override
    public GitConflictResolveAllOutcome resolveAllOperation(UUID operationId, ConflictResolveAllStrategy strategy) {
        try {
            Optional<ConflictOperation> found = registry.find(operationId);
            if (found.isEmpty()) {
                return new GitConflictResolveAllOutcome.NotFound(operationId);
            }
            if (strategy == null) {
                return new GitConflictResolveAllOutcome.BadRequest("strategy");
            }
            ConflictOperation op = found.get();
            // Any strategy other than OURS selects stage 3. For a rebase, OURS therefore keeps the
            // upstream side of each remaining file.
            int stage = strategy == ConflictResolveAllStrategy.OURS ? STAGE_OURS : STAGE_THEIRS;
            try (Git git = localGitRepositoryService.getClonedLocalGit()) {
                // Iterates a copy of the list and skips files the registry already marks resolved,
                // so earlier per-file choices are kept.
                for (ConflictFile file : List.copyOf(op.getConflicts())) {
                    if (!registry.isResolved(operationId, file.getPath())) {
                        // side returns null when the chosen side has no such file, and
                        // writeResolution then removes the file from the index and the working
                        // tree.
                        writeResolution(git, file.getPath(), side(git.getRepository(), op, file.getPath(), stage));
                        markResolved(op, file.getPath());
                    }
                }
            }
            return new GitConflictResolveAllOutcome.Success(
                    new ConflictResolveAllResult(op.getResolvedFiles(), op.getTotalFiles()));
        } catch (Exception e) {
            log.error("Ошибка массового разрешения операции {}: {}", operationId, e.getMessage(), e);
            return new GitConflictResolveAllOutcome.Error(e.getMessage());
        }
    }

    @Override
    public GitConflictFileVersionsOutcome getConflictFileVersions(UUID operationId, String filePath) {
        try {
            Optional<ConflictOperation> found = registry.find(operationId);
            if (found.isEmpty()) {
                return new GitConflictFileVersionsOutcome.OperationNotFound(operationId);
            }
            // An unlisted path gives FileNotFound even if it exists in the clone.
            String path = normalizePath(filePath);
            if (!isListed(found.get(), path)) {
                return new GitConflictFileVersionsOutcome.FileNotFound(operationId, filePath);
            }
            try (Git git = localGitRepositoryService.getClonedLocalGit()) {
                Repository repo = git.getRepository();
                Map<Integer, byte[]> stages = readStages(repo, path);
                String ours;
                if (stages.isEmpty()) {
                    // Файл уже разрешён: ours - содержимое рабочей копии
                    Path file = repo.getWorkTree().toPath().resolve(path);
                    // For a resolved file, ours shows what the client chose, read as UTF-8 from
                    // the working tree, or null if it was deleted. Base and theirs are still
                    // rebuilt from commits through side.
                    ours = Files.exists(file) ? Files.readString(file) : null;
                } else {
                    ours = text(stages.get(STAGE_OURS));
                }
                return new GitConflictFileVersionsOutcome.Success(new ConflictVersions(path,
                        text(side(repo, found.get(), path, STAGE_BASE)), ours,
                        text(side(repo, found.get(), path, STAGE_THEIRS))));
            }
        } catch (Exception e) {
            return new GitConflictFileVersionsOutcome.Error(e.getMessage());
        }
    }

    @Override
    public GitConflictResolveFileOutcome resolveConflictFile(UUID operationId, String filePath,
                                                             ConflictResolutionStrategy strategy, String manualContent) {
        try {
            Optional<ConflictOperation> found = registry.find(operationId);
            if (found.isEmpty()) {
                return new GitConflictResolveFileOutcome.OperationNotFound(operationId);
            }
            if (strategy == null) {
                return new GitConflictResolveFileOutcome.BadRequest("strategy");
            }
            // CUSTOM requires non-null content; an empty string is accepted and writes an empty
            // file.
            if (strategy == ConflictResolutionStrategy.CUSTOM && manualContent == null) {
                return new GitConflictResolveFileOutcome.BadRequest("content");
            }
            ConflictOperation op = found.get();
            String path = normalizePath(filePath);
            if (!isListed(op, path)) {
                return new GitConflictResolveFileOutcome.FileNotFound(operationId, filePath);
            }
            try (Git git = localGitRepositoryService.getClonedLocalGit()) {
                // The switch covers all three strategies. OURS and THEIRS can yield null, which
                // deletes the file.
                byte[] content = switch (strategy) {
                    case OURS -> side(git.getRepository(), op, path, STAGE_OURS);
                    case THEIRS -> side(git.getRepository(), op, path, STAGE_THEIRS);
                    case CUSTOM -> manualContent.getBytes(StandardCharsets.UTF_8);
                };
                writeResolution(git, path, content);
            }
            // Counted as resolved only after the file has been written and staged, so a Git
            // failure leaves the counter unchanged.
            markResolved(op, path);
            return new GitConflictResolveFileOutcome.Success(new ConflictFileResolutionResult()
                    .path(path)
                    .status(ConflictFileStatus.RESOLVED)
                    .resolvedFiles(op.getResolvedFiles())
                    .totalFiles(op.getTotalFiles())
                    .readyToComplete(op.getResolvedFiles() >= op.getTotalFiles()));
        } catch (Exception e) {
            log.error("Ошибка разрешения файла {} операции {}: {}", filePath, operationId, e.getMessage(), e);
            return new GitConflictResolveFileOutcome.Error(e.getMessage());
        }
    }

    /**
     * Операция другого репозитория после смены активного репозитория больше не действует.
     */
    @EventListener
    public void onActiveRepositoryChanged(PageLinksMigrationRunner.ActiveRepositoryChangedEvent event) {
        registry.clearActive();
    }

    /**
     * {@code Conflicts} с открытой операцией, {@code Error} при ином незавершённом состоянии, иначе null.
     */
    private GitConflictMergeOutcome checkNoOperation(Git git) throws IOException, GitAPIException {
        Optional<ConflictOperation> active = registry.findActive();
        if (active.isEmpty()) {
            // Restoring happens before the state check, so a merge or rebase that stopped before a
            // restart is reported as Conflicts rather than as an unsafe state.
            active = restoreActive(git);
        }
        if (active.isPresent()) {
            return new GitConflictMergeOutcome.Conflicts(active.get());
        }
        RepositoryState state = git.getRepository().getRepositoryState();
        // Any state restoreActive does not handle, such as a cherry-pick or an interactive rebase,
        // blocks new operations with an Error.
        return state == RepositoryState.SAFE ? null
                : new GitConflictMergeOutcome.Error("Repository is in state " + state);
    }

    /**
     * Восстанавливает операцию по состоянию клона (реестр в памяти теряется при перезапуске).
     */
    private Optional<ConflictOperation> restoreActive(Git git) throws IOException, GitAPIException {
        Repository repo = git.getRepository();
        // A fresh random id is issued, so an id a client held before the registry was lost now
        // gives NotFound.
        ConflictOperation op = new ConflictOperation().operationId(UUID.randomUUID());
        switch (repo.getRepositoryState()) {
            case MERGING, MERGING_RESOLVED -> {
                String message = StringUtils.defaultString(repo.readMergeCommitMsg());
                Matcher matcher = MERGE_MSG_BRANCH.matcher(message);
                List<ObjectId> heads = repo.readMergeHeads();
                // The source branch comes from the merge message, else from the hex id of the
                // first MERGE_HEAD, else it is null.
                op.type(ConflictOperationType.MERGE)
                        .sourceBranch(matcher.find() ? matcher.group(1)
                                : heads != null && !heads.isEmpty() ? heads.get(0).name() : null)
                        .targetBranch(repo.getBranch());
            }
            case REBASING_MERGE -> {
                // onto_name holds the upstream and head-name the full ref of the rebased branch;
                // refs/heads/feature shortens to feature.
                op.type(ConflictOperationType.REBASE)
                        .sourceBranch(readRebaseFile(repo, "onto_name"))
                        .targetBranch(Repository.shortenRefName(readRebaseFile(repo, "head-name")));
                setRebaseProgress(op, repo);
            }
            default -> {
                return Optional.empty();
            }
        }
        // In MERGING_RESOLVED the index has no conflicts, so the restored operation has zero files
        // and can be completed straight away.
        setConflicts(op, git);
        registry.register(op, Set.of());
        log.info("Восстановлена операция {} {} по состоянию репозитория", op.getType(), op.getOperationId());
        return Optional.of(op);
    }

    private static Ref findBranch(Repository repo, String branch) throws IOException {
        // Local branches win over origin tracking branches: develop resolves to refs/heads/develop
        // if present, else to refs/remotes/origin/develop.
        Ref ref = repo.exactRef(Constants.R_HEADS + branch);
        return ref != null ? ref : repo.exactRef(Constants.R_REMOTES + Constants.DEFAULT_REMOTE_NAME + "/" + branch);
    }

    /**
     * Конфликтующие файлы из статуса; счётчик разрешённых сбрасывается.
     */
    private static void setConflicts(ConflictOperation op, Git git) throws GitAPIException {
        List<ConflictFile> files = new ArrayList<>();
        // Entries are sorted by path for a stable order. Each JGit stage state, such as
        // BOTH_MODIFIED, is mapped to the change type by its name.
        git.status().call().getConflictingStageState().entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .forEach(e -> files.add(new ConflictFile()
                        .path(e.getKey())
                        .status(ConflictFileStatus.CONFLICTED)
                        .changeType(ConflictFileChangeType.fromValue(e.getValue().name()))));
        // Resets the resolved count to 0 and the status to IN_PROGRESS, also when re-run for a
        // later rebase step.
        op.conflicts(files)
                .totalFiles(files.size())
                .resolvedFiles(0)
                .status(ConflictOperationState.IN_PROGRESS);
    }

    private static void setRebaseProgress(ConflictOperation op, Repository repo) throws IOException {
        int done = countSteps(repo, "done");
        op.currentCommit(done)
                .totalCommits(done + countSteps(repo, "git-rebase-todo"))
                .commitMessage(readRebaseFile(repo, "message"));
    }

    private static int countSteps(Repository repo, String name) throws IOException {
        Path file = repo.getDirectory().toPath().resolve(REBASE_MERGE).resolve(name);
        return !Files.exists(file) ? 0 : (int) Files.readAllLines(file).stream()
                .filter(line -> !line.isBlank() && !line.startsWith("#"))
                .count();
    }

    private static String readRebaseFile(Repository repo, String name) throws IOException {
        Path file = repo.getDirectory().toPath().resolve(REBASE_MERGE).resolve(name);
        // Trimmed content, or null when the file does not exist.
        return Files.exists(file) ? Files.readString(file).trim() : null;
    }

    private void markResolved(ConflictOperation op, String path) {
        registry.markFileResolved(op.getOperationId(), path);
        // The counter is read back from op after the registry update, and the status moves to
        // READY_TO_COMPLETE once it reaches the total.
        if (op.getResolvedFiles() >= op.getTotalFiles()) {
            op.setStatus(ConflictOperationState.READY_TO_COMPLETE);
        }
    }

    /**
     * Записывает выбранное содержимое и индексирует его; null - файл удаляется.
     */
    private static void writeResolution(Git git, String path, byte[] content) throws IOException, GitAPIException {
        Path file = git.getRepository().getWorkTree().toPath().resolve(path);
        if (content == null) {
            // git rm drops every stage of the path from the index; deleteIfExists then makes sure
            // the working-tree file is gone.
            git.rm().addFilepattern(path).call();
            Files.deleteIfExists(file);
        } else {
            Files.createDirectories(file.getParent());
            Files.write(file, content);
            // Staging writes a single stage-0 entry in place of stages 1 to 3, which is what ends
            // the conflict for this path.
            git.add().addFilepattern(path).call();
        }
    }

    /**
     * Стадии 1-3 пути в индексе; пусто, если файл уже разрешён.
     */
    private static Map<Integer, byte[]> readStages(Repository repo, String path) throws IOException {
        Map<Integer, byte[]> stages = new HashMap<>();
        DirCache dirCache = repo.readDirCache();
        // The index is sorted by path and then by stage. findEntry gives the first entry of the
        // path, or a negative value if it is absent, and nextEntry gives the index just after its
        // last stage.
        int i = dirCache.findEntry(path);
        if (i < 0) {
            return stages;
        }
        for (int end = dirCache.nextEntry(i); i < end; i++) {
            // Stage 0 is skipped, so a resolved path yields an empty map. A side that lacks the
            // file has no key, for example {1, 2} when theirs deleted it.
            if (dirCache.getEntry(i).getStage() > 0) {
                stages.put(dirCache.getEntry(i).getStage(), repo.open(dirCache.getEntry(i).getObjectId()).getBytes());
            }
        }
        return stages;
    }

    /**
     * Версия файла на стадии: из индекса, а для уже разрешённого файла - из коммитов (ours - HEAD,
     * theirs - MERGE_HEAD или stopped-sha rebase, base - их общий предок или родитель stopped-sha).
     */
    private static byte[] side(Repository repo, ConflictOperation op, String path, int stage) throws IOException {
        Map<Integer, byte[]> stages = readStages(repo, path);
        if (!stages.isEmpty()) {
            // May be null when the requested side has no entry for the file.
            return stages.get(stage);
        }
        try (RevWalk walk = new RevWalk(repo)) {
            RevCommit head = walk.parseCommit(repo.resolve(Constants.HEAD));
            // Needs MERGE_HEAD during a merge, or a stopped-sha file during a rebase, even when
            // only ours or base is requested.
            RevCommit theirs = walk.parseCommit(op.getType() == ConflictOperationType.MERGE
                    ? repo.readMergeHeads().get(0)
                    : repo.resolve(readRebaseFile(repo, "stopped-sha")));
            RevCommit commit = switch (stage) {
                case STAGE_OURS -> head;
                case STAGE_THEIRS -> theirs;
                // For a rebase, base is the first parent of the stopped commit. For a merge, it is
                // the merge base of HEAD and the merge head, or null when they share no ancestor.
                default -> op.getType() == ConflictOperationType.REBASE
                        ? (theirs.getParentCount() > 0 ? walk.parseCommit(theirs.getParent(0)) : null)
                        : mergeBase(repo, head, theirs, walk);
            };
            if (commit == null) {
                return null;
            }
            try (TreeWalk treeWalk = TreeWalk.forPath(repo, path, commit.getTree())) {
                // forPath returns null when the commit's tree has no such path, and that is passed
                // on as null content.
                return treeWalk == null ? null : repo.open(treeWalk.getObjectId(0)).getBytes();
            }
        }
    }

    private static RevCommit mergeBase(Repository repo, RevCommit a, RevCommit b, RevWalk target) throws IOException {
        try (RevWalk walk = new RevWalk(repo)) {
            // A separate walk carries the MERGE_BASE filter so the caller's walk is not affected.
            // The result is reparsed in the caller's walk so its tree can be read there.
            walk.setRevFilter(RevFilter.MERGE_BASE);
            walk.markStart(walk.parseCommit(a));
            walk.markStart(walk.parseCommit(b));
            RevCommit base = walk.next();
            return base == null ? null : target.parseCommit(base.getId());
        }
    }

    private static boolean isListed(ConflictOperation op, String path) {
        // Exact match against the stored path, so the argument must already be normalized.
        return op.getConflicts().stream().anyMatch(f -> path.equals(f.getPath()));
    }

    /**
     * .\docs\a.md and /docs/a.md both become docs/a.md; null becomes an empty string.
     */
    private static String normalizePath(String path) {
        String normalized = StringUtils.defaultString(path).replace('\\', '/');
        return StringUtils.removeStart(StringUtils.removeStart(normalized, "/"), "./");
    }

    private static String text(byte[] content) {
        return content == null ? null : new String(content, StandardCharsets.UTF_8);
    }

    /**
     * operationId and commitHash are set only when given. Merge and rebase successes pass no id.
     */
    private static GitConflictOperationSuccess success(String message, UUID operationId, ObjectId commit) {
        GitConflictOperationSuccess body = new GitConflictOperationSuccess().status(SUCCESS).message(message);
        if (operationId != null) {
            body.operationId(operationId);
        }
        if (commit != null) {
            body.commitHash(commit.name());
        }
        return body;
    }
}
