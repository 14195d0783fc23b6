package pro.drarinia.axenapi.web.listener;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.Status;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

import pro.drarinia.axenapi.web.annotation.NonCloudProfile;
import pro.drarinia.axenapi.web.service.git.LocalGitRepositoryService;

/**
 * Листенер изменений локального Git-репозитория.
 *
 * <p>
 * Отвечает за периодический опрос метаданных репозитория (polling) для обнаружения внешних изменений.
 * </p>
 *
 * <p>
 * Проверяемые события при polling:
 * <ul>
 *   <li>HEAD изменился (новый коммит, checkout, reset)</li>
 *   <li>Ref изменился (ветка обновлена, создана)</li>
 *   <li>Index изменился (индексирование, staging)</li>
 * </ul>
 * </p>
 *
 * <p>
 * Работает только в non-cloud режиме и является Spring компонентом, запускается автоматически при старте приложения.
 * При старте поднимает репозиторий и подписывается на периодический опрос.
 * При остановке приложения закрывает репозиторий через @PreDestroy.
 * </p>
 *
 * <p><strong>Внимание:</strong> этот класс помогает отслеживать события с задержкой до интервала polling.</p>
 *
 * @see LocalGitRepositoryService
 */
@Slf4j
@Component
@NonCloudProfile
@RequiredArgsConstructor
public class GitRepositoryListener {

    private final LocalGitRepositoryService localGitRepositoryService;

    /**
     * Stays null when no repository existed at startup or opening it failed; polling then does
     * nothing, since only init assigns it.
     */
    private Repository repository;
    private ObjectId lastHeadId;
    private final Map<String, ObjectId> lastRefIds = new HashMap<>();
    /**
     * Holds whether the index had staged changes at the last check; a flip
     * either way fires onIndexChanged.
     */
    private boolean lastHadIndexChanges = false;

    private static final long POLL_INTERVAL_MS = 5000;

    @PostConstruct
    public void init() {
        log.info("GitRepositoryListener инициализирован (режим polling)");

        if (localGitRepositoryService.isRepositoryExists()) {
            try {
                repository = localGitRepositoryService.getLocalGitRepository();
                // Takes a baseline first so that the first poll reports only changes made after
                // startup, not every existing ref.
                refreshState();
                log.info("GitRepositoryListener подключен к репозиторию: {}",
                        repository.getDirectory().getParentFile().getAbsolutePath());
                log.info("Начальное состояние HEAD: {}", lastHeadId);
            } catch (Exception e) {
                log.warn("Не удалось подключиться к репозиторию: {}", e.getMessage());
            }
        } else {
            log.info("Репозиторий не найден, листенер будет активирован при его создании");
        }
    }

    @PreDestroy
    public void destroy() {
        if (repository != null) {
            repository.close();
            log.info("GitRepositoryListener остановлен");
        }
    }

    @Scheduled(fixedRate = POLL_INTERVAL_MS)
    public void checkForChanges() {
        // Also skips when the repository was removed after startup, so resolve is not run against
        // a missing directory.
        if (repository == null || !localGitRepositoryService.isRepositoryExists()) {
            return;
        }

        try {
            ObjectId currentHeadId = repository.resolve("HEAD");

            // A null HEAD, as in an empty repository, is ignored and the stored id is kept.
            if (currentHeadId != null && !currentHeadId.equals(lastHeadId)) {
                log.info("HEAD изменился: {} -> {}", lastHeadId, currentHeadId);
                onHeadChanged(lastHeadId, currentHeadId);
                // The stored id is updated only after the callback, so an exception in a subclass
                // callback reports the same change again on the next poll.
                lastHeadId = currentHeadId;
            }

            // Deleted refs are never reported and stay in lastRefIds; a ref that is recreated with
            // the same id goes unnoticed.
            for (Ref ref : repository.getRefDatabase().getRefs()) {
                ObjectId currentId = ref.getObjectId();
                ObjectId lastId = lastRefIds.get(ref.getName());

                if (currentId != null && !currentId.equals(lastId)) {
                    log.info("Ref {} изменился: {} -> {}", ref.getName(), lastId, currentId);
                    onRefChanged(ref.getName(), lastId, currentId);
                    lastRefIds.put(ref.getName(), currentId);
                }
            }

            boolean currentHasIndexChanges = hasIndexChanges();
            // Going from clean to staged and from staged to clean both fire; staging more files
            // while already staged does not.
            if (currentHasIndexChanges != lastHadIndexChanges) {
                log.info("Индекс репозитория изменен");
                onIndexChanged();
                lastHadIndexChanges = currentHasIndexChanges;
            }

        } catch (IOException e) {
            log.warn("Ошибка при проверке изменений репозитория: {}", e.getMessage());
        }
    }

    /**
     * Событие: изменился HEAD (коммит, checkout, reset).
     */
    protected void onHeadChanged(ObjectId oldId, ObjectId newId) {
        log.info("Обнаружено изменение HEAD (коммит/checkout/reset)");
    }

    /**
     * Событие: изменился ref (ветка, тег).
     */
    protected void onRefChanged(String refName, ObjectId oldId, ObjectId newId) {
        log.info("Обнаружено изменение ref: {}", refName);
    }

    /**
     * Событие: изменился индекс (staging, индексирование).
     */
    protected void onIndexChanged() {
        log.info("Обнаружено изменение индекса");
    }

    /**
     * Counts only staged entries (changed, added, removed) plus modified tracked files; untracked
     * files are not counted. Any error counts as "no changes", which can look like a flip.
     */
    private boolean hasIndexChanges() throws IOException {
        try {
            // The Git wrapper is closed after each call, but the repository stays open; it is
            // closed only in destroy.
            try (Git git = new Git(repository)) {
                Status status = git.status().call();
                return !status.getChanged().isEmpty()
                        || !status.getAdded().isEmpty()
                        || !status.getRemoved().isEmpty()
                        || !status.getModified().isEmpty();
            }
        } catch (Exception e) {
            log.debug("Ошибка при проверке статуса: {}", e.getMessage());
            return false;
        }
    }

    /**
     * Обновляет сохраненное состояние репозитория.
     */
    public void refreshState() {
        // Does nothing until init has opened a repository.
        if (repository == null) {
            return;
        }
        try {
            lastHeadId = repository.resolve("HEAD");
            // Cleared before refilling so refs deleted since the last refresh do not remain.
            lastRefIds.clear();
            for (Ref ref : repository.getRefDatabase().getRefs()) {
                lastRefIds.put(ref.getName(), ref.getObjectId());
            }
            lastHadIndexChanges = hasIndexChanges();
            log.info("Состояние репозитория обновлено");
        } catch (IOException e) {
            log.warn("Ошибка при обновлении состояния: {}", e.getMessage());
        }
    }

    Repository getRepository() {
        return repository;
    }

    ObjectId getLastHeadId() {
        return lastHeadId;
    }

    /**
     * Returns the live mutable map, not a copy.
     */
    Map<String, ObjectId> getLastRefIds() {
        return lastRefIds;
    }
}
