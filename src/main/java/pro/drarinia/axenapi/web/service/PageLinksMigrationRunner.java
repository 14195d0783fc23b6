/*
 * Moves per-page linked objects, tags and tasks out of _index.json into _page_links.json, then
 * strips those fields from the index. It runs at bean initialization and again after a committed
 * ActiveRepositoryChangedEvent. When the repository path is blank or the directory or index is
 * missing, it returns early without reloading PageLinksService. When a JSON-array _page_links.json
 * already exists, no new file is written but index cleanup still runs. Failures are logged and not
 * thrown, and PageLinksService is reloaded after any migration attempt that gets past the early
 * checks.
 */
package pro.drarinia.axenapi.web.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import jakarta.annotation.PostConstruct;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;
import org.springframework.transaction.event.TransactionPhase;
import org.springframework.transaction.event.TransactionalEventListener;

import pro.drarinia.axenapi.web.annotation.NonCloudProfile;
import pro.drarinia.axenapi.web.model.page_links.LinkedObjectEntry;
import pro.drarinia.axenapi.web.model.page_links.PageLinksEntry;
import pro.drarinia.axenapi.web.model.page_links.TaskEntry;
import pro.drarinia.axenapi.web.service.git.LocalGitRepositoryService;

@Slf4j
@Component
@NonCloudProfile
@RequiredArgsConstructor
public class PageLinksMigrationRunner {

    /**
     * Carries the repository id of the newly active repository; handled by onRepositoryChanged
     * after the publishing transaction commits.
     */
    public record ActiveRepositoryChangedEvent(String repositoryId) {}

    private static final String PAGE_LINKS_FILE = "_page_links.json";

    private final LocalGitRepositoryService localGitRepositoryService;
    private final IndexJsonService indexJsonService;
    private final PageLinksService pageLinksService;
    /**
     * A private default-configured mapper, used both to read the existing links file and to
     * serialize entries.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * The early returns below also skip the final pageLinksService.reload().
     */
    @PostConstruct
    public void migrate() {
        String repoPath = localGitRepositoryService.getRepositoryLocalPath();
        if (repoPath == null || repoPath.isBlank()) {
            log.info("Локальный путь репозитория не задан, миграция _page_links.json пропущена");
            return;
        }

        Path baseDir = Paths.get(repoPath).normalize();
        Path linksFile = baseDir.resolve(PAGE_LINKS_FILE);

        if (!Files.exists(baseDir)) {
            log.info("Директория репозитория не существует, миграция _page_links.json пропущена");
            return;
        }
        if (!Files.exists(baseDir.resolve(IndexJsonService.INDEX_FILE_NAME))) {
            log.info("_index.json отсутствует, миграция _page_links.json пропущена");
            return;
        }

        try {
            // IndexJsonService keeps this base directory as shared state, so it must be set before
            // the read and write calls that follow.
            indexJsonService.setBaseDir(baseDir);

            // A links file that is unreadable or whose root is not an array counts as absent and
            // is replaced.
            if (!isNewFormatExists(linksFile)) {
                log.info("Начало миграции _page_links.json из _index.json");

                ObjectNode root = indexJsonService.read(baseDir);

                // Maps page id strings to their task arrays from the root "tasks" object; entries
                // whose value is not an array are dropped.
                Map<String, com.fasterxml.jackson.databind.node.ArrayNode> tasksMap = new HashMap<>();
                if (root.has("tasks") && root.get("tasks").isObject()) {
                    ObjectNode tasksRoot = (ObjectNode) root.get("tasks");
                    Iterator<String> fieldNames = tasksRoot.fieldNames();
                    while (fieldNames.hasNext()) {
                        String pageIdStr = fieldNames.next();
                        JsonNode tasksArr = tasksRoot.get(pageIdStr);
                        if (tasksArr.isArray()) {
                            tasksMap.put(pageIdStr, (com.fasterxml.jackson.databind.node.ArrayNode) tasksArr);
                        }
                    }
                }

                java.util.List<PageLinksEntry> entries = new java.util.ArrayList<>();
                walkNode(root, tasksMap, entries);

                // The old-format file is deleted before the new array is written to the same path.
                boolean oldFileExisted = java.nio.file.Files.deleteIfExists(linksFile);

                ArrayNode resultArray = objectMapper.createArrayNode();
                for (PageLinksEntry entry : entries) {
                    resultArray.add(objectMapper.valueToTree(entry));
                }

                // The base directory already exists at this point, so this call does not change
                // it.
                Files.createDirectories(baseDir);
                objectMapper.writerWithDefaultPrettyPrinter().writeValue(linksFile.toFile(), resultArray);
                log.info("Миграция _page_links.json завершена: {} страниц с данными{}",
                        entries.size(), oldFileExisted ? ", старый файл удалён" : "");

                // Cleanup runs only after the new file is written; if writing throws, the catch
                // skips cleanup and the index keeps its data.
                cleanupIndexJson(root, baseDir);
            } else {
                log.info("Новый формат _page_links.json уже существует, миграция не требуется");
                // Cleanup is repeated here so fields left behind by an earlier failed cleanup are
                // removed on a later run.
                ObjectNode root = indexJsonService.read(baseDir);
                cleanupIndexJson(root, baseDir);
            }
        } catch (Exception e) {
            log.error("Ошибка при миграции _page_links.json", e);
        }
        // Кэш PageLinksService перечитывается после миграции, а не в произвольном порядке слушателей
        pageLinksService.reload();
    }

    private boolean isNewFormatExists(Path linksFile) {
        if (!Files.exists(linksFile)) {
            return false;
        }
        try {
            JsonNode root = objectMapper.readTree(linksFile.toFile());
            return root.isArray();
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /**
     * Depth-first walk over the page tree through child_pages. A node without "id" (the root)
     * gives no entry, but its children are still walked.
     */
    private void walkNode(ObjectNode node, Map<String, com.fasterxml.jackson.databind.node.ArrayNode> tasksMap, java.util.List<PageLinksEntry> entries) {
        if (node == null) return;

        // The root has no "id", so pageId is null; tasksMap keys are JSON field names, so
        // containsKey(null) is false.
        String pageId = node.has("id") ? node.get("id").asText() : null;

        List<LinkedObjectEntry> linkedObjects = new java.util.ArrayList<>();
        if (node.has("linked_objects") && node.get("linked_objects").isArray()) {
            for (JsonNode lo : node.get("linked_objects")) {
                if (lo.isObject() && lo.has("id") && lo.has("type")) {
                    // The type is lower-cased, and linkedAt records the migration time because the
                    // old format carries no timestamp.
                    linkedObjects.add(new LinkedObjectEntry(
                            lo.get("id").asText(),
                            lo.get("type").asText().toLowerCase(Locale.ROOT),
                            java.time.OffsetDateTime.now().toString()
                    ));
                }
            }
        }

        // Tags are trimmed, and blank or non-text tags are dropped.
        List<String> tags = new java.util.ArrayList<>();
        if (node.has("tags") && node.get("tags").isArray()) {
            for (JsonNode tag : node.get("tags")) {
                if (tag.isTextual()) {
                    String t = tag.asText().trim();
                    if (!t.isEmpty()) {
                        tags.add(t);
                    }
                }
            }
        }

        List<TaskEntry> tasks = new java.util.ArrayList<>();
        if (tasksMap.containsKey(pageId)) {
            // All tasks of one page share a single linkedAt timestamp; missing task fields become
            // empty strings.
            String linkedAt = java.time.OffsetDateTime.now().toString();
            com.fasterxml.jackson.databind.node.ArrayNode taskArr = tasksMap.get(pageId);
            for (JsonNode taskNode : taskArr) {
                if (taskNode.isObject()) {
                    tasks.add(new TaskEntry(
                            taskNode.has("externalTaskId") ? taskNode.get("externalTaskId").asText() : "",
                            taskNode.has("trackerType") ? taskNode.get("trackerType").asText() : "",
                            taskNode.has("externalProjectId") ? taskNode.get("externalProjectId").asText() : "",
                            linkedAt
                    ));
                }
            }
        }

        // An entry is written only for a page with a non-empty id and at least one link, tag or
        // task; a page whose tags are all blank gives no entry.
        if (pageId != null && !pageId.isEmpty()) {
            if (!linkedObjects.isEmpty() || !tags.isEmpty() || !tasks.isEmpty()) {
                entries.add(new PageLinksEntry(pageId, linkedObjects, tasks, tags));
            }
        }

        if (node.has("child_pages") && node.get("child_pages").isArray()) {
            for (JsonNode child : node.get("child_pages")) {
                // Children that are not JSON objects are skipped.
                if (child instanceof ObjectNode childObj) {
                    walkNode(childObj, tasksMap, entries);
                }
            }
        }
    }

    /**
     * Removes the root "tasks" field and the per-page fields, then rewrites the index. When
     * "tasks" was present, the index is first moved to a .bak file and moved back if the write
     * fails. All errors are logged, not propagated.
     */
    private void cleanupIndexJson(ObjectNode root, Path baseDir) {
        try {
            // remove returns the previous value, so a non-null result means "tasks" existed.
            boolean hadTasks = root.remove("tasks") != null;
            cleanupNode(root);
            Path indexFile = baseDir.resolve(IndexJsonService.INDEX_FILE_NAME);
            Path backup = null;
            if (hadTasks) {
                // IndexJsonService.write сливает корень через setAll и не удалил бы "tasks"
                backup = Files.move(indexFile, indexFile.resolveSibling(IndexJsonService.INDEX_FILE_NAME + ".bak"),
                        StandardCopyOption.REPLACE_EXISTING);
            }
            try {
                indexJsonService.write(baseDir, root);
            } catch (Exception e) {
                if (backup != null) {
                    Files.move(backup, indexFile, StandardCopyOption.REPLACE_EXISTING);
                }
                throw e;
            }
            if (backup != null) {
                Files.deleteIfExists(backup);
            }
            log.info("Очистка _index.json от migrated-полей завершена");
        } catch (Exception e) {
            log.error("Ошибка при очистке _index.json от migrated-полей", e);
        }
    }

    /**
     * Removes linked_objects and tags at every level of the page tree; "tasks" exists only at the
     * root and is removed by the caller.
     */
    private void cleanupNode(ObjectNode node) {
        if (node == null) return;
        node.remove("linked_objects");
        node.remove("tags");
        if (node.has("child_pages") && node.get("child_pages").isArray()) {
            for (JsonNode child : node.get("child_pages")) {
                if (child instanceof ObjectNode childObj) {
                    cleanupNode(childObj);
                }
            }
        }
    }

    /**
     * AFTER_COMMIT means migration runs only if the publishing transaction commits. By Spring's
     * default, an event published outside a transaction is not delivered to this listener.
     */
    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT)
    public void onRepositoryChanged(ActiveRepositoryChangedEvent event) {
        log.info("Репозиторий {} переключен, запуск миграции _page_links.json", event.repositoryId());
        migrate();
    }
}
