/*
 * Links tracker tasks to documentation pages and keeps each link in two stores: the page-task
 * table in the database and the _page_links.json array at the root of the local documentation
 * repository. Internal task ids are name-based UUIDs built from the external task id and the
 * repository id, so the same external task in the same repository maps to one task row whichever
 * store it is found in. Reads for a page merge both stores and copy links found only in the file
 * into the database, creating missing task rows from the file's tracker metadata. Linking saves to
 * the database first and then appends to the file, while unlinking removes from the database when
 * present and then from the file; file I/O errors on both paths are logged, not thrown. Task views
 * are built with per-tracker link and title builders, and tags are fetched from the tracker for
 * each task.
 */
package pro.drarinia.axenapi.web.service.tracker;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import pro.drarinia.axenapi.web.annotation.NonCloudProfile;
import pro.drarinia.axenapi.web.dto.TrackerSettingsDto;
import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.entity.DocumentationPageTask;
import pro.drarinia.axenapi.web.entity.DocumentationPageTaskId;
import pro.drarinia.axenapi.web.entity.GitRepo;
import pro.drarinia.axenapi.web.entity.TaskEntity;
import pro.drarinia.axenapi.web.entity.TaskInfo;
import pro.drarinia.axenapi.web.entity.Tracker;
import pro.drarinia.axenapi.web.entity.TrackerType;
import pro.drarinia.axenapi.web.exception.BadRequestException;
import pro.drarinia.axenapi.web.exception.NotFoundException;
import pro.drarinia.axenapi.web.exception.PageNotFoundException;
import pro.drarinia.axenapi.web.model.DocumentationPageInfo;
import pro.drarinia.axenapi.web.model.GitPagesTasksPostRequest;
import pro.drarinia.axenapi.web.model.TaskView;
import pro.drarinia.axenapi.web.repository.DocumentationPageTaskRepository;
import pro.drarinia.axenapi.web.repository.TaskRepository;
import pro.drarinia.axenapi.web.service.DocumentationGraphLinkService;
import pro.drarinia.axenapi.web.service.IndexJsonService;
import pro.drarinia.axenapi.web.service.LocalDocumentationProvider;
import pro.drarinia.axenapi.web.service.PageLinksService;
import pro.drarinia.axenapi.web.service.git.GitRepositoryService;
import pro.drarinia.axenapi.web.service.git.LocalGitRepositoryService;
import pro.drarinia.axenapi.web.service.tracker.tasklinkbuilder.TaskLinkBuilder;
import pro.drarinia.axenapi.web.service.tracker.tasklinkbuilder.TaskTitleBuilder;

/**
 * Сервис для работы с задачами, прикрепленными к страницам документации.
 */
@NonCloudProfile
@Service
@Slf4j
@RequiredArgsConstructor
public class TaskDocumentationService {

    private final TaskRepository taskRepository;
    private final DocumentationPageTaskRepository pageTaskRepository;
    private final TaskBuilderRegistry builderRegistry;
    /**
     * Maps content paths to page info and page ids back to page directories and content files.
     */
    private final LocalDocumentationProvider localDocumentationProvider;
    private final TrackerSettingsService trackerSettingsService;
    private final IndexJsonService indexJsonService;
    private final GitRepositoryService gitRepositoryService;
    private final LocalGitRepositoryService localGitRepositoryService;
    private final PageLinksService pageLinksService;
    private final TrackerIntegrationService trackerIntegrationService;
    /**
     * Turns a tracker id into its Tracker, used for the base URL, project and tag lookups whenever
     * a tracker id is passed in.
     */
    private final TrackerResolutionService trackerResolutionService;
    private final DocumentationGraphLinkService documentationGraphLinkService;

    /**
     * A mapper owned by this service and used only to read and pretty-print _page_links.json.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Resolved against the repository root, so one file holds the links of every page in that
     * repository.
     */
    private static final String PAGE_LINKS_FILE = "_page_links.json";

    /**
     * Получение задач для страницы по относительному пути файла.
     * Использует трекер из настроек репозитория.
     */
    public List<TaskView> getTasksByPagePath(String relativePath) {
        // A null tracker id selects the repository's tracker settings both for the base URL and
        // for tag lookups.
        return getTasksByPagePath(relativePath, null);
    }

    /**
     * Получение задач для страницы по относительному пути файла.
     * Если trackerId != null, использует указанный трекер,
     * иначе — трекер из настроек репозитория.
     */
    public List<TaskView> getTasksByPagePath(String relativePath, UUID trackerId) {
        // Blank or null paths fail before any lookup, with an unchecked exception rather than a
        // request error.
        if (relativePath == null || relativePath.isBlank()) {
            throw new IllegalArgumentException("Относительный путь не может быть пустым");
        }

        DocumentationPageInfo pageInfo;
        try {
            // Unknown content paths become a not-found error carrying the original exception's
            // text.
            pageInfo = localDocumentationProvider.getPageInfoByContentPath(relativePath);
        } catch (PageNotFoundException e) {
            throw new NotFoundException(AppCodeMessageKey.ERROR_DOCUMENTATION_PAGE_NOT_FOUND, String.valueOf(e));
        }

        UUID pageId = pageInfo.getId();
        // The page UUID is the key in both stores, so without it no link can be looked up.
        if (pageId == null) {
            throw new IllegalStateException("Страница не содержит UUID в _index.json");
        }

        // Получаем активный репозиторий документации
        GitRepo activeRepo = gitRepositoryService.getDocumentationGitRepository();
        // The repository id is one half of every derived task UUID, so the same id must be used
        // here as when the link was written.
        if (activeRepo == null || activeRepo.getId() == null) {
            throw new IllegalStateException("Активный документационный репозиторий не настроен");
        }
        String repositoryId = activeRepo.getId();

        // Собираем связанные задачи из БД и _page_links.json
        List<TaskEntity> tasks = resolveLinkedTasksForPage(pageId, repositoryId);

        // The merge may write to the database: links found only in _page_links.json are saved as
        // page-task rows and missing task rows are created. A page with no links in either store
        // returns an empty list before tracker settings are read, so such pages do not fail when
        // no tracker is configured.
        if (tasks.isEmpty()) {
            return List.of();
        }

        // Проверяем каждую задачу перед обработкой
        for (TaskEntity task : tasks) {
            // Every task must carry all fields used below; one incomplete row fails the whole
            // request instead of being skipped.
            if (task.getId() == null) {
                throw new IllegalStateException("Task has NULL id");
            }
            if (task.getRepositoryUuid() == null) {
                throw new IllegalStateException("Task " + task.getId() + " has NULL repositoryUuid");
            }
            if (task.getTrackerType() == null) {
                throw new IllegalStateException("Task " + task.getId() + " has NULL trackerType");
            }
            if (task.getExternalTaskId() == null) {
                throw new IllegalStateException("Task " + task.getId() + " has NULL externalTaskId");
            }
            if (task.getExternalProjectId() == null) {
                throw new IllegalStateException("Task " + task.getId() + " has NULL externalProjectId");
            }
            if (task.getTitle() == null) {
                throw new IllegalStateException("Task " + task.getId() + " has NULL title");
            }
        }

        // Получаем настройки трекера для построения ссылок и получения тегов
        String repositoryUuid = tasks.get(0).getRepositoryUuid();
        // Only the first task's repository is used to pick tracker settings, so every task in the
        // list is rendered with that one base URL.
        if (repositoryUuid == null) {
            throw new IllegalArgumentException("У задачи не указан repositoryUuid");
        }

        // Получаем базовый URL и projectId — либо из переданного трекера, либо из настроек репозитория
        String baseUrl;
        // An explicit tracker overrides the repository settings for base URL and project; with no
        // tracker id, missing settings give a not-found error.
        String projectId;
        if (trackerId != null) {
            Tracker tracker = trackerResolutionService.resolve(trackerId);
            baseUrl = tracker.getBaseUrl();
            projectId = tracker.getProjectId();
        } else {
            TrackerSettingsDto settings = trackerSettingsService.getTrackerSettings(repositoryUuid);
            if (settings == null) {
                throw new NotFoundException(AppCodeMessageKey.ERROR_TRACKER_SETTINGS_NOT_FOUND);
            }
            baseUrl = settings.getBaseUrl();
            projectId = settings.getProjectId();
        }

        // Проверяем обязательные настройки
        if (baseUrl == null || baseUrl.isBlank()) {
            // A blank base URL or project id fails the whole list before any link is built.
            throw new IllegalArgumentException("baseUrl is null or empty");
        }
        if (projectId == null || projectId.isBlank()) {
            throw new IllegalArgumentException("projectId is null or empty");
        }

        // Преобразуем задачи в модель ответа
        return tasks.stream()
                .map(task -> {
                    // Проверяем перед построением ссылки
                    if (task.getTrackerType() == null) {
                        throw new IllegalStateException("Task " + task.getId() + " has null trackerType (in stream)");
                    }

                    // Builders are chosen per task by tracker type, so one page can show tasks
                    // from several kinds of tracker; a type with no registered builder fails the
                    // whole list.
                    TaskLinkBuilder linkBuilder = builderRegistry.getLinkBuilder(task.getTrackerType());
                    TaskTitleBuilder titleBuilder = builderRegistry.getTitleBuilder(task.getTrackerType());

                    if (linkBuilder == null) {
                        throw new IllegalStateException("No TaskLinkBuilder for tracker type: " + task.getTrackerType());
                    }
                    if (titleBuilder == null) {
                        throw new IllegalStateException("No TaskTitleBuilder for tracker type: " + task.getTrackerType());
                    }

                    // Явно извлекаем поля для переменных (чтобы убедиться что не null)
                    String extTaskId = Objects.requireNonNull(task.getExternalTaskId(), "externalTaskId is null");
                    // The external task id feeds both the link and the display title, and the
                    // project id in the link comes from the task itself, not from the tracker
                    // settings.
                    String extProjId = Objects.requireNonNull(task.getExternalProjectId(), "externalProjectId is null");

                    // Строим ссылку на задачу в трекере
                    String link = linkBuilder.buildLink(baseUrl, extProjId, extTaskId);

                    // Строим отображаемое название задачи
                    String displayTitle = titleBuilder.buildTitle(extTaskId, task.getTitle());

                    // Получаем теги — из переданного трекера или из настроек репозитория
                    List<String> tags = fetchTagsForTask(task, trackerId);

                    // The view pairs the stored raw title with the builder's display title and the
                    // tracker link; tags are an empty list when fetching them failed.
                    return new TaskView(
                            task.getId(),
                            task.getTitle(),
                            displayTitle,
                            link,
                            tags
                    );
                })
                .toList();
    }

    /**
     * Получает теги задачи — из переданного трекера (если trackerId != null)
     * или из настроек репозитория.
     */
    private List<String> fetchTagsForTask(TaskEntity task, UUID trackerId) {
        // Any failure here, including tracker resolution, a network error or a null TaskInfo, is
        // logged and becomes an empty tag list, so tags never break the calling view. With a
        // tracker id the tracker is resolved again for every task, one tracker call per task.
        try {
            TaskInfo taskInfo;
            if (trackerId != null) {
                // Используем указанный трекер
                Tracker tracker = trackerResolutionService.resolve(trackerId);
                taskInfo = trackerIntegrationService.getTaskFromTracker(tracker, task.getExternalTaskId());
            } else {
                // Используем настройки репозитория
                taskInfo = trackerIntegrationService.getTaskFromSettings(
                        task.getRepositoryUuid(), task.getExternalTaskId());
            }
            // A null tag list from the tracker is normalised to an empty list.
            return taskInfo.getTags() != null ? taskInfo.getTags() : List.of();
        } catch (Exception e) {
            log.warn("Не удалось загрузить теги для задачи {}: {}", task.getExternalTaskId(), e.getMessage());
            return List.of();
        }
    }

    /**
     * Получение списка путей файлов страниц по внешнему ID задачи.
     */
    public List<String> getPagePathsByExternalTaskId(String externalTaskId) {
        // Blank ids are rejected before the active repository is consulted.
        if (externalTaskId == null || externalTaskId.isBlank()) {
            throw new IllegalArgumentException("Внешний ID задачи не может быть пустым");
        }

        GitRepo activeRepo = gitRepositoryService.getDocumentationGitRepository();
        if (activeRepo == null || activeRepo.getId() == null) {
            throw new IllegalStateException("Активный документационный репозиторий не настроен");
        }
        String repositoryId = activeRepo.getId();

        // Генерируем UUID задачи для поиска в БД
        UUID internalTaskId = generateTaskUuid(externalTaskId, repositoryId);

        // Paths come from three sources in order: database links, a direct scan of
        // _page_links.json, then PageLinksService. The insertion-ordered set keeps the first
        // occurrence, so a page linked in several sources appears once, in the position of its
        // first source.
        Set<String> paths = new LinkedHashSet<>();

        // The internal id is derived exactly as when linking, e.g. task PROJ-7 in repository r1
        // hashes the name PROJ-7@r1, so no task row lookup is needed first.
        List<UUID> pageIds = pageTaskRepository.findPageIdsByTaskId(internalTaskId);
        for (UUID pageId : pageIds) {
            // Pages whose directory or content file cannot be resolved are skipped with a warning.
            resolvePageContentPath(pageId).ifPresent(paths::add);
        }

        // Дополнительно проверяем _page_links.json
        for (UUID pageId : findPageIdsLinkedInIndex(repositoryId, externalTaskId)) {
            // A missing local repository path makes this source empty instead of failing the
            // request.
            resolvePageContentPath(pageId).ifPresent(paths::add);
        }

        // Проверяем связи через PageLinksService
        for (String pageIdStr : pageLinksService.findPageIdsByTaskId(externalTaskId)) {
            try {
                // Ids that are not valid UUIDs are skipped and logged at debug level only.
                UUID pageId = UUID.fromString(pageIdStr);
                resolvePageContentPath(pageId).ifPresent(paths::add);
            } catch (IllegalArgumentException e) {
                log.debug("Некорректный pageId в _page_links.json: {}", pageIdStr);
            }
        }

        // The result is an unmodifiable copy of the ordered set.
        return List.copyOf(paths);
    }

    /**
     * Удаляет связь задачи со страницей по пути файла.
     */
    @Transactional
    public void unlinkTaskFromPageByPath(String relativePath, String externalTaskId) {
        // Both inputs are validated as bad requests, reusing the invalid-path key with the message
        // as its argument.
        if (relativePath == null || relativePath.isBlank()) {
            throw new BadRequestException(AppCodeMessageKey.RESP_INVALID_PATH,
                    Map.of("0", "Относительный путь не может быть пустым"));
        }

        if (externalTaskId == null || externalTaskId.isBlank()) {
            throw new BadRequestException(AppCodeMessageKey.RESP_INVALID_PATH,
                    Map.of("0", "Внешний ID задачи не может быть пустым"));
        }

        GitRepo activeRepo = gitRepositoryService.getDocumentationGitRepository();
        if (activeRepo == null || activeRepo.getId() == null) {
            throw new IllegalStateException("Активный документационный репозиторий не настроен");
        }
        String repositoryUuid = activeRepo.getId();

        DocumentationPageInfo pageInfo;
        try {
            pageInfo = localDocumentationProvider.getPageInfoByContentPath(relativePath);
        } catch (PageNotFoundException e) {
            throw new NotFoundException(AppCodeMessageKey.ERROR_DOCUMENTATION_PAGE_NOT_FOUND, String.valueOf(e));
        }

        UUID pageId = pageInfo.getId();
        if (pageId == null) {
            throw new IllegalStateException("Страница не содержит UUID в _index.json: " + relativePath);
        }

        // The task UUID is derived rather than looked up, so unlinking works even when no task row
        // exists.
        UUID internalTaskId = generateTaskUuid(externalTaskId, repositoryUuid);

        // Проверяем, существует ли связь в БД
        boolean inDb = pageTaskRepository.existsByPageIdAndTaskId(pageId, internalTaskId);

        // Проверяем, существует ли связь в _page_links.json
        Path repoLocalPath = resolveDocumentationRepoPath();
        // The file check matches on the external task id only; a file read error counts as not
        // linked.
        boolean inIndex = isTaskLinkedInPageIndex(repoLocalPath, pageId, internalTaskId, externalTaskId);

        // It is an error only when neither store has the link; a link present in just one store is
        // still removed from that store.
        if (!inDb && !inIndex) {
            throw new NotFoundException(AppCodeMessageKey.ERROR_TASK_NOT_LINKED_TO_PAGE);
        }

        // The transaction covers the database delete only; the file rewrite that follows logs its
        // own I/O errors, so a failed write does not roll back the delete.
        if (inDb) {
            pageTaskRepository.deleteByPageIdAndTaskId(pageId, internalTaskId);
        }

        // Удаляем из _page_links.json
        removeTaskFromPageIndex(repoLocalPath, pageId, internalTaskId, externalTaskId);
    }

    /**
     * Привязывает задачу к странице по пути файла.
     */
    public void linkTaskToPageByPath(String relativePath,
                                     GitPagesTasksPostRequest request) {
        // Unlike reads, a missing page here is reported as a bad request that names the path.
        if (relativePath == null || relativePath.isBlank()) {
            throw new BadRequestException(AppCodeMessageKey.RESP_TASK_LINK_PAGE_FILE_PATH_EMPTY);
        }

        DocumentationPageInfo pageInfo;
        try {
            pageInfo = localDocumentationProvider.getPageInfoByContentPath(relativePath);
        } catch (PageNotFoundException e) {
            throw new BadRequestException(AppCodeMessageKey.RESP_PAGE_NOT_FOUND, Map.of("0", relativePath));
        }
        UUID pageId = pageInfo.getId();
        if (pageId == null) {
            throw new IllegalStateException("Страница не содержит UUID в _index.json: " + relativePath);
        }

        GitRepo active = gitRepositoryService.getDocumentationGitRepository();

        log.info("Начало привязки задачи к странице: pageId={}, externalTaskId={}, repositoryUuid={}",
                pageId, request.getExternalTaskId(), active.getId());

        String repoIdStr = active.getId().toString();

        // Проверяем, что страница действительно в текущем репозитории
        Path repoLocalPath = resolveDocumentationRepoPath();
        // Resolving against the root, normalising and then testing startsWith rejects paths that
        // climb out: with root /docs, ../etc/x normalises to /etc/x and fails. Directories and
        // missing files are rejected too.
        Path pageFullPath = repoLocalPath.resolve(relativePath).normalize();

        if (!pageFullPath.startsWith(repoLocalPath) || !Files.isRegularFile(pageFullPath)) {
            throw new BadRequestException(AppCodeMessageKey.RESP_TASK_LINK_PAGE_NOT_IN_REPO);
        }

        // The same external id in the same repository always yields this UUID, so a repeated link
        // finds the row created earlier.
        UUID internalTaskUuid = generateTaskUuid(request.getExternalTaskId(), repoIdStr);

        log.info("Сгенерирован internalTaskUuid для externalId='{}', repo='{}': {}",
                request.getExternalTaskId(), repoIdStr, internalTaskUuid);

        TaskEntity task = taskRepository.findById(internalTaskUuid).orElse(null);

        // An existing row is reused as it is; its title, project and tracker type are not
        // refreshed from the request. The tracker type is required only when a new row must be
        // created.
        if (task == null) {
            log.info("Задача не найдена в БД, создаем новую запись для externalTaskId={}, repositoryUuid={}",
                    request.getExternalTaskId(), repoIdStr);

            if (request.getTrackerType() == null) {
                throw new BadRequestException(AppCodeMessageKey.RESP_INVALID_PATH,
                        Map.of("0", "Тип трекера не может быть пустым"));
            }

            task = new TaskEntity();
            task.setId(internalTaskUuid);
            task.setExternalTaskId(request.getExternalTaskId());
            task.setExternalProjectId(request.getExternalProjectId());
            task.setTrackerType(convertTrackerType(request.getTrackerType()));
            task.setRepositoryUuid(repoIdStr);
            // Placeholder title such as Task PROJ-7; the tracker's real title is not fetched here.
            task.setTitle("Task " + request.getExternalTaskId());

            task = taskRepository.save(task);

            log.info("Задача создана с ID={}", task.getId());
        }

        // Duplicates are detected from the database only; a link that exists only in the file is
        // not reported as a duplicate and gets its database row here.
        if (pageTaskRepository.existsByPageIdAndTaskId(pageId, task.getId())) {
            log.warn("Попытка повторной привязки задачи {} к странице {}", task.getId(), pageId);
            throw new BadRequestException(AppCodeMessageKey.RESP_TASK_LINK_DUPLICATE);
        }

        DocumentationPageTask link = new DocumentationPageTask();
        link.setId(new DocumentationPageTaskId(pageId, task.getId()));
        pageTaskRepository.save(link);

        // File write errors are logged inside the helper, so the method still ends normally with
        // the database link saved.
        log.info("Связь сохранена в БД: pageId={}, taskId={}", pageId, task.getId());

        // Записываем в _page_links.json
        addTaskToPageIndex(repoLocalPath, pageId, task);

        log.info("Метод linkTaskToPageByPath завершён успешно");
    }

    private Path resolveDocumentationRepoPath() {
        // The local clone path is needed for every file operation; its absence is signalled by a
        // dedicated message key that the read paths catch and treat as having no file links.
        String repoPath = localGitRepositoryService.getRepositoryLocalPath();
        if (repoPath == null || repoPath.isBlank()) {
            throw new BadRequestException(AppCodeMessageKey.RESP_TASK_LINK_REPOSITORY_LOCAL_PATH_MISSING);
        }
        // Normalised so the containment check in linkTaskToPageByPath compares clean paths.
        return Paths.get(repoPath).normalize();
    }

    private void addTaskToPageIndex(Path repoLocalPath, UUID pageId, TaskEntity task) {
        // Delegates to the links-file writer, which logs I/O errors instead of throwing them.
        addTaskToPageLinksFile(repoLocalPath, pageId, task);
    }

    private void removeTaskFromPageIndex(Path repoLocalPath, UUID pageId, UUID taskId, String externalTaskId) {
        // Удаляем из _page_links.json
        if (externalTaskId != null) {
            removeTaskFromPageLinksFile(repoLocalPath, pageId, externalTaskId);
        }
    }

    /**
     * Добавляет задачу в _page_links.json для указанной страницы.
     */
    private void addTaskToPageLinksFile(Path repoLocalPath, UUID pageId, TaskEntity task) {
        // Reads the whole array, finds or creates the page entry, appends the task if its taskId
        // is not yet there, and writes the whole file back.
        Path linksFile = repoLocalPath.resolve(PAGE_LINKS_FILE);
        try {
            ArrayNode root;
            if (Files.exists(linksFile)) {
                JsonNode existing = objectMapper.readTree(linksFile.toFile());
                // A file in the old object format is converted; any other non-array root is
                // replaced by a new empty array.
                root = existing.isArray() ? (ArrayNode) existing
                        : existing.isObject()
                        ? documentationGraphLinkService.legacyLinksToNewFormat((ObjectNode) existing, null, null)
                        : objectMapper.createArrayNode();
            } else {
                // No file yet means starting from an empty array; the file is created by the write
                // below.
                root = objectMapper.createArrayNode();
            }

            String pageIdStr = pageId.toString();
            String externalTaskId = task.getExternalTaskId();

            // Находим или создаём запись для страницы
            ObjectNode pageEntry = null;
            // Only the first entry whose pageId matches is used.
            int foundIndex = -1;
            for (int i = 0; i < root.size(); i++) {
                JsonNode entry = root.get(i);
                if (entry.isObject() && pageIdStr.equals(entry.get("pageId").asText())) {
                    pageEntry = (ObjectNode) entry;
                    foundIndex = i;
                    break;
                }
            }

            if (pageEntry == null) {
                // A new entry gets all three arrays, so readers and the removal logic find arrays
                // instead of missing fields.
                pageEntry = objectMapper.createObjectNode();
                pageEntry.put("pageId", pageIdStr);
                pageEntry.set("linkedObjects", objectMapper.createArrayNode());
                pageEntry.set("tasks", objectMapper.createArrayNode());
                pageEntry.set("tags", objectMapper.createArrayNode());
            }

            // Добавляем задачу, если её ещё нет
            ArrayNode tasks = (ArrayNode) pageEntry.get("tasks");
            // Duplicates are detected by taskId text: linking PROJ-7 twice leaves one task object.
            boolean exists = false;
            for (JsonNode t : tasks) {
                if (t.isObject() && externalTaskId.equals(t.get("taskId").asText())) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                ObjectNode taskEntry = objectMapper.createObjectNode();
                taskEntry.put("taskId", externalTaskId);
                // Stored as the enum constant name, which readPageTaskEntriesFromLinksFile parses
                // back with valueOf; linkedAt is the current time as ISO-8601 text with offset.
                taskEntry.put("trackerType", task.getTrackerType().name());
                taskEntry.put("externalProjectId", task.getExternalProjectId());
                taskEntry.put("linkedAt", OffsetDateTime.now().toString());
                tasks.add(taskEntry);
            }

            if (foundIndex >= 0) {
                // Replacing at the found index keeps the entry's position in the array; a new
                // entry goes to the end.
                root.set(foundIndex, pageEntry);
            } else {
                root.add(pageEntry);
            }

            // The parent is the repository root, created if absent; the file is rewritten in full
            // and pretty-printed.
            Files.createDirectories(linksFile.getParent());
            objectMapper.writerWithDefaultPrettyPrinter().writeValue(linksFile.toFile(), root);
            log.debug("Задача {} добавлена в _page_links.json для страницы {}", externalTaskId, pageId);
        } catch (IOException e) {
            // I/O errors are only logged, so the caller's database link stays even when the file
            // was not updated.
            log.error("Ошибка при записи в _page_links.json: {}", e.getMessage(), e);
        }
    }

    /**
     * Удаляет задачу из _page_links.json для указанной страницы.
     */
    private void removeTaskFromPageLinksFile(Path repoLocalPath, UUID pageId, String externalTaskId) {
        // Rebuilds the array without the task instead of editing it in place.
        Path linksFile = repoLocalPath.resolve(PAGE_LINKS_FILE);
        // No file means there is nothing to remove.
        if (!Files.exists(linksFile)) {
            return;
        }

        try {
            JsonNode existing = objectMapper.readTree(linksFile.toFile());
            // A root that is not an array, including the older object format, is left untouched;
            // only the add path converts old files.
            if (!existing.isArray()) {
                return;
            }

            ArrayNode root = (ArrayNode) existing;
            String pageIdStr = pageId.toString();

            ArrayNode updated = objectMapper.createArrayNode();
            for (JsonNode entry : root) {
                // Every entry for the page is filtered, not only the first one.
                if (entry.isObject() && pageIdStr.equals(entry.get("pageId").asText())) {
                    // Фильтруем задачи
                    ObjectNode pageEntry = (ObjectNode) entry.deepCopy();
                    // The entry is deep-copied before it is edited; a missing or non-array tasks
                    // field is treated as empty.
                    ArrayNode tasks = pageEntry.has("tasks") && pageEntry.get("tasks").isArray()
                            ? (ArrayNode) pageEntry.get("tasks")
                            : objectMapper.createArrayNode();
                    ArrayNode filteredTasks = objectMapper.createArrayNode();
                    for (JsonNode t : tasks) {
                        // Non-object items, and objects whose taskId differs from the given id,
                        // are kept unchanged.
                        if (t.isObject()) {
                            String tid = t.has("taskId") ? t.get("taskId").asText() : "";
                            if (!tid.equals(externalTaskId)) {
                                filteredTasks.add(t);
                            }
                        } else {
                            filteredTasks.add(t);
                        }
                    }
                    pageEntry.set("tasks", filteredTasks);
                    // Если все массивы пусты — удаляем запись
                    boolean linkedObjectsEmpty = !pageEntry.has("linkedObjects") || !pageEntry.get("linkedObjects").isArray() || pageEntry.get("linkedObjects").isEmpty();
                    boolean tasksEmpty = filteredTasks.isEmpty();
                    boolean tagsEmpty = !pageEntry.has("tags") || !pageEntry.get("tags").isArray() || pageEntry.get("tags").isEmpty();
                    // The page entry is dropped once linkedObjects, tasks and tags are all empty
                    // or absent; e.g. an entry with tasks [PROJ-7] and empty tags loses PROJ-7 and
                    // disappears.
                    if (!linkedObjectsEmpty || !tasksEmpty || !tagsEmpty) {
                        updated.add(pageEntry);
                    }
                } else {
                    updated.add(entry);
                }
            }

            // The rebuilt array replaces the file even when nothing matched.
            objectMapper.writerWithDefaultPrettyPrinter().writeValue(linksFile.toFile(), updated);
            log.debug("Задача {} удалена из _page_links.json для страницы {}", externalTaskId, pageId);
        } catch (IOException e) {
            // Errors are logged only and never reach the caller.
            log.error("Ошибка при записи в _page_links.json: {}", e.getMessage(), e);
        }
    }

    /**
     * Читает tasks из _page_links.json для указанной страницы.
     */
    private List<TaskIndexEntry> readPageTaskEntriesFromLinksFile(Path repoLocalPath, UUID pageId, String repositoryId) throws IOException {
        // Returns the tasks of the first entry for the page only; a missing file, a non-array root
        // or no matching entry give an empty list. I/O and parse errors propagate to the caller.
        Path linksFile = repoLocalPath.resolve(PAGE_LINKS_FILE);
        if (!Files.exists(linksFile)) {
            return List.of();
        }

        JsonNode root = objectMapper.readTree(linksFile.toFile());
        if (!root.isArray()) {
            return List.of();
        }

        String pageIdStr = pageId.toString();
        for (JsonNode entry : root) {
            if (entry.isObject() && pageIdStr.equals(entry.get("pageId").asText())) {
                if (entry.has("tasks") && entry.get("tasks").isArray()) {
                    List<TaskIndexEntry> result = new ArrayList<>();
                    for (JsonNode t : entry.get("tasks")) {
                        // Missing fields become null rather than skipping the item; title is never
                        // read and stays null.
                        if (!t.isObject()) continue;
                        String taskIdStr = t.has("taskId") ? t.get("taskId").asText() : null;
                        String trackerTypeStr = t.has("trackerType") ? t.get("trackerType").asText() : null;
                        String externalProjectId = t.has("externalProjectId") ? t.get("externalProjectId").asText() : null;
                        TrackerType trackerType = null;
                        if (trackerTypeStr != null) {
                            try {
                                // An unknown tracker name leaves the type null, which later blocks
                                // creating a task row from this item.
                                trackerType = TrackerType.valueOf(trackerTypeStr);
                            } catch (IllegalArgumentException e) {
                                // неизвестный тип трекера
                            }
                        }
                        UUID internalId = null;
                        // Uses the same name formula as generateTaskUuid; with a null repository
                        // id the internal id stays null.
                        if (taskIdStr != null && repositoryId != null) {
                            internalId = UUID.nameUUIDFromBytes((taskIdStr + "@" + repositoryId).getBytes(StandardCharsets.UTF_8));
                        }
                        result.add(new TaskIndexEntry(
                                internalId,
                                taskIdStr,
                                externalProjectId,
                                trackerType,
                                null
                        ));
                    }
                    return result;
                }
                return List.of();
            }
        }
        return List.of();
    }

    /**
     * Проверяет, есть ли задача в tasks у страницы в _page_links.json.
     */
    private boolean isTaskLinkedInPageLinksFile(Path repoLocalPath, UUID pageId, String externalTaskId) {
        try {
            // No repository id is passed because only external ids are compared; a read failure
            // counts as not linked.
            return readPageTaskEntriesFromLinksFile(repoLocalPath, pageId, null).stream()
                    .anyMatch(entry -> externalTaskId.equals(entry.externalTaskId()));
        } catch (IOException e) {
            log.warn("Не удалось проверить tasks в _page_links.json: {}", e.getMessage());
            return false;
        }
    }

    /**
     * Находит ID страниц, привязанных к задаче по _page_links.json.
     */
    private List<UUID> findPageIdsByTaskInLinksFile(Path repoLocalPath, String externalTaskId) {
        // Scans every entry and adds its pageId once when any of its tasks has the given taskId;
        // entries without a pageId or a tasks array are skipped.
        List<UUID> pageIds = new ArrayList<>();
        Path linksFile = repoLocalPath.resolve(PAGE_LINKS_FILE);
        if (!Files.exists(linksFile)) {
            return pageIds;
        }

        try {
            JsonNode root = objectMapper.readTree(linksFile.toFile());
            if (!root.isArray()) {
                return pageIds;
            }

            for (JsonNode entry : root) {
                if (!entry.isObject() || !entry.has("pageId") || !entry.has("tasks") || !entry.get("tasks").isArray()) {
                    continue;
                }
                for (JsonNode t : entry.get("tasks")) {
                    if (t.isObject() && externalTaskId.equals(t.get("taskId").asText())) {
                        try {
                            // An entry with an invalid pageId adds nothing; either way the inner
                            // loop stops at the first matching task.
                            pageIds.add(UUID.fromString(entry.get("pageId").asText()));
                            break;
                        } catch (IllegalArgumentException e) {
                            // неверный UUID
                        }
                        break;
                    }
                }
            }
        } catch (IOException e) {
            // The file is parsed before the scan, so a read or parse error yields an empty list
            // with a warning.
            log.warn("Не удалось прочитать _page_links.json: {}", e.getMessage());
        }

        return pageIds;
    }

    /**
     * Собирает связанные задачи для страницы: из БД и из _page_links.json.
     */
    private List<TaskEntity> resolveLinkedTasksForPage(UUID pageId, String repositoryId) {
        // Tracks task ids already added, so a task linked in both stores appears once, with
        // database links first in order.
        Set<UUID> seen = new LinkedHashSet<>();
        List<TaskEntity> result = new ArrayList<>();

        for (UUID taskId : pageTaskRepository.findTaskIdsByPageId(pageId)) {
            // Link rows whose task row no longer exists are skipped.
            taskRepository.findById(taskId)
                    .filter(task -> seen.add(task.getId()))
                    .ifPresent(result::add);
        }

        try {
            Path repoLocalPath = resolveDocumentationRepoPath();
            // Each file item may save a task row and a link row as a side effect.
            for (TaskIndexEntry entry : readPageTaskEntriesFromLinksFile(repoLocalPath, pageId, repositoryId)) {
                resolveTaskFromIndexEntry(entry, repositoryId, pageId)
                        .filter(task -> seen.add(task.getId()))
                        .ifPresent(result::add);
            }
        } catch (BadRequestException e) {
            // Only a missing local path is tolerated, keeping the database links; any other bad
            // request is rethrown.
            if (e.getAppCodeMessageKey() != AppCodeMessageKey.RESP_TASK_LINK_REPOSITORY_LOCAL_PATH_MISSING) {
                throw e;
            }
            log.debug("Локальный путь репозитория не задан, чтение tasks из _page_links.json пропущено");
        } catch (IOException e) {
            // An unreadable file is logged and the database links are still returned.
            log.warn("Не удалось прочитать tasks из _page_links.json для страницы {}: {}", pageId, e.getMessage());
        }

        return result;
    }

    /**
     * Находит ID страниц, к которым привязана задача.
     */
    private List<UUID> findPageIdsLinkedInIndex(String repositoryId, String externalTaskId) {
        // Returns an empty list when the local clone path is not set; other bad requests
        // propagate.
        try {
            Path repoLocalPath = resolveDocumentationRepoPath();
            return findPageIdsByTaskInLinksFile(repoLocalPath, externalTaskId);
        } catch (BadRequestException e) {
            if (e.getAppCodeMessageKey() != AppCodeMessageKey.RESP_TASK_LINK_REPOSITORY_LOCAL_PATH_MISSING) {
                throw e;
            }
            return List.of();
        }
    }

    /**
     * Проверяет, есть ли задача в tasks у страницы в _page_links.json.
     */
    private boolean isTaskLinkedInPageIndex(Path repoLocalPath, UUID pageId, UUID taskId, String externalTaskId) {
        // Without an external id the file cannot match, so the link counts as absent.
        if (externalTaskId != null) {
            return isTaskLinkedInPageLinksFile(repoLocalPath, pageId, externalTaskId);
        }
        return false;
    }

    /**
     * Определяет задачу по записи из _page_links.json и гарантирует наличие связи в БД.
     */
    private Optional<TaskEntity> resolveTaskFromIndexEntry(TaskIndexEntry entry, String repositoryId,
                                                           UUID pageId) {
        // Uses the entry's own id when set, otherwise derives it from the external id and
        // repository.
        UUID taskId = entry.resolveTaskId(repositoryId);
        if (taskId == null) {
            return Optional.empty();
        }

        Optional<TaskEntity> existing = taskRepository.findById(taskId);
        // An existing row is returned as it is after making sure the database link exists, so
        // later database-only lookups find it.
        if (existing.isPresent()) {
            ensurePageTaskLink(pageId, taskId);
            return existing;
        }

        // All three tracker fields are needed to build a row the view can render; otherwise the
        // item is skipped with a warning.
        if (entry.externalTaskId() == null
                || entry.externalProjectId() == null
                || entry.trackerType() == null) {
            log.warn("Связь в _index.json для задачи {} без метаданных трекера — "
                            + "укажите externalTaskId при повторной привязке",
                    taskId);
            return Optional.empty();
        }

        TaskEntity task = new TaskEntity();
        task.setId(taskId);
        task.setExternalTaskId(entry.externalTaskId());
        task.setExternalProjectId(entry.externalProjectId());
        task.setTrackerType(entry.trackerType());
        task.setRepositoryUuid(repositoryId);
        // The title falls back to Task plus the external id, the same placeholder used when
        // linking.
        task.setTitle(entry.title() != null ? entry.title() : "Task " + entry.externalTaskId());
        // The row is saved before the link so that the link refers to an existing task.
        task = taskRepository.save(task);

        ensurePageTaskLink(pageId, taskId);
        return Optional.of(task);
    }

    private void ensurePageTaskLink(UUID pageId, UUID taskId) {
        // Check-then-save means repeated calls within one thread add at most one row per page and
        // task pair.
        if (!pageTaskRepository.existsByPageIdAndTaskId(pageId, taskId)) {
            DocumentationPageTask link = new DocumentationPageTask();
            link.setId(new DocumentationPageTaskId(pageId, taskId));
            pageTaskRepository.save(link);
        }
    }

    private Optional<String> resolvePageContentPath(UUID pageId) {
        try {
            // Finds the page directory by id, reads its _index.json and resolves the content file
            // path; runtime failures and blank paths give an empty result, so one bad page is
            // skipped.
            Path pageDir = localDocumentationProvider.findPageDirById(pageId);
            ObjectNode index = indexJsonService.read(pageDir);
            String contentPath = localDocumentationProvider.resolveContentPath(pageDir, index);
            if (contentPath == null || contentPath.isBlank()) {
                log.warn("Не удалось определить контент-файл для страницы {}", pageId);
                return Optional.empty();
            }
            return Optional.of(contentPath);
        } catch (RuntimeException e) {
            log.warn("Ошибка при получении пути для страницы {}: {}", pageId, e.getMessage());
            return Optional.empty();
        } catch (IOException e) {
            // Checked I/O errors are rethrown unchecked and, unlike runtime errors, abort the
            // caller.
            throw new RuntimeException(e);
        }
    }

    /**
     * Генерирует UUID для задачи.
     */
    private UUID generateTaskUuid(String externalTaskId, String repositoryId) {
        // Version 3 name-based UUID of externalId@repositoryId in UTF-8, e.g. PROJ-7 and r1 hash
        // the text PROJ-7@r1; identical inputs always give the same UUID. The same formula appears
        // in readPageTaskEntriesFromLinksFile and TaskIndexEntry, so changing it here alone would
        // stop existing rows and file items from matching.
        return UUID.nameUUIDFromBytes((externalTaskId + "@" + repositoryId).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Конвертирует TrackerType из API модели в TrackerType сущности.
     */
    private TrackerType convertTrackerType(pro.drarinia.axenapi.web.model.TrackerType modelTrackerType) {
        // Null maps to null; the switch has no default, so every model constant needs a case here
        // for this to compile.
        if (modelTrackerType == null) return null;
        return switch (modelTrackerType) {
            case KANBOARD -> TrackerType.KANBOARD;
            case JIRA -> TrackerType.JIRA;
            case GITHUB -> TrackerType.GITHUB;
            case GITLAB -> TrackerType.GITLAB;
            case TRELLO -> TrackerType.TRELLO;
            case ASANA -> TrackerType.ASANA;
            case TASKCAFE -> TrackerType.TASKCAFE;
            case YANDEX_TRACKER -> TrackerType.YANDEX_TRACKER;
        };
    }

    /**
     * Parsed form of one task item from _page_links.json; any of its fields may be null.
     */
    private record TaskIndexEntry(
            UUID id,
            String externalTaskId,
            String externalProjectId,
            TrackerType trackerType,
            String title
    ) {
        UUID resolveTaskId(String repositoryId) {
            // An explicit id wins; otherwise the id is derived with the generateTaskUuid formula,
            // and null is returned when either part is missing.
            if (id != null) {
                return id;
            }
            if (externalTaskId != null && repositoryId != null) {
                return UUID.nameUUIDFromBytes(
                        (externalTaskId + "@" + repositoryId).getBytes(StandardCharsets.UTF_8));
            }
            return null;
        }
    }
}
