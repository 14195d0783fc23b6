/*
 * Tracks, for each user and each active documentation repository, which branch is current, with
 * branch lists fetched from AdminService on every call. Each public method reads the user id
 * through JwtUtil and the active repository, builds a key from both and looks it up in a
 * concurrent map. The first read for a key stores the repository's default branch.
 * setCurrentBranch overwrites the entry, and reads match the stored branch by name against the
 * fresh list so its commit data is current.
 */
package pro.drarinia.axenapi.web.service;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

import pro.drarinia.axenapi.web.annotation.CloudProfile;
import pro.drarinia.axenapi.web.exception.git.BranchNotFoundException;
import pro.drarinia.axenapi.web.model.AdminBranchInfo;
import pro.drarinia.axenapi.web.model.AdminGitRepositoryInfo;
import pro.drarinia.axenapi.web.model.BranchInfo;
import pro.drarinia.axenapi.web.service.admin.AdminService;
import pro.drarinia.axenapi.web.util.JwtUtil;

/**
 * Облачная реализация сервиса работы с Git-ветками документационного репозитория.
 *
 * <p>
 * Хранит активную ветку для каждой пары «пользователь + активный репозиторий»; ветки и
 * активный репозиторий берутся из {@link AdminService}. Используется в cloud-профиле.
 */
@Service
@CloudProfile
@Slf4j
@RequiredArgsConstructor
public class CloudBranchService implements BranchService {

  private final AdminService adminService;
  /**
   * Keyed by user id followed by repository id. Values are branch snapshots whose commit can be
   * stale, so readers go through refreshBranch rather than using them directly.
   */
  private final Map<String, AdminBranchInfo> currentBranches = new ConcurrentHashMap<>();

  @Override
  public String getLastCommitHash() {
    // Short commit id of the refreshed current branch. On a user's first call this is the default
    // branch's commit.
    return currentBranchInfo().getCommit().getShortId();
  }

  /**
   * Переключает активную ветку для пользователя в рамках активного репозитория.
   *
   * @param branchName имя ветки
   */
  public void setCurrentBranch(String branchName) {
    UUID currentUserId = JwtUtil.getCurrentUserId();
    AdminGitRepositoryInfo activeRepository = adminService.getActiveRepository();
    String key = generateKey(currentUserId, activeRepository.getId());

    List<AdminBranchInfo> repositoryBranches =
        adminService.getRepositoryBranches(activeRepository.getId());
    // Matches the exact name. A missing name throws BranchNotFoundException before the map is
    // touched, so the previous selection is kept.
    AdminBranchInfo branch =
        repositoryBranches.stream()
            .filter(b -> Objects.equals(b.getName(), branchName))
            .findFirst()
            .orElseThrow(
                () -> {
                  log.error("Ветка `{}` е найдена", branchName);
                  return new BranchNotFoundException(branchName);
                });

    // Stores the branch object as it was fetched; readers look up its latest commit by name.
    currentBranches.put(key, branch);
  }

  @Override
  public BranchInfo getCurrentBranch() {
    return toBranchInfo(currentBranchInfo(), true);
  }

  /** The user's current branch in the active repository, with its latest commit. */
  private AdminBranchInfo currentBranchInfo() {
    UUID currentUserId = JwtUtil.getCurrentUserId();
    AdminGitRepositoryInfo activeRepository = adminService.getActiveRepository();
    String key = generateKey(currentUserId, activeRepository.getId());
    List<AdminBranchInfo> repositoryBranches =
        adminService.getRepositoryBranches(activeRepository.getId());
    // computeIfAbsent stores the default branch only for a new key, and throws
    // IllegalStateException when no branch is flagged default. If the stored branch is no longer
    // in the list, refreshBranch returns the stored snapshot.
    return refreshBranch(
        currentBranches.computeIfAbsent(key, k -> findDefaultBranch(repositoryBranches)),
        repositoryBranches);
  }

  @Override
  public List<BranchInfo> getLocalBranches() {
    // The cloud variant has no separate local list and returns the same result as getBranches.
    return getBranches();
  }

  @Override
  public List<BranchInfo> getBranches() {
    UUID currentUserId = JwtUtil.getCurrentUserId();
    AdminGitRepositoryInfo repositoryInfo = adminService.getActiveRepository();
    List<AdminBranchInfo> branches = adminService.getRepositoryBranches(repositoryInfo.getId());

    String key = generateKey(currentUserId, repositoryInfo.getId());
    // The default branch is stored here too, so listing branches also fixes the current branch for
    // a user seen for the first time.
    AdminBranchInfo current = currentBranches.computeIfAbsent(key, k -> findDefaultBranch(branches));

    return branches.stream()
        .map(
            b -> {
              assert b.getName() != null;
              // The current flag comes from name equality. For example, if the stored branch is
              // "main", only the "main" entry is marked true.
              return toBranchInfo(b, b.getName().equals(current.getName()));
            })
        .toList();
  }

  private BranchInfo toBranchInfo(AdminBranchInfo adminBranchInfo, boolean isCurrent) {
    // Every branch is reported as REMOTE. The date is the commit's committed date written as an
    // ISO-8601 instant string.
    return new BranchInfo(
        adminBranchInfo.getName(),
        isCurrent,
        BranchInfo.RemoteStatusEnum.REMOTE,
        adminBranchInfo.getCommit().getCommittedDate().toInstant().toString());
  }

  private AdminBranchInfo findDefaultBranch(List<AdminBranchInfo> branches) {
    // Picks the first branch whose default flag is TRUE and skips null or false flags.
    return branches.stream()
        .filter(b -> Boolean.TRUE.equals(b.getDefault()))
        .findFirst()
        .orElseThrow(() -> new IllegalStateException("Подходящая ветка не найдена"));
  }

  private AdminBranchInfo refreshBranch(AdminBranchInfo stored, List<AdminBranchInfo> branches) {
    return branches.stream()
        .filter(b -> Objects.equals(b.getName(), stored.getName()))
        .findFirst()
        .orElse(stored);
  }

  /**
   * Each UUID string has 36 characters, so the key has 72. Because both lengths are fixed,
   * distinct pairs give distinct keys without a separator.
   */
  private String generateKey(UUID userId, UUID gitId) {
    return userId.toString().concat(gitId.toString());
  }
}
