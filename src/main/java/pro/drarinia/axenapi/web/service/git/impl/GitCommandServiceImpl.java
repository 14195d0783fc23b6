/*
 * Runs the git side of a documentation repository: cloning, staging and committing, pushing,
 * pulling with rebase, branch checkout, merge, rebase and deletion, GitLab merge requests, diffs
 * of the working tree or between revisions, and reverting uncommitted changes. Nearly every method
 * gets its Git handle, local path, URL and credentials from localGitRepositoryService, and most
 * network commands pass through enrichByCredProvider, so a missing credentials provider fails
 * before any transfer. JGit and GitLab failures are caught at the public methods and rethrown as
 * the application's exception types, which carry a message key and an HTTP status. The diff code
 * shares one pipeline: strip CR from CRLF, run HistogramDiff on RawText, map each Edit to a
 * 1-based LineChange, and render the whole file with '+' and '-' markers. Hunk revert recomputes
 * the same LineChange list against HEAD to find what to undo. Successful branch switches and pulls
 * end with a WebSocket notification.
 */
package pro.drarinia.axenapi.web.service.git.impl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jgit.api.CheckoutCommand;
import org.eclipse.jgit.api.CloneCommand;
import org.eclipse.jgit.api.CreateBranchCommand;
import org.eclipse.jgit.api.DiffCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.ListBranchCommand;
import org.eclipse.jgit.api.MergeResult;
import org.eclipse.jgit.api.PullResult;
import org.eclipse.jgit.api.PushCommand;
import org.eclipse.jgit.api.RebaseCommand;
import org.eclipse.jgit.api.RebaseResult;
import org.eclipse.jgit.api.ResetCommand;
import org.eclipse.jgit.api.Status;
import org.eclipse.jgit.api.TransportCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.NotMergedException;
import org.eclipse.jgit.api.errors.TransportException;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.DiffFormatter;
import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.diff.EditList;
import org.eclipse.jgit.diff.HistogramDiff;
import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.diff.RawTextComparator;
import org.eclipse.jgit.diff.RenameDetector;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.RepositoryState;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.transport.PushResult;
import org.eclipse.jgit.transport.RefSpec;
import org.eclipse.jgit.transport.RemoteRefUpdate;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.PathFilter;
import org.eclipse.jgit.util.io.DisabledOutputStream;
import org.gitlab4j.api.GitLabApi;
import org.gitlab4j.api.GitLabApiException;
import org.gitlab4j.api.models.MergeRequest;
import org.gitlab4j.api.models.Project;
import org.gitlab4j.models.Constants;
import org.springframework.http.HttpStatus;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Service;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.entity.GitRepo;
import pro.drarinia.axenapi.web.entity.GitRepoType;
import pro.drarinia.axenapi.web.exception.BadRequestException;
import pro.drarinia.axenapi.web.exception.NotFoundException;
import pro.drarinia.axenapi.web.exception.git.BranchAlreadyExistsException;
import pro.drarinia.axenapi.web.exception.git.BranchDeleteConflictException;
import pro.drarinia.axenapi.web.exception.git.BranchNotFoundException;
import pro.drarinia.axenapi.web.exception.git.CloneBranchNotFoundException;
import pro.drarinia.axenapi.web.exception.git.CloneRepositoryNotFoundException;
import pro.drarinia.axenapi.web.exception.git.GitBranchesException;
import pro.drarinia.axenapi.web.exception.git.GitCloneException;
import pro.drarinia.axenapi.web.exception.git.GitException;
import pro.drarinia.axenapi.web.exception.git.GitExceptionNoChanges;
import pro.drarinia.axenapi.web.exception.git.GitMergeConflictException;
import pro.drarinia.axenapi.web.exception.git.GitRebaseException;
import pro.drarinia.axenapi.web.exception.git.GitRepositoryException;
import pro.drarinia.axenapi.web.exception.git.GitRevNotFoundException;
import pro.drarinia.axenapi.web.exception.git.RepositoryNotFoundException;
import pro.drarinia.axenapi.web.model.BranchCompareResult;
import pro.drarinia.axenapi.web.model.BranchInfo;
import pro.drarinia.axenapi.web.model.ChangedFilesInfo;
import pro.drarinia.axenapi.web.model.DeleteBranchMode;
import pro.drarinia.axenapi.web.model.DeleteBranchRequest;
import pro.drarinia.axenapi.web.model.DeleteBranchResponse;
import pro.drarinia.axenapi.web.model.FileChangeInfo;
import pro.drarinia.axenapi.web.model.FileChangeType;
import pro.drarinia.axenapi.web.model.FileDiff;
import pro.drarinia.axenapi.web.model.GitRepositoryInfo;
import pro.drarinia.axenapi.web.model.LineChange;
import pro.drarinia.axenapi.web.model.RestoreHunk;
import pro.drarinia.axenapi.web.model.RevertChangesRequest;
import pro.drarinia.axenapi.web.model.RevertChangesResponse;
import pro.drarinia.axenapi.web.model.RevertChangesResultStatus;
import pro.drarinia.axenapi.web.service.BranchService;
import pro.drarinia.axenapi.web.service.IndexJsonService;
import pro.drarinia.axenapi.web.service.MessageHelper;
import pro.drarinia.axenapi.web.service.git.GitCommandService;
import pro.drarinia.axenapi.web.service.git.GitExceptionResolver;
import pro.drarinia.axenapi.web.service.git.GitRepositoryService;
import pro.drarinia.axenapi.web.service.git.LocalGitRepositoryService;
import pro.drarinia.axenapi.web.util.WithGitLock;
import pro.drarinia.axenapi.web.websocket.GraphWebSocketSender;

@Service
@RequiredArgsConstructor
@Slf4j
@WithGitLock
public class GitCommandServiceImpl implements GitCommandService {

    /**
     * Together with REMOTE_NAME this forms the prefix "refs/remotes/origin/". getRemoteBranch,
     * pullCommand, fetchIfRemoteOnly, rebaseBranch, mergeBranch and resolveRev put that prefix in
     * front of a short branch name to reach its remote-tracking ref.
     */
    private static final String REFS_REMOTES = "refs/remotes";
    /**
     * Also the remote for push(String), and the remote for deleteBranch when the request names
     * none. deleteRemoteBranch attaches credentials only when the remote equals this name.
     */
    private static final String REMOTE_NAME = "origin"; // => `refs/remotes/origin/`
    /** Длина среза хэша коммита в ответах rev diff */
    private static final int COMMIT_HASH_LENGTH = 14;
    /**
     * Second checkout target that switchAwayFromCurrentBranch tries when the configured default
     * branch cannot be checked out before the current branch is deleted. It is skipped when it is
     * itself the branch being deleted.
     */
    private static final String DELETE_BRANCH_FALLBACK = "release-5.5.0";

    private final MessageHelper messageHelper;
    /**
     * Source of the Git handle, working-tree path, remote URL, credentials provider and GitLab
     * client. Almost every method reads from it, so its configuration decides which repository all
     * commands act on.
     */
    private final LocalGitRepositoryService localGitRepositoryService;
    private final GitExceptionResolver gitExceptionResolver;
    private final BranchService branchService;
    private final GitRepositoryService gitRepositoryService;
    private final GraphWebSocketSender graphWebSocketSender;

    /**
     * Returns the absolute, normalized working-tree path of the documentation repository, cloning
     * it first if needed. When a local repository exists and matches the settings, nothing is
     * fetched: the path comes from the configured localPath or, if that is blank, from the parent
     * of the open repository's .git directory. Otherwise any mismatched repository is deleted and
     * all branches are cloned. Repository-not-found and branch-not-found map to clone-specific
     * exceptions, and a JGit transport failure maps to a 400 REPOSITORY_NOT_FOUND. Other checked
     * failures go to gitExceptionResolver before a GitCloneException is thrown.
     */
    @Override
    public String cloneProject() {
        log.info("Starting cloneProject() - checking local repository existence at: {}",
                localGitRepositoryService.getRepositoryLocalPath());
        try {
            String targetDir = null;
            if (localGitRepositoryService.isRepositoryExists() &&
                    localGitRepositoryService.isActiveRepositoryClonedAndMatches()) {
                log.info("Local repository already exists and matches settings. Skipping clone.");
                // Resolve path from configured path or existing repo (expecting DB to have it)
                String lp = localGitRepositoryService.getRepositoryLocalPath();
                // A non-blank configured path wins and is made absolute against the process
                // working directory; for example, relative "docs" becomes "<cwd>/docs". The open
                // repository is then not consulted at all.
                if (lp != null && !lp.isBlank()) {
                    targetDir = Paths.get(lp).toAbsolutePath().normalize().toString();
                } else {
                    try {
                        // getDirectory() is the .git directory, so its parent is the working tree:
                        // "/data/docs/.git" gives "/data/docs".
                        File gitDir = localGitRepositoryService.getClonedLocalGit().getRepository().getDirectory();
                        File workTree = gitDir != null ? gitDir.getParentFile() : null;
                        if (workTree != null) {
                            targetDir = workTree.getAbsolutePath();
                        } else {
                            // With no .git directory either, no path can be derived, so the
                            // missing localPath setting is reported instead.
                            if (gitDir == null) {
                                throw new RuntimeException("Active documentation repository localPath is not configured in DB");
                            }
                            targetDir = gitDir.getAbsolutePath();
                        }
                    } catch (IllegalStateException ex) {
                        throw new RuntimeException("Failed to resolve local path from existing repository; configure localPath in DB", ex);
                    }
                }
            } else {
                // An existing but mismatched repository is removed first so that the new clone
                // does not land on top of its files.
                if (localGitRepositoryService.isRepositoryExists()) {
                    log.info("Local repository exists but does not match settings. Removing...");
                    localGitRepositoryService.deleteLocalRepository();
                }
                String repoUrl = localGitRepositoryService.getRepositoryUrl();
                String configuredDir = localGitRepositoryService.getRepositoryLocalPath();
                log.info("Local repository not found or does not match. Cloning from '{}'{} (all branches)",
                        repoUrl,
                        (configuredDir != null && !configuredDir.isBlank())
                                ? (" into '" + Paths.get(configuredDir).toAbsolutePath().normalize() + "'")
                                : " into default location");
                // A null or blank configuredDir leaves the clone directory to JGit's default. The
                // actual location is read back from the cloned repository below.
                Git cloned = cloneCommand(configuredDir);
                String actualDir;
                try {
                    // Same .git-parent derivation as above, applied to the fresh clone. If reading
                    // the directory throws IllegalStateException, the configured path is used
                    // instead, and a path that is still null or blank is an error.
                    File gitDir = cloned.getRepository().getDirectory();
                    File workTree = gitDir != null ? gitDir.getParentFile() : null;
                    actualDir = workTree != null
                            ? workTree.getAbsolutePath()
                            : (gitDir != null ? gitDir.getAbsolutePath() : null);
                } catch (IllegalStateException ex) {
                    actualDir = configuredDir;
                }
                if (actualDir == null || actualDir.isBlank()) {
                    throw new RuntimeException("Failed to resolve local path after clone");
                }
                targetDir = Paths.get(actualDir).toAbsolutePath().normalize().toString();
                log.info("Clone completed. Initializing repository metadata");
            }
            log.info("cloneProject() finished. Local repository path: {}", targetDir);
            return targetDir;
        } catch (RepositoryNotFoundException e) {
            log.error("Clone failed: repository not found: {}", e.getMessage());
            throw new CloneRepositoryNotFoundException(e.getMessage());
        } catch (BranchNotFoundException e) {
            log.error("Clone failed: branch not found: {}", e.getMessage());
            throw new CloneBranchNotFoundException(e.getMessage());
        } catch (TransportException e) {
            log.warn("Clone failed due to transport error: {}", e.getMessage());
            throw new BadRequestException(AppCodeMessageKey.REPOSITORY_NOT_FOUND);
        } catch (IOException | GitAPIException | GitLabApiException e) {
            log.error("Clone failed with unexpected error ({}): {}", e.getClass().getSimpleName(), e.getMessage(), e);
            gitExceptionResolver.handleNetworkException(e);
            throw new GitCloneException("Failed to clone repository: %s".formatted(e.getMessage()));
        }
    }

    /**
     * Derives a display name from the repository URL. A null or blank URL gives "documentation".
     * Otherwise one trailing ".git" is dropped and the text after the last '/' is kept, so
     * "group/docs.git" becomes "docs", and a URL without '/' is returned trimmed as is.
     */
    private String extractRepoName(String url) {
        if (url == null || url.isBlank()) return "documentation";
        String u = url.trim();
        if (u.endsWith(".git")) u = u.substring(0, u.length() - 4);
        int idx = u.lastIndexOf('/');
        return idx >= 0 ? u.substring(idx + 1) : u;
    }

    private boolean isServiceDirectory(Path dir) {

        String name = dir.getFileName().toString();

        return name.startsWith(".") ||
                name.equals("node_modules") ||
                name.equals("target") ||
                name.equals("build") ||
                name.equals("dist") ||
                name.equals("out");
    }


    /**
     * Guard for operations that need a cloned repository: throws a 400 with REPOSITORY_NOT_CLONED
     * when localGitRepositoryService reports none. createMergeRequestCommand calls it before
     * touching GitLab.
     */
    private void checkExistence() {
        if (!localGitRepositoryService.isRepositoryExists()) {
            log.warn("Git repository is not cloned or disabled. Path: {}", localGitRepositoryService.getRepositoryLocalPath());
            throw new BadRequestException(AppCodeMessageKey.REPOSITORY_NOT_CLONED);
        }
    }

    /**
     * Shared accessor for the working repository's Git handle, used by the staging, commit, push
     * and branch commands.
     */
    private Git getLocalGit() {
        return localGitRepositoryService.getClonedLocalGit();
    }

    /**
     * Ensures that .gitattributes in the repository has a rule for _index.json with merge=union driver.
     * If needed, adds the rule and stages the change.
     */
    @Override
    public void ensureGitAttributes() {
        Path repoPath = Paths.get(localGitRepositoryService.getRepositoryLocalPath());
        Path gitAttrs = repoPath.resolve(".gitattributes");
        String rule = "_index.json merge=union";
        try {
            // A missing .gitattributes is treated as empty content, so the file is created
            // containing just the rule.
            String existing = "";
            if (Files.exists(gitAttrs)) {
                existing = Files.readString(gitAttrs, StandardCharsets.UTF_8);
            }
            // Plain substring test, which makes repeated calls idempotent: once the rule text
            // appears anywhere in the file, nothing is written or staged.
            if (!existing.contains(rule)) {
                // Puts the rule on its own line whatever the existing ending is: empty content
                // gives "rule\n", "a\n" gives "a\nrule\n", and "a" also gives "a\nrule\n". The
                // platform line separator stands in for "\n".
                String newContent = existing.isEmpty()
                    ? rule + System.lineSeparator()
                    : existing.endsWith(System.lineSeparator())
                        ? existing + rule + System.lineSeparator()
                        : existing + System.lineSeparator() + rule + System.lineSeparator();
                Files.writeString(gitAttrs, newContent, StandardCharsets.UTF_8);
                // The rewritten file is staged right away so that the next commit carries the
                // rule.
                getLocalGit().add().addFilepattern(".gitattributes").call();
                log.info("Добавлено правило '{}' в .gitattributes", rule);
            }
        } catch (GitAPIException | IOException e) {
            log.error("Ошибка при настройке .gitattributes: %s".formatted(e.getMessage()), e);
            // Both I/O failures and git failures surface as an unchecked RuntimeException wrapping
            // the cause.
            throw new RuntimeException("Ошибка при настройке .gitattributes", e);
        }
    }

    /**
     * Returns true when the index holds added, changed or removed entries, or when a tracked file
     * is modified on disk. Untracked files and tracked files missing from disk are not checked, so
     * either of those alone gives false.
     */
    @Override
    public boolean hasChanged() {
        log.info("Проверка незафиксированных изменений репозитория");
        try {
            Status status = getLocalGit().status().call();
            return !status.getAdded().isEmpty() || !status.getChanged().isEmpty() ||
                    !status.getRemoved().isEmpty() || !status.getModified().isEmpty();
        } catch (GitAPIException e) {
            String msg = "Ошибка при проверке незафиксированных изменений репозитория: %s}".formatted(e.getMessage());
            log.error(msg, e);
            throw new RuntimeException(msg, e);
        }

    }

    /**
     * Fetch that reports success instead of throwing. A git failure or a missing credentials
     * provider (the BadRequestException from enrichByCredProvider) is logged and yields false,
     * which prepareRepositoryInfo exposes as isSync.
     */
    private boolean fetch(Git git) {
        try {
            enrichByCredProvider(git.fetch()).call();
            return true;
        } catch (GitAPIException | BadRequestException e) {
            log.error("Ошибка при выполнении команды `fetch`", e);
            return false;
        }
    }

    /**
     * Commits via commitCommand and turns GitAPIException, GitLabApiException and IOException into
     * a 400 GitException with RESP_ERROR_COMMIT_DOC. Other exceptions from commitCommand, such as
     * its no-changes exception, reach the caller as thrown.
     */
    @Override
    public void createCommit(String message) {
        log.info("Starting createCommit()");
        try {
            commitCommand(message);
            log.info("Commit created successfully");
        } catch (GitAPIException | GitLabApiException | IOException e) {
            log.error("Failed to create commit: {}", e.getMessage(), e);
            throw new GitException(
                    "Failed to create commit", AppCodeMessageKey.RESP_ERROR_COMMIT_DOC, HttpStatus.BAD_REQUEST);
        }
    }

    /**
     * Stages one path via addCommand with the same error mapping. The no-changes exception from
     * addCommand is not caught here, so callers see it when the path had nothing to stage.
     */
    @Override
    public void addFile(String docPath) {
        log.info("Adding file to git index: {}", docPath);
        try {
            addCommand(docPath);
            log.info("File added to index: {}", docPath);
        } catch (GitAPIException e) {
            log.error("Failed to add file '{}': {}", docPath, e.getMessage(), e);
            throw new GitException(
                    "Failed to add file", AppCodeMessageKey.RESP_ERROR_ADD_DOC, HttpStatus.BAD_REQUEST);
        }
    }

    /**
     * Stages a documentation move. Every removed path is staged as a deletion, then every added
     * path as an addition, and finally the index file named by IndexJsonService.INDEX_FILE_NAME.
     * Null collections and null or blank entries are skipped. Each path is best effort, so a
     * failing path is logged and the remaining paths are still staged.
     */
    @Override
    public void stageDocumentationRename(Collection<String> removedPaths, Collection<String> addedPaths) {
        if (removedPaths != null) {
            for (String path : removedPaths) {
                if (path != null && !path.isBlank()) {
                    stageRemovedPathBestEffort(path);
                }
            }
        }
        if (addedPaths != null) {
            for (String path : addedPaths) {
                if (path != null && !path.isBlank()) {
                    stageAddedPathBestEffort(path);
                }
            }
        }
        stagePathBestEffort(IndexJsonService.INDEX_FILE_NAME);
    }

    /**
     * Best-effort wrapper: git errors are logged as warnings and no-change results at debug level,
     * so neither stops stageDocumentationRename.
     */
    private void stageRemovedPathBestEffort(String docPath) {
        try {
            removeCommand(docPath);
        } catch (GitAPIException e) {
            log.warn("Не удалось застейджить удаление пути '{}': {}", docPath, e.getMessage());
        } catch (GitExceptionNoChanges e) {
            log.debug("Нет изменений для git rm: {}", docPath);
        }
    }

    /**
     * Same best-effort pattern around addCommand, which itself turns a path missing from disk into
     * a staged removal.
     */
    private void stageAddedPathBestEffort(String docPath) {
        try {
            addCommand(docPath);
        } catch (GitAPIException e) {
            log.warn("Не удалось застейджить добавление пути '{}': {}", docPath, e.getMessage());
        } catch (GitExceptionNoChanges e) {
            log.debug("Нет изменений для git add: {}", docPath);
        }
    }

    /**
     * Stages the deletion of a path relative to the repository root; callers pass non-blank paths,
     * since normalization returns null for blank input. If the file still exists on disk, JGit's
     * rm deletes it from the working tree as well as from the index. If it is already gone, a
     * cached rm only drops the index entry. Example: "\docs\a.md" is normalized to "docs/a.md" and
     * resolved under the configured local path.
     */
    private void removeCommand(String docPath) throws GitAPIException {
        docPath = normalizeRepositoryRelativePath(docPath);
        Git git = getLocalGit();
        String repoPath = localGitRepositoryService.getRepositoryLocalPath();
        Path filePath = repoPath != null && !repoPath.isBlank()
                ? Paths.get(repoPath, docPath)
                : Paths.get(docPath);
        if (Files.exists(filePath)) {
            git.rm().addFilepattern(docPath).call();
        } else {
            git.rm().setCached(true).addFilepattern(docPath).call();
        }
    }

    /**
     * Best-effort staging used for the index file after a rename; git errors and no-change results
     * are only logged.
     */
    private void stagePathBestEffort(String docPath) {
        try {
            addCommand(docPath);
        } catch (GitAPIException e) {
            log.warn("Не удалось застейджить путь '{}': {}", docPath, e.getMessage());
        } catch (GitExceptionNoChanges e) {
            log.debug("Нет изменений для git stage: {}", docPath);
        }
    }

    /**
     * Unstages one file with a path-limited mixed reset, leaving the working tree untouched. Null,
     * empty or whitespace-only input returns without touching git. One leading "/" and then one
     * "./" are removed, while backslashes are kept as given. Git failures are logged and
     * swallowed, so the method never reports a failed unstage.
     */
    @Override
    public void resetFile(String filePath) {
        log.info("Сброс файла из Git index: {}", filePath);
        if (filePath == null) {
            return;
        }
        String path = filePath.trim();
        if (path.isEmpty()) {
            log.warn("Сброс из индекса: пустой путь к файлу");
            return;
        }
        try {
            Git git = getLocalGit();
            // Git API принимает путь относительно корня репозитория (forward slashes),
            // без ведущего "/" — иначе reset не находит запись в индексе.
            if (path.charAt(0) == '/') {
                path = path.substring(1);
            }
            if (path.startsWith("./")) {
                path = path.substring(2);
            }
            git.reset()
                    .setMode(ResetCommand.ResetType.MIXED)
                    .addPath(path)
                    .call();
            log.info("Файл сброшен из индекса: {}", path);
        } catch (GitAPIException e) {
            log.warn("Не удалось сбросить файл '{}' из индекса: {}", filePath, e.getMessage());
            // не прерываем процесс — unstage не критичен
        }
    }

    /**
     * Pushes the current branch, then opens or finds a GitLab merge request for it and returns its
     * web URL, or "" when source and target are the same branch. A push rejection from pushCommand
     * arrives as TransportException. Messages naming a non-fast-forward, fetch-first, rejected
     * update or stale info become a 400 telling the caller to pull; any other transport error
     * becomes a 500. Example: status REJECTED_NONFASTFORWARD yields "Push rejected for
     * 'refs/heads/x': non-fast-forward", which matches and gives 400.
     */
    @Override
    public String createMergeRequest(String title, String targetBranch) {
        log.info("Starting createMergeRequest() with title='{}', targetBranch={}", title, targetBranch);
        try {
            pushCommand();
            String url = createMergeRequestCommand(title, targetBranch);
            log.info("Merge request created or reused: {}", url);
            return url;
        } catch (TransportException e) {
            String msg = e.getMessage() != null ? e.getMessage() : "";
            log.warn("TransportException while creating MR: {}", msg);
            if (msg.contains("non-fast-forward") || msg.contains("fetch first") ||
                    msg.contains("update was rejected") || msg.contains("stale info")) {
                throw new GitException("Failed to create merge request: local branch is outdated; pull required", AppCodeMessageKey.RESP_ERROR_DOC_CREATE_MR, HttpStatus.BAD_REQUEST);
            }
            throw new GitException("Failed to create merge request: %s".formatted(e.getMessage()), AppCodeMessageKey.RESP_ERROR_DOC_CREATE_MR, HttpStatus.INTERNAL_SERVER_ERROR);
        } catch (GitAPIException | GitLabApiException | IOException e) {
            log.error("Failed to create merge request: {}", e.getMessage(), e);
            // Defaults to 500. A GitLab 401 maps to 401, 403 to 403 and any 5xx to 502, while
            // other GitLab codes such as 404, and all non-GitLab failures, keep 500.
            HttpStatus status = HttpStatus.INTERNAL_SERVER_ERROR;
            if (e instanceof GitLabApiException gl) {
                Integer hs = gl.getHttpStatus();
                if (hs != null) {
                    if (hs == 401) {
                        status = HttpStatus.UNAUTHORIZED;
                        log.warn("GitLab authorization failed (401) during MR creation: invalid token or authentication failed");
                    } else if (hs == 403) {
                        status = HttpStatus.FORBIDDEN;
                        log.warn("GitLab authorization forbidden (403) during MR creation: insufficient permissions");
                    } else if (hs >= 500) {
                        status = HttpStatus.BAD_GATEWAY;
                    }
                }
            }
            gitExceptionResolver.handleNetworkException(e);
            throw new GitException("Failed to create merge request", AppCodeMessageKey.RESP_ERROR_DOC_CREATE_MR, status);
        }
    }

    /**
     * Builds and runs a clone of every branch from the configured URL. The credentials provider is
     * required up front: without one, a BadRequestException with ERROR_GIT_NO_CREDENTIALS is
     * thrown before anything is created. getRemoteBranch and checkout later look up branches under
     * refs/remotes/origin. For an explicit directory only its parent chain is created here; the
     * clone itself fills the target directory.
     */
    private Git cloneCommand(String targetDir) throws GitLabApiException, GitAPIException {
        String url = localGitRepositoryService.getRepositoryUrl();
        CloneCommand builder = localGitRepositoryService.getLocalCredentialsProvider()
                .map(p -> Git.cloneRepository()
                        .setURI(url)
                        .setCredentialsProvider(p)
                        .setCloneAllBranches(true))
                .orElseThrow(() -> new BadRequestException(AppCodeMessageKey.ERROR_GIT_NO_CREDENTIALS));
        if (targetDir != null && !targetDir.isBlank()) {
            File dir = new File(targetDir);
            try {
                Path parent = dir.toPath().getParent();
                if (parent != null) {
                    Files.createDirectories(parent);
                }
            } catch (IOException ex) {
                throw new RuntimeException("Failed to create parent directories for clone dir: " + targetDir, ex);
            }
            log.debug("Executing Git.cloneRepository into explicit dir: url='{}', dir='{}', allBranches=true", url, dir.getAbsolutePath());
            builder.setDirectory(dir);
        } else {
            log.debug("Executing Git.cloneRepository into default dir: url='{}', allBranches=true", url);
        }
        return builder.call();
    }

    /**
     * Stages one path and verifies that something was actually staged. The path must be non-blank
     * after trimming; one leading "/" and then one "./" are stripped. A path missing from disk is
     * staged as a deletion with rm, and an existing one with add, where "." means the whole tree.
     * Status is read before and after so success can be judged. When nothing changed,
     * GitExceptionNoChanges with HTTP 200 is thrown, except for a missing file that HEAD no longer
     * contains, which returns quietly. Example: re-adding an unchanged tracked "docs/a.md" appears
     * in no status set before or after, so it throws.
     */
    private void addCommand(String docPath) throws GitAPIException {
        log.debug("git add: {}", docPath);
        docPath = docPath.trim();
        if (docPath.charAt(0) == '/') {
            docPath = docPath.substring(1);
        }
        if (docPath.startsWith("./")) {
            docPath = docPath.substring(2);
        }
        log.debug("git add fixed docpath: {}", docPath);

        Git git = getLocalGit();
        // This snapshot is used later: a path untracked here and tracked afterwards counts as
        // added, and its removed set takes part in the missing-file check.
        Status statusBefore = git.status().call();
        log.debug("Status before add: added={}, changed={}, removed={}, missing={}, modified={}, untracked={}",
                statusBefore.getAdded(), statusBefore.getChanged(), statusBefore.getRemoved(), 
                statusBefore.getMissing(), statusBefore.getModified(), statusBefore.getUntracked());

        // Check if file exists on filesystem before attempting to add
        String repoPath = localGitRepositoryService.getRepositoryLocalPath();
        log.info("Checking file existence: repoPath='{}', docPath='{}'", repoPath, docPath);
        
        boolean fileExists;
        if (repoPath != null && !repoPath.isBlank()) {
            Path filePath = Paths.get(repoPath, docPath);
            fileExists = Files.exists(filePath);
            log.info("File '{}' exists: {}", filePath.toAbsolutePath(), fileExists);
        } else {
            Path filePath = Paths.get(docPath);
            fileExists = Files.exists(filePath);
            log.warn("Repository local path is null, using relative path: '{}', exists: {}", docPath, fileExists);
        }

        // If file doesn't exist and was previously tracked, use git rm instead
        if (!fileExists) {
            git.rm().addFilepattern(docPath).call();
        } else {
            // File exists - add it (for modified/new files)
            // For folders, use "." to add all contents
            if (".".equals(docPath)) {
                git.add().addFilepattern(".").call();
            } else {
                git.add().addFilepattern(docPath).call();
            }
        }

        Status status = git.status().call();
        log.info("Status after add: added={}, changed={}, removed={}, missing={}, modified={}, untracked={}",
                status.getAdded(), status.getChanged(), status.getRemoved(), 
                status.getMissing(), status.getModified(), status.getUntracked());

        // Check if file was actually added or if it's already in index
        boolean successfullyAdded;
        // For "." any staged or modified entry anywhere in the repository counts, including
        // changes that existed before this call.
        if (".".equals(docPath)) {
            // For "." we need to check if any changes were added
            successfullyAdded = !status.getAdded().isEmpty()
                    || !status.getChanged().isEmpty()
                    || !status.getRemoved().isEmpty()
                    || !status.getModified().isEmpty();
        } else {
            // A named path counts when it now appears in added, changed, modified or removed, or
            // when it was untracked before and is no longer untracked afterwards.
            successfullyAdded = status.getAdded().contains(docPath)
                    || status.getChanged().contains(docPath)
                    || status.getModified().contains(docPath)
                    || status.getRemoved().contains(docPath)
                    || (statusBefore.getUntracked().contains(docPath) && !status.getUntracked().contains(docPath));
        }

        if (!successfullyAdded) {
            // File doesn't exist AND there are no removed files - this might be an error
            if (!fileExists && statusBefore.getRemoved().isEmpty() && status.getRemoved().isEmpty()) {
                // Check if file exists in HEAD commit
                try {
                    String treePath = docPath.replace('\\', '/');
                    // A null resolution means HEAD does not contain the path, so the deletion is
                    // already complete and the method returns without raising the no-changes
                    // exception. An I/O error here falls through to that exception.
                    if (git.getRepository().resolve("HEAD^{tree}:" + treePath) == null) {
                        log.info("File '{}' already deleted from repository, nothing to do", docPath);
                        return;
                    }
                } catch (IOException e) {
                    log.debug("Could not check if file exists in HEAD: {}", e.getMessage());
                }
            }
            log.info("No changes detected for path '{}', skipping add.", docPath);
            throw new GitExceptionNoChanges("No changes to add",
                    AppCodeMessageKey.RESP_ERROR_ADD_DOC, HttpStatus.OK);
        }
    }

    /**
     * Commits everything. setAll(true) also stages modifications of tracked files, which is why
     * unstaged modified entries count as changes in the pre-check while untracked files do not.
     * Without any added, changed, removed or modified entry, GitExceptionNoChanges with HTTP 200
     * is thrown and no commit is made. A blank or null message is replaced by a random UUID
     * string; any other message is trimmed.
     */
    private void commitCommand(String customMessage) throws GitAPIException, GitLabApiException, IOException {
        Git git = getLocalGit();
        Status status = git.status().call();
        boolean isNotChanged = status.getAdded().isEmpty() &&
                status.getChanged().isEmpty() &&
                status.getRemoved().isEmpty() &&
                status.getModified().isEmpty();
        if (isNotChanged) {
            log.error(messageHelper.getMessage(AppCodeMessageKey.ERROR_COMMIT_DOC_NOT_CHANGES));
            throw new GitExceptionNoChanges("No changes for the commit", AppCodeMessageKey.ERROR_COMMIT_DOC_NOT_CHANGES, HttpStatus.OK);
        }

        String message = (customMessage != null && !customMessage.isBlank())
                ? customMessage.trim()
                : String.valueOf(java.util.UUID.randomUUID());

        // The branch name only feeds the debug log. getCurrentBranchSafe never throws, so a failed
        // branch lookup cannot block the commit.
        String branchName = getCurrentBranchSafe(git);
        log.debug("Creating commit on branch '{}' with message '{}'. Changed files: added={}, changed={}, removed={}, modified={}",
                branchName, message, status.getAdded(), status.getChanged(), status.getRemoved(), status.getModified());

        // Create commit
        git.commit().setAll(true).setMessage(message).call();
    }

    /**
     * Pushes through the working repository's handle; the overload below holds the logic.
     */
    private void pushCommand() throws GitLabApiException, GitAPIException {
        Git git = getLocalGit();
        pushCommand(git);
    }

    /**
     * Pushes with JGit's default remote and ref specs, with credentials attached by
     * enrichByCredProvider. Every remote ref update must end OK or UP_TO_DATE. The first other
     * status aborts with a TransportException whose text starts "Push rejected for '<remote ref>':
     * ", followed by "non-fast-forward" for REJECTED_NONFASTFORWARD or the status name otherwise,
     * plus the server message if any. createMergeRequest and pushDocumentation inspect that text.
     */
    private void pushCommand(Git localGit) throws GitAPIException {
        String branch;
        try {
            branch = localGit.getRepository().getBranch();
        } catch (IOException e) {
            branch = "<unknown>";
        }
        log.info("Pushing branch '{}' to remote 'origin'", branch);
        Iterable<PushResult> results = enrichByCredProvider(localGit.push()).call();
        for (PushResult result : results) {
            for (RemoteRefUpdate refUpdate : result.getRemoteUpdates()) {
                RemoteRefUpdate.Status status = refUpdate.getStatus();
                if (status != RemoteRefUpdate.Status.OK && status != RemoteRefUpdate.Status.UP_TO_DATE) {
                    String msg = refUpdate.getMessage();
                    throw new TransportException("Push rejected for '" + refUpdate.getRemoteName() + "': "
                            + (status == RemoteRefUpdate.Status.REJECTED_NONFASTFORWARD ? "non-fast-forward" : status.name())
                            + (msg != null ? " — " + msg : ""));
                }
            }
        }
        log.info("Push completed for branch '{}'", branch);
    }

    /**
     * Returns the current branch name without checked exceptions. It tries the given handle's
     * repository first, then localGitRepositoryService's repository, and returns "<unknown>" when
     * both reads fail.
     */
    private String getCurrentBranchSafe(Git git) {
        try {
            if (git != null && git.getRepository() != null) {
                return git.getRepository().getBranch();
            }
        } catch (IOException ignore) {
            // fallthrough to safe branch resolution
        }
        try {
            return localGitRepositoryService.getLocalGitRepository().getBranch();
        } catch (IOException e) {
            return "<unknown>";
        }
    }

    /**
     * Pulls with rebase from the origin counterpart of pullBranch. getRemoteBranch first requires
     * refs/remotes/origin/<branch> to exist locally and throws BranchNotFoundException otherwise.
     * The full ref is then cut back to the short name the pull command expects: "main" →
     * "refs/remotes/origin/main" → "main".
     */
    private PullResult pullCommand(String pullBranch, Git localGit) throws GitLabApiException, GitAPIException {
        String remoteBranch = getRemoteBranch(pullBranch, localGit);
        String prefix = "%s/%s/".formatted(REFS_REMOTES, REMOTE_NAME);
        var branch = remoteBranch.replace(prefix, "");
        log.info("Pulling with rebase from remote branch '{}'", branch);
        return enrichByCredProvider(localGit.pull())
                .setRemoteBranchName(branch)
                .setRebase(true)
                .call();
    }

    /**
     * Creates the merge request from the current branch to a target: the trimmed targetBranch if
     * given, else the GitLab project's default branch, else the service's configured default.
     * Equal source and target return "" without calling GitLab. The request gets an empty
     * description and the current GitLab user as assignee. If GitLab answers that an open request
     * for this source branch already exists, the open requests are searched for the same source
     * and target. Failing that, a URL is built from the number in the error text; any other GitLab
     * error is rethrown.
     */
    private String createMergeRequestCommand(String title, String targetBranch) throws GitLabApiException, IOException, GitAPIException{

            checkExistence();
            GitLabApi gitLabApi = localGitRepositoryService.getGitLabApi();
            Project project = localGitRepositoryService.getGitLabApiProject();

            String source = localGitRepositoryService.getLocalGitRepository().getBranch();
            var defaultTarget = Optional.ofNullable(project.getDefaultBranch())
                    .orElseGet(localGitRepositoryService::getDefaultBranch);
            var target = (targetBranch != null && !targetBranch.isBlank())
                    ? targetBranch.trim()
                    : defaultTarget;

            if (source.equals(target)) {
                log.info("Source branch '{}' equals default target branch '{}'. Skipping MR creation.", source, target);
                return "";
            }

            try {
                log.info("Creating merge request: source='{}' -> target='{}' with title='{}'",
                        source, target, title);

                MergeRequest mergeRequest = gitLabApi.getMergeRequestApi().createMergeRequest(
                        project.getId(),
                        source,
                        target,
                        title,
                        "",
                        gitLabApi.getUserApi().getCurrentUser().getId()
                );

                String mrUrl = mergeRequest.getWebUrl();
                log.info("Merge request created: {}", mrUrl);

                return mrUrl;
            } catch (GitLabApiException e) {
                // Проверяем, является ли ошибка "MR уже существует"
                String errorMessage = e.getMessage() != null ? e.getMessage() : "";

                // MR уже существует
                if (errorMessage.contains("Another open merge request already exists for this source branch")) {
                    // Пытаемся извлечь номер MR из сообщения об ошибке
                    String mrNumber = extractMRNumber(errorMessage);

                    // Ищем существующий MR через API
                    List<MergeRequest> existingMRs = gitLabApi.getMergeRequestApi().getMergeRequests(
                            project.getId(),
                            Constants.MergeRequestState.OPENED
                    );

                    // Only an open request with the same source and target is reused; one aimed at
                    // another target does not match here.
                    Optional<MergeRequest> existingMR = existingMRs.stream()
                            .filter(mr -> mr.getSourceBranch().equals(source) &&
                                    mr.getTargetBranch().equals(target))
                            .findFirst();

                    if (existingMR.isPresent()) {
                        String mrUrl = existingMR.get().getWebUrl();
                        log.info(messageHelper.getMessage("axenapi.info.merge.request.doc.already_exists", mrUrl));
                        return mrUrl;
                    }

                    // Fallback when no matching open request was listed: "<project web
                    // URL>/-/merge_requests/<n>", so number 42 gives ".../-/merge_requests/42".
                    // Without a number, the original exception is rethrown below.
                    if (mrNumber != null) {
                        String baseUrl = project.getWebUrl();
                        String mrUrl = baseUrl + "/-/merge_requests/" + mrNumber;
                        log.info(messageHelper.getMessage("axenapi.info.merge.request.doc.already_exists", mrUrl));
                        return mrUrl;
                    }
                }

                // Если это другая ошибка, пробрасываем исключение
                log.error("GitLab API error while creating MR: {}", errorMessage, e);
                throw e;
            }
    }

    /**
     * Reads the run of digits right after the last '!' in the message. Text ending "!42" gives
     * "42", and "!42 x" also gives "42", while "!abc", a trailing '!' or no '!' at all give null.
     */
    private String extractMRNumber(String errorMessage) {
        if (errorMessage != null && errorMessage.contains("!")) {
            int exclamationIndex = errorMessage.lastIndexOf('!');
            if (exclamationIndex >= 0 && exclamationIndex < errorMessage.length() - 1) {
                String afterExclamation = errorMessage.substring(exclamationIndex + 1);
                StringBuilder number = new StringBuilder();
                for (char c : afterExclamation.toCharArray()) {
                    if (Character.isDigit(c)) {
                        number.append(c);
                    } else {
                        break;
                    }
                }
                if (number.length() > 0) {
                    return number.toString();
                }
            }
        }
        return null;
    }

    /**
     * Resolves a branch to its exact remote-tracking ref, "refs/remotes/origin/<branch>", using
     * only refs already on disk, with no network access. A missing ref throws
     * BranchNotFoundException. An I/O error while reading refs becomes GitBranchesException with
     * ERROR_BRANCH_INTERNAL.
     */
    private String getRemoteBranch(String sourceBranch, Git localGit) {
        try {
            String prefix = "%s/%s/".formatted(REFS_REMOTES, REMOTE_NAME);
            String remoteBranchRef = prefix + sourceBranch;
            Ref ref = localGit.getRepository().exactRef(remoteBranchRef);
            if (ref == null) {
                log.error("Remote branch not found for source `{}`", sourceBranch);
                throw new BranchNotFoundException(sourceBranch);
            }
            log.info("Resolved remote branch for '{}': '{}'", sourceBranch, ref.getName());
            return ref.getName();
        } catch (IOException e) {
            log.error("Failed to read refs for remote branch resolution: {}", e.getMessage(), e);
            throw new GitBranchesException("IO error", AppCodeMessageKey.ERROR_BRANCH_INTERNAL);
        }
    }

    /**
     * Для ветки, которой нет локально, проверяет её наличие на remote и забирает её в
     * refs/remotes/origin; неизвестная ветка даёт IllegalArgumentException.
     */
    private void fetchIfRemoteOnly(Git git, String branchName) throws GitAPIException {
        // A local branch needs no network access, so the method returns before ls-remote.
        if (isLocalBranchExists(branchName, git)) {
            return;
        }
        Collection<Ref> remoteRefs;
        try {
            remoteRefs = enrichByCredProvider(git.lsRemote())
                    .setRemote(REMOTE_NAME)
                    .setHeads(true)
                    .call();
        } catch (GitAPIException e) {
            // If listing the remote heads fails, the list is treated as empty. The failure then
            // surfaces as the "not found" IllegalArgumentException below rather than as a
            // transport error.
            log.warn("Failed to fetch remote refs for branch validation: {}", e.getMessage());
            remoteRefs = List.of();
        }

        // Matching uses the "/<name>" suffix of the full ref names returned by ls-remote, e.g.
        // "refs/heads/main" for "main".
        boolean remoteExists = remoteRefs.stream()
                .anyMatch(ref -> ref.getName().endsWith("/" + branchName));

        if (!remoteExists) {
            log.error("Branch '{}' does not exist locally or remotely", branchName);
            throw new IllegalArgumentException("Branch '" + branchName + "' not found");
        }

        log.info("Fetching remote branch '{}'", branchName);
        // The explicit refspec stores only this branch, under refs/remotes/origin/<name>, which is
        // where rebaseBranch and mergeBranch then look for it.
        enrichByCredProvider(git.fetch())
                .setRemote(REMOTE_NAME)
                .setRefSpecs(new RefSpec(
                        "refs/heads/" + branchName + ":" + REFS_REMOTES + "/" + REMOTE_NAME + "/" + branchName
                ))
                .call();
    }

    /**
     * True only for a local branch. The list includes remote-tracking refs, but only names under
     * refs/heads/ are compared, so a branch that exists only as refs/remotes/origin/<name> gives
     * false. Git errors become GitBranchesException.
     */
    private boolean isLocalBranchExists(String sourceBranch, Git localGit) {
        try {
            List<Ref> branches = localGit.branchList()
                    .setListMode(ListBranchCommand.ListMode.ALL)
                    .call();

            String branch = branches.stream()
                    .map(Ref::getName)
                    .filter(name -> name.startsWith("refs/heads/"))
                    .map(name -> name.substring("refs/heads/".length()))
                    .filter(branchName -> branchName.equals(sourceBranch))
                    .findFirst()
                    .orElse(null);

            boolean exists = branch != null;
            log.debug("Local branch '{}' exists: {}", sourceBranch, exists);
            return exists;
        } catch (GitAPIException e) {
            log.error("Git error checking local branch existence for '{}': {}", sourceBranch, e.getMessage(), e);
            throw new GitBranchesException("Git API error", AppCodeMessageKey.ERROR_BRANCH_INTERNAL);
        }
    }

    /**
     * Создание новой ветки и переключение на нее
     */
    @Override
    public void createAndCheckoutBranch(String branch) {
        log.info("Выполнение перехода на ветку `{}`", branch);
        // Create mode: a name that is already a local branch ends in BranchAlreadyExistsException,
        // and the new branch starts at the current HEAD.
        checkout(branch, false);
        log.info("Успешно выполнен переход на ветку `{}`", branch);
    }

    /**
     * Switches to an existing branch. A branch known only as a remote-tracking ref is created
     * locally with upstream tracking. A branch unknown in both places ends in
     * BranchNotFoundException.
     */
    @Override
    public void checkout(String branch) {
        log.info("Выполнение перехода на существующую ветку `{}`", branch);
        checkout(branch, true);
        log.info("Успешно выполнен переход на существующую ветку `{}`", branch);
    }

    /**
     * Shared checkout for both public entry points. With needExists set, an existing local branch
     * is checked out directly; otherwise a local branch is created from
     * refs/remotes/origin/<branch> with its upstream set. Without needExists, a new branch is
     * created from the current HEAD and an existing name is refused. A successful checkout is
     * followed by a BRANCH_SWITCH notification. A BadRequestException from inside is replaced by
     * one with BRANCHES_ERROR_BAD_REQUEST, and git errors become GitBranchesException.
     */
    private void checkout(String branch, boolean needExists) {
        try {
            Git git = getLocalGit();
            boolean exists = isLocalBranchExists(branch, git);
            CheckoutCommand checkoutCommand = git.checkout().setName(branch);
            if (needExists) {
                if (!exists) {
                    String startPoint = getRemoteBranch(branch, git);
                    log.info("Найдена удаленная ветка для трекинга `{}`", startPoint);
                    checkoutCommand.setCreateBranch(true).setUpstreamMode(CreateBranchCommand.SetupUpstreamMode.SET_UPSTREAM).setStartPoint(startPoint);
                }
            } else {
                if (exists) {
                    log.error(messageHelper.getMessage("axenapi.info.branch.already_exists", branch));
                    throw new BranchAlreadyExistsException(branch);
                }
                checkoutCommand.setCreateBranch(true);
            }
            checkoutCommand.call();
            // The repository id is parsed as a UUID only for the notification call, which uses it
            // in its log lines.
            GitRepo gitRepo = gitRepositoryService.getDocumentationGitRepository();
            UUID repositoryUuid = gitRepo != null && gitRepo.getId() != null 
                ? java.util.UUID.fromString(gitRepo.getId()) : null;
            sendRepositoryUpdateAfterRepositoryChange(repositoryUuid, branch, "BRANCH_SWITCH", false);
        } catch (BadRequestException e) {
            log.error("Bad request during createAndCheckout for '{}': {}", branch, e.getMessage());
            throw new BadRequestException(AppCodeMessageKey.BRANCHES_ERROR_BAD_REQUEST);
        } catch (GitAPIException e) {
            log.error("Failed to create and checkout branch '{}': {}", branch, e.getMessage(), e);
            throw new GitBranchesException("Failed to create and checkout branch: " + branch, AppCodeMessageKey.ERROR_BRANCH_INTERNAL);
        }
    }

    /**
     * Обновление репозитория: fetch с remote и rebase текущей ветки
     */
    @Override
    public void updateRepository() {
        log.info("Starting updateRepository()");
        try {
            Git git = getLocalGit();
            // 1) fetch all refs from remote to reflect latest global state
            log.info("Fetching all refs from remote");
            enrichByCredProvider(git.fetch()).call();
            // 2) derive current branch and its remote
            String currentBranch = getCurrentBranchSafe(git);
            log.info("Updating current branch '{}' with rebase from its remote", currentBranch);
            // The fetch above refreshes refs/remotes/origin/<current>, which pullCommand requires
            // to exist. A branch with no origin counterpart stops here with
            // BranchNotFoundException before any pull happens.
            PullResult pullResult = pullCommand(currentBranch, git);
            // The pull ran with rebase, so the rebase result holds the outcome. Only OK,
            // FAST_FORWARD and UP_TO_DATE let the method go on to the notification.
            RebaseResult.Status status = pullResult.getRebaseResult().getStatus();
            log.info("Current branch '{}' pull --rebase status: {}", currentBranch, status);
            handleRebaseResult(status);
            GitRepo gitRepo = gitRepositoryService.getDocumentationGitRepository();
            UUID repositoryUuid = gitRepo != null && gitRepo.getId() != null 
                ? java.util.UUID.fromString(gitRepo.getId()) : null;
            sendRepositoryUpdateAfterRepositoryChange(repositoryUuid, currentBranch, "PULL", true);
        } catch (TransportException e) {
            // A transport failure during fetch or pull is reported as a 400 REPOSITORY_NOT_FOUND.
            log.warn("Update failed due to transport error: {}", e.getMessage());
            throw new BadRequestException(AppCodeMessageKey.REPOSITORY_NOT_FOUND);
        } catch (GitAPIException | GitLabApiException e) {
            log.info("Error update repository: {}", e.getMessage());
            // Same GitLab status mapping as in createMergeRequest: 401, 403 and 5xx become 401,
            // 403 and 502, and everything else stays 500.
            HttpStatus status = HttpStatus.INTERNAL_SERVER_ERROR;
            if (e instanceof GitLabApiException gl) {
                Integer hs = gl.getHttpStatus();
                if (hs != null) {
                    if (hs == 401) {
                        status = HttpStatus.UNAUTHORIZED;
                        log.warn("GitLab authorization failed (401) during repository update: invalid token or authentication failed");
                    } else if (hs == 403) {
                        status = HttpStatus.FORBIDDEN;
                        log.warn("GitLab authorization forbidden (403) during repository update: insufficient permissions");
                    } else if (hs >= 500) {
                        status = HttpStatus.BAD_GATEWAY;
                    }
                }
            }
            gitExceptionResolver.handleNetworkException(e);
            throw new GitException("Failed update repository", AppCodeMessageKey.RESP_ERROR_UPDATE_REPOSITORY, status);
        } catch (GitRebaseException e) {
            // The rebase failure is rethrown as a new exception with the same message, so callers
            // get the status-specific text from handleRebaseResult.
            throw new GitRebaseException(e.getMessage());
        } catch (IllegalStateException e) {
            log.info("Failed update repository: {}", e.getMessage());
            gitExceptionResolver.handleNetworkException(e);
            throw new GitException("Failed update repository", AppCodeMessageKey.RESP_ERROR_UPDATE_REPOSITORY, HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Sends WebSocket message to frontend after repository change by pull or branch switch
     * @param repositoryUuid repository UUID
     * @param branchName branch name
     * @param changeType type of change (PULL or BRANCH_SWITCH)
     * @param merge whether merge was performed
     */
    private void sendRepositoryUpdateAfterRepositoryChange(
            java.util.UUID repositoryUuid,
            String branchName,
            String changeType,
            boolean merge) {
        // repositoryUuid and merge appear only in these log lines; the WebSocket message carries
        // just the branch name and the change type.
        log.info("=== sendRepositoryUpdateAfterRepositoryChange: type={}, branch={}, merge={}, repositoryUuid={} ===", 
                changeType, branchName, merge, repositoryUuid);
        log.info("Sending repository update to frontend via WebSocket: branch={}, changeType={}", branchName, changeType);
        
        // Отправка WebSocket сообщения фронту
        graphWebSocketSender.sendRepositoryUpdate(branchName, changeType);
        log.info("=== Repository update sent to frontend via WebSocket: action={} ===", changeType);
    }

    /**
     * Stages a directory pattern, then checks the status of the whole repository. Any added,
     * changed, modified or removed entry anywhere counts as success, so changes elsewhere let an
     * unchanged directory pass. With no such entry, GitExceptionNoChanges with HTTP 200 is thrown.
     * Git errors become a 400 GitException.
     */
    @Override
    public void addDirectory(String directory) {
        log.info("Adding directory to git index: {}", directory);
        try {
            Git git = getLocalGit();
            git.add().addFilepattern(directory).call();

            // Check if anything was actually added
            Status status = git.status().call();
            log.debug("Status after add directory: added={}, changed={}, removed={}, missing={}",
                    status.getAdded(), status.getChanged(), status.getRemoved(), status.getMissing());

            if (status.getAdded().isEmpty() &&
                    status.getChanged().isEmpty() &&
                    status.getModified().isEmpty() &&
                    status.getRemoved().isEmpty()) {
                log.info("No changes detected for directory '{}', skipping add.", directory);
                throw new GitExceptionNoChanges("No changes to add",
                        AppCodeMessageKey.RESP_ERROR_ADD_DOC, HttpStatus.OK);
            }
            log.info("Directory '{}' added to index successfully", directory);
        } catch (GitAPIException e) {
            log.error("Failed to add directory '{}': {}", directory, e.getMessage(), e);
            throw new GitException(
                    "Failed to add file", AppCodeMessageKey.RESP_ERROR_ADD_DOC, HttpStatus.BAD_REQUEST);
        }
    }

    @Override
    public void pushDocumentation() {
        log.info("Starting pushDocumentation()");
        try {
            // Commit pending changes (auto message) and push
            createCommit(null);
            pushCommand();
            log.info("pushDocumentation() completed successfully");
        } catch (TransportException e) {
            log.warn("Push failed due to transport error: {}", e.getMessage());
            if (String.valueOf(e.getMessage()).startsWith("Push rejected")) {
                throw new GitException(e.getMessage(), AppCodeMessageKey.RESP_ERROR_PUSH_DOC, HttpStatus.BAD_REQUEST);
            }
            throw new BadRequestException(AppCodeMessageKey.REPOSITORY_NOT_FOUND);
        } catch (GitLabApiException | GitAPIException e) {
            log.error("Push failed: {}", e.getMessage(), e);
            HttpStatus status = HttpStatus.BAD_REQUEST;
            if (e instanceof GitLabApiException gl) {
                Integer hs = gl.getHttpStatus();
                if (hs != null) {
                    if (hs == 401) {
                        status = HttpStatus.UNAUTHORIZED;
                        log.warn("GitLab authorization failed (401) during push: invalid token or authentication failed");
                    } else if (hs == 403) {
                        status = HttpStatus.FORBIDDEN;
                        log.warn("GitLab authorization forbidden (403) during push: insufficient permissions");
                    } else if (hs >= 500) {
                        status = HttpStatus.BAD_GATEWAY;
                    }
                }
            }
            gitExceptionResolver.handleNetworkException(e);
            throw new GitException("Push failed", AppCodeMessageKey.RESP_ERROR_PUSH_DOC, status);
        } catch (IllegalStateException e) {
            log.error("Push failed: {}", e.getMessage(), e);
            gitExceptionResolver.handleNetworkException(e);
            throw new GitException("Push failed", AppCodeMessageKey.RESP_ERROR_PUSH_DOC, HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Pushes one named local branch to origin under the same name, without force, and checks the
     * result for that ref. Status failures from handlePushStatuses come back as a 400 with the
     * status summary as message. Transport errors become a 400 BadRequestException, other git
     * errors a 400, and IllegalStateException a 500. The success log is reached only when nothing
     * was thrown.
     */
    @Override
    public void push(String branchName) {
        log.info("Pushing branch '{}'", branchName);
        try {
            Git localGit = getLocalGit();
            Iterable<PushResult> results = doPush(localGit, branchName);
            handlePushStatuses(branchName, results);
        } catch (GitException e) {
            throw new GitException(e.getMessage(), AppCodeMessageKey.RESP_ERROR_PUSH_DOC, HttpStatus.BAD_REQUEST);
        } catch (TransportException e) {
            gitExceptionResolver.handleNetworkException(e);
            throw new BadRequestException(AppCodeMessageKey.RESP_ERROR_PUSH_DOC);
        } catch (GitAPIException e) {
            gitExceptionResolver.handleNetworkException(e);
            throw new GitException("Push failed", AppCodeMessageKey.RESP_ERROR_PUSH_DOC, HttpStatus.BAD_REQUEST);
        } catch (IllegalStateException e) {
            gitExceptionResolver.handleNetworkException(e);
            throw new GitException("Push failed", AppCodeMessageKey.RESP_ERROR_PUSH_DOC, HttpStatus.INTERNAL_SERVER_ERROR);
        }
        log.info("Push completed for branch '{}'", branchName);
    }

    /**
     * The explicit refspec "refs/heads/<b>:refs/heads/<b>" pushes exactly this branch, whatever is
     * checked out, with credentials from enrichByCredProvider.
     */
    private Iterable<PushResult> doPush(Git git, String branchName) throws GitAPIException {
        return enrichByCredProvider(git.push())
                .setRemote(REMOTE_NAME)
                .setRefSpecs(new RefSpec("refs/heads/" + branchName + ":refs/heads/" + branchName))
                .setForce(false)
                .call();
    }

    /**
     * Checks only the update for refs/heads/<branchName> in each push result; results without it
     * are skipped, so if no result carries that ref nothing is thrown. Every status other than OK
     * or UP_TO_DATE adds "STATUS(message) " to the summary, which becomes the GitException
     * message. Example: a single rejection without server text gives "REJECTED_NONFASTFORWARD".
     */
    private void handlePushStatuses(String branchName, Iterable<PushResult> pushResults) {
        boolean hasFailure = false;
        StringBuilder summary = new StringBuilder();

        for (PushResult result : pushResults) {
            RemoteRefUpdate refUpdate = result.getRemoteUpdate("refs/heads/" + branchName);
            if (refUpdate == null) {
                continue; // nothing updated for this remote
            }

            RemoteRefUpdate.Status status = refUpdate.getStatus();
            boolean isSuccess = status == RemoteRefUpdate.Status.OK || status == RemoteRefUpdate.Status.UP_TO_DATE;

            if (!isSuccess) {
                hasFailure = true;
                summary.append(status.name());
                String msg = refUpdate.getMessage();
                if (msg != null && !msg.isBlank()) {
                    summary.append('(').append(msg).append(')');
                }
                summary.append(' ');
                log.warn("Push non-success status for branch '{}': {}{}", branchName, status, (msg != null ? (": " + msg) : ""));
            } else {
                log.info("Push result for branch '{}': {}", branchName, status);
            }
        }

        if (hasFailure) {
            String exceptionMessage = !summary.isEmpty() ? summary.toString().trim() : "unspecified failure";
            throw new GitException(exceptionMessage, AppCodeMessageKey.RESP_ERROR_PUSH_DOC, HttpStatus.BAD_REQUEST);
        }
    }

    /**
     * Turns the pull-with-rebase outcome into success or failure. OK, FAST_FORWARD and UP_TO_DATE
     * pass. Every other status, NOTHING_TO_COMMIT included through the default branch, throws
     * GitRebaseException with a status-specific message.
     */
    private void handleRebaseResult(RebaseResult.Status rebaseStatus) throws GitAPIException, GitLabApiException {
        switch (rebaseStatus) {
            case OK, FAST_FORWARD -> {
                log.info("Rebase status {} - local branch updated from remote", rebaseStatus);
            }
            case UP_TO_DATE -> {
                log.info(messageHelper.getMessage("axenapi.info.update.repository.synced"));
            }
            case STOPPED, CONFLICTS -> {
                log.warn("Rebase conflicts detected");
                throw new GitRebaseException("Rebase conflicts detected");
            }
            case ABORTED -> {
                log.warn("Rebase was aborted");
                throw new GitRebaseException("Rebase was aborted");
            }
            case EDIT -> {
                log.warn("Rebase requires editing");
                throw new GitRebaseException("Rebase requires editing");
            }
            case FAILED -> {
                log.warn("Rebase failed");
                throw new GitRebaseException("Rebase failed");
            }
            case UNCOMMITTED_CHANGES -> {
                log.warn("Rebase cannot proceed: uncommitted changes present");
                throw new GitRebaseException("You have uncommitted changes");
            }
            default -> {
                log.warn("Unexpected rebase status: {}", rebaseStatus);
                throw new GitRebaseException("Unexpected rebase status: " + rebaseStatus);
            }
        }
    }

    /**
     * Rebases the current branch onto branchName. A null or blank name throws
     * IllegalArgumentException, as does a name that exists neither locally nor on origin. OK,
     * NOTHING_TO_COMMIT, UP_TO_DATE and FAST_FORWARD count as success. CONFLICTS or STOPPED
     * trigger a rebase abort before IllegalStateException is thrown. Uncommitted changes and any
     * other status throw IllegalStateException without an abort, and git errors are wrapped in
     * RuntimeException.
     */
    @Override
    public void rebaseBranch(String branchName) {
        if (branchName == null || branchName.trim().isEmpty()) {
            throw new IllegalArgumentException("Branch name must not be null or empty");
        }

        log.info("Starting rebase of '{}' onto current branch", branchName);

        try {
            Git git = getLocalGit();

            // 1. Проверяем, существует ли ветка
            fetchIfRemoteOnly(git, branchName);

            // 2. Выполняем rebase текущей ветки на указанную
            // Используем refs/heads/<branchName> как upstream, для ветки только на remote - refs/remotes/origin/<branchName>
            RebaseResult result = git.rebase()
                    .setUpstream((isLocalBranchExists(branchName, git) ? "refs/heads/" : REFS_REMOTES + "/" + REMOTE_NAME + "/") + branchName)
                    .call();

            // 3. Обрабатываем результат
            RebaseResult.Status status = result.getStatus();
            log.info("Rebase completed with status: {}", status);

            if (status == RebaseResult.Status.OK || status == RebaseResult.Status.NOTHING_TO_COMMIT
                    || status == RebaseResult.Status.UP_TO_DATE || status == RebaseResult.Status.FAST_FORWARD) {
                log.info("Rebase of '{}' completed successfully", branchName);
            } else if (status == RebaseResult.Status.CONFLICTS || status == RebaseResult.Status.STOPPED) {
                // The abort returns the branch and working tree to their pre-rebase state, so no
                // rebase stays in progress and the repository can again reach
                // RepositoryState.SAFE, which isSafe requires.
                git.rebase().setOperation(RebaseCommand.Operation.ABORT).call();
                log.warn("Rebase of '{}' aborted due to conflicts", branchName);
                throw new IllegalStateException("Rebase failed: conflicts detected in branch '" + branchName + "'");
            } else if (status == RebaseResult.Status.UNCOMMITTED_CHANGES) {
                log.warn("Rebase of '{}' failed: uncommitted changes present", branchName);
                throw new IllegalStateException("Rebase failed: you have uncommitted changes");
            } else {
                // Другие статусы: EDIT, FAILED, etc.
                log.warn("Rebase of '{}' ended with unexpected status: {}", branchName, status);
                throw new IllegalStateException("Rebase failed with status: " + status);
            }

        } catch (GitAPIException e) {
            log.error("Git API error during rebase of '{}': {}", branchName, e.getMessage(), e);
            throw new RuntimeException("Git rebase failed: " + e.getMessage(), e);
        }
    }

    /**
     * Merges branchName into the current branch, using the local branch ref when there is one and
     * otherwise the origin remote-tracking ref fetched by fetchIfRemoteOnly. ALREADY_UP_TO_DATE,
     * FAST_FORWARD and MERGED succeed. CONFLICTING throws GitMergeConflictException; unlike
     * rebaseBranch, nothing is undone here, and abortMerge is the method that runs "git merge
     * --abort". FAILED and any other status throw IllegalStateException. Null or blank names and
     * unknown branches throw IllegalArgumentException, and git and I/O errors are wrapped in
     * RuntimeException.
     */
    @Override
    public void mergeBranch(String branchName) {
        if (branchName == null || branchName.trim().isEmpty()) {
            throw new IllegalArgumentException("Branch name must not be null or empty");
        }

        log.info("Starting merge of '{}' into current branch", branchName);

        try {
            Git git = getLocalGit();

            // 1. Проверяем существование ветки
            fetchIfRemoteOnly(git, branchName);

            // 2. Выполняем merge
            Ref mergeRef = git.getRepository().findRef("refs/heads/" + branchName);
            MergeResult result = git.merge()
                    .include(mergeRef != null ? mergeRef : git.getRepository().findRef(REFS_REMOTES + "/" + REMOTE_NAME + "/" + branchName))
                    .call();

            // 3. Обработка результата
            MergeResult.MergeStatus status = result.getMergeStatus();
            log.info("Merge completed with status: {}", status);

            if (status == MergeResult.MergeStatus.ALREADY_UP_TO_DATE ||
                    status == MergeResult.MergeStatus.FAST_FORWARD ||
                    status == MergeResult.MergeStatus.MERGED) {
                log.info("Merge of '{}' completed successfully", branchName);
            } else if (status == MergeResult.MergeStatus.CONFLICTING) {
                log.warn("Merge of '{}' resulted in conflicts", branchName);
                throw new GitMergeConflictException(AppCodeMessageKey.RESP_ERROR_MERGE_CONFLICT, branchName);
            } else if (status == MergeResult.MergeStatus.FAILED) {
                log.error("Merge of '{}' failed due to Git error", branchName);
                throw new IllegalStateException("Merge failed: " + result.toString());
            } else {
                log.warn("Merge of '{}' ended with unexpected status: {}", branchName, status);
                throw new IllegalStateException("Merge failed with status: " + status);
            }

        } catch (GitAPIException | IOException e) {
            log.error("Git API error during merge of '{}': {}", branchName, e.getMessage(), e);
            throw new RuntimeException("Git merge failed: " + e.getMessage(), e);
        }
    }

    /**
     * Runs the external git command line, so a git executable must be on the PATH; it runs in the
     * configured local path. Plain "git diff" shows working-tree changes that are not yet staged.
     * Standard error is merged into the captured output, and the whole stream is read before
     * waiting for exit, so a large diff cannot stall on a full pipe. A non-zero exit turns the
     * collected output into the error text, wrapped in RuntimeException.
     */
    @Override
    public String getDiff() {
        try {
            // Получаем вывод `git diff` локальной копии репозитория
            ProcessBuilder diffPb = new ProcessBuilder("git", "diff")
                    .directory(new File(localGitRepositoryService.getRepositoryLocalPath()));
            diffPb.redirectErrorStream(true);
            Process diffProcess = diffPb.start();
            String diffOutput = new String(diffProcess.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (diffProcess.waitFor() != 0) {
                throw new IOException("Failed to get diff. Output: " + diffOutput);
            }
            return diffOutput;
        } catch (IOException | InterruptedException e) {
            throw new RuntimeException("Error getting diff: " + e.getMessage(), e);
        }
    }

    /**
     * Builds a whole-file diff for one path, with 1-based line changes. The path is normalized,
     * and a blank one yields null. Status decides the base: an untracked file is diffed against
     * empty text, a tracked one as its HEAD blob against the file on disk (so staged and unstaged
     * edits show together), and a staged deletion as HEAD against empty text. A path in no change
     * set returns an empty FileDiff if it exists in HEAD or on disk, and null otherwise. A
     * repository without commits also gives null, and git and I/O errors become
     * GitRepositoryException.
     */
    @Override
    public FileDiff getDetailedDiffForFile(String filePath) {
        String normalizedPath = normalizeRepositoryRelativePath(filePath);
        if (normalizedPath == null || normalizedPath.isBlank()) {
            return null;
        }
        try (Git git = localGitRepositoryService.getClonedLocalGit()) {
            Repository repository = git.getRepository();
            Status status = git.status().call();
            boolean isUntracked = containsNormalizedPath(status.getUntracked(), normalizedPath);
            boolean isDeleted = containsNormalizedPath(status.getRemoved(), normalizedPath);
            // "Modified" here also covers files staged as new (added) and staged changes, because
            // all of them are compared with HEAD the same way below.
            boolean isModified = containsNormalizedPath(status.getModified(), normalizedPath)
                    || containsNormalizedPath(status.getAdded(), normalizedPath)
                    || containsNormalizedPath(status.getChanged(), normalizedPath);
            if (!isUntracked && !isDeleted && !isModified) {
                if (fileExistsInRepository(git, normalizedPath)) {
                    return emptyFileDiff(normalizedPath);
                }
                return null;
            }

            List<LineChange> lineChanges = List.of();
            String diffContent = "";

            if (!isUntracked) {
                // Файл отслеживается: текущее содержимое или удаление относительно HEAD
                ObjectId headId = repository.resolve("HEAD");
                if (headId == null) {
                    return null;
                }
                try (RevWalk revWalk = new RevWalk(repository)) {
                    RevCommit headCommit = revWalk.parseCommit(headId);
                    try (TreeWalk treeWalk = new TreeWalk(repository)) {
                        treeWalk.addTree(headCommit.getTree());
                        treeWalk.setRecursive(true);
                        // A recursive walk with a path filter lands on the single blob for this
                        // path. No match leaves oldBlobId null, meaning HEAD lacks the file.
                        treeWalk.setFilter(PathFilter.create(normalizedPath));
                        // old file from HEAD (may be null if new file added)
                        ObjectId oldBlobId = null;
                        if (treeWalk.next()) {
                            oldBlobId = treeWalk.getObjectId(0);
                        }
                        // new file from working tree
                        Path filePathObj = Paths.get(localGitRepositoryService.getRepositoryLocalPath(), normalizedPath);
                        RawText oldFile;
                        RawText newFile;
                        if (isDeleted) {
                            // A staged deletion without a HEAD blob has nothing to show, so null
                            // is returned.
                            if (oldBlobId == null) {
                                return null;
                            }
                            oldFile = new RawText(
                                    normalizeLineEndings(
                                            repository.open(oldBlobId).getBytes()
                                    )
                            );
                            newFile = new RawText(new byte[0]); // empty
                        } else {
                            if (oldBlobId == null) {
                                // new file added
                                oldFile = new RawText(new byte[0]);
                                newFile = new RawText(
                                        normalizeLineEndings(
                                                Files.readAllBytes(filePathObj)
                                        )
                                );
                            } else {
                                oldFile = new RawText(
                                        normalizeLineEndings(
                                                repository.open(oldBlobId).getBytes()
                                        )
                                );
                                newFile = new RawText(
                                        normalizeLineEndings(
                                                Files.readAllBytes(filePathObj)
                                        )
                                );
                            }
                        }
                        HistogramDiff diffAlgorithm = new HistogramDiff();
                        // DEFAULT compares lines byte for byte, whitespace included. CR has
                        // already been stripped from CRLF on both sides, so line-ending
                        // differences alone produce no edits.
                        EditList editList = diffAlgorithm.diff(RawTextComparator.DEFAULT, oldFile, newFile);
                        lineChanges = editList.stream()
                                .map(GitCommandServiceImpl::toLineChange)
                                .toList();
                        // Build unified-like diff manually
                        diffContent = buildFullDiffWithMarkers(oldFile, newFile, editList);
                    }
                }
            } else {
                // UNTRACKED-файл: весь файл как добавленный (пустой базовый контент)
                Path filePathObj = Paths.get(localGitRepositoryService.getRepositoryLocalPath(), normalizedPath);
                byte[] newContent = normalizeLineEndings(Files.readAllBytes(filePathObj));
                RawText oldFile = new RawText(new byte[0]);
                RawText newFile = new RawText(newContent);
                HistogramDiff diffAlgorithm = new HistogramDiff();
                EditList editList = diffAlgorithm.diff(RawTextComparator.DEFAULT, oldFile, newFile);
                lineChanges = editList.stream()
                        .map(GitCommandServiceImpl::toLineChange)
                        .toList();
                diffContent = buildFullDiffWithMarkers(oldFile, newFile, editList);
            }

            // buildFullDiffWithMarkers returns "" only when both texts have no lines, e.g. an
            // empty file staged as new, which then yields an empty FileDiff.
            if (diffContent.isEmpty()) {
                return emptyFileDiff(normalizedPath);
            }

            return FileDiff.builder()
                    .filePath(normalizedPath)
                    .diff(diffContent)
                    .lineChanges(lineChanges)
                    .build();
        } catch (IOException | GitAPIException e) {
            log.error("Error getting detailed diff for file {}: {}", filePath, e.getMessage(), e);
            throw new GitRepositoryException(
                    "Ошибка получения детализированного diff для файла " + filePath + ": " + e.getMessage(), e
            );
        }
    }

    /**
     * Snapshot of the working-tree status as lists. Unstaged deletions (missing) are merged with
     * staged removals, so callers see a single removed list. Each list is a fresh copy.
     */
    @Override
    public ChangedFilesInfo getChangedFiles() {
        try (Git git = localGitRepositoryService.getClonedLocalGit()) {
            Status status = git.status().call();
            List<String> allRemoved = new ArrayList<>(status.getRemoved());
            allRemoved.addAll(status.getMissing());

            return ChangedFilesInfo.builder()
                    .changed(new ArrayList<>(status.getChanged()))
                    .modified(new ArrayList<>(status.getModified()))
                    .added(new ArrayList<>(status.getAdded()))
                    .untracked(new ArrayList<>(status.getUntracked()))
                    .removed(allRemoved)
                    .missing(List.of()) // Provide an empty list for 'missing' as it's handled by 'removed'
                    .conflicting(new ArrayList<>(status.getConflicting()))
                    .untrackedFolders(new ArrayList<>(status.getUntrackedFolders()))
                    .build();
        } catch (GitAPIException e) {
            log.error("Error getting changed files: {}", e.getMessage(), e);
            throw new GitRepositoryException(
                    "Ошибка получения списка изменённых файлов: " + e.getMessage(), e
            );
        }
    }

    /**
     * Reverts uncommitted changes in one of three ways: with no path, everything; with a path and
     * hunks, only those hunks in that file; with only a path, the whole file. A null request
     * counts as empty and null hunks as none, while hunks without a path are rejected with 400.
     * Reverting is refused with 409 during a merge or rebase. GitException results pass through
     * unchanged; other git and I/O errors become GitRepositoryException.
     */
    @Override
    public RevertChangesResponse revertChanges(RevertChangesRequest request) {
        RevertChangesRequest effectiveRequest = request != null ? request : new RevertChangesRequest();
        String path = normalizeRepositoryRelativePath(effectiveRequest.getPath());
        List<RestoreHunk> hunks = effectiveRequest.getHunks() != null
                ? effectiveRequest.getHunks()
                : List.of();

        if (!hunks.isEmpty() && (path == null || path.isBlank())) {
            throw new GitException(
                    "hunks without path",
                    AppCodeMessageKey.ERROR_GIT_REVERT_HUNKS_WITHOUT_PATH,
                    HttpStatus.BAD_REQUEST
            );
        }

        log.info("Начало отката изменений: path={}, hunks={}", path, hunks.size());

        try (Git git = localGitRepositoryService.getClonedLocalGit()) {
            Repository repository = git.getRepository();
            ensureRevertNotBlocked(repository);
            if (path == null || path.isBlank()) {
                return revertAllChanges(git);
            }
            if (!hunks.isEmpty()) {
                return revertFileHunks(git, path, hunks);
            }
            return revertSingleFile(git, path);
        } catch (GitException e) {
            throw e;
        } catch (GitAPIException | IOException e) {
            log.error("Ошибка отката незакоммиченных изменений: {}", e.getMessage(), e);
            throw new GitRepositoryException(
                    "Ошибка отката незакоммиченных изменений: " + e.getMessage(), e
            );
        }
    }

    /**
     * Only MERGING and REBASING are refused, with the state name as message and HTTP 409; any
     * other repository state passes.
     */
    private void ensureRevertNotBlocked(Repository repository) {
        RepositoryState state = repository.getRepositoryState();
        if (state == RepositoryState.MERGING || state == RepositoryState.REBASING) {
            log.warn("Откат заблокирован: репозиторий в состоянии {}", state);
            throw new GitException(
                    state.name(),
                    AppCodeMessageKey.ERROR_GIT_REVERT_BLOCKED_MERGE_REBASE,
                    HttpStatus.CONFLICT
            );
        }
    }

    /**
     * A mixed reset first makes the index equal HEAD, so staged edits turn into working-tree edits
     * and files staged as new become untracked and stay on disk. Each tracked path that still
     * differs is then restored: a file missing from disk is checked out from HEAD, and any other
     * file is overwritten with its HEAD bytes. The response lists the restored paths; an empty
     * list yields the "No uncommitted changes" message.
     */
    private RevertChangesResponse revertAllChanges(Git git) throws GitAPIException, IOException {
        git.reset()
                .setMode(ResetCommand.ResetType.MIXED)
                .call();
        log.info("Индекс сброшен до HEAD (unstage всех файлов)");

        Status status = git.status().call();
        List<String> restoredFiles = collectTrackedChangedPaths(status);

        for (String changedPath : restoredFiles) {
            if (isDeletedInWorkingTree(status, changedPath)) {
                git.checkout()
                        .setStartPoint("HEAD")
                        .addPath(changedPath)
                        .call();
            } else {
                restoreWorkingTreeFromHead(git, changedPath);
            }
        }

        log.info("Откат всех незакоммиченных изменений: {} файлов", restoredFiles.size());
        return RevertChangesResponse.builder()
                .status(RevertChangesResultStatus.OK)
                .restoredFiles(normalizePathList(restoredFiles))
                .restoredHunks(0)
                .message(restoredFiles.isEmpty()
                        ? "No uncommitted changes to revert"
                        : "All uncommitted changes have been reverted")
                .build();
    }

    /**
     * Reverts one whole file. A file staged as new is only removed from the index and stays on
     * disk as untracked. Otherwise the file must exist in HEAD, or a 400 with
     * ERROR_GIT_REVERT_FILE_NOT_IN_HEAD is thrown. A deleted or missing file is checked out from
     * HEAD, and a file in any other state has its index entry reset and its content rewritten from
     * HEAD.
     */
    private RevertChangesResponse revertSingleFile(Git git, String path) throws GitAPIException, IOException {
        String normalizedPath = normalizeRepositoryRelativePath(path);
        Status status = git.status().call();
        boolean isStagedAsNew = status.getAdded().stream()
                .map(this::normalizeRepositoryRelativePath)
                .anyMatch(normalizedPath::equals);

        if (isStagedAsNew) {
            // Новый файл не принадлежит HEAD — снимаем с индекса и считаем untracked (working tree сохраняем).
            git.rm()
                    .setCached(true)
                    .addFilepattern(normalizedPath)
                    .call();
            log.info("Новый файл снят с индекса (untracked): {}", path);
            return RevertChangesResponse.builder()
                    .status(RevertChangesResultStatus.OK)
                    .restoredFiles(normalizePathList(List.of(path)))
                    .restoredHunks(0)
                    .message("File '%s' has been unstaged and is now untracked".formatted(path))
                    .build();
        }

        ensureFileExistsInHead(git, path);
        if (isDeletedInWorkingTree(status, normalizedPath)) {
            git.checkout()
                    .setStartPoint("HEAD")
                    .addPath(normalizedPath)
                    .call();
        } else {
            syncTrackedFileToHead(git, normalizedPath);
        }
        log.info("Файл откачен из HEAD: {}", path);
        return RevertChangesResponse.builder()
                .status(RevertChangesResultStatus.OK)
                .restoredFiles(normalizePathList(List.of(path)))
                .restoredHunks(0)
                .message("File '%s' has been reverted".formatted(path))
                .build();
    }

    /**
     * Reverts only selected line ranges of a file, which must exist in HEAD and be a regular file
     * inside the working tree. Line changes between HEAD and the file on disk are computed once,
     * and each requested range reverts the first change it overlaps. An invalid range (null, below
     * 1, or end before start) throws 400 before anything is written, because the file is only
     * written after the loop. When the result equals HEAD, the file is fully synced to HEAD;
     * otherwise the edited lines are written back and staged. The status is PARTIAL when some
     * ranges matched no change.
     */
    private RevertChangesResponse revertFileHunks(
            Git git,
            String path,
            List<RestoreHunk> hunks
    ) throws GitAPIException, IOException {
        ensureFileExistsInHead(git, path);

        Path workTree = git.getRepository().getWorkTree().toPath();
        Path filePath = workTree.resolve(path).normalize();
        if (!filePath.startsWith(workTree) || !Files.isRegularFile(filePath)) {
            throw new GitException(path, AppCodeMessageKey.ERROR_GIT_FILE_NOT_FOUND, HttpStatus.BAD_REQUEST);
        }

        List<String> headLines = readLinesFromHead(git, path);
        List<String> currentLines = new ArrayList<>(Files.readAllLines(filePath, StandardCharsets.UTF_8));
        // Files.readAllLines drops line terminators, so whether the file ended with '\n' is
        // recorded here and restored when the file is written.
        boolean endsWithNewline = Files.readString(filePath, StandardCharsets.UTF_8).endsWith("\n");
        List<LineChange> lineChanges = computeWorkingTreeLineChanges(git, path);
        int restoredHunks = 0;
        int requestedHunks = hunks.size();

        // Applying from the end of file avoids line-number shifts between hunks.
        List<RestoreHunk> sortedHunks = hunks.stream()
                .sorted(Comparator.comparing(RestoreHunk::getStartLine).reversed())
                .toList();
        for (RestoreHunk hunk : sortedHunks) {
            Integer startLine = hunk.getStartLine();
            Integer endLine = hunk.getEndLine();
            if (startLine == null || endLine == null || startLine < 1 || endLine < startLine) {
                throw new GitException(
                        startLine + "-" + endLine,
                        AppCodeMessageKey.ERROR_GIT_REVERT_INVALID_HUNK_RANGE,
                        HttpStatus.BAD_REQUEST
                );
            }
            if (applyHunkRevert(currentLines, headLines, lineChanges, startLine, endLine)) {
                restoredHunks++;
            }
        }

        // Syncing to HEAD when the edited lines match restores HEAD's exact bytes and index entry
        // rather than a re-joined copy, so CRLF endings and the final newline come back as
        // committed.
        if (shouldSyncFileToHeadAfterHunkRevert(git, path, currentLines, headLines)) {
            syncTrackedFileToHead(git, path);
        } else {
            // The lines are joined with '\n', so a file that had CRLF endings is written with LF.
            // The partial result is then staged.
            Files.writeString(filePath, String.join("\n", currentLines) + (endsWithNewline ? "\n" : ""),
                    StandardCharsets.UTF_8);
            stageWorkingTreeFile(git, path);
        }

        // Example: 3 requested hunks of which 2 overlapped a change give PARTIAL and "2 of 3 hunks
        // restored in '<path>'".
        RevertChangesResultStatus status = restoredHunks == requestedHunks
                ? RevertChangesResultStatus.OK
                : RevertChangesResultStatus.PARTIAL;
        String message = restoredHunks == requestedHunks
                ? "%d hunk(s) reverted in '%s'".formatted(restoredHunks, path)
                : "%d of %d hunks restored in '%s'".formatted(restoredHunks, requestedHunks, path);

        log.info("Откат hunk'ов в файле {}: {}/{}", path, restoredHunks, requestedHunks);
        return RevertChangesResponse.builder()
                .status(status)
                .restoredFiles(normalizePathList(List.of(path)))
                .restoredHunks(restoredHunks)
                .message(message)
                .build();
    }

    /**
     * Union of tracked paths that differ from HEAD in the index or the working tree, in the order
     * modified, changed, removed, missing. The LinkedHashSet drops duplicates while keeping
     * first-seen order, and entries that normalize to null or "" are removed.
     */
    private List<String> collectTrackedChangedPaths(Status status) {
        Set<String> paths = new LinkedHashSet<>();
        status.getModified().stream().map(this::normalizeRepositoryRelativePath).forEach(paths::add);
        status.getChanged().stream().map(this::normalizeRepositoryRelativePath).forEach(paths::add);
        status.getRemoved().stream().map(this::normalizeRepositoryRelativePath).forEach(paths::add);
        status.getMissing().stream().map(this::normalizeRepositoryRelativePath).forEach(paths::add);
        paths.remove(null);
        paths.remove("");
        return new ArrayList<>(paths);
    }

    /**
     * True when the path is staged for removal or missing from disk; both sets are normalized
     * before comparison.
     */
    private boolean isDeletedInWorkingTree(Status status, String path) {
        String normalized = normalizeRepositoryRelativePath(path);
        return status.getRemoved().stream().map(this::normalizeRepositoryRelativePath).anyMatch(normalized::equals)
                || status.getMissing().stream().map(this::normalizeRepositoryRelativePath).anyMatch(normalized::equals);
    }

    /**
     * Normalizes each path and drops the ones that become null or blank, returning an unmodifiable
     * list.
     */
    private List<String> normalizePathList(List<String> paths) {
        return paths.stream()
                .map(this::normalizeRepositoryRelativePath)
                .filter(p -> p != null && !p.isBlank())
                .toList();
    }

    /**
     * Existence check through readLinesFromHead, which is null only when "HEAD:<path>" does not
     * resolve. A path missing from HEAD gives a 400 with ERROR_GIT_REVERT_FILE_NOT_IN_HEAD.
     */
    private void ensureFileExistsInHead(Git git, String path) throws IOException {
        if (readLinesFromHead(git, path) == null) {
            throw new GitException(
                    path,
                    AppCodeMessageKey.ERROR_GIT_REVERT_FILE_NOT_IN_HEAD,
                    HttpStatus.BAD_REQUEST
            );
        }
    }

    /**
     * Writes HEAD's blob bytes over the working-tree file exactly, without line-ending changes,
     * and creates parent directories for a file whose folder was deleted. A path absent from HEAD,
     * or one that resolveWorkTreeFilePath finds leading outside the working tree, is refused with
     * 400 before anything is written.
     */
    private void restoreWorkingTreeFromHead(Git git, String path) throws IOException {
        byte[] headBytes = readBytesFromHead(git, path);
        if (headBytes == null) {
            throw new GitException(
                    path,
                    AppCodeMessageKey.ERROR_GIT_REVERT_FILE_NOT_IN_HEAD,
                    HttpStatus.BAD_REQUEST
            );
        }
        Path filePath = resolveWorkTreeFilePath(git, path);
        Files.createDirectories(filePath.getParent());
        Files.write(filePath, headBytes);
    }

    /**
     * Синхронизирует tracked-файл с HEAD: сбрасывает индекс по пути и восстанавливает working tree.
     */
    private void syncTrackedFileToHead(Git git, String path) throws GitAPIException, IOException {
        String normalizedPath = normalizeRepositoryRelativePath(path);
        // A reset with a path resets only that index entry to HEAD and leaves other staged changes
        // in place. The working tree is then rewritten from HEAD, so both agree with HEAD
        // afterwards.
        git.reset().addPath(normalizedPath).call();
        restoreWorkingTreeFromHead(git, normalizedPath);
    }

    /**
     * Добавляет текущее содержимое файла из working tree в индекс.
     */
    private void stageWorkingTreeFile(Git git, String path) throws GitAPIException {
        String normalizedPath = normalizeRepositoryRelativePath(path);
        git.add().addFilepattern(normalizedPath).call();
    }

    /**
     * Reads a blob through the revision expression "HEAD:<path>", with backslashes turned into
     * '/'. Null means there is no HEAD commit or HEAD has no such path. The object reader is
     * closed after the read.
     */
    private byte[] readBytesFromHead(Git git, String path) throws IOException {
        ObjectId objectId = git.getRepository().resolve("HEAD:" + path.replace('\\', '/'));
        if (objectId == null) {
            return null;
        }
        try (var reader = git.getRepository().newObjectReader()) {
            return reader.open(objectId).getBytes();
        }
    }

    /**
     * Decodes the HEAD blob as UTF-8 text; null when the blob is absent.
     */
    private String readContentFromHead(Git git, String path) throws IOException {
        byte[] headBytes = readBytesFromHead(git, path);
        if (headBytes == null) {
            return null;
        }
        return new String(headBytes, StandardCharsets.UTF_8);
    }

    /**
     * Resolves the path under the working tree and normalizes it. A result that leaves the working
     * tree, e.g. "a/../../b", throws 400 with ERROR_GIT_FILE_NOT_FOUND.
     */
    private Path resolveWorkTreeFilePath(Git git, String path) {
        Path workTree = git.getRepository().getWorkTree().toPath();
        Path filePath = workTree.resolve(path.replace('\\', '/')).normalize();
        if (!filePath.startsWith(workTree)) {
            throw new GitException(
                    path,
                    AppCodeMessageKey.ERROR_GIT_FILE_NOT_FOUND,
                    HttpStatus.BAD_REQUEST
            );
        }
        return filePath;
    }

    /**
     * Decides whether the hunk-reverted lines already equal HEAD. The cheap check compares line
     * lists, ignoring one trailing empty element. The second check joins the lines with '\n' and
     * diffs them against HEAD after stripping CR from CRLF on both sides. Example: HEAD "a\r\nb"
     * splits into "a\r","b" while the file reads as "a","b", so the first check fails and the
     * second finds no edits.
     */
    private boolean shouldSyncFileToHeadAfterHunkRevert(
            Git git,
            String path,
            List<String> currentLines,
            List<String> headLines
    ) throws IOException {
        if (linesMatchHead(currentLines, headLines)) {
            return true;
        }
        byte[] candidateBytes = String.join("\n", currentLines).getBytes(StandardCharsets.UTF_8);
        return contentMatchesHeadNormalized(git, path, candidateBytes);
    }

    /**
     * False when HEAD lacks the path; otherwise true only if HistogramDiff finds no edit between
     * the CR-stripped texts.
     */
    private boolean contentMatchesHeadNormalized(Git git, String path, byte[] candidateBytes) throws IOException {
        byte[] headBytes = readBytesFromHead(git, path);
        if (headBytes == null) {
            return false;
        }
        RawText oldFile = new RawText(normalizeLineEndings(headBytes));
        RawText newFile = new RawText(normalizeLineEndings(candidateBytes));
        EditList edits = new HistogramDiff().diff(RawTextComparator.DEFAULT, oldFile, newFile);
        return edits.isEmpty();
    }

    /**
     * Splits the HEAD text on '\n' with limit -1, so trailing empty strings are kept: "a\nb\n"
     * gives "a","b","", and empty content gives a single "". Any '\r' stays at the end of its
     * line. Returns a mutable list, or null when HEAD lacks the path.
     */
    private List<String> readLinesFromHead(Git git, String path) throws IOException {
        String content = readContentFromHead(git, path);
        if (content == null) {
            return null;
        }
        if (content.isEmpty()) {
            return new ArrayList<>(List.of(""));
        }
        return new ArrayList<>(Arrays.asList(content.split("\n", -1)));
    }

    /**
     * Reverts the first line change that overlaps the requested range and returns true, or returns
     * false when none overlaps; the caller counts a false result as a hunk not restored.
     */
    private boolean applyHunkRevert(
            List<String> currentLines,
            List<String> headLines,
            List<LineChange> lineChanges,
            int startLine,
            int endLine
    ) {
        Optional<LineChange> matchingChange = findLineChangeForHunk(lineChanges, startLine, endLine);
        if (matchingChange.isEmpty()) {
            return false;
        }
        revertLineChange(currentLines, headLines, matchingChange.get());
        return true;
    }

    /**
     * Changes are scanned in diff order, so the earliest overlapping change wins when a range
     * spans several.
     */
    private Optional<LineChange> findLineChangeForHunk(List<LineChange> lineChanges, int startLine, int endLine) {
        return lineChanges.stream()
                .filter(change -> hunkOverlapsLineChange(change, startLine, endLine))
                .findFirst();
    }

    /**
     * Deleted lines no longer exist in the working file, so a DELETED change is matched on its
     * HEAD line range; every other change is matched on its working-file range.
     */
    private boolean hunkOverlapsLineChange(LineChange change, int hunkStart, int hunkEnd) {
        if (change.getType() == LineChange.TypeEnum.DELETED) {
            return lineRangesOverlap(change.getOldStartLine(), change.getOldEndLine(), hunkStart, hunkEnd);
        }
        return lineRangesOverlap(change.getNewStartLine(), change.getNewEndLine(), hunkStart, hunkEnd);
    }

    private boolean lineRangesOverlap(int rangeStart, int rangeEnd, int hunkStart, int hunkEnd) {
        if (rangeEnd < rangeStart) {
            return hunkStart <= rangeStart && rangeStart <= hunkEnd;
        }
        return rangeStart <= hunkEnd && hunkStart <= rangeEnd;
    }

    private void revertLineChange(List<String> currentLines, List<String> headLines, LineChange change) {
        switch (change.getType()) {
            case ADDED -> {
                int fromIndex = change.getNewStartLine() - 1;
                int lineCount = change.getNewEndLine() - change.getNewStartLine() + 1;
                currentLines.subList(fromIndex, fromIndex + lineCount).clear();
            }
            case DELETED -> {
                int insertAt = change.getNewStartLine() - 1;
                currentLines.addAll(
                        insertAt,
                        sliceInclusiveLines(headLines, change.getOldStartLine(), change.getOldEndLine())
                );
            }
            case MODIFIED -> {
                int fromIndex = change.getNewStartLine() - 1;
                int newLineCount = change.getNewEndLine() - change.getNewStartLine() + 1;
                List<String> headSlice = sliceInclusiveLines(headLines, change.getOldStartLine(), change.getOldEndLine());
                currentLines.subList(fromIndex, fromIndex + newLineCount).clear();
                currentLines.addAll(fromIndex, headSlice);
            }
            default -> {
            }
        }
    }

    private List<String> sliceInclusiveLines(List<String> lines, int startLine, int endLine) {
        if (endLine < startLine) {
            return List.of();
        }
        return new ArrayList<>(lines.subList(startLine - 1, endLine));
    }

    private boolean linesMatchHead(List<String> currentLines, List<String> headLines) {
        return normalizeLinesForComparison(currentLines).equals(normalizeLinesForComparison(headLines));
    }

    /**
     * Drops one trailing empty element when the list has more than one element, so HEAD's
     * "a","b","" from a split compares equal to "a","b" from readAllLines; a lone "" is kept.
     */
    private List<String> normalizeLinesForComparison(List<String> lines) {
        List<String> normalized = new ArrayList<>(lines);
        if (normalized.size() > 1 && normalized.get(normalized.size() - 1).isEmpty()) {
            normalized.remove(normalized.size() - 1);
        }
        return normalized;
    }

    /**
     * Line changes between HEAD and the file on disk, both CR-stripped, as used by hunk revert. No
     * HEAD commit yields an empty list, and a path absent from HEAD is compared against empty
     * text. EMPTY edits are dropped, so every change has a type.
     */
    private List<LineChange> computeWorkingTreeLineChanges(Git git, String path) throws IOException {
        Repository repository = git.getRepository();
        ObjectId headId = repository.resolve("HEAD");
        if (headId == null) {
            return List.of();
        }

        RawText oldFile;
        Path filePathObj = Paths.get(localGitRepositoryService.getRepositoryLocalPath(), path);
        try (RevWalk revWalk = new RevWalk(repository)) {
            RevCommit headCommit = revWalk.parseCommit(headId);
            try (TreeWalk treeWalk = TreeWalk.forPath(repository, path, headCommit.getTree())) {
                if (treeWalk == null) {
                    oldFile = new RawText(new byte[0]);
                } else {
                    oldFile = new RawText(normalizeLineEndings(repository.open(treeWalk.getObjectId(0)).getBytes()));
                }
            }
            RawText newFile = new RawText(normalizeLineEndings(Files.readAllBytes(filePathObj)));
            EditList editList = new HistogramDiff().diff(RawTextComparator.DEFAULT, oldFile, newFile);
            return editList.stream()
                    .filter(edit -> edit.getType() != Edit.Type.EMPTY)
                    .map(GitCommandServiceImpl::toLineChange)
                    .toList();
        }
    }

    /**
     * Приводит путь к относительному пути внутри репозитория (формат JGit / API: forward slashes).
     */
    private String normalizeRepositoryRelativePath(String rawPath) {
        if (rawPath == null) {
            return null;
        }
        // Example: " \docs\a.md " becomes "docs/a.md", and "./docs/a.md" becomes "docs/a.md". Only
        // one leading '/' and then one "./" are stripped, and input that is blank after trimming
        // returns null.
        String path = rawPath.trim().replace('\\', '/');
        if (path.isEmpty()) {
            return null;
        }
        if (path.charAt(0) == '/') {
            path = path.substring(1);
        }
        if (path.startsWith("./")) {
            path = path.substring(2);
        }
        return path;
    }

    /**
     * getDetailedDiffForFile returns this for a file that exists but shows no difference, and null
     * for a path it cannot find.
     */
    private static FileDiff emptyFileDiff(String filePath) {
        return FileDiff.builder()
                .filePath(filePath)
                .diff("")
                .lineChanges(List.of())
                .build();
    }

    /**
     * Compares after normalizing each status path, so the caller's normalized form matches
     * whatever separators the status uses.
     */
    private boolean containsNormalizedPath(Set<String> paths, String normalizedPath) {
        return paths.stream().map(this::normalizeRepositoryRelativePath).anyMatch(normalizedPath::equals);
    }

    /**
     * True if HEAD contains the path or a regular file exists at it on disk.
     */
    private boolean fileExistsInRepository(Git git, String path) throws IOException {
        if (readBytesFromHead(git, path) != null) {
            return true;
        }
        java.nio.file.Path workTreePath = java.nio.file.Paths.get(localGitRepositoryService.getRepositoryLocalPath(), path);
        return java.nio.file.Files.isRegularFile(workTreePath);
    }

    /** Рев и коммит, в который он разрешён */
    private record ResolvedRev(String rev, RevCommit commit) {

        /**
         * First 14 hex digits of the commit id, as placed in compare results.
         */
        String commitHash() {
            return commit.getId().abbreviate(COMMIT_HASH_LENGTH).name();
        }
    }

    /**
     * Compares two revisions as trees, with source as old and target as new, so a file present
     * only in target is reported as added. Source defaults to HEAD, and a blank target is a 400.
     * Rename detection is on unless explicitly false, with a default limit of 100. Each entry gets
     * addition and deletion counts. Results are sorted by path, and the response carries both revs
     * as given plus 14-digit commit hashes. Git and I/O errors become GitRepositoryException.
     */
    @Override
    public BranchCompareResult compareRevs(String source, String target, Boolean detectRenames, Integer renameLimit) {
        String sourceRev = normalizeRev(source, "HEAD");
        String targetRev = requireRevParameter(target, "target");
        boolean detect = detectRenames == null || detectRenames;
        int limit = renameLimit == null ? 100 : renameLimit;

        log.info("Сравнение ревов source='{}' и target='{}'", sourceRev, targetRev);

        try (Git git = localGitRepositoryService.getClonedLocalGit()) {
            ResolvedRev sourceResolved = resolveRev(git, sourceRev, "source");
            ResolvedRev targetResolved = resolveRev(git, targetRev, "target");
            List<DiffEntry> diffEntries = loadRevDiffEntries(git, sourceResolved.commit(), targetResolved.commit(), null, detect, limit);
            Set<FileChangeInfo> files = new TreeSet<>(Comparator.comparing(FileChangeInfo::getFilePath));
            // DiffFormatter writes to a discarding stream here; it is only used to compute each
            // entry's edit list.
            try (DiffFormatter formatter = new DiffFormatter(DisabledOutputStream.INSTANCE)) {
                formatter.setRepository(git.getRepository());
                for (DiffEntry entry : diffEntries) {
                    files.add(toFileChangeInfo(entry, formatter));
                }
            }

            log.info("Сравнение '{}' → '{}': {} изменённых файлов",
                    sourceRev, targetRev, files.size());

            return BranchCompareResult.builder()
                    .sourceRev(sourceResolved.rev())
                    .sourceCommitHash(sourceResolved.commitHash())
                    .targetRev(targetResolved.rev())
                    .targetCommitHash(targetResolved.commitHash())
                    .totalChanges(files.size())
                    .files(new ArrayList<>(files))
                    .build();
        } catch (GitAPIException | IOException e) {
            log.error("Ошибка сравнения ревов '{}' → '{}': {}", sourceRev, targetRev, e.getMessage(), e);
            throw new GitRepositoryException("Ошибка сравнения ревов: " + e.getMessage(), e);
        }
    }

    /**
     * Diff of one file. Without a target, the working-tree diff from getDetailedDiffForFile is
     * returned. Otherwise the trees of the two revisions are compared, limited to the path, with
     * rename detection and limit 100. Null is returned when no entry matches by old, new or
     * effective path, or when the rendered diff is empty. The reported path is the entry's
     * effective path.
     */
    @Override
    public FileDiff getFileDiff(String filePath, String source, String target) {
        if (filePath == null || filePath.isBlank()) {
            throw new IllegalArgumentException("File path must not be null or empty");
        }

        String normalizedPath = filePath.trim().replace('\\', '/');

        if (target == null || target.isBlank()) {
            return getDetailedDiffForFile(normalizedPath);
        }

        String sourceRev = normalizeRev(source, "HEAD");
        String targetRev = requireRevParameter(target, "target");

        log.info("Diff файла '{}' между '{}' и '{}'", normalizedPath, sourceRev, targetRev);

        try (Git git = localGitRepositoryService.getClonedLocalGit()) {
            ResolvedRev sourceResolved = resolveRev(git, sourceRev, "source");
            ResolvedRev targetResolved = resolveRev(git, targetRev, "target");
            List<DiffEntry> diffEntries = loadRevDiffEntries(
                    git, sourceResolved.commit(), targetResolved.commit(), normalizedPath, true, 100);
            Optional<DiffEntry> entry = diffEntries.stream()
                    .filter(diff -> matchesFilePath(diff, normalizedPath))
                    .findFirst();
            if (entry.isEmpty()) {
                return null;
            }
            Repository repository = git.getRepository();
            DiffEntry entryObj = entry.get();
            ObjectId oldBlobId = entryObj.getOldId().toObjectId();
            ObjectId newBlobId = entryObj.getNewId().toObjectId();
            RawText oldFile;
            // The side that does not exist in an added or deleted entry is read as empty text.
            if (ObjectId.zeroId().equals(oldBlobId)) {
                oldFile = new RawText(new byte[0]);
            } else {
                oldFile = new RawText(normalizeLineEndings(repository.open(oldBlobId).getBytes()));
            }
            RawText newFile;
            if (ObjectId.zeroId().equals(newBlobId)) {
                newFile = new RawText(new byte[0]);
            } else {
                newFile = new RawText(normalizeLineEndings(repository.open(newBlobId).getBytes()));
            }

            HistogramDiff diffAlgorithm = new HistogramDiff();
            EditList edits = diffAlgorithm.diff(RawTextComparator.DEFAULT, oldFile, newFile);
            List<LineChange> lineChanges = edits.stream()
                    .map(GitCommandServiceImpl::toLineChange)
                    .toList();
            String diffContent = buildFullDiffWithMarkers(oldFile, newFile, edits);
            if (diffContent.isEmpty()) {
                return null;
            }
            return FileDiff.builder()
                    .filePath(effectiveFilePath(entryObj))
                    .diff(diffContent)
                    .lineChanges(lineChanges)
                    .build();
        } catch (GitAPIException | IOException e) {
            log.error("Ошибка diff файла '{}' между '{}' и '{}': {}",
                    normalizedPath, sourceRev, targetRev, e.getMessage(), e);
            throw new GitRepositoryException("Ошибка получения diff: " + e.getMessage(), e);
        }
    }

    /**
     * Returns the trimmed revision, or the default when it is null or blank.
     */
    private static String normalizeRev(String rev, String defaultValue) {
        if (rev == null || rev.isBlank()) {
            return defaultValue;
        }
        return rev.trim();
    }

    /**
     * Returns the trimmed revision. Null or blank throws 400, with the parameter name as message
     * argument "0".
     */
    private static String requireRevParameter(String rev, String paramName) {
        if (rev == null || rev.isBlank()) {
            throw new BadRequestException(
                    AppCodeMessageKey.ERROR_GIT_REV_PARAM_REQUIRED,
                    Map.of("0", paramName)
            );
        }
        return rev.trim();
    }

    /**
     * Resolution order: "HEAD" in any letter case through the HEAD ref; then Repository.resolve,
     * which accepts hashes, branch and tag names and expressions such as "main~1"; then exact refs
     * under refs/heads, refs/tags and refs/remotes/origin; finally an ls-remote lookup on origin.
     * RevWalk.parseCommit also peels an annotated tag to its commit. Anything unresolved throws
     * GitRevNotFoundException naming the parameter. The returned record keeps the rev string as
     * given.
     */
    private ResolvedRev resolveRev(Git git, String rev, String paramName) throws IOException {
        Repository repository = git.getRepository();
        if ("HEAD".equalsIgnoreCase(rev)) {
            return new ResolvedRev(rev, resolveHeadCommit(repository));
        }
        ObjectId objectId = repository.resolve(rev);
        if (objectId != null) {
            try (RevWalk walk = new RevWalk(repository)) {
                return new ResolvedRev(rev, walk.parseCommit(objectId));
            }
        }
        Ref ref = repository.exactRef("refs/heads/" + rev);
        if (ref == null) {
            ref = repository.exactRef("refs/tags/" + rev);
        }
        if (ref == null) {
            ref = repository.exactRef(REFS_REMOTES + "/" + REMOTE_NAME + "/" + rev);
        }
        if (ref == null || ref.getObjectId() == null) {
            ref = findRemoteBranchRef(git, rev);
        }
        if (ref != null && ref.getObjectId() != null) {
            try (RevWalk walk = new RevWalk(repository)) {
                return new ResolvedRev(rev, walk.parseCommit(ref.getObjectId()));
            }
        }
        log.warn("Не удалось разрешить рев '{}' (параметр {})", rev, paramName);
        throw new GitRevNotFoundException(paramName, rev);
    }

    /**
     * exactRef on HEAD follows the symbolic ref to the branch tip. A repository without commits
     * has no id there and gets GitRepositoryException.
     */
    private RevCommit resolveHeadCommit(Repository repository) throws IOException {
        Ref head = repository.exactRef("HEAD");
        if (head != null && head.getObjectId() != null) {
            try (RevWalk walk = new RevWalk(repository)) {
                return walk.parseCommit(head.getObjectId());
            }
        }
        throw new GitRepositoryException("Не удалось определить HEAD репозитория");
    }

    /**
     * Asks origin for its branch heads and returns the first whose name ends in "/<branchName>". A
     * failed listing is logged and returns null, so resolution ends in the not-found exception.
     */
    private Ref findRemoteBranchRef(Git git, String branchName) {
        try {
            Collection<Ref> remoteRefs = git.lsRemote()
                    .setRemote(REMOTE_NAME)
                    .setHeads(true)
                    .call();
            return remoteRefs.stream()
                    .filter(remoteRef -> remoteRef.getName().endsWith("/" + branchName))
                    .findFirst()
                    .orElse(null);
        } catch (GitAPIException e) {
            log.warn("Не удалось получить список веток с origin для '{}': {}", branchName, e.getMessage());
            return null;
        }
    }

    /**
     * Diffs the root trees of two commits, independent of the index and working tree. An optional
     * path filter narrows the entries to that path. Rename detection runs only when there are
     * entries, pairing deletions and additions into renames under the given limit.
     */
    private List<DiffEntry> loadRevDiffEntries(
            Git git,
            RevCommit sourceCommit,
            RevCommit targetCommit,
            @Nullable String pathFilter,
            boolean detectRenames,
            int renameLimit
    ) throws IOException, GitAPIException {
        Repository repository = git.getRepository();
        CanonicalTreeParser oldTree = new CanonicalTreeParser();
        oldTree.reset(repository.newObjectReader(), sourceCommit.getTree());
        CanonicalTreeParser newTree = new CanonicalTreeParser();
        newTree.reset(repository.newObjectReader(), targetCommit.getTree());

        DiffCommand diffCommand = git.diff()
                .setOldTree(oldTree)
                .setNewTree(newTree);
        if (pathFilter != null) {
            diffCommand.setPathFilter(PathFilter.create(pathFilter));
        }
        List<DiffEntry> entries = diffCommand.call();
        if (detectRenames && !entries.isEmpty()) {
            RenameDetector detector = new RenameDetector(repository);
            detector.setRenameLimit(renameLimit);
            detector.addAll(entries);
            entries = detector.compute();
        }
        return entries;
    }

    /**
     * Sums the edit lengths of the entry: each edit's A range counts as deleted lines and its B
     * range as added lines, so a replace of A[3,5) by B[3,6) adds 3 and deletes 2. Old and new
     * paths are set only when they are not "/dev/null", so an added file has no oldPath and a
     * deleted one has no newPath.
     */
    private FileChangeInfo toFileChangeInfo(DiffEntry entry, DiffFormatter formatter) throws IOException {
        int additions = 0;
        int deletions = 0;
        EditList edits = formatter.toFileHeader(entry).toEditList();
        if (edits != null) {
            for (Edit edit : edits) {
                deletions += edit.getEndA() - edit.getBeginA();
                additions += edit.getEndB() - edit.getBeginB();
            }
        }

        FileChangeInfo.Builder builder = FileChangeInfo.builder()
                .filePath(effectiveFilePath(entry))
                .changeType(mapChangeType(entry.getChangeType()))
                .additions(additions)
                .deletions(deletions);
        String oldPath = toApiPath(entry.getOldPath());
        if (oldPath != null) {
            builder.oldPath(oldPath);
        }
        String newPath = toApiPath(entry.getNewPath());
        if (newPath != null) {
            builder.newPath(newPath);
        }
        return builder.build();
    }

    /**
     * Renders the whole new file, not hunks: unchanged lines as they are, deleted lines with '-',
     * added lines with '+', and every line ending in '\n'. Both indexes advance together through
     * context lines and separately through edits, which must be in ascending order. Example: old
     * a,b,c and new a,x,c with one replace A[1,2) B[1,2) give "a\n-b\n+x\nc\n". Only two empty
     * texts give "".
     */
    private static String buildFullDiffWithMarkers(RawText oldFile, RawText newFile, List<Edit> edits) {
        StringBuilder sb = new StringBuilder();
        int oldIdx = 0;
        int newIdx = 0;
        for (Edit edit : edits) {
            // Context before the edit
            while (oldIdx < edit.getBeginA() && newIdx < edit.getBeginB()) {
                sb.append(lineContent(newFile, newIdx));
                oldIdx++;
                newIdx++;
            }
            // Deleted lines
            for (int i = edit.getBeginA(); i < edit.getEndA(); i++) {
                sb.append('-').append(lineContent(oldFile, i));
                oldIdx++;
            }
            // Added lines
            for (int i = edit.getBeginB(); i < edit.getEndB(); i++) {
                sb.append('+').append(lineContent(newFile, i));
                newIdx++;
            }
        }
        // Trailing context
        while (oldIdx < oldFile.size() && newIdx < newFile.size()) {
            sb.append(lineContent(newFile, newIdx));
            oldIdx++;
            newIdx++;
        }
        return sb.toString();
    }

    /**
     * RawText.getString drops the line terminator, so one '\n' is added back, even for a last line
     * that had none. An index past the end yields a bare "\n".
     */
    private static String lineContent(RawText text, int line) {
        if (line >= text.size()) {
            return "\n";
        }
        return text.getString(line) + "\n";
    }

    /**
     * Removes a CR only when the next byte is LF, so "a\r\nb" becomes "a\nb" and a lone "\r" is
     * kept. Null or empty input is returned as is. Otherwise the output is a new array, trimmed to
     * length when CRs were dropped.
     */
    private static byte[] normalizeLineEndings(byte[] content) {
        if (content == null || content.length == 0) {
            return content;
        }
        byte[] result = new byte[content.length];
        int j = 0;
        for (int i = 0; i < content.length; i++) {
            if (i + 1 < content.length
                    && content[i] == '\r'
                    && content[i + 1] == '\n') {
                // skip CR in CRLF sequence
                continue;
            }
            result[j++] = content[i];
        }
        return j == content.length ? result : Arrays.copyOf(result, j);
    }

    /**
     * Converts JGit's 0-based half-open ranges to 1-based inclusive line numbers: start is begin+1
     * and end stays end. Example: an INSERT with A[2,2) and B[2,4) becomes ADDED with old 3..2, an
     * empty range, and new 3..4. EMPTY edits get a null type.
     */
    private static LineChange toLineChange(Edit edit) {
        LineChange.Builder builder = LineChange.builder()
                .oldStartLine(edit.getBeginA() + 1)
                .oldEndLine(edit.getEndA())
                .newStartLine(edit.getBeginB() + 1)
                .newEndLine(edit.getEndB());

        builder.type(switch (edit.getType()) {
            case INSERT -> LineChange.TypeEnum.ADDED;
            case DELETE -> LineChange.TypeEnum.DELETED;
            case REPLACE -> LineChange.TypeEnum.MODIFIED;
            case EMPTY -> null;
        });
        return builder.build();
    }

    /**
     * One-to-one mapping of the five DiffEntry change types to the API's change types.
     */
    private static FileChangeType mapChangeType(DiffEntry.ChangeType changeType) {
        return switch (changeType) {
            case ADD -> FileChangeType.ADDED;
            case DELETE -> FileChangeType.DELETED;
            case MODIFY -> FileChangeType.MODIFIED;
            case RENAME -> FileChangeType.RENAMED;
            case COPY -> FileChangeType.COPIED;
        };
    }

    /**
     * JGit names the absent side of an add or delete "/dev/null"; the API reports that side as
     * null instead.
     */
    private static String toApiPath(String path) {
        return "/dev/null".equals(path) ? null : path;
    }

    /**
     * Deleted files are reported under their old path; everything else, renames and copies
     * included, under the new path.
     */
    private static String effectiveFilePath(DiffEntry entry) {
        String path = entry.getChangeType() == DiffEntry.ChangeType.DELETE
                ? entry.getOldPath()
                : entry.getNewPath();
        return toApiPath(path);
    }

    /**
     * Lets a rename or copy entry match the requested file by either its old name or its new name.
     */
    private static boolean matchesFilePath(DiffEntry entry, String filePath) {
        return filePath.equals(toApiPath(entry.getOldPath()))
                || filePath.equals(toApiPath(entry.getNewPath()))
                || filePath.equals(effectiveFilePath(entry));
    }

    /**
     * Runs the git command line "git merge --abort" in the local path and ignores its exit status.
     * A failure to start the process, or an interrupt while waiting, is only logged.
     */
    @Override
    public void abortMerge() {
        // Попытка безопасно "размержить" (на случай если есть конфликты и MERGE_HEAD)
        try {
            ProcessBuilder abortPb = new ProcessBuilder("git", "merge", "--abort")
                    .directory(new File(localGitRepositoryService.getRepositoryLocalPath()));
            abortPb.start().waitFor(); // не проверяем результат — даже если не было слияния, всё ок
            log.info("Executed 'git merge --abort' to clean up repository state.");
        } catch (IOException | InterruptedException e) {
            log.warn("Could not abort merge, perhaps there was nothing to abort: {}", e.getMessage());
        }
    }

    /**
     * Deletes a local branch and, in LOCAL_AND_REMOTE mode, its remote counterpart. The branch
     * must exist locally; if it is checked out, the default branch or the fallback constant is
     * checked out first. With force false, branches with unmerged commits are refused. The local
     * branch is deleted before the remote one, so a remote failure leaves it deleted locally and
     * is reported as BranchDeleteConflictException with the remote error text. The response's
     * localDeleted is always true because every failure throws.
     */
    @Override
    public DeleteBranchResponse deleteBranch(DeleteBranchRequest request) {
        validateDeleteBranchRequest(request);
        String branchName = request.getBranchName().trim();
        DeleteBranchMode deleteMode = request.getDeleteMode();
        boolean force = Boolean.TRUE.equals(request.getForce());
        String remoteName = resolveDeleteRemoteName(request);

        log.info("Начало удаления ветки '{}' (режим: {}, remote: {}, force: {})",
                branchName, deleteMode, remoteName, force);

        try {
            Git git = getLocalGit();

            if (!isLocalBranchExists(branchName, git)) {
                log.warn("Ветка '{}' не найдена локально", branchName);
                throw new BranchNotFoundException(branchName);
            }

            boolean switchedFromDeletedBranch = false;
            String checkoutBranch = null;
            String currentBranch = git.getRepository().getBranch();
            if (branchName.equals(currentBranch)) {
                checkoutBranch = switchAwayFromCurrentBranch(git, branchName);
                switchedFromDeletedBranch = true;
            }

            deleteLocalBranch(git, branchName, force);

            boolean remoteDeleted = false;
            if (deleteMode == DeleteBranchMode.LOCAL_AND_REMOTE) {
                try {
                    remoteDeleted = deleteRemoteBranch(git, remoteName, branchName);
                } catch (GitAPIException e) {
                    log.error("Локальная ветка '{}' удалена, но remote-ветку удалить не удалось: {}",
                            branchName, e.getMessage());
                    throw new BranchDeleteConflictException(
                            AppCodeMessageKey.ERROR_BRANCH_DELETE_REMOTE_FAILED,
                            Map.of("0", branchName, "1", StringUtils.defaultString(e.getMessage())));
                }
            }

            log.info("Ветка '{}' успешно удалена (localDeleted=true, remoteDeleted={})",
                    branchName, remoteDeleted);
            return DeleteBranchResponse.builder()
                    .branchName(branchName)
                    .deleteMode(deleteMode)
                    .localDeleted(true)
                    .remoteDeleted(remoteDeleted)
                    .switchedFromDeletedBranch(switchedFromDeletedBranch)
                    .checkoutBranch(checkoutBranch)
                    .message("Branch deleted successfully")
                    .build();
        } catch (BranchNotFoundException | BadRequestException | BranchDeleteConflictException e) {
            throw e;
        } catch (IOException e) {
            log.error("Ошибка ввода-вывода при удалении ветки '{}': {}", branchName, e.getMessage(), e);
            throw new GitBranchesException("IO error", AppCodeMessageKey.ERROR_BRANCH_INTERNAL);
        } catch (GitAPIException e) {
            log.error("Ошибка Git API при удалении ветки '{}': {}", branchName, e.getMessage(), e);
            throw new GitBranchesException("Git API error", AppCodeMessageKey.ERROR_BRANCH_INTERNAL);
        }
    }

    /**
     * Rejects with 400, naming the invalid field, when the request is null, branchName is blank,
     * deleteMode is null, or a remoteName is given but blank in LOCAL_AND_REMOTE mode. A null
     * remoteName means origin.
     */
    private void validateDeleteBranchRequest(DeleteBranchRequest request) {
        if (request == null) {
            throw new BadRequestException(
                    AppCodeMessageKey.ERROR_BRANCH_DELETE_INVALID_REQUEST,
                    Map.of("0", "request"));
        }
        if (StringUtils.isBlank(request.getBranchName())) {
            throw new BadRequestException(
                    AppCodeMessageKey.ERROR_BRANCH_DELETE_INVALID_REQUEST,
                    Map.of("0", "branchName"));
        }
        if (request.getDeleteMode() == null) {
            throw new BadRequestException(
                    AppCodeMessageKey.ERROR_BRANCH_DELETE_INVALID_REQUEST,
                    Map.of("0", "deleteMode"));
        }
        if (request.getDeleteMode() == DeleteBranchMode.LOCAL_AND_REMOTE
                && request.getRemoteName() != null
                && StringUtils.isBlank(request.getRemoteName())) {
            throw new BadRequestException(
                    AppCodeMessageKey.ERROR_BRANCH_DELETE_INVALID_REQUEST,
                    Map.of("0", "remoteName"));
        }
    }

    /**
     * Returns the trimmed remote name from the request, or origin when it is absent or blank. In
     * LOCAL mode the name only appears in the log.
     */
    private String resolveDeleteRemoteName(DeleteBranchRequest request) {
        if (request.getRemoteName() != null && !request.getRemoteName().isBlank()) {
            return request.getRemoteName().trim();
        }
        return REMOTE_NAME;
    }

    /**
     * Picks the branch to stand on before the deletion: first the configured default, then the
     * fallback constant. When neither can be checked out, BranchDeleteConflictException with
     * ERROR_BRANCH_DELETE_CURRENT_BRANCH is thrown. The returned name goes into the response as
     * checkoutBranch.
     */
    private String switchAwayFromCurrentBranch(Git git, String branchToDelete) {
        String defaultBranch = localGitRepositoryService.getDefaultBranch();
        if (tryCheckoutLocalBranch(git, defaultBranch, branchToDelete)) {
            return defaultBranch;
        }
        if (!DELETE_BRANCH_FALLBACK.equals(branchToDelete)
                && tryCheckoutLocalBranch(git, DELETE_BRANCH_FALLBACK, branchToDelete)) {
            return DELETE_BRANCH_FALLBACK;
        }
        throw new BranchDeleteConflictException(AppCodeMessageKey.ERROR_BRANCH_DELETE_CURRENT_BRANCH);
    }

    /**
     * Checks out an existing local branch only. Blank targets, the branch being deleted, names
     * that are not local branches and checkout failures all return false, so the next candidate
     * can be tried.
     */
    private boolean tryCheckoutLocalBranch(Git git, String targetBranch, String branchToDelete) {
        if (StringUtils.isBlank(targetBranch) || branchToDelete.equals(targetBranch)) {
            return false;
        }
        if (!isLocalBranchExists(targetBranch, git)) {
            return false;
        }
        try {
            git.checkout().setName(targetBranch).call();
            log.info("Переключение с ветки '{}' на '{}' перед удалением", branchToDelete, targetBranch);
            return true;
        } catch (GitAPIException e) {
            log.warn("Не удалось переключиться на ветку '{}' перед удалением: {}", targetBranch, e.getMessage());
            return false;
        }
    }

    /**
     * JGit refuses to delete a branch that is not merged into the current HEAD unless force is
     * set; that refusal is mapped to BranchDeleteConflictException with
     * ERROR_BRANCH_DELETE_NOT_MERGED. The checked-out branch cannot be deleted, which is why
     * deleteBranch switches away first.
     */
    private void deleteLocalBranch(Git git, String branchName, boolean force) throws GitAPIException {
        try {
            git.branchDelete()
                    .setBranchNames(branchName)
                    .setForce(force)
                    .call();
            log.info("Локальная ветка '{}' удалена (force={})", branchName, force);
        } catch (NotMergedException e) {
            log.warn("Ветка '{}' не может быть удалена: есть неслитые коммиты (force=false)", branchName);
            throw new BranchDeleteConflictException(
                    AppCodeMessageKey.ERROR_BRANCH_DELETE_NOT_MERGED,
                    Map.of("0", branchName));
        }
    }

    /**
     * A refspec with an empty source, ":refs/heads/<b>", asks the remote to delete that branch,
     * and credentials are attached only for origin. A status of OK marks the deletion. UP_TO_DATE
     * is tolerated but does not count, and any other status throws TransportException. If nothing
     * was deleted, a TransportException is thrown as well, so the only possible return value is
     * true.
     */
    private boolean deleteRemoteBranch(Git git, String remoteName, String branchName) throws GitAPIException {
        PushCommand push = git.push()
                .setRemote(remoteName)
                .setRefSpecs(new RefSpec(":refs/heads/" + branchName));
        if (REMOTE_NAME.equals(remoteName)) {
            localGitRepositoryService.getLocalCredentialsProvider().ifPresent(push::setCredentialsProvider);
        }

        Iterable<PushResult> results = push.call();
        boolean remoteDeleted = false;
        for (PushResult result : results) {
            for (RemoteRefUpdate refUpdate : result.getRemoteUpdates()) {
                RemoteRefUpdate.Status status = refUpdate.getStatus();
                if (status == RemoteRefUpdate.Status.OK) {
                    remoteDeleted = true;
                    log.info("Remote-ветка '{}' удалена на remote '{}'", branchName, remoteName);
                } else if (status != RemoteRefUpdate.Status.UP_TO_DATE) {
                    String msg = refUpdate.getMessage();
                    throw new TransportException(
                            "Remote delete failed for branch '" + branchName + "': "
                                    + status + (msg != null ? " — " + msg : ""));
                }
            }
        }
        if (!remoteDeleted) {
            throw new TransportException(
                    "Remote branch '" + branchName + "' was not deleted on '" + remoteName + "'");
        }
        return true;
    }

    private String resolveCloneDirectory() {
        // only DB-configured localPath is acceptable; no CWD/home fallbacks
        String lp = localGitRepositoryService.getRepositoryLocalPath();
        if (lp != null && !lp.isBlank()) {
            try {
                return Paths.get(lp).toAbsolutePath().normalize().toString();
            } catch (InvalidPathException e) {
                // fallback to raw string if normalization fails
                return lp;
            }
        }
        throw new RuntimeException("Active documentation repository localPath is not configured in DB");
    }

    /**
     * Возвращает информацию о репозитории по его ID:
     * <ul>
     *   <li>название репозитория (из URL)</li>
     *   <li>локальный путь к репозиторию (путь из БД, если репозиторий не клонирован)</li>
     *   <li>список веток локального репозитория</li>
     *   <li>флаг, указывающий, удалось ли выполнить fetch локального репозитория</li>
     * </ul>
     *
     * @param repositoryId UUID репозитория
     * @return GitRepositoryInfo объект с информацией о репозитории
     */
    @Override
    public GitRepositoryInfo getRepositoryInfo(UUID repositoryId) {
        log.info("Запрос информации по репозиторию `{}`", repositoryId);
        var repo = gitRepositoryService.getById(repositoryId.toString());
        var result = prepareRepositoryInfo(repo);
        log.info("Подготовлена информация по репозиторию `{}`", repositoryId);
        log.debug("Prepared repository info: {}", result);
        return result;
    }

    /**
     * Return information about active documentation repository
     *
     * @return GitRepositoryInfo
     */
    @Override
    public GitRepositoryInfo getRepositoryInfo(String filePath) {
        log.info("Запрос информации по активному репозиторию документации");
        var repo = gitRepositoryService.getDocumentationGitRepository();
        // Without an active documentation repository, the call ends in NotFoundException with
        // REPOSITORY_NOT_FOUND.
        if (repo == null) throw new NotFoundException(AppCodeMessageKey.REPOSITORY_NOT_FOUND);
        log.info("Найден активный репозиторий документации `{}`", repo.getId());
        var result = prepareRepositoryInfo(repo);
        log.info("Подготовлена информация по активному репозиторию документации `{}`", repo.getId());
        log.debug("Prepared info for active repository: {}", result);
        return result;
    }

    /**
     * Local data is used only when the repository is enabled, is of DOCUMENTATION type, and
     * localGitRepositoryService reports a local repository. In that case the path is the parent of
     * the .git directory, isSync is the result of a fetch, and branches come from branchService.
     * Otherwise the stored localPath is used if it is not blank, with an empty branch list and
     * isSync false. The repository name is derived from the URL, and an id that is not a UUID
     * becomes null.
     */
    private GitRepositoryInfo prepareRepositoryInfo(GitRepo repo) {
        boolean hasLocal = Boolean.TRUE.equals(repo.getEnabled()) && repo.getType() == GitRepoType.DOCUMENTATION
                && localGitRepositoryService.isRepositoryExists();
        String localPath = null;
        boolean isSync = false;
        List<BranchInfo> branches = new ArrayList<>();

        // prefer local git metadata (truth on disk) if exists
        if (hasLocal) {
            // The Git handle is closed once the path and fetch result are read; branches are
            // listed afterwards through branchService.
            try (Git git = localGitRepositoryService.getClonedLocalGit()) {
                var gitDir = git.getRepository().getDirectory();
                if (gitDir != null) {
                    log.debug("found git by path {}", gitDir);
                    File workTree = gitDir.getParentFile();
                    localPath = workTree != null ? workTree.getAbsolutePath() : gitDir.getAbsolutePath();
                }
                isSync = fetch(git);
                log.debug("fetch result is `isSync={}`", isSync);

            }
            branches = branchService.getLocalBranches();
        } else {
            // Fallback to stored repo.localPath from DB (non-blank)
            var repoLocalFromDb = repo.getLocalPath();
            if (!StringUtils.isBlank(repoLocalFromDb)) {
                localPath = repoLocalFromDb;
            }
        }

        return GitRepositoryInfo.builder()
                .repositoryName(extractRepoName(repo.getUrl()))
                .repositoryId(parseUuidOrNull(repo.getId()))
                .hasLocalRepository(hasLocal)
                .localRepositoryPath(localPath)
                .branches(branches)
                .isSync(isSync)
                .build();
    }

    /**
     * True only when the working tree is clean and no merge, rebase or similar operation is in
     * progress (RepositoryState.SAFE); Status.isClean also fails on untracked files. The
     * repository is opened from the record's stored localPath, not from the active repository, and
     * closed afterwards. A null path is a 400 with ERROR_GIT_REPO_PATH_EMPTY, and a status failure
     * is a 400 naming the repository id.
     */
    @Override
    public boolean isSafe(UUID repositoryId) {
        log.info("Проверка состояния репозитория {} на готовность к опасным операциям", repositoryId);
        var repo = gitRepositoryService.getById(repositoryId.toString());
        if (repo.getLocalPath() == null)
            throw new BadRequestException(AppCodeMessageKey.ERROR_GIT_REPO_PATH_EMPTY);
        Path localPath = Path.of(repo.getLocalPath());
        try (Repository rep = localGitRepositoryService.getLocalGitRepository(localPath)) {
            Status status = Git.wrap(rep).status().call();
            RepositoryState state = rep.getRepositoryState();
            boolean isClean = status.isClean();
            boolean isSafe = state.equals(RepositoryState.SAFE);

            if (!isClean) {
                log.warn("Репозиторий {} не готов к опасным операциям: обнаружены незафиксированные изменения. " +
                                "added={}, changed={}, modified={}, removed={}, missing={}, untracked={}, conflicting={}",
                        repositoryId,
                        status.getAdded(), status.getChanged(), status.getModified(),
                        status.getRemoved(), status.getMissing(), status.getUntracked(), status.getConflicting());
            }

            if (!isSafe) {
                log.warn("Репозиторий {} не находится в безопасном состоянии (текущее состояние: {}), опасные операции запрещены",
                        repositoryId, state);
            }
            return isClean && isSafe;
        } catch (GitAPIException e) {
            log.error("Ошибка при проверке статуса репозитория на готовность к опасным операциям", e);
            throw new BadRequestException(AppCodeMessageKey.ERROR_GIT_REPO_SAFETY_CHECK_FAILED, Map.of("0", repositoryId.toString()));
        }
    }

    /**
     * Null, empty or malformed ids give null instead of an exception.
     */
    private UUID parseUuidOrNull(String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        try {
            return UUID.fromString(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Short name of the checked-out branch. An I/O error while reading it returns "main" instead
     * of failing.
     */
    @Override
    public String getCurrentBranch() {
        try {
            return localGitRepositoryService.getClonedLocalGit().getRepository().getBranch();
        } catch (IOException e) {
            log.warn("Failed to get current branch: {}", e.getMessage());
            return "main";
        }
    }

    /**
     * Full hex id of the commit HEAD points to, or "unknown" when there is no commit yet or
     * reading fails. Compare results use the shortened form instead.
     */
    @Override
    public String getLatestCommitHash() {
        try {
            Git git = localGitRepositoryService.getClonedLocalGit();
            Ref head = git.getRepository().findRef("HEAD");
            if (head == null || head.getObjectId() == null) {
                return "unknown";
            }
            return head.getObjectId().getName();
        } catch (IOException e) {
            log.warn("Failed to get commit hash: {}", e.getMessage());
            return "unknown";
        }
    }

    /**
     * Attaches the configured credentials provider to any transport command and returns the same
     * command for chaining. Without a provider it throws BadRequestException with
     * ERROR_GIT_NO_CREDENTIALS before the command runs; fetch turns that exception into false.
     */
    private <T extends TransportCommand> T enrichByCredProvider(T command) {
        return localGitRepositoryService.getLocalCredentialsProvider()
                .map(p -> { command.setCredentialsProvider(p); return command; })
                .orElseThrow(() -> new BadRequestException(AppCodeMessageKey.ERROR_GIT_NO_CREDENTIALS));
    }
}
