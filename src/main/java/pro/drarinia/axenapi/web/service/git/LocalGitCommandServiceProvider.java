/*
 * Non-cloud provider that forwards both calls unchanged to GitCommandService, so checkout and
 * repository info come from that service's work on the local repository. checkoutBranch maps to
 * GitCommandService.checkout, and getRepositoryInfo maps to its UUID overload.
 */
package pro.drarinia.axenapi.web.service.git;

import java.util.UUID;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Component;

import pro.drarinia.axenapi.web.annotation.NonCloudProfile;
import pro.drarinia.axenapi.web.model.GitRepositoryInfo;

/**
 * Локальный провайдер, делегирующий выполнение фактических Git-операций
 * к {@link GitCommandService}.
 */
@Component
@AllArgsConstructor
@NonCloudProfile
public class LocalGitCommandServiceProvider implements GitCommandServiceProvider {

    private final GitCommandService gitCommandService;

    @Override
    public void checkoutBranch(String branchName) {
        gitCommandService.checkout(branchName);
    }

    @Override
    public GitRepositoryInfo getRepositoryInfo(UUID repositoryId) {
        return gitCommandService.getRepositoryInfo(repositoryId);
    }
}
