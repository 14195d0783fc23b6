package pro.drarinia.axenapi.web.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.annotation.PostConstruct;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.event.TransactionPhase;
import org.springframework.transaction.event.TransactionalEventListener;

import pro.drarinia.axenapi.web.annotation.NonCloudProfile;
import pro.drarinia.axenapi.web.model.page_links.LinkedObjectEntry;
import pro.drarinia.axenapi.web.model.page_links.PageLinksEntry;
import pro.drarinia.axenapi.web.model.page_links.TaskEntry;
import pro.drarinia.axenapi.web.service.git.LocalGitRepositoryService;

/**
 * Сервис для чтения и кэширования файла {@code _page_links.json} из локального репозитория.
 * <p>
 * Функциональность активна только в non-cloud профиле.
 * Кэш перезагружается при переключении активного репозитория через {@link #onRepositoryChanged}.
 */
@Slf4j
@Service
@RequiredArgsConstructor
@NonCloudProfile
public class PageLinksService {

    /**
     * Имя файла со связями страниц в Git-репозитории документации.
     */
    private static final String PAGE_LINKS_FILE = "_page_links.json";

    /**
     * Injected by the constructor Lombok generates for final fields; the mapper below is built
     * here, not injected, so it carries no Spring-configured modules.
     */
    private final LocalGitRepositoryService localGitRepositoryService;
    private final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Кэш записей: pageId -> PageLinksEntry.
     * Заменяется целиком при загрузке в {@link #loadCache}.
     */
    private volatile Map<String, PageLinksEntry> cache = Map.of();

    /**
     * Инициализирует кэш при старте приложения.
     */
    @PostConstruct
    public void init() {
        // Runs once after injection, so the cache reflects whatever repository path is set at
        // startup; a blank path leaves it empty until reload or a repository change.
        loadCache();
    }

    /**
     * Загружает/перезагружает {@code _page_links.json} в память.
     * Если локальный путь к репозиторию не задан, файл отсутствует или не читается — кэш очищается.
     */
    private void loadCache() {
        // Every early exit and failure below replaces the cache with an empty map, so readers
        // never see entries from a previous repository.
        String repoPath = localGitRepositoryService.getRepositoryLocalPath();
        if (repoPath == null || repoPath.isBlank()) {
            log.debug("Локальный путь репозитория не задан, PageLinksService неактивен");
            cache = Map.of();
            return;
        }
        // Normalizing first means a path with "." or ".." segments still resolves the file
        // directly under the repository root.
        Path linksFile = Paths.get(repoPath).normalize().resolve(PAGE_LINKS_FILE);
        if (!Files.exists(linksFile)) {
            log.debug("Файл {} не найден, кэш пуст", PAGE_LINKS_FILE);
            cache = Map.of();
            return;
        }
        try {
            List<PageLinksEntry> entries = objectMapper.readValue(
                    linksFile.toFile(),
                    new TypeReference<List<PageLinksEntry>>() {});
            // Built in a local map and published with a single volatile write, so concurrent
            // readers see either the old map or the complete new one, never a half-filled map.
            Map<String, PageLinksEntry> map = new HashMap<>();
            for (PageLinksEntry entry : entries) {
                // Duplicate pageId values keep the last entry in file order; earlier ones are
                // silently dropped.
                map.put(entry.pageId(), entry);
            }
            cache = Collections.unmodifiableMap(map);
            log.info("PageLinksService: загружено {} записей из {}", map.size(), PAGE_LINKS_FILE);
        } catch (IOException e) {
            // Only the message is logged, not the stack trace; a malformed JSON file ends here as
            // well and empties the cache.
            log.error("Ошибка загрузки {}: {}", PAGE_LINKS_FILE, e.getMessage());
            cache = Map.of();
        }
    }

    /**
     * Возвращает связанные объекты для страницы.
     *
     * @param pageId идентификатор страницы
     * @return список связанных объектов; пустой список если не найдено
     */
    public List<LinkedObjectEntry> getLinkedObjects(String pageId) {
        // Reads the volatile field once, so the lookup and the returned list come from the same
        // snapshot even if a reload runs concurrently.
        PageLinksEntry entry = cache.get(pageId);
        // When the entry exists its list is returned as deserialized, which may itself be null if
        // the JSON omits the field; the empty list covers only an unknown pageId.
        return entry != null ? entry.linkedObjects() : List.of();
    }

    /**
     * Возвращает задачи, связанные со страницей.
     *
     * @param pageId идентификатор страницы
     * @return список задач; пустой список если не найдено
     */
    public List<TaskEntry> getTasks(String pageId) {
        PageLinksEntry entry = cache.get(pageId);
        return entry != null ? entry.tasks() : List.of();
    }

    /**
     * Возвращает теги страницы.
     *
     * @param pageId идентификатор страницы
     * @return список тегов; пустой список если не найдено
     */
    public List<String> getTags(String pageId) {
        PageLinksEntry entry = cache.get(pageId);
        return entry != null ? entry.tags() : List.of();
    }

    /**
     * Возвращает полную запись {@link PageLinksEntry} для страницы.
     *
     * @param pageId идентификатор страницы
     * @return запись или {@code null}, если страница не найдена в кэше
     */
    public PageLinksEntry getEntry(String pageId) {
        // Unlike the list getters, this returns null for an unknown page.
        return cache.get(pageId);
    }

    /**
     * Ищет страницы, связанные с задачей по идентификатору во внешней системе (taskId).
     *
     * @param externalTaskId идентификатор задачи во внешней системе
     * @return список pageId; пусто если связи не найдены
     */
    public List<String> findPageIdsByTaskId(String externalTaskId) {
        if (externalTaskId == null || externalTaskId.isBlank()) {
            return List.of();
        }
        // Entries with a null tasks list are skipped; the order of the result follows HashMap
        // iteration and is not stable across reloads.
        return cache.values().stream()
                .filter(entry -> entry.tasks() != null
                        && entry.tasks().stream().anyMatch(t -> externalTaskId.equals(t.taskId())))
                .map(PageLinksEntry::pageId)
                .toList();
    }

    /**
     * Перезагружает кэш из {@code _page_links.json}.
     */
    public void reload() {
        loadCache();
    }

    /**
     * Реагирует на переключение активного репозитория и перезагружает кэш.
     * Слушает {@link PageLinksMigrationRunner.ActiveRepositoryChangedEvent}, опубликованный после коммита транзакции.
     *
     * @param event событие об изменении активного репозитория
     */
    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT)
    public void onRepositoryChanged(PageLinksMigrationRunner.ActiveRepositoryChangedEvent event) {
        // Called only after the publishing transaction commits, so a rolled-back switch never
        // reloads the cache.
        log.info("Репозиторий {} переключен, перезагрузка кэша {}", event.repositoryId(), PAGE_LINKS_FILE);
        loadCache();
    }
}
