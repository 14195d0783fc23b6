/*
 * Manages the registered documentation Git repositories: listing, lookup, token update, deletion,
 * creation and switching which one is active. Creation takes one of two paths: a remote URL, which
 * is checked, normalized and given a derived folder under the user's home, or an existing local
 * directory, which must hold a git object database. Both paths reject duplicates before saving.
 * Activation turns off the previously enabled documentation repository, inspects the stored local
 * folder with JGit, moves aside a folder that does not match, then saves and publishes an event
 * naming the newly active repository.
 */
package pro.drarinia.axenapi.web.service.git.impl;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Pattern;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import pro.drarinia.axenapi.web.annotation.NonCloudProfile;
import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.entity.GitRepo;
import pro.drarinia.axenapi.web.entity.GitRepoAuthType;
import pro.drarinia.axenapi.web.entity.GitRepoType;
import pro.drarinia.axenapi.web.exception.BadRequestException;
import pro.drarinia.axenapi.web.exception.NotFoundException;
import pro.drarinia.axenapi.web.exception.git.RepositoryNotFoundException;
import pro.drarinia.axenapi.web.model.ActivationResultDto;
import pro.drarinia.axenapi.web.model.CreateGitRepoDto;
import pro.drarinia.axenapi.web.model.UpdateGitRepoDto;
import pro.drarinia.axenapi.web.repository.GitRepository;
import pro.drarinia.axenapi.web.service.MessageHelper;
import pro.drarinia.axenapi.web.service.PageLinksMigrationRunner;
import pro.drarinia.axenapi.web.service.git.GitRepositoryService;
import pro.drarinia.axenapi.web.util.GitUtils;

/**
 * Spring bean whose registration is governed by the NonCloudProfile annotation; the Lombok
 * constructor injects the three final fields.
 */
@Service
@Slf4j
@RequiredArgsConstructor
@NonCloudProfile
public class GitRepositoryServiceImpl implements GitRepositoryService {

    /**
     * Регулярное выражение для валидации URL
     */
    private static final String URL_PATTERN = "^\\s*(https?|ssh|git)://[\\w.\\-]+(:\\d+)?/.+\\s*$";

    /**
     * Compiled once per instance; accepts http, https, ssh and git schemes, a host of word
     * characters, dots and hyphens, an optional port, then a slash and at least one more
     * character, so a scheme-less form like "git@host:group/repo.git" is rejected.
     */
    private final Pattern urlRegex = Pattern.compile(URL_PATTERN);

    private final GitRepository gitRepository;
    private final MessageHelper messageHelper;
    private final ApplicationEventPublisher applicationEventPublisher;

    @Override
    public GitRepo getDocumentationGitRepository() {
        // The result can be null when no documentation repository is enabled, and changeActivation
        // checks for that.
        return gitRepository.findFirstByTypeAndEnabled(GitRepoType.DOCUMENTATION, true);
    }

    /**
     * Получить список зарегистрированных репозиториев
     *
     * @return список репозиториев
     */
    @Transactional
    @Override
    public List<GitRepo> getList() {
        final List<GitRepo> gitRepos = gitRepository.findAll();
        // The resolved message takes the repository count as its argument.
        log.info(messageHelper.getMessage("axenapi.info.git.get.list", gitRepos.size()));
        return gitRepos;
    }

    /**
     * Получить описание репозитория
     *
     * @return объект репозитория GitRepo
     */
    @Override
    public GitRepo getById(String id) {

        log.info("Запрос репозитория по идентификатору {}", id);
        // An empty Optional becomes a RepositoryNotFoundException with no details, unlike the
        // detailed one built for changeActivation.
        return gitRepository.findById(id).orElseThrow(RepositoryNotFoundException::new);
    }

    /**
     * Удаление репозитория
     *
     * @param id id репозитория
     */
    @Transactional
    @Override
    public void delete(String id) {
        // The resolved message text is used as the log pattern, so the id appears only if that
        // text has a placeholder.
        log.info(messageHelper.getMessage("axenapi.info.git.delete"), id);
        // No existence check is made here, unlike in put.
        gitRepository.deleteById(id);
    }

    /**
     * Обновление токена репозитория
     *
     * @param id          id репозитория
     * @param gitRepoDto  данные обновления
     */
    @Transactional
    @Override
    public GitRepo put(String id, UpdateGitRepoDto gitRepoDto) {
        log.info("Обновление git репозитория `{}`", id);

        // The token is checked before the lookup, so a blank token gives a bad request even for an
        // unknown id.
        if (StringUtils.isBlank(gitRepoDto.getToken())) {
            log.error("Передан не валидный токен репозитория");
            throw new BadRequestException(AppCodeMessageKey.ERROR_INVALID_GIT_TOKEN);
        }

        GitRepo entity = getById(id);

        // An unchanged token returns the stored entity without saving it again.
        if (Objects.equals(entity.getToken(), gitRepoDto.getToken())) {
            log.info("Переданный токен совпадает с установленным");
            return entity;
        }

        entity.setToken(gitRepoDto.getToken());
        return gitRepository.save(entity);
    }

    /**
     * Подключение нового репозитория
     *
     * @param gitRepoDto данные репозитория
     */
    @Transactional
    @Override
    public GitRepo create(CreateGitRepoDto gitRepoDto) {
        // New repositories start disabled, so only changeActivation can make one active.
        GitRepo entity = GitRepo.builder()
                .enabled(false)
                .type(GitRepoType.DOCUMENTATION)
                .status("OK")
                .authType(GitRepoAuthType.TOKEN)
                .build();

        // A null URL selects the local-path branch; an empty or blank URL stays in this branch and
        // fails the check below.
        if (gitRepoDto.getUrl() != null) {
            log.info("Создание git репозитория для url `{}`", gitRepoDto.getUrl());

            if (StringUtils.isBlank(gitRepoDto.getUrl()) || !urlRegex.matcher(gitRepoDto.getUrl()).matches()) {
                log.error("Передан не валидный url репозитория {}", gitRepoDto.getUrl());
                throw new BadRequestException(AppCodeMessageKey.ERROR_INVALID_GIT_URL, Map.of("url", gitRepoDto.getUrl()));
            }

            if (StringUtils.isBlank(gitRepoDto.getToken())) {
                log.error("Передан не валидный токен репозитория");
                throw new BadRequestException(AppCodeMessageKey.ERROR_INVALID_GIT_TOKEN);
            }

            entity.setToken(gitRepoDto.getToken());

            final String normUrl = normalizeUrl(gitRepoDto.getUrl());
            if (gitRepository.existsByUrl(normUrl)) {
                throw new BadRequestException(AppCodeMessageKey.ERROR_INVALID_GIT_URL_DUPLICATE);
            }
            entity.setUrl(normUrl);

            log.info("Определяем локальный путь для репозитория `{}`", entity.getUrl());
            String suggested = suggestDefaultLocalPath(entity.getUrl(), UUID.randomUUID().toString());
            entity.setLocalPath(suggested);
            log.info("Установлен локальный путь для репозитория `{}` как `{}`", entity.getUrl(), entity.getLocalPath());
        } else {
            log.info("Создание git репозитория по локальному пути `{}`", gitRepoDto.getPath());

            if (StringUtils.isBlank(gitRepoDto.getPath())) {
                log.error("Передан не валидный локальный путь репозитория");
                throw new BadRequestException(AppCodeMessageKey.ERROR_GIT_REPO_PATH_EMPTY);
            }

            Path path = Path.of(gitRepoDto.getPath());
            if (!Files.exists(path)) {
                log.error("По указанному пути отсутствует директория репозитория {}", path);
                throw new BadRequestException(AppCodeMessageKey.ERROR_GIT_REPO_PATH_NOT_EXISTS, Map.of("path", gitRepoDto.getPath()));
            }

            if (!Files.isDirectory(path)) {
                log.error("По указанному пути должна быть директория репозитория {}", path);
                throw new BadRequestException(AppCodeMessageKey.ERROR_GIT_REPO_PATH_NOT_DIRECTORY, Map.of("path", gitRepoDto.getPath()));
            }

            // Only a working tree with a ".git" subfolder is recognized here, not a bare
            // repository folder.
            Path pathToDotGit = path.resolve(Constants.DOT_GIT);

            final FileRepositoryBuilder builder = new FileRepositoryBuilder()
                    .setGitDir(pathToDotGit.toFile())
                    .setMustExist(false);

            // With setMustExist(false), build does not fail for a missing folder, so the object
            // database check below decides validity.
            try (Repository repository = builder.build()) {
                boolean exists = repository.getObjectDatabase().exists();
                log.info("Каталог {} {} как git репозиторий", repository.getDirectory().toString(), exists ? "определен" : "не определен");
                if (!exists) {
                    log.error("По указанному пути должен быть валидный git репозиторий {}", path);
                    throw new BadRequestException(AppCodeMessageKey.ERROR_GIT_REPO_PATH_INVALID, Map.of("path", path.toString()));
                }
            } catch (IOException e) {
                // An IOException is only logged, so creation goes on and stores this path.
                log.error("Ошибка при обращении к git репозиторию по пути %s".formatted(path), e);
            }

            // A relative path is resolved against the process working directory before storing.
            entity.setLocalPath(path.toAbsolutePath().toString());
        }

        // This applies to both branches; two remote repositories sharing a last path segment, such
        // as "repo" on two hosts, derive the same folder and the second is rejected.
        if (gitRepository.existsByLocalPath(entity.getLocalPath())) {
            log.error("Локальный путь `{}` уже занят", entity.getLocalPath());
            throw new BadRequestException(AppCodeMessageKey.ERROR_INVALID_GIT_LOCALPATH_DUPLICATE);
        }

        return gitRepository.save(entity);
    }

    /**
     * Подбор локального каталога для нового репозитория
     *
     * @param url          корректный Git URL
     * @param fallbackName запасное имя на крайний случай
     * @return рекомендуемый абсолютный путь для клонирования репозитория
     */
    private String suggestDefaultLocalPath(String url, String fallbackName) {
        String project = extractRepoName(url, fallbackName);
        String home = System.getProperty("user.home");
        // Normalizing removes "." and ".." segments from the joined path.
        return Paths.get(home, "AxenAPI", "documentations", project)
                .toAbsolutePath()
                .normalize()
                .toString();
    }

    /**
     * Извлечение имени репозитория из корректного Git URL
     *
     * @param url          корректный Git URL (например: https://host/group/repo.git)
     * @param fallbackName запасное имя, если url пустой
     * @return имя репозитория без расширения .git
     */
    private String extractRepoName(String url, String fallbackName) {
        // A blank URL returns the fallback name unchanged.
        if (StringUtils.isBlank(url)) {
            return fallbackName;
        }

        String u = url.trim();
        if (u.endsWith(".git")) {
            u = u.substring(0, u.length() - 4);
        }

        // Only the last path segment is kept; with no slash the whole trimmed string is the name.
        int idx = u.lastIndexOf('/');
        return idx >= 0 ? u.substring(idx + 1) : u;
    }

    /**
     * Изменения признака активности
     *
     * @param id         id репозитория
     * @param activate   да если активировать,нет если деактивировать.
     * @return результат активации
     */
    @Transactional
    @Override
    public ActivationResultDto changeActivation(String id, boolean activate) {
        log.info("Изменение флага активации репозитория {} на {}", id, activate);

        final ActivationResultDto result = new ActivationResultDto();

        // Only DOCUMENTATION repositories can be switched; any other id gets the detailed
        // not-found exception.
        final GitRepo activatingRep = gitRepository.findByIdAndType(id, GitRepoType.DOCUMENTATION)
                .orElseThrow(() -> prepareNotFoundException(id));
        result.setRepositoryId(activatingRep.getId());

        // When the flag already has the requested value, the result carries only the id and
        // nothing is saved.
        if (activatingRep.getEnabled().equals(activate)) {
            return result;
        }
        activatingRep.setEnabled(activate);

        if (activate) {
            // Starts false and becomes true only when a matching repository is found on disk
            // below.
            result.setWasCloned(false);

            // Если репозиторий активируется, деактивировать ранее активный репозиторий
            final GitRepo previousRep = gitRepository.findFirstByTypeAndEnabled(GitRepoType.DOCUMENTATION, true);

            // Only the single repository returned by the query is turned off; its id is reported
            // in the result.
            if (previousRep != null) {
                log.info("Определен текущий активированный репозиторий {}", previousRep.getId());
                previousRep.setEnabled(false);
                result.setPreviousActiveRepository(previousRep.getId());
                gitRepository.save(previousRep);
            }

            // Проверить каталог с репозиторием и переименовать его, если он не подходит
            final Path localPath = Path.of(activatingRep.getLocalPath());
            // A missing folder is left alone: nothing is renamed and wasCloned stays false.
            if (Files.exists(localPath)) {
                if (Files.isDirectory(localPath)) {
                    log.info("Каталог репозитория {} существует", localPath);
                    Path pathToDotGit = localPath.resolve(Constants.DOT_GIT);

                    final FileRepositoryBuilder builder = new FileRepositoryBuilder()
                            .setGitDir(pathToDotGit.toFile())
                            .setMustExist(false);

                    try (Repository repository = builder.build()) {
                        boolean exists = repository.getObjectDatabase().exists();
                        log.info("Каталог {} {} как git репозиторий", repository.getDirectory().toString(), exists ? "определен" : "не определен");

                        if (exists) {
                            // A found repository is accepted only if its local remote URL matches
                            // the stored URL. A repository added by local path has a null URL, so
                            // any remote is accepted. A repository with no remote URL is treated
                            // as a mismatch unless it was added by local path.
                            exists = GitUtils.getLocalRemoteUrl(repository.getConfig())
                                    .map(u -> activatingRep.getUrl() == null || Objects.equals(u, activatingRep.getUrl()))
                                    .orElse(activatingRep.getUrl() == null);
                        }
                        // A folder that is not a matching repository is moved aside, for example
                        // "repo" becomes "repo_mismatch_<epoch seconds>", so the original path is
                        // free again.
                        if (!exists) {
                            String targetPathName = "%s_mismatch_%s".formatted(localPath.getFileName(), Instant.now().getEpochSecond());
                            renameRepPath(localPath, targetPathName, activatingRep.getId());
                        }
                        // True only when a repository exists and its remote check passed.
                        result.setWasCloned(exists);
                    } catch (IOException e) {
                        // A read failure marks the folder as corrupted, moves it aside, and leaves
                        // wasCloned false.
                        log.error("Ошибка при обращении к git репозиторию %s по пути %s".formatted(activatingRep.getId(), localPath), e);
                        String targetPathName = "%s_corrupted_%s".formatted(localPath.getFileName(), Instant.now().getEpochSecond());
                        renameRepPath(localPath, targetPathName, activatingRep.getId());
                    }
                } else {
                    // A regular file at the local path is moved aside under the corrupted suffix.
                    String targetPathName = "%s_corrupted_%s".formatted(localPath.getFileName(), Instant.now().getEpochSecond());
                    renameRepPath(localPath, targetPathName, activatingRep.getId());
                }
            }
        }
        // Saved on both activation and deactivation; deactivation skips the previous-repository
        // and folder handling.
        gitRepository.save(activatingRep);

        if (activate) {
            // The event is published only on activation, after the entity has been saved.
            applicationEventPublisher.publishEvent(
                    new PageLinksMigrationRunner.ActiveRepositoryChangedEvent(activatingRep.getId())
            );
        }

        return result;
    }

    private static void renameRepPath(Path localPath, String targetName, String repositoryId) {
        // The new name stays in the same parent folder.
        Path target = localPath.resolveSibling(targetName);
        try {
            // Without a replace option Files.move fails when the target exists, so two renames of
            // one folder in the same second would fail.
            Files.move(localPath, target);
        } catch (IOException e) {
            log.error("Ошибка при переименовании каталога %s репозитория %s".formatted(localPath, repositoryId), e);
            // The RuntimeException makes the transactional changeActivation roll back its database
            // changes, including turning off the previous repository; folders already moved stay
            // moved.
            throw new RuntimeException(e);
        }
    }

    /**
     * The repository id is passed as the "repositoryName" argument of the not-found message.
     */
    private NotFoundException prepareNotFoundException(String id) {
        return new RepositoryNotFoundException(
                AppCodeMessageKey.REPOSITORY_NOT_FOUND,
                Map.of("repositoryName", id),
                AppCodeMessageKey.WARN_GIT_REPOSITORY_NOT_FOUND.getCode(),
                AppCodeMessageKey.RESP_UNEXPECTED_ERROR.getMessageKey()
        );
    }

    private String normalizeUrl(String url) {
        // A null URL gives an empty string. Surrounding spaces (allowed by the pattern) are trimmed and
        // only the final ".git" is removed, so "a.git.git" becomes "a.git".
        return url != null ? StringUtils.removeEnd(url.trim(), ".git") : StringUtils.EMPTY;
    }
}
