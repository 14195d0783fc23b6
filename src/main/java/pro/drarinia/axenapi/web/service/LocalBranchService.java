/*
 * Lists the branches of the locally cloned documentation repository, can fetch from the remote
 * first, and reports the current branch and the abbreviated hash of its head commit. The public
 * listing methods get a Git handle from LocalGitRepositoryService, close it with
 * try-with-resources and delegate to getBranchesInfo. That method merges local and origin branch
 * names into one sorted set and emits one BranchInfo for each place a branch exists. Git failures
 * become application exceptions: authorization problems are detected from message text, and
 * everything else goes through GitExceptionResolver before being wrapped as GitBranchesException.
 */
package pro.drarinia.axenapi.web.service;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.ListBranchCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.springframework.stereotype.Service;

import pro.drarinia.axenapi.web.annotation.NonCloudProfile;
import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.exception.BadRequestException;
import pro.drarinia.axenapi.web.exception.NotFoundException;
import pro.drarinia.axenapi.web.exception.git.GitAuthorizationException;
import pro.drarinia.axenapi.web.exception.git.GitBranchesException;
import pro.drarinia.axenapi.web.model.BranchInfo;
import pro.drarinia.axenapi.web.service.git.GitExceptionResolver;
import pro.drarinia.axenapi.web.service.git.LocalGitRepositoryService;

@Slf4j
@Service
@NonCloudProfile
@RequiredArgsConstructor
/**
 * Сервис по работе с git-репозиторием
 */
public class LocalBranchService implements BranchService {

    /**
     * Gets the first chance to classify network failures before the generic GitBranchesException
     * is thrown.
     */
    private final GitExceptionResolver gitExceptionResolver;
    /**
     * Supplies the cloned Git handle and the optional credentials provider used for fetch.
     */
    private final LocalGitRepositoryService localGitRepositoryService;


    /**
     * Does no fetch, so REMOTE entries show the remote-tracking refs as of the last fetch.
     */
    @Override
    public List<BranchInfo> getLocalBranches() {
        log.info("Получение информации по локальным веткам репозитория документации");
        try (Git git = getGitRepo()) {
            // Получение локальных веток
            return getBranchesInfo(git, false);
        }
    }

    /**
     * Fetches before listing so REMOTE entries reflect the current state of origin.
     */
    @Override
    public List<BranchInfo> getBranches() {
        log.info("Получение информации по веткам репозитория документации, с актуальным remote состоянием");
        try (Git git = getGitRepo()) {
            return getBranchesInfo(git, true);
        }
    }

    /**
     * @param needFetch - нужно ли обновлять ветки с удаленного репозитория
     */
    private List<BranchInfo> getBranchesInfo(Git git, boolean needFetch) {
        try {
            // Fetch uses the credentials provider when one is configured and a plain fetch
            // otherwise; fetch failures land in the GitAPIException handler below.
            if (needFetch) {
                // Загружаем изменения, используя учетные данные, если они заданы
                localGitRepositoryService.getLocalCredentialsProvider()
                        .map(credentialsProvider -> git.fetch().setCredentialsProvider(credentialsProvider))
                        .orElseGet(git::fetch)
                        .call();
            }

            // Получаем локальные ветки
            Set<String> localBranches = git.branchList().call().stream()
                    .map(ref -> ref.getName().replace("refs/heads/", ""))
                    .collect(Collectors.toSet());
            log.debug("Found {} local branches: {}", localBranches.size(), localBranches);

            // Получаем удаленные ветки
            Set<String> remoteBranches = git.branchList()
                    .setListMode(ListBranchCommand.ListMode.REMOTE)
                    .call().stream()
                    .map(ref -> ref.getName().replace("refs/remotes/origin/", ""))
                    .collect(Collectors.toSet());
            // Prefixes are stripped so both sets hold short names, e.g. "refs/heads/main" and
            // "refs/remotes/origin/main" both become "main" and can be matched.
            log.debug("Found {} remote branches: {}", remoteBranches.size(), remoteBranches);

            // Объединяем все ветки
            Set<String> allBranches = new TreeSet<>();
            // The TreeSet removes duplicates between the two sets and gives alphabetical output
            // order.
            allBranches.addAll(localBranches);
            allBranches.addAll(remoteBranches);

            // The NotFoundException is rethrown unchanged by the first catch clause, not wrapped.
            if (allBranches.isEmpty()) {
                log.error("No branches found in repository");
                throw new NotFoundException(AppCodeMessageKey.BRANCHES_ERROR_NOT_FOUND);
            }

            // Получаем текущую ветку
            String currentBranch = git.getRepository().getBranch();
            // getBranch returns the short name, so it compares directly with the stripped names;
            // with a detached HEAD it is a commit id and no entry is marked current.
            log.debug("Current branch: {}", currentBranch);

            // Собираем информацию о всех ветках
            List<BranchInfo> result = new ArrayList<>();
            // A branch present both locally and on origin yields two entries with the same name,
            // LOCAL first and then REMOTE; if "main" is checked out, both are marked current.
            for (String branch : allBranches) {
                // Если ветка локальна, добавим информацию о локальной ветке в ответ
                boolean localExists = localBranches.contains(branch);
                if (localExists) {
                    BranchInfo.RemoteStatusEnum remoteStatus = BranchInfo.RemoteStatusEnum.LOCAL;
                    // findRef resolves a short name through the ref search path, so "main" finds
                    // refs/heads/main.
                    Ref ref = git.getRepository().findRef(branch);
                    Instant lastCommit = getLastCommit(git, branch, ref);

                    result.add(new BranchInfo(
                            branch,
                            branch.equals(currentBranch),
                            remoteStatus,
                            lastCommit != null ? lastCommit.toString() : null
                    ));
                }

                // Если ветка присутствует в удаленном репозитории, добавим информацию о ней в ответ
                boolean remoteExists = remoteBranches.contains(branch);
                if (remoteExists) {
                    BranchInfo.RemoteStatusEnum remoteStatus = BranchInfo.RemoteStatusEnum.REMOTE;
                    // "origin/main" resolves to refs/remotes/origin/main through the same search
                    // path.
                    Ref ref = git.getRepository().findRef("origin/" + branch);
                    Instant lastCommit = getLastCommit(git, branch, ref);

                    result.add(new BranchInfo(
                            branch,
                            branch.equals(currentBranch),
                            remoteStatus,
                            lastCommit != null ? lastCommit.toString() : null
                    ));

                }
            }

            log.info("Successfully retrieved {} branches", result.size());
            return result;

        } catch (GitBranchesException | NotFoundException | BadRequestException e) {
            throw e;
        } catch (IOException e) {
            // IOException comes from findRef or getBranch reading the repository.
            log.warn("IO error while fetching branches");
            throw new GitBranchesException("IO error", AppCodeMessageKey.ERROR_BRANCH_INTERNAL);
        } catch (GitAPIException e) {
            log.warn("Git API error while fetching branches", e);
            // Classification uses lowercase message substrings; a null message becomes "" and
            // falls through to the resolver branch. Example: "...: not authorized" gives
            // "unauthorized", and "... 403 Forbidden" gives "forbidden". Both use the same message
            // key.
            String lower = e.getMessage() != null ? e.getMessage().toLowerCase() : "";
            if (lower.contains("not authorized") || lower.contains("authentication failed") || lower.contains("auth fail") || lower.contains(" 401")) {
                throw new GitAuthorizationException("unauthorized", AppCodeMessageKey.ERROR_BRANCH_UNAUTHORIZED);
            } else if (lower.contains("forbidden") || lower.contains("permission denied") || lower.contains("access denied") || lower.contains("insufficient") || lower.contains(" 403")) {
                throw new GitAuthorizationException("forbidden", AppCodeMessageKey.ERROR_BRANCH_UNAUTHORIZED);
            } else {
                // Let the resolver classify network failures
                gitExceptionResolver.handleNetworkException(e);
                throw new GitBranchesException("Git API error", AppCodeMessageKey.ERROR_BRANCH_INTERNAL);
            }
        } catch (Exception e) {
            log.error("Unexpected error while fetching branches", e);
            // Let the resolver classify network failures
            gitExceptionResolver.handleNetworkException(e);
            throw new GitBranchesException("Unexpected error", AppCodeMessageKey.ERROR_BRANCH_INTERNAL);
        }
    }


    /**
     * Uses the author timestamp of the tip commit. It returns null instead of throwing, so one
     * unreadable ref does not fail the whole listing.
     */
    private static Instant getLastCommit(Git git, String branch, Ref ref) {
        if (ref != null) {
            try (RevWalk walk = new RevWalk(git.getRepository())) {
                RevCommit commit = walk.parseCommit(ref.getObjectId());
                return commit.getAuthorIdent()
                        .getWhen()
                        .toInstant();
            } catch (Exception e) {
                log.warn("Failed to get last commit time for branch '%s': %s".formatted(branch, e.getMessage()), e);
            }
        }
        return null;
    }

    /**
     * Each call gets a Git handle from the service; callers are responsible for closing it.
     */
    private Git getGitRepo() {
        return localGitRepositoryService.getClonedLocalGit();
    }

    /**
     * Reuses the local-only listing. For a local current branch the LOCAL entry comes first, so
     * findFirst returns it; in detached HEAD nothing matches and NotFoundException is thrown.
     */
    @Override
    public BranchInfo getCurrentBranch() {
        try (Git git = getGitRepo()) {
            return getBranchesInfo(git, false).stream()
                    .filter(b -> Boolean.TRUE.equals(b.getCurrent()))
                    .findFirst()
                    .orElseThrow(() -> new NotFoundException(AppCodeMessageKey.BRANCH_ERROR_CURRENT_NOT_FOUND));
        }
    }


    /**
     * getFullBranch gives the full name such as "refs/heads/main". abbreviate(8) returns the first
     * 8 hex characters of the commit id. A missing ref is turned into an IOException so it gets
     * the same logged RuntimeException as parse errors, and the outer catch wraps IOException from
     * getFullBranch and findRef.
     */
    @Override
    public String getLastCommitHash() {
        try {
            Repository repository = localGitRepositoryService.getClonedLocalGit().getRepository();
            String currBranch = repository.getFullBranch();
            Ref ref = repository.findRef(currBranch);

            try (RevWalk walk = new RevWalk(repository)) {
                if (ref == null) {
                    throw new IOException("Ref not found: " + currBranch);
                }
                RevCommit commit = walk.parseCommit(ref.getObjectId());
                return commit
                        .abbreviate(8)
                        .name();
            } catch (IOException e) {
                String msg = "Ошибка при получении последнего коммита ветки '%s'".formatted(currBranch);
                log.error(msg, e);
                throw new RuntimeException(msg, e);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}
