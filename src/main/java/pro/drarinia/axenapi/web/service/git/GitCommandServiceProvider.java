package pro.drarinia.axenapi.web.service.git;

import java.util.UUID;

import pro.drarinia.axenapi.web.model.GitRepositoryInfo;

/**
 * Git operations whose implementation depends on the profile: CloudGitCommandServiceProvider for
 * the cloud profile, LocalGitCommandServiceProvider otherwise.
 */
public interface GitCommandServiceProvider {

    /**
     * Переключается на указанную ветку.
     *
     * @param branchName имя целевой ветки
     */
    public void checkoutBranch(String branchName);

    /**
     * Returns repository info for the UI. The cloud implementation does not touch a local
     * repository.
     */
    public GitRepositoryInfo getRepositoryInfo(UUID repositoryId);
}
