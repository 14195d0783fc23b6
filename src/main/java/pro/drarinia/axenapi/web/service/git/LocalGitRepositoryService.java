/*
 * Fetches the active documentation repository from GitRepositoryService on each call and works on
 * its local working copy. It checks that the copy exists and matches the configured URL, opens and
 * caches a JGit Repository for it, and builds credentials from the stored token or login. It also
 * deletes and re-clones the copy, picks a default branch, and builds a GitLab client and project
 * from the URL. The cached Repository and its path are shared state, and the methods that read or
 * replace them are synchronized on the instance. Delete and re-clone close the cached instance, so
 * the next getLocalGitRepository call opens a fresh one.
 */
package pro.drarinia.axenapi.web.service.git;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;
import org.gitlab4j.api.GitLabApi;
import org.gitlab4j.api.GitLabApiException;
import org.gitlab4j.api.models.Project;
import org.springframework.stereotype.Service;
import org.springframework.util.FileSystemUtils;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.entity.GitRepo;
import pro.drarinia.axenapi.web.entity.GitRepoAuthType;
import pro.drarinia.axenapi.web.exception.BadRequestException;
import pro.drarinia.axenapi.web.exception.git.RepositoryNotFoundException;
import pro.drarinia.axenapi.web.util.GitUtils;

/**
 * Локальная копия активного репозитория документации: путь, открытый JGit-репозиторий, учётные данные,
 * клонирование и доступ к GitLab по URL репозитория.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class LocalGitRepositoryService {

    private final GitRepositoryService gitRepositoryService;

    /**
     * Set and cleared together: cachedPath is the normalized working-tree path that
     * cachedRepository was opened for.
     */
    private Repository cachedRepository;
    private Path cachedPath;

    /**
     * Абсолютный путь локальной копии активного репозитория; {@code null}, если репозитория или пути нет.
     */
    public String getRepositoryLocalPath() {
        GitRepo repo = gitRepositoryService.getDocumentationGitRepository();
        if (repo == null || StringUtils.isBlank(repo.getLocalPath())) {
            return null;
        }
        // Made absolute and normalized so that two spellings of the same directory compare equal
        // against cachedPath. A relative path resolves against the process working directory.
        return Paths.get(repo.getLocalPath()).toAbsolutePath().normalize().toString();
    }

    /**
     * Активный репозиторий включён и склонирован: в каталоге есть {@code .git} с базой объектов.
     */
    public boolean isRepositoryExists() {
        GitRepo repo = gitRepositoryService.getDocumentationGitRepository();
        // A null enabled flag counts as enabled; only an explicit false disables.
        if (repo == null || Boolean.FALSE.equals(repo.getEnabled()) || StringUtils.isBlank(repo.getLocalPath())) {
            return false;
        }
        Path gitDir = Paths.get(repo.getLocalPath()).resolve(Constants.DOT_GIT);
        if (!Files.isDirectory(gitDir)) {
            return false;
        }
        // The probe is built with mustExist false, so a missing object store gives false instead
        // of an exception. It is closed at once because it is separate from the cached instance.
        try (Repository repository = new FileRepositoryBuilder().setGitDir(gitDir.toFile()).setMustExist(false).build()) {
            return repository.getObjectDatabase().exists();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Локальная копия есть и её {@code origin} совпадает с URL репозитория (репозиторий, добавленный по пути,
     * без URL, подходит всегда).
     */
    public boolean isActiveRepositoryClonedAndMatches() {
        if (!isRepositoryExists()) {
            return false;
        }
        String url = gitRepositoryService.getDocumentationGitRepository().getUrl();
        // An empty remote URL lookup counts as a mismatch. The comparison is exact string
        // equality, so URLs that differ only by a trailing .git or slash do not match.
        return url == null || GitUtils.getLocalRemoteUrl(getLocalGitRepository().getConfig())
                .map(url::equals)
                .orElse(false);
    }

    /**
     * Git-обёртка над открытым репозиторием; закрытие обёртки репозиторий не закрывает.
     */
    public Git getClonedLocalGit() {
        return Git.wrap(getLocalGitRepository());
    }

    /**
     * Открытый репозиторий рабочей копии; переоткрывается при смене активного репозитория.
     */
    public synchronized Repository getLocalGitRepository() {
        if (!isRepositoryExists()) {
            throw new BadRequestException(AppCodeMessageKey.REPOSITORY_NOT_CLONED);
        }
        Path path = Paths.get(getRepositoryLocalPath());
        // Reopens when nothing is cached or the active repository's path has changed. The previous
        // instance is closed before the new one is opened.
        if (cachedRepository == null || !path.equals(cachedPath)) {
            closeCachedRepository();
            cachedRepository = openRepository(path);
            cachedPath = path;
        }
        return cachedRepository;
    }

    /**
     * Новый репозиторий по пути к рабочей копии; закрывает вызывающий.
     */
    public Repository getLocalGitRepository(Path localPath) {
        // Unlike the cached variant, this only requires a .git directory and ignores the enabled
        // flag.
        Path gitDir = localPath.resolve(Constants.DOT_GIT);
        if (!Files.isDirectory(gitDir)) {
            throw new BadRequestException(AppCodeMessageKey.ERROR_GIT_REPO_PATH_INVALID,
                    Map.of("0", localPath.toString()));
        }
        return openRepository(localPath);
    }

    /**
     * Учётные данные активного репозитория: токен ({@code oauth2:token}) или логин с паролем.
     */
    public Optional<CredentialsProvider> getLocalCredentialsProvider() {
        GitRepo repo = gitRepositoryService.getDocumentationGitRepository();
        if (repo == null) {
            return Optional.empty();
        }
        // TOKEN needs a non-blank token, passed as-is with user oauth2. LOGIN needs a non-blank
        // login and gets an empty password for null. Any other combination gives empty.
        if (repo.getAuthType() == GitRepoAuthType.TOKEN && StringUtils.isNotBlank(repo.getToken())) {
            return Optional.of(new UsernamePasswordCredentialsProvider("oauth2", repo.getToken()));
        }
        if (repo.getAuthType() == GitRepoAuthType.LOGIN && StringUtils.isNotBlank(repo.getLogin())) {
            return Optional.of(new UsernamePasswordCredentialsProvider(repo.getLogin(),
                    StringUtils.defaultString(repo.getPassword())));
        }
        return Optional.empty();
    }

    /**
     * URL активного репозитория в том виде, в каком он хранится.
     */
    public String getRepositoryUrl() {
        GitRepo repo = gitRepositoryService.getDocumentationGitRepository();
        if (repo == null) {
            throw new RepositoryNotFoundException();
        }
        // Null for a repository added by path without a URL.
        return repo.getUrl();
    }

    /**
     * Удаляет локальную копию активного репозитория.
     */
    public synchronized void deleteLocalRepository() throws IOException {
        // The cached repository is closed first, so no open instance is left pointing at the
        // removed files.
        closeCachedRepository();
        String localPath = getRepositoryLocalPath();
        if (localPath != null) {
            FileSystemUtils.deleteRecursively(Paths.get(localPath));
        }
    }

    /**
     * Клонирует активный репозиторий заново (все ветки) в его локальный путь.
     */
    public synchronized void recloneRepository() throws IOException, GitAPIException {
        String localPath = getRepositoryLocalPath();
        if (localPath == null) {
            throw new BadRequestException(AppCodeMessageKey.ERROR_GIT_REPO_PATH_EMPTY);
        }
        // Credentials are resolved before the old copy is deleted, so a missing token or login
        // leaves the existing copy in place.
        CredentialsProvider credentials = getLocalCredentialsProvider()
                .orElseThrow(() -> new BadRequestException(AppCodeMessageKey.ERROR_GIT_NO_CREDENTIALS));
        deleteLocalRepository();
        Files.createDirectories(Paths.get(localPath).getParent());
        log.info("Клонирование {} в {}", getRepositoryUrl(), localPath);
        // All remote branches are fetched as origin tracking refs. The cache was cleared by
        // deleteLocalRepository, so the next getLocalGitRepository opens this new clone.
        try (Git ignored = Git.cloneRepository()
                .setURI(getRepositoryUrl())
                .setDirectory(Paths.get(localPath).toFile())
                .setCredentialsProvider(credentials)
                .setCloneAllBranches(true)
                .call()) {
            log.info("Репозиторий склонирован в {}", localPath);
        }
    }

    /**
     * Ветка по умолчанию: цель {@code origin/HEAD}, иначе {@code main}, если она есть, иначе {@code master}.
     */
    public String getDefaultBranch() {
        try {
            Repository repository = getLocalGitRepository();
            // A refs/remotes/origin/HEAD pointing to refs/remotes/origin/develop shortens to
            // origin/develop and then, after the prefix is removed, to develop.
            Ref originHead = repository.exactRef(Constants.R_REMOTES + Constants.DEFAULT_REMOTE_NAME + "/" + Constants.HEAD);
            if (originHead != null && originHead.isSymbolic()) {
                return Repository.shortenRefName(originHead.getTarget().getName())
                        .replaceFirst("^" + Constants.DEFAULT_REMOTE_NAME + "/", "");
            }
            // findRef searches the standard ref prefixes, so both a local and a remote-tracking
            // main count. master is returned without checking that it exists, including after an
            // IOException. A missing clone still throws BadRequestException, because that
            // exception is not caught here.
            if (repository.findRef("main") != null) {
                return "main";
            }
        } catch (IOException e) {
            log.warn("Не удалось определить ветку по умолчанию: {}", e.getMessage());
        }
        return "master";
    }

    /**
     * Клиент GitLab для хоста репозитория с токеном репозитория.
     */
    public GitLabApi getGitLabApi() {
        GitRepo repo = gitRepositoryService.getDocumentationGitRepository();
        if (repo == null || StringUtils.isBlank(repo.getToken())) {
            throw new BadRequestException(AppCodeMessageKey.ERROR_GIT_NO_CREDENTIALS);
        }
        URI uri = URI.create(repo.getUrl());
        String hostUrl = uri.getScheme() + "://" + uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "");
        return new GitLabApi(hostUrl, repo.getToken());
    }

    /**
     * Проект GitLab по пути из URL репозитория.
     */
    public Project getGitLabApiProject() throws GitLabApiException {
        // A URL path of /group/docs.git becomes the project path group/docs.
        String path = StringUtils.removeEnd(StringUtils.removeStart(URI.create(getRepositoryUrl()).getPath(), "/"), ".git");
        return getGitLabApi().getProjectApi().getProject(path);
    }

    /**
     * mustExist true makes a missing repository raise IOException, which is rethrown unchecked
     * with the path in the message.
     */
    private Repository openRepository(Path workTree) {
        try {
            return new FileRepositoryBuilder()
                    .setGitDir(workTree.resolve(Constants.DOT_GIT).toFile())
                    .setWorkTree(workTree.toFile())
                    .setMustExist(true)
                    .build();
        } catch (IOException e) {
            throw new IllegalStateException("Failed to open git repository at " + workTree + ": " + e.getMessage(), e);
        }
    }

    private void closeCachedRepository() {
        if (cachedRepository != null) {
            cachedRepository.close();
            cachedRepository = null;
            cachedPath = null;
        }
    }
}
