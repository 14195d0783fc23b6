package pro.drarinia.axenapi.web.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;
import org.springframework.transaction.event.TransactionPhase;
import org.springframework.transaction.event.TransactionalEventListener;
import org.springframework.web.client.HttpClientErrorException;

import pro.drarinia.axenapi.web.annotation.CloudProfile;
import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.entity.SearchResultWithTotal;
import pro.drarinia.axenapi.web.exception.InvalidRequestException;
import pro.drarinia.axenapi.web.exception.NotFoundException;
import pro.drarinia.axenapi.web.exception.PageNotFoundException;
import pro.drarinia.axenapi.web.model.AdminGitRepositoryInfo;
import pro.drarinia.axenapi.web.model.DocumentationPageByUuidResponse;
import pro.drarinia.axenapi.web.model.DocumentationPageInfo;
import pro.drarinia.axenapi.web.model.DocumentationSearchResult;
import pro.drarinia.axenapi.web.model.DocumentationTreeLevel;
import pro.drarinia.axenapi.web.model.DocumentationTreeResponse;
import pro.drarinia.axenapi.web.service.admin.AdminService;

/**
 * DocumentationProvider для cloud-режима: чтение документации напрямую из активного репозитория.
 *
 * Структура репозитория:
 *   _index.json                                — корневой индекс документации
 *   _page_links.json                           — файл связей: pageId → linkedObjects, tags
 *   {section}/{child}/{child}.md               — markdown-файлы страниц
 *
 * Все файлы читаются через AdminService.getFileContentRaw() из текущей ветки.
 */
@Component
@CloudProfile
@RequiredArgsConstructor
@Slf4j
public class CloudDocumentationProvider implements DocumentationProvider {

    private static final String INDEX_FILE_NAME = IndexJsonService.INDEX_FILE_NAME;

    /**
     * Паттерн для извлечения заголовка первого уровня (H1) из Markdown-контента.
     * Соответствует формату `# Title` или `<h1>Title</h1>`.
     */
    private static final Pattern HEADING_PATTERN = Pattern.compile(
            "^\\s*(?:#\\s+(.+)|<h1[^>]*>(.+?)</h1>)\\s*$",
            Pattern.MULTILINE | Pattern.CASE_INSENSITIVE
    );

    private final AdminService adminService;
    private final ObjectMapper objectMapper = new ObjectMapper();
    private final BranchService branchService;

    // --- Кеш _page_links.json (pageId-based linked objects) ---

    /**
     * Кеш _page_links.json по репозиторию и ветке ("repositoryId:branch", у каждого пользователя своя
     * текущая ветка): pageId → JsonNode записи.
     */
    private final Map<String, Map<String, JsonNode>> pageLinksCache = new ConcurrentHashMap<>();

    private final Object pageLinksLoadLock = new Object();

    // ──────────────────────────── Внутренние вспомогательные методы ────────────────────────────

    /**
     * Читает файл активного репозитория; отсутствующий файл (404 сервиса администрирования) — null.
     */
    private String readFile(UUID repositoryId, String filePath, String branch) {
        try {
            return adminService.getFileContentRaw(repositoryId, filePath, branch);
        } catch (NotFoundException | HttpClientErrorException.NotFound e) {
            return null;
        }
    }

    /**
     * Загружает корневой _index.json из активного репозитория.
     */
    private JsonNode getRootIndex() {
        // The root index is re-read from the current branch on every call, with no caching.
        String branch = branchService.getCurrentBranch().getName();
        AdminGitRepositoryInfo repo = adminService.getActiveRepository();
        String content = readFile(repo.getId(), INDEX_FILE_NAME, branch);
        if (content == null) {
            // A missing root index is reported as a page-not-found error with the index file name
            // as the argument.
            throw new PageNotFoundException(
                    AppCodeMessageKey.RESP_PAGE_NOT_FOUND,
                    Map.of("0", INDEX_FILE_NAME)
            );
        }
        try {
            return objectMapper.readTree(content);
        } catch (JsonProcessingException e) {
            throw new RuntimeException("Ошибка парсинга " + INDEX_FILE_NAME, e);
        }
    }

    /**
     * Получает DocumentationPageInfo по пути страницы.
     * Читает файл напрямую из репозитория, извлекает заголовок из Markdown.
     *
     * @param relativeContentPath путь вида "/path/to/file" или "/path/to/file.md"
     * @return метаданные страницы
     */
    @Override
    public DocumentationPageInfo getPageInfoByContentPath(String relativeContentPath) {
        if (relativeContentPath == null || relativeContentPath.isBlank()) {
            throw new InvalidRequestException(AppCodeMessageKey.RESP_INVALID_PATH,
                    Map.of("0", relativeContentPath));
        }
        String normalized = stripLeadingSlashes(relativeContentPath);
        // Any ".." is rejected, even inside a segment name such as "a..b". The check runs after
        // leading slashes are stripped.
        if (normalized.contains("..")) {
            throw new InvalidRequestException(AppCodeMessageKey.RESP_INVALID_PATH,
                    Map.of("0", relativeContentPath));
        }

        // Определяем фактический путь к .md файлу.
        // Порядок:
        //   1. Если путь уже заканчивается на .md → используем как есть
        //   2. Если путь содержит / → при совпадении двух последних сегментов: путь.md,
        //      иначе путь/последний_сегмент.md
        //   3. Иначе → слаг/слаг.md
        String actualFilePath;
        // The file path is resolved from the logical path. For example, "a/b" becomes "a/b/b.md",
        // "a/b/b" becomes "a/b/b.md", and "a" becomes "a/a.md".
        if (normalized.endsWith(".md")) {
            actualFilePath = normalized;
        } else if (normalized.contains("/")) {
            String[] parts = normalized.split("/");
            String lastPart = parts[parts.length - 1];
            // When the last two segments are equal, the path already names the file inside its own
            // directory, so only ".md" is added.
            if (parts.length >= 2 && parts[parts.length - 2].equals(lastPart)) {
                actualFilePath = normalized + ".md";
            } else {
                actualFilePath = normalized + "/" + lastPart + ".md";
            }
        } else {
            actualFilePath = normalized + "/" + normalized + ".md";
        }

        String branch = branchService.getCurrentBranch().getName();
        AdminGitRepositoryInfo repo = adminService.getActiveRepository();
        String mdContent = readFile(repo.getId(), actualFilePath, branch);
        // If the derived file is absent, the plain "normalized.md" is tried. The absolute path
        // then reflects the file that was actually read.
        if (mdContent == null) {
            // Фолбэк: пробуем прямой формат normalized.md
            String altFilePath = normalized + ".md";
            mdContent = readFile(repo.getId(), altFilePath, branch);
            if (mdContent == null) {
                throw new PageNotFoundException(
                        AppCodeMessageKey.RESP_PAGE_NOT_FOUND,
                        Map.of("0", normalized)
                );
            }
            actualFilePath = altFilePath;
        }

        // The node may be null. In that case the page gets no id, order 0, no children flag, and
        // tags and links are taken from nothing.
        JsonNode node = findNodeByAbsolutePath(actualFilePath);

        String title = extractTitleFromMarkdown(mdContent);
        String dirName = getDirNameFromPath(actualFilePath);

        DocumentationPageInfo info = new DocumentationPageInfo();
        if (node != null && node.has("id")) {
            // An id that is not a valid UUID makes this throw IllegalArgumentException.
            info.setId(UUID.fromString(node.get("id").asText()));
        }
        // Without an H1 heading, the file's base name without ".md" is used as the title.
        info.setTitle(title != null ? title : dirName);
        info.setPagePath("/" + normalized);
        info.setAbsolutePath(actualFilePath);
        info.setOrder(node != null && node.has("order") ? node.get("order").asInt() : 0);
        info.setHasChildren(node != null && node.has("has_children") && node.get("has_children").asBoolean());
        info.setTags(extractTags(node));
        info.setLinkedObjects(extractLinkedObjects(node));
        return info;
    }

    /**
     * Находит узел в дереве по абсолютному пути к файлу.
     * <p>
     * Алгоритм:
     * <ol>
     *   <li>Отделяем расширение: {@code path.md} → {@code path}</li>
     *   <li>Определяем путь для спуска: путь до родителя директории страницы, если два последних сегмента совпадают;
     *       пустой путь для файла в корне; иначе путь без последнего сегмента</li>
     *   <li>Спускаемся по сегментам пути для спуска</li>
     *   <li>Последний сегмент ищем в child_pages найденного узла</li>
     * </ol>
     * Для файла в корне возвращается сам корневой индекс.
     *
     * @param absolutePath путь к файлу (например: {@code category/reference.md})
     * @return Узел из дерева, соответствующий файлу, или null
     */
    private JsonNode findNodeByAbsolutePath(String absolutePath) {
        if (absolutePath == null || absolutePath.isBlank()) {
            return null;
        }

        // The path to descend is chosen by file layout. "x/r/r.md" descends "x", "r.md"
        // returns the root, and "x/r/o.md" descends "x/r".
        String pathToSearch;
        if (absolutePath.endsWith(".md")) {
            String withoutExt = absolutePath.substring(0, absolutePath.length() - 3); // убираем .md
            String[] segments = withoutExt.split("/");
            if (segments.length == 0) return null;

            // For the equal-name layout the descent stops at the parent of the page directory; the
            // lookup at the end then finds the page there.
            if (segments.length >= 2 && segments[segments.length - 1].equals(segments[segments.length - 2])) {
                // Паттерн dirName === fileName: category/reference/reference.md
                // Путь для спуска = родитель директории страницы: category
                pathToSearch = String.join("/", Arrays.copyOf(segments, segments.length - 2));
            } else if (segments.length == 1) {
                // Корневой файл: reference.md → возвращаем корневой индекс
                pathToSearch = "";
            } else {
                // Несовпадающие: category/reference/other.md → родитель = category/reference
                pathToSearch = withoutExt.substring(0, withoutExt.lastIndexOf('/'));
            }
        } else {
            // Путь без .md: используем полный путь как путь поиска
            pathToSearch = absolutePath;
        }

        JsonNode idxNode = getRootIndex();
        // A root-level file maps to the root index itself, not to one of its children.
        if (pathToSearch.isEmpty() && !absolutePath.contains("/")) {
            return idxNode;
        }

        String[] segments = pathToSearch.split("/");
        for (String segment : segments) {
            // Empty segments from doubled slashes are skipped rather than failing the lookup.
            if (segment.isEmpty()) continue;
            idxNode = findChildByDirNameInNode(idxNode, segment);
            if (idxNode == null) {
                return null;
            }
        }

        // Последний сегмент пути ищем в child_pages узла, до которого спустились
        String fileName;
        if (absolutePath.endsWith(".md")) {
            String withoutExt = absolutePath.substring(0, absolutePath.length() - 3);
            String[] parts = withoutExt.split("/");
            fileName = parts[parts.length - 1];
        } else {
            fileName = absolutePath.substring(absolutePath.lastIndexOf('/') + 1);
        }
        return findChildByDirNameInNode(idxNode, fileName);
    }

    // ──────────────────────────── Tree / child pages ────────────────────────────

    @Override
    public DocumentationTreeResponse getTreeByPath(String pagePath) {
        if (pagePath == null || pagePath.isBlank()) {
            // Корень: tree строится из корневого _index.json.
            DocumentationTreeLevel root = buildLevelFromNode(getRootIndex(), ".");
            return new DocumentationTreeResponse(List.of(root));
        }

        String normalized = stripLeadingSlashes(pagePath);
        // Only page file paths are accepted here. The file name is dropped and the tree is built
        // for each directory on the way to it.
        if (normalized.contains("..") || !normalized.endsWith(".md")) {
            throw new InvalidRequestException(AppCodeMessageKey.RESP_INVALID_PATH,
                    Map.of("0", "Path must end with .md"));
        }

        int lastSlash = normalized.lastIndexOf('/');
        // A slash at index 0 cannot occur after stripping, so "lastSlash > 0" only separates a
        // file in a directory from a root file. For example, "a/b/b.md" gives the logical path
        // "a/b".
        String logicalPath = lastSlash > 0 ? normalized.substring(0, lastSlash) : "";

        List<DocumentationTreeLevel> levels = new ArrayList<>();
        JsonNode current = getRootIndex();

        // The root level is always first. Each matched segment then adds one more level, so
        // "a/b/b.md" yields three levels: ".", "a" and "a/b".
        levels.add(buildLevelFromNode(current, "."));

        String currentPath = "";
        if (!logicalPath.isEmpty()) {
            String[] segments = logicalPath.split("/");
            for (String segment : segments) {
                current = findChildByDirNameInNode(current, segment);
                if (current == null) {
                    throw new PageNotFoundException(AppCodeMessageKey.RESP_PAGE_NOT_FOUND,
                            Map.of("0", pagePath));
                }
                currentPath = currentPath.isEmpty() ? segment : currentPath + "/" + segment;
                // Каждый узел на пути добавляется отдельным уровнем
                levels.add(buildLevelFromNode(current, currentPath));
            }
        }

        return new DocumentationTreeResponse(levels);
    }

    @Override
    public DocumentationPageByUuidResponse getPageByUuid(UUID uuid) {
        if (uuid == null) {
            throw new InvalidRequestException(AppCodeMessageKey.RESP_BAD_REQUEST, Map.of("0", "null"));
        }

        String ref = branchService.getCurrentBranch().getName();
        AdminGitRepositoryInfo repo = adminService.getActiveRepository();

        // Обходим дерево и восстанавливаем путь через dir_name. Берём только первый встреченный путь.
        JsonNode idxNode = getRootIndex();
        // The path is used as a stack. push adds at the head, so after the search it runs from the
        // deepest ancestor to the top-level section.
        LinkedList<String> path = new LinkedList<>();
        String mdPath = findPathByPageId(idxNode, path, uuid);
        // The matched node's own dir_name becomes the file name. The loop then prepends ancestors
        // from nearest to farthest: for stack [b, a] and match c, "c.md" becomes "b/c.md" and then
        // "a/b/c.md".
        mdPath = mdPath + ".md";
        for (String segment : path) {
            mdPath = segment + "/" + mdPath;
        }

        String pageContent = readFile(repo.getId(), mdPath, ref);
        if (pageContent == null) {
            log.warn("Файл {} не найден в репозитории по ссылке '{}'", mdPath, ref);
            throw new PageNotFoundException(AppCodeMessageKey.RESP_PAGE_NOT_FOUND,
                    Map.of("0", uuid.toString()));
        }

        // The page is re-resolved through the path-based lookup, so the returned id, title, tags
        // and links come from the tree node found for mdPath, not from the node matched by uuid.
        DocumentationPageInfo pageInfo = getPageInfoByContentPath(mdPath);

        DocumentationPageByUuidResponse response = new DocumentationPageByUuidResponse();
        response.setUuid(pageInfo.getId());
        response.setFilePath(mdPath.startsWith("/") ? mdPath.substring(1) : mdPath);
        response.setTitle(pageInfo.getTitle());
        response.setTags(pageInfo.getTags());
        response.setLinkedObjects(pageInfo.getLinkedObjects());
        response.setContent(pageContent);
        return response;
    }

    /**
     * Рекурсивно ищет первый встреченный путь до узла с заданным {@code id}.
     * Проходим в глубину и как только нашли первое совпадение по id возвращаем путь.
     */
    private String findPathByPageId(JsonNode node, LinkedList<String> path, UUID targetId) {
        // A match is by the id text. The returned name is dir_name if present, otherwise title.
        if (node.isObject() && node.has("id") && Objects.equals(targetId.toString(), node.get("id").asText())) {
            return node.has("dir_name") ? node.get("dir_name").asText() : node.get("title").asText();
        }
        if (node.has("child_pages") && node.get("child_pages").isArray()) {
            for (JsonNode child : node.get("child_pages")) {
                if (!child.isObject()) continue;
                // The child's name is pushed before recursing and popped only when nothing is
                // found below it. On success the stack holds exactly the ancestors of the match,
                // and the first depth-first match wins.
                path.push(child.has("dir_name") ? child.get("dir_name").asText() : child.get("title").asText());
                String found = findPathByPageId(child, path, targetId);
                if (found != null) {
                    return found;
                }
                path.pop();
            }
        }
        return null;
    }

    /**
     * Возвращает содержимое указанного уровня (GET /levels/{levelPath}).
     * При пустом levelPath возвращается корневой уровень ".".
     */
    @Override
    public DocumentationTreeLevel getLevel(String levelPath) {
        JsonNode targetNode;
        String effectiveLevelPath;

        if (levelPath == null || levelPath.isBlank()) {
            // При пустом levelPath возвращаем корень
            targetNode = getRootIndex();
            effectiveLevelPath = ".";
        } else {
            String normalized = stripLeadingSlashes(levelPath);
            // Level paths must be plain relative directory paths. Empty segments, trailing slashes
            // and page files are refused here instead of being silently skipped later.
            if (normalized.contains("..")
                    || normalized.contains("//")
                    || normalized.startsWith("/")
                    || normalized.endsWith("/")
                    || normalized.endsWith(".md")) {
                throw new InvalidRequestException(AppCodeMessageKey.RESP_INVALID_PATH,
                        Map.of("0", levelPath));
            }
            effectiveLevelPath = normalized;
            targetNode = findNodeByPath(normalized);
            if (targetNode == null) {
                throw new PageNotFoundException(AppCodeMessageKey.RESP_PAGE_NOT_FOUND,
                        Map.of("0", levelPath));
            }
        }

        // Строим уровень через единый метод
        DocumentationTreeLevel level = buildLevelFromNode(targetNode, effectiveLevelPath);

        // Устанавливаем parentPageUUID для не-корневых уровней
        if (!".".equals(effectiveLevelPath) && targetNode.has("id")) {
            try {
                level.setParentPageUUID(UUID.fromString(targetNode.get("id").asText()));
            } catch (IllegalArgumentException e) {
                log.warn("Неверный UUID в узле: {}", targetNode.get("id").asText());
            }
        }

        return level;
    }

    // ──────────────────────────── Search (title only) ────────────────────────────

    @Override
    public SearchResultWithTotal searchPagesWithTotal(String query, int page, int size) {
        if (query == null || query.isBlank()) {
            return new SearchResultWithTotal(new ArrayList<>(), 0L);
        }

        // The page size is clamped to 1..100 and negative page numbers to 0. For example, size 0
        // becomes 1 and size 500 becomes 100.
        int pageSize = Math.min(Math.max(size, 1), 100);
        int pageNum = Math.max(0, page);
        // The query is lowercased with the default locale, the same way titles are lowercased
        // below.
        String normalizedQuery = query.toLowerCase().trim();

        // 1. Собираем ВСЕ подходящие результаты
        List<DocumentationSearchResult> allResults = new ArrayList<>();
        searchInNodeByTitle(getRootIndex(), "", normalizedQuery, allResults);

        // 2. Сначала полные совпадения названия, затем по названию
        allResults.sort((a, b) -> {
            String titleA = a.getTitle().toLowerCase();
            String titleB = b.getTitle().toLowerCase();
            boolean aExact = titleA.equals(normalizedQuery);
            boolean bExact = titleB.equals(normalizedQuery);
            if (aExact && !bExact) return -1;
            if (!aExact && bExact) return 1;
            return a.getTitle().compareTo(b.getTitle());
        });

        // 3. Пагинация
        int startIndex = pageNum * pageSize;
        List<DocumentationSearchResult> paginatedResults = new ArrayList<>();
        if (startIndex < allResults.size()) {
            int endIndex = Math.min(startIndex + pageSize, allResults.size());
            paginatedResults = new ArrayList<>(allResults.subList(startIndex, endIndex));
        }

        // The total is the count of all matches, not of the page returned.
        return new SearchResultWithTotal(paginatedResults, allResults.size());
    }

    private void searchInNodeByTitle(JsonNode node, String currentPath, String query,
                                     List<DocumentationSearchResult> results) {
        if (node == null || !node.has("child_pages") || !node.get("child_pages").isArray()) {
            return;
        }

        // The branch and repository are looked up again on every recursive call.
        String branch = branchService.getCurrentBranch().getName();
        AdminGitRepositoryInfo repo = adminService.getActiveRepository();

        for (JsonNode child : node.get("child_pages")) {
            if (!child.isObject()) continue;

            String title = child.has("title") && child.get("title").isTextual()
                    ? child.get("title").asText().trim() : null;

            // dirName для построения пути — из dir_name / slug, иначе из title
            String dirName = resolveSearchDirName(child, title);
            // Children with no usable dir_name, slug or title are skipped along with their whole
            // subtree.
            if (dirName == null || dirName.isEmpty()) continue;

            // Если title пустой — fallback на dirName
            if (title == null || title.isBlank()) {
                title = dirName;
            }

            // Ищем по title без учёта регистра
            if (title.toLowerCase().contains(query.toLowerCase())) {
                String fullPath = currentPath.isEmpty() ? "/" + dirName : currentPath + "/" + dirName;
                String pathWithExtension = fullPath;
                if (fullPath.toLowerCase().endsWith(".md") == false) {
                    pathWithExtension = fullPath + "/" + dirName + ".md";
                }

                DocumentationSearchResult result = new DocumentationSearchResult();
                // Nodes without an id get a random UUID, so such a result's id differs between
                // calls.
                result.setId(child.has("id")
                        ? UUID.fromString(child.get("id").asText())
                        : UUID.randomUUID());
                result.setTitle(title);
                // Путь с .md: страница лежит в своей директории ({dir}/{dir}.md), как в дереве
                result.setPagePath(pathWithExtension);
                // isDirectory — из has_children в _index.json
                boolean isDirectory = child.has("has_children") && child.get("has_children").asBoolean();
                result.setIsDirectory(isDirectory);
                result.setParentPath(currentPath.isEmpty() ? "/" : currentPath);
                results.add(result);
            }

            // Рекурсивно ищем в _index.json подчинённой страницы
            String nextPath = currentPath.isEmpty() ? "/" + dirName : currentPath + "/" + dirName;
            String indexRelPath = (currentPath.isEmpty()
                    ? dirName
                    : stripLeadingSlashes(currentPath) + "/" + dirName)
                    + "/" + INDEX_FILE_NAME;

            String indexContent = readFile(repo.getId(), indexRelPath, branch);
            if (indexContent != null) {
                try {
                    JsonNode childIndex = objectMapper.readTree(indexContent);
                    searchInNodeByTitle(childIndex, nextPath, query, results);
                } catch (JsonProcessingException e) {
                    log.warn("Ошибка парсинга индекса для поиска: {}", indexRelPath, e);
                }
            } else if (child.has("child_pages") && child.get("child_pages").isArray()) {
                searchInNodeByTitle(child, nextPath, query, results);
            }
        }
    }

    /**
     * Разрешает dir_name / slug для поиска и построения пути; иначе очищенный title.
     */
    private String resolveSearchDirName(JsonNode child, String title) {
        if (child.has("dir_name") && child.get("dir_name").isTextual()) {
            String dirName = child.get("dir_name").asText().trim();
            if (!dirName.isEmpty()) return dirName;
        }
        if (child.has("slug") && child.get("slug").isTextual()) {
            String slug = child.get("slug").asText().trim();
            if (!slug.isEmpty()) return slug;
        }
        if (title != null && !title.isBlank()) {
            return sanitizeDirName(title);
        }
        return null;
    }

    /**
     * Characters not allowed in file names become "_", and trailing dots and spaces are removed.
     * For example, "A/B. " becomes "A_B", and an input reduced to nothing becomes "unnamed".
     */
    private static String sanitizeDirName(String name) {
        String s = name.trim();
        s = s.replaceAll("[\\\\/:*?\"<>|]", "_");
        s = s.replaceAll("[. ]+$", "");
        return s.isEmpty() ? "unnamed" : s;
    }

    // ──────────────────────────── Вспомогательные методы ────────────────────────────

    /**
     * Единый метод построения DocumentationTreeLevel из JsonNode.
     * Используется и в getTreeByPath, и в getLevel.
     *
     * @param node      узел дерева с child_pages
     * @param levelPath путь уровня — используется для построения pagePath
     * @return DocumentationTreeLevel с заполненными pages
     */
    private DocumentationTreeLevel buildLevelFromNode(JsonNode node, String levelPath) {
        DocumentationTreeLevel level = new DocumentationTreeLevel();
        if (".".equals(levelPath)) {
            level.setLevelPath(".");
        } else {
            level.setLevelPath(levelPath);
        }

        List<DocumentationPageInfo> pages = new ArrayList<>();
        if (node.has("child_pages") && node.get("child_pages").isArray()) {
            for (JsonNode child : node.get("child_pages")) {
                if (!child.isObject()) continue;
                String dirName = null;
                // dir_name takes precedence over slug, even when dir_name is blank. A blank
                // dir_name is therefore not replaced by the slug, and the child is skipped.
                if (child.has("dir_name") && child.get("dir_name").isTextual()) {
                    dirName = child.get("dir_name").asText().trim();
                } else if (child.has("slug") && child.get("slug").isTextual()) {
                    dirName = child.get("slug").asText().trim();
                }
                if (dirName == null || dirName.isEmpty()) continue; // нужен dir_name или slug

                String title = child.has("title") && child.get("title").isTextual()
                        ? child.get("title").asText().trim()
                        : dirName; // если title отсутствует — используем dir_name как заголовок

                boolean hasChildren = false;
                // An explicit has_children flag overrides the presence of inline child_pages.
                if (child.has("has_children")) {
                    hasChildren = child.get("has_children").asBoolean();
                } else if (child.has("child_pages") && child.get("child_pages").isArray()) {
                    hasChildren = child.get("child_pages").size() > 0;
                }

                String pagePath;
                String absolutePath;
                // Every page is addressed as its own directory plus a same-named file. For
                // example, level "a" and child "b" give "/a/b/b.md" and "a/b/b.md".
                if (".".equals(levelPath)) {
                    pagePath = "/" + dirName + "/" + dirName + ".md";
                    absolutePath = dirName + "/" + dirName + ".md";
                } else {
                    pagePath = "/" + levelPath + "/" + dirName + "/" + dirName + ".md";
                    absolutePath = levelPath + "/" + dirName + "/" + dirName + ".md";
                }

                DocumentationPageInfo info = new DocumentationPageInfo();
                // A missing id yields a random UUID, so it changes on each call. A malformed id
                // throws.
                info.setId(child.has("id")
                        ? UUID.fromString(child.get("id").asText())
                        : UUID.randomUUID());
                info.setTitle(title);
                info.setOrder(child.has("order") ? child.get("order").asInt() : 0);
                info.setHasChildren(hasChildren);
                info.setPagePath(pagePath);
                info.setAbsolutePath(absolutePath);
                info.setTags(extractTags(child));
                info.setLinkedObjects(extractLinkedObjects(child));
                pages.add(info);
            }
        }

        // Сортируем по order, затем по title
        pages.sort((a, b) -> {
            int c = Integer.compare(a.getOrder(), b.getOrder());
            if (c != 0) return c;
            return a.getTitle().compareTo(b.getTitle());
        });
        level.setPages(pages);

        return level;
    }

    private String stripLeadingSlashes(String s) {
        if (s == null) return "";
        // All leading slashes are removed, so "//a" becomes "a". Null becomes "".
        return s.replaceAll("^/+", "");
    }

    /**
     * Возвращает путь родительской директории для файла.
     * Например: "category/reference/reference.md" → "category/reference"
     * <p>
     * Если файл в корне (без слешей), возвращает пустую строку.
     */
    private String getParentPath(String filePath) {
        int lastSlash = filePath.lastIndexOf('/');
        if (lastSlash <= 0) {
            return ""; // корневой файл или до первого слеша — файл в корне
        }
        return filePath.substring(0, lastSlash);
    }

    /**
     * Извлекает имя директории (последний сегмент пути) из полного пути к файлу.
     * Например: "Process/DRMS/about/about.md" → "about"
     *
     * @param filePath путь к файлу
     * @return имя директории
     */
    private String getDirNameFromPath(String filePath) {
        int lastSlash = filePath.lastIndexOf('/');
        String baseName = lastSlash >= 0 ? filePath.substring(lastSlash + 1) : filePath;
        // Убираем расширение .md
        if (baseName.endsWith(".md")) {
            return baseName.substring(0, baseName.length() - 3);
        }
        return baseName;
    }

    /**
     * Извлекает заголовок первого уровня (H1) из Markdown-контента.
     * Поддерживает форматы: `# Title` или `<h1>Title</h1>`.
     * Возвращает null, если заголовок не найден.
     *
     * @param content содержимое Markdown-файла
     * @return заголовок H1 или null
     */
    private String extractTitleFromMarkdown(String content) {
        // The pattern is multiline, so the first H1 on any line counts. A "#" line or an h1 tag
        // line that is alone on its line wins, whichever comes first.
        var matcher = HEADING_PATTERN.matcher(content);
        if (matcher.find()) {
            String title = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
            return title.trim();
        }
        return null;
    }

    /**
     * Проверяет наличие непустого child_pages в _index.json для указанной директории.
     */
    @Override
    public boolean hasChildren(String relativeDirPath) {
        // Нормализуем путь: убираем ведущие слэши, и корень — это "."
        String normalized = stripLeadingSlashes(relativeDirPath);
        if (normalized.isEmpty()) {
            normalized = ".";
        }

        // An empty or slash-only path means the root index. Any other path reads that directory's
        // own _index.json, not the parent's child_pages.
        String indexPath = normalized.equals(".")
                ? INDEX_FILE_NAME
                : normalized + "/" + INDEX_FILE_NAME;

        String ref = branchService.getCurrentBranch().getName();
        AdminGitRepositoryInfo repo = adminService.getActiveRepository();
        String indexContent = readFile(repo.getId(), indexPath, ref);
        if (indexContent == null) {
            return false;
        }

        try {
            // A JSON root that is not an object throws ClassCastException, which is not caught
            // here.
            ObjectNode node = (ObjectNode) objectMapper.readTree(indexContent);
            JsonNode childPages = node.get("child_pages");
            return childPages != null && childPages.isArray() && childPages.size() > 0;
        } catch (JsonProcessingException e) {
            log.warn("Ошибка при проверке hasChildren для {}: {}", relativeDirPath, e.getMessage());
            return false;
        }
    }

    /**
     * Tags from _page_links.json take precedence whenever the entry has a tags array, even an
     * empty one. Only otherwise are tags taken from the node's tags. Non-text items are dropped.
     */
    private List<String> extractTags(JsonNode childNode) {
        // Предпочтительно читать из _page_links.json через page-id-based lookup
        if (childNode != null && childNode.has("id")) {
            JsonNode pageLinksEntry = getPageLinksEntry(childNode.get("id").asText());
            if (pageLinksEntry != null && pageLinksEntry.has("tags") && pageLinksEntry.get("tags").isArray()) {
                List<String> tags = new ArrayList<>();
                pageLinksEntry.get("tags").forEach(t -> {
                    if (t.isTextual()) tags.add(t.asText());
                });
                return tags;
            }
        }

        // Фолбэк: tags из _index.json
        if (childNode != null && childNode.has("tags") && childNode.get("tags").isArray()) {
            List<String> tags = new ArrayList<>();
            ArrayNode tagsArray = (ArrayNode) childNode.get("tags");
            for (JsonNode tag : tagsArray) {
                if (tag.isTextual()) {
                    tags.add(tag.asText());
                }
            }
            return tags;
        }
        return new ArrayList<>();
    }

    /**
     * Links from _page_links.json take precedence when the entry has a linkedObjects array. The
     * node's linked_objects are used only otherwise. Each item needs a type and a UUID, and
     * invalid items are logged and skipped.
     */
    private List<pro.drarinia.axenapi.web.model.LinkedObject> extractLinkedObjects(JsonNode node) {
        // Предпочтительно читать из _page_links.json через page-id-based lookup
        if (node != null && node.has("id")) {
            JsonNode pageLinksEntry = getPageLinksEntry(node.get("id").asText());
            if (pageLinksEntry != null && pageLinksEntry.has("linkedObjects")
                    && pageLinksEntry.get("linkedObjects").isArray()) {
                List<pro.drarinia.axenapi.web.model.LinkedObject> linked = new ArrayList<>();
                pageLinksEntry.get("linkedObjects").forEach(lo -> {
                    // Запись _page_links.json должна содержать objectId и objectType
                    if (lo.isObject() && lo.has("objectId") && lo.has("objectType")) {
                        try {
                            var typeEnum = pro.drarinia.axenapi.web.model.LinkedObject.TypeEnum
                                    .fromValue(lo.get("objectType").asText().toUpperCase(Locale.ROOT));
                            UUID uuid = UUID.fromString(lo.get("objectId").asText());
                            linked.add(new pro.drarinia.axenapi.web.model.LinkedObject(typeEnum, uuid));
                        } catch (IllegalArgumentException e) {
                            log.warn("Неверная запись в _page_links.json: {}", lo, e);
                        }
                    }
                });
                return linked;
            }
        }

        // Фолбэк: linked_objects из _index.json
        if (node != null && node.has("linked_objects") && node.get("linked_objects").isArray()) {
            List<pro.drarinia.axenapi.web.model.LinkedObject> linked = new ArrayList<>();
            node.get("linked_objects").forEach(n -> {
                if (n.has("type") && n.has("id")) {
                    try {
                        String typeStr = n.get("type").asText();
                        String idStr = n.get("id").asText();
                        var typeEnum = pro.drarinia.axenapi.web.model.LinkedObject.TypeEnum
                                .fromValue(typeStr.toUpperCase(Locale.ROOT));
                        UUID uuid = UUID.fromString(idStr);
                        linked.add(new pro.drarinia.axenapi.web.model.LinkedObject(typeEnum, uuid));
                    } catch (IllegalArgumentException e) {
                        log.warn("Неверная ссылка в linked_objects: {}", n, e);
                    }
                }
            });
            return linked;
        }

        return Collections.emptyList();
    }

    // ──────────────────────────── Кеш _page_links.json ────────────────────────────

    /**
     * Возвращает запись pageId из кеша _page_links.json.
     * Если записи нет в кеше, загружает файл из репозитория и строит индекс pageId → entry.
     */
    private JsonNode getPageLinksEntry(String pageId) {
        String ref = branchService.getCurrentBranch().getName();
        AdminGitRepositoryInfo repo = adminService.getActiveRepository();
        String cacheKey = repo.getId() + ":" + ref;
        // The cache is read once into a local so that both checks and the get see the same map,
        // even if another thread replaces the entry in between.
        Map<String, JsonNode> local = pageLinksCache.getOrDefault(cacheKey, Map.of());
        if (!local.isEmpty() && local.containsKey(pageId)) {
            return local.get(pageId);
        }
        // On a miss the file is reloaded under the lock, and the whole cache is replaced. An id
        // that is absent from _page_links.json therefore triggers a fresh load on every lookup.
        synchronized (pageLinksLoadLock) {
            // The field is re-read inside the lock because another thread may have loaded the file
            // while this one waited. The same test is repeated so that a finished load is reused.
            local = pageLinksCache.getOrDefault(cacheKey, Map.of());
            if (!local.isEmpty() && local.containsKey(pageId)) {
                return local.get(pageId);
            }
            Map<String, JsonNode> map = loadPageLinksFile(repo.getId(), ref);
            // The whole map is published at once, so readers see either the old map or the
            // complete new one, never a partly filled map.
            pageLinksCache.put(cacheKey, map);
            return map.get(pageId);
        }
    }

    /**
     * Any read or parse failure, a non-array root, or a missing file gives an empty map. Entries
     * without pageId are skipped, and for a duplicate pageId the later entry wins.
     */
    private Map<String, JsonNode> loadPageLinksFile(UUID repositoryId, String ref) {
        try {
            String content = adminService.getFileContentRaw(repositoryId, "_page_links.json", ref);
            if (content != null) {
                JsonNode root = objectMapper.readTree(content);
                if (root.isArray()) {
                    Map<String, JsonNode> map = new HashMap<>();
                    for (JsonNode entry : root) {
                        if (entry.isObject() && entry.has("pageId")) {
                            map.put(entry.get("pageId").asText(), entry);
                        }
                    }
                    log.info("CloudDocumentationProvider: загружено {} записей из _page_links.json", map.size());
                    return map;
                }
            }
        } catch (Exception e) {
            log.warn("Не удалось загрузить _page_links.json: {}", e.getMessage());
        }
        return Map.of();
    }

    /**
     * The cache is cleared only after the transaction that switched the repository commits. A
     * rolled-back switch leaves the cache of the still-active repository in place.
     */
    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT)
    public void onRepositoryChanged(PageLinksMigrationRunner.ActiveRepositoryChangedEvent event) {
        // An empty cache makes the next lookup reload _page_links.json from the newly active
        // repository and branch.
        pageLinksCache.clear();
        log.info("CloudDocumentationProvider: кэш _page_links.json сброшен после переключения репозитория {}",
                event.repositoryId());
    }

    // ──────────────────────────── Вспомогательные методы (продолжение) ────────────────────────────

    private JsonNode findNodeByPath(String logicalPath) {
        if (logicalPath == null || logicalPath.isEmpty()) {
            return getRootIndex();
        }

        String[] segments = logicalPath.split("/");
        JsonNode current = getRootIndex();

        for (String segment : segments) {
            if (segment.isEmpty()) continue;
            current = findChildByDirNameInNode(current, segment);
            if (current == null) {
                return null;
            }
        }
        return current;
    }

    /**
     * Ищет дочернюю страницу по dir_name/slug в child_pages родительского узла.
     *
     * Сначала ищется совпадающий узел с непустым child_pages (раздел),
     * затем — любой узел с совпадающим dir_name/slug.
     *
     * @param parent родительский узел
     * @param dirName имя директории
     * @return найденный дочерний узел или null
     */
    private JsonNode findChildByDirNameInNode(JsonNode parent, String dirName) {
        // Candidates named by dir_name or slug are matched exactly and case-sensitively. A section
        // with non-empty child_pages is preferred over a plain page of the same name.
        if (parent == null || !parent.has("child_pages") || !parent.get("child_pages").isArray()) {
            return null;
        }
        // Сначала ищем узел-раздел (непустой child_pages)
        for (JsonNode child : parent.get("child_pages")) {
            if (!child.isObject()) continue;
            String candidateDirName = null;
            if (child.has("dir_name") && child.get("dir_name").isTextual()) {
                candidateDirName = child.get("dir_name").asText();
            } else if (child.has("slug") && child.get("slug").isTextual()) {
                candidateDirName = child.get("slug").asText();
            }
            if (!dirName.equals(candidateDirName)) continue;
            // Предпочитаем возврат раздела (есть child_pages)
            if (child.has("child_pages") && child.get("child_pages").isArray() && child.get("child_pages").size() > 0) {
                return child;
            }
        }
        // Фоллбэк: вернуть любой узел с совпадающим dir_name/slug (включая физические страницы)
        for (JsonNode child : parent.get("child_pages")) {
            if (!child.isObject()) continue;
            String candidateDirName = null;
            if (child.has("dir_name") && child.get("dir_name").isTextual()) {
                candidateDirName = child.get("dir_name").asText();
            } else if (child.has("slug") && child.get("slug").isTextual()) {
                candidateDirName = child.get("slug").asText();
            }
            if (dirName.equals(candidateDirName)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Получает содержимое файла из репозитория.
     *
     * @param filePath путь к файлу
     * @return содержимое файла
     */
    @Override
    public byte[] getFileContent(String filePath) {
        if (filePath == null || filePath.trim().isEmpty()) {
            throw new IllegalArgumentException("File path cannot be null or empty");
        }
        // Only a single leading slash is removed here.
        String normalizedFilePath = filePath.startsWith("/") ? filePath.substring(1) : filePath;

        String ref = branchService.getCurrentBranch().getName();
        AdminGitRepositoryInfo repo = adminService.getActiveRepository();
        // The bytes are passed on as the admin service served them, so binary attachments stay intact.
        try {
            return adminService.getFileContentBytes(repo.getId(), normalizedFilePath, ref);
        } catch (NotFoundException | HttpClientErrorException.NotFound e) {
            throw new IllegalArgumentException("File does not exist: " + normalizedFilePath);
        }
    }

    @Override
    public String getContentType(String fileName) {
        if (fileName == null) {
            return "application/octet-stream";
        }
        // Types are chosen by extension alone, ignoring case. Unknown extensions and null get
        // application/octet-stream.
        String lowerFileName = fileName.toLowerCase();
        if (lowerFileName.endsWith(".png")) {
            return "image/png";
        } else if (lowerFileName.endsWith(".jpg") || lowerFileName.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lowerFileName.endsWith(".gif")) {
            return "image/gif";
        } else if (lowerFileName.endsWith(".svg")) {
            return "image/svg+xml";
        } else if (lowerFileName.endsWith(".pdf")) {
            return "application/pdf";
        } else if (lowerFileName.endsWith(".md")) {
            return "text/markdown";
        } else if (lowerFileName.endsWith(".txt")) {
            return "text/plain";
        } else if (lowerFileName.endsWith(".json")) {
            return "application/json";
        } else if (lowerFileName.endsWith(".xml")) {
            return "application/xml";
        } else if (lowerFileName.endsWith(".html") || lowerFileName.endsWith(".htm")) {
            return "text/html";
        } else if (lowerFileName.endsWith(".css")) {
            return "text/css";
        } else if (lowerFileName.endsWith(".js")) {
            return "application/javascript";
        }
        return "application/octet-stream";
    }

    @Override
    public Path getBaseDir() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void synchronize() {
        throw new UnsupportedOperationException();
    }
}
