package pro.drarinia.axenapi.web.support;

import java.nio.file.Path;

import org.eclipse.jgit.api.Git;

import pro.drarinia.axenapi.web.model.CreateGitRepoDto;
import pro.drarinia.axenapi.web.service.git.GitRepositoryService;

/**
 * A local documentation repository for tests: the files of a folder committed on {@code main}, registered by
 * path and made the active documentation repository.
 */
public final class LocalRepositories {

    private LocalRepositories() {
    }

    /**
     * Commits everything in {@code dir} (a new repository) and activates it.
     *
     * @return the repository id
     */
    public static String commitAndActivate(Path dir, GitRepositoryService gitRepositoryService) throws Exception {
        // The branch is named explicitly, so the result does not depend on the machine's default
        // branch setting.
        try (Git git = Git.init().setDirectory(dir.toFile()).setInitialBranch("main").call()) {
            git.add().addFilepattern(".").call();
            // Signing is off so a git config that asks for signed commits cannot make the test
            // fail.
            git.commit().setMessage("pages").setSign(false).call();
        }
        return activate(dir, gitRepositoryService);
    }

    /**
     * Registers an existing repository by path and activates it. Activation keeps only a clone with an
     * {@code origin}, so one is set; nothing is ever fetched from it.
     *
     * @return the repository id
     */
    public static String activate(Path dir, GitRepositoryService gitRepositoryService) throws Exception {
        try (Git git = Git.open(dir.toFile())) {
            git.getRepository().getConfig().setString("remote", "origin", "url", "file:///nowhere/docs.git");
            // The config is written to disk before the service registers the path, so the service
            // sees the remote.
            git.getRepository().getConfig().save();
        }
        String id = gitRepositoryService.create(new CreateGitRepoDto().path(dir.toString())).getId();
        gitRepositoryService.changeActivation(id, true);
        return id;
    }
}
