/*
 * Cloud implementation of the Git provider, with no local repository. Checkout only records the
 * branch in CloudBranchService and then broadcasts a BRANCH_SWITCH event over the graph WebSocket.
 * Repository info combines the GitRepo record from GitRepositoryService with the branch list from
 * AdminService. Each branch is flagged current by comparing its name with CloudBranchService's
 * current branch. The result always reports no local repository and isSync true.
 */
package pro.drarinia.axenapi.web.service.git;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

import pro.drarinia.axenapi.web.annotation.CloudProfile;
import pro.drarinia.axenapi.web.entity.GitRepo;
import pro.drarinia.axenapi.web.exception.git.RepositoryNotFoundException;
import pro.drarinia.axenapi.web.model.AdminBranchInfo;
import pro.drarinia.axenapi.web.model.BranchInfo;
import pro.drarinia.axenapi.web.model.GitRepositoryInfo;
import pro.drarinia.axenapi.web.service.CloudBranchService;
import pro.drarinia.axenapi.web.service.admin.AdminService;
import pro.drarinia.axenapi.web.websocket.GraphWebSocketSender;

/**
 * Облачный провайдер Git-операций, изменяющий только логическое состояние ветки
 * и не выполняющий локальные изменения репозитория.
 */
@Component
@Slf4j
@AllArgsConstructor
@CloudProfile
public class CloudGitCommandServiceProvider implements GitCommandServiceProvider {

    private final AdminService adminService;
    private final CloudBranchService cloudBranchService;
    private final GitRepositoryService gitRepositoryService;
    private final GraphWebSocketSender graphWebSocketSender;

    /**
     * Переключает текущее облачное состояние на указанную ветку и
     * публикует событие в WebSocket-канал графа.
     *
     * @param branchName имя целевой ветки
     */
    @Override
    public void checkoutBranch(String branchName) {
        log.info("Выполнение перехода на существующую ветку `{}`", branchName);
        // The WebSocket event goes out only after this call returns, so it is not sent if storing
        // the branch throws.
        cloudBranchService.setCurrentBranch(branchName);
        log.info("Успешно выполнен переход на существующую ветку `{}`", branchName);
        graphWebSocketSender.sendRepositoryUpdate(branchName, "BRANCH_SWITCH");
    }

    /**
     * Возвращает агрегированную информацию о репозитории для UI в облачном режиме.
     *
     * @param repositoryId репозиторий в Admin API
     * @return структура с именем репозитория, списком веток и признаком синхронности
     */
    @Override
    public GitRepositoryInfo getRepositoryInfo(UUID repositoryId) {
        log.info("Запрос информации по репозиторию `{}`", repositoryId);

        // Looked up by the string form of the UUID. A null result becomes
        // RepositoryNotFoundException before any branch lookup.
        GitRepo repo = gitRepositoryService.getById(repositoryId.toString());
        if (repo == null) {
            throw new RepositoryNotFoundException(Map.of("0", repositoryId.toString()));
        }

        List<BranchInfo> branches = getBranches(repositoryId);

        // Local path fields are fixed to false and null, and sync is fixed to true, because
        // nothing is cloned in this mode.
        GitRepositoryInfo result = GitRepositoryInfo.builder()
                .repositoryName(extractRepoName(repo.getUrl()))
                .repositoryId(repositoryId)
                .hasLocalRepository(false)
                .localRepositoryPath(null)
                .branches(branches)
                .isSync(true)
                .build();

        log.info("Подготовлена информация по репозиторию `{}`", repositoryId);
        log.debug("Prepared repository info: {}", result);
        return result;
    }

    private String extractRepoName(String url) {
        if (url == null || url.isBlank()) {
            return "documentation";
        }
        String u = url.trim();
        if (u.endsWith(".git")) {
            u = u.substring(0, u.length() - ".git".length());
        }
        int idx = u.lastIndexOf('/');
        return idx >= 0 ? u.substring(idx + 1) : u;
    }

    private List<BranchInfo> getBranches(UUID repositoryId) {
        List<AdminBranchInfo> branches = adminService.getRepositoryBranches(repositoryId);

        // The current branch is read once for the whole list, and each branch name is compared to
        // it with equals.
        BranchInfo current = cloudBranchService.getCurrentBranch();
        return branches.stream()
                .map(b -> {
                    // The assert is evaluated only when the JVM runs with assertions enabled.
                    assert b.getName() != null;
                    return toBranchInfo(b, b.getName().equals(current.getName()));
                })
                .toList();
    }

    private BranchInfo toBranchInfo(AdminBranchInfo adminBranchInfo, boolean isCurrent) {
        // Every branch is marked REMOTE. Its date is the commit date converted to an Instant,
        // whose toString is ISO-8601 in UTC, for example "2024-01-01T10:00:00Z".
        return new BranchInfo(
                adminBranchInfo.getName(), isCurrent,
                BranchInfo.RemoteStatusEnum.REMOTE,
                adminBranchInfo.getCommit().getCommittedDate().toInstant().toString()
        );
    }
}
