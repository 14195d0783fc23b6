/*
 * Stores documentation pages in the working copy of the active Git repository. Each page is a
 * directory holding a markdown file, and JSON index nodes (read and written per directory through
 * IndexJsonService) record id, title, dir_name, file_content, order and child_pages. Reads walk
 * the root index node to build tree levels, search hits and page info, adding tags and linked
 * objects from PageLinksService. Changes go to disk first, then to the parent's index node. After
 * that the touched paths are staged through GitCommandService and DocPageIndexService events are
 * published for each affected page id. Most entry points begin with requireBaseDir or getBaseDir,
 * which repoint IndexJsonService at the current repository before any index access.
 */
package pro.drarinia.axenapi.web.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.eclipse.jgit.ignore.IgnoreNode;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.util.FileSystemUtils;

import pro.drarinia.axenapi.web.annotation.NonCloudProfile;
import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.entity.SearchResultWithTotal;
import pro.drarinia.axenapi.web.exception.InvalidRequestException;
import pro.drarinia.axenapi.web.exception.PageConflictException;
import pro.drarinia.axenapi.web.exception.PageNotFoundException;
import pro.drarinia.axenapi.web.exception.git.GitExceptionNoChanges;
import pro.drarinia.axenapi.web.model.CreateDocumentPageRequest;
import pro.drarinia.axenapi.web.model.CreateDocumentPageResponse;
import pro.drarinia.axenapi.web.model.DeleteDocumentPageRequest;
import pro.drarinia.axenapi.web.model.DeleteDocumentPageResponse;
import pro.drarinia.axenapi.web.model.DocumentPageRef;
import pro.drarinia.axenapi.web.model.DocumentationPageByUuidResponse;
import pro.drarinia.axenapi.web.model.DocumentationPageInfo;
import pro.drarinia.axenapi.web.model.DocumentationSearchResult;
import pro.drarinia.axenapi.web.model.DocumentationTreeLevel;
import pro.drarinia.axenapi.web.model.DocumentationTreeResponse;
import pro.drarinia.axenapi.web.model.LinkedObject;
import pro.drarinia.axenapi.web.model.MoveDocumentPageRequest;
import pro.drarinia.axenapi.web.model.MoveDocumentPageResponse;
import pro.drarinia.axenapi.web.model.RenameDocumentPageRequest;
import pro.drarinia.axenapi.web.model.RenameDocumentPageResponse;
import pro.drarinia.axenapi.web.model.page_links.LinkedObjectEntry;
import pro.drarinia.axenapi.web.service.git.GitCommandService;
import pro.drarinia.axenapi.web.service.git.LocalGitRepositoryService;

/**
 * DocumentationProvider для локального режима: страницы лежат в локальной копии активного репозитория.
 *
 * Структура репозитория:
 *   _index.json          — единый индекс дерева страниц (IndexJsonService)
 *   _page_links.json     — связи, теги и задачи страниц (PageLinksService)
 *   {a}/{b}/{b}.md       — страница = своя директория с .md-файлом и вложениями в files/
 *
 * Изменения страниц индексируются в Git (без коммита), индекс страниц в БД обновляется событиями
 * {@link DocPageIndexService}.
 */
@Slf4j
@Service
@NonCloudProfile
@RequiredArgsConstructor
public class LocalDocumentationProvider implements DocumentationProvider {

    private static final String INDEX_FILE_NAME = IndexJsonService.INDEX_FILE_NAME;
    private static final String PAGE_LINKS_FILE = "_page_links.json";
    /**
     * Commit message used only by synchronize.
     */
    private static final String INDEX_COMMIT_MESSAGE = "Update documentation index";

    /** Директории, которые не являются страницами при перестроении индекса. */
    private static final Set<String> SKIPPED_DIRS = Set.of(
            ".git", EventGraphService.EVENT_GRAPH_DIRECTORY, EventGraphService.SPECIFICATIONS_DIRECTORY, FileDocumentService.UPLOAD_SUBDIRECTORY);

    /** Заголовок первого уровня: `# Title` или `<h1>Title</h1>`. */
    private static final Pattern HEADING_PATTERN = Pattern.compile(
            "^\\s*(?:#\\s+(.+)|<h1[^>]*>(.+?)</h1>)\\s*$",
            Pattern.MULTILINE | Pattern.CASE_INSENSITIVE
    );

    /**
     * Supplies the local path of the active repository, which is read again on every getBaseDir
     * call.
     */
    private final LocalGitRepositoryService localGitRepositoryService;
    private final IndexJsonService indexJsonService;
    private final PageLinksService pageLinksService;
    private final GitCommandService gitCommandService;
    private final ApplicationEventPublisher eventPublisher;
    /**
     * Builds array and object nodes during index scans, and reads and rewrites _page_links.json.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    /** Страница, найденная по ссылке из запроса: директория, узел индекса и id. */
    private record PageRef(Path dir, ObjectNode node, UUID id) {
    }

    // ──────────────────────────── Базовая директория ────────────────────────────

    /**
     * Корень документации = локальная копия активного репозитория; {@code null}, если путь не задан.
     * Активный репозиторий может смениться, поэтому IndexJsonService перенастраивается при каждом вызове.
     */
    @Override
    public Path getBaseDir() {
        String repoPath = localGitRepositoryService.getRepositoryLocalPath();
        if (repoPath == null || repoPath.isBlank()) {
            return null;
        }
        // The path is made absolute and normalized so that the startsWith checks in resolveInBase
        // and getFileContent compare paths of the same form.
        Path baseDir = Paths.get(repoPath).toAbsolutePath().normalize();
        indexJsonService.setBaseDir(baseDir);
        return baseDir;
    }

    /**
     * Готовит индекс к привязке страниц: строит _index.json с диска (без коммита), если его нет.
     */
    public void ensureReadyForGraphLinking() {
        Path baseDir = requireBaseDir();
        // The index is built only when the file is missing; an existing _index.json is left as it
        // is.
        if (!Files.exists(baseDir.resolve(INDEX_FILE_NAME))) {
            try {
                rebuildIndex(baseDir);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    // ──────────────────────────── Чтение ────────────────────────────

    /**
     * Принимает {@code /a/b/b.md}, {@code a/b/b.md}, директорию {@code a/b} и {@code a/b.md}, если есть только {@code a/b/}.
     */
    @Override
    public DocumentationPageInfo getPageInfoByContentPath(String contentPath) {
        Path baseDir = requireBaseDir();
        Path target = resolveInBase(baseDir, contentPath);
        // A path naming an existing file makes that file the content, and its directory the page.
        // For a file directly in the root, the node stays null because the root is not a page.
        if (Files.isRegularFile(target)) {
            Path pageDir = target.getParent();
            ObjectNode node = pageDir.equals(baseDir) ? null : findNode(pageDir);
            return buildPageInfo(baseDir, pageDir, node, relative(baseDir, target));
        }
        // Otherwise the path must name a page directory, or "x.md" next to an existing directory
        // "x". The content file is then chosen by resolveContentPath and may be null.
        Path pageDir = toPageDir(target, contentPath);
        ObjectNode node = pageDir.equals(baseDir) ? null : findNode(pageDir);
        return buildPageInfo(baseDir, pageDir, node, resolveContentPath(pageDir, node));
    }

    @Override
    public DocumentationTreeLevel getLevel(String levelPath) {
        Path baseDir = requireBaseDir();
        ObjectNode root = readRoot(baseDir);
        // Null, blank and "." all mean the root level, which has no parent page UUID.
        if (levelPath == null || levelPath.isBlank() || ".".equals(levelPath)) {
            return buildLevel(baseDir, root, ".");
        }
        String normalized = stripLeadingSlashes(levelPath);
        // Level paths are directory chains, so traversal, empty segments, a trailing slash and a
        // .md file name are all rejected.
        if (normalized.contains("..") || normalized.contains("//") || normalized.endsWith("/")
                || normalized.endsWith(".md")) {
            throw new InvalidRequestException(AppCodeMessageKey.RESP_INVALID_PATH, Map.of("0", levelPath));
        }
        // Walks child_pages by dir_name from the root, one segment at a time.
        ObjectNode node = findNodeByPath(root, normalized);
        if (node == null) {
            throw new PageNotFoundException(AppCodeMessageKey.RESP_PAGE_NOT_FOUND, Map.of("0", levelPath));
        }
        DocumentationTreeLevel level = buildLevel(baseDir, node, normalized);
        level.setParentPageUUID(nodeId(node));
        return level;
    }

    /**
     * Корневой уровень и по уровню на каждую директорию пути страницы: {@code a/b/b.md} → корень, {@code a}, {@code a/b}.
     */
    @Override
    public DocumentationTreeResponse getTreeByPath(String pagePath) {
        Path baseDir = requireBaseDir();
        String normalized = stripLeadingSlashes(pagePath);
        // A blank path is allowed and yields only the root level. Any other path must end with .md
        // and contain no "..".
        if (!normalized.isBlank() && (normalized.contains("..") || !normalized.endsWith(".md"))) {
            throw new InvalidRequestException(AppCodeMessageKey.RESP_INVALID_PATH,
                    Map.of("0", "Path must end with .md"));
        }
        ObjectNode current = readRoot(baseDir);
        List<DocumentationTreeLevel> levels = new ArrayList<>();
        levels.add(buildLevel(baseDir, current, "."));
        // Only the directories before the final file name become levels. For example, "a/b/b.md"
        // gives the segments a and b, so the levels are ".", "a" and "a/b", while "x.md" gives
        // only the root.
        int lastSlash = normalized.lastIndexOf('/');
        String currentPath = "";
        if (lastSlash > 0) {
            for (String segment : normalized.substring(0, lastSlash).split("/")) {
                current = findChild(current, segment);
                if (current == null) {
                    throw new PageNotFoundException(AppCodeMessageKey.RESP_PAGE_NOT_FOUND, Map.of("0", pagePath));
                }
                // Accumulates the path of the current level, so each level lists its children
                // under the full prefix.
                currentPath = currentPath.isEmpty() ? segment : currentPath + "/" + segment;
                DocumentationTreeLevel level = buildLevel(baseDir, current, currentPath);
                level.setParentPageUUID(nodeId(current));
                levels.add(level);
            }
        }
        return new DocumentationTreeResponse(levels);
    }

    @Override
    public DocumentationPageByUuidResponse getPageByUuid(UUID pageUuid) throws IOException {
        // A null id is a bad request rather than a missing page.
        if (pageUuid == null) {
            throw new InvalidRequestException(AppCodeMessageKey.RESP_BAD_REQUEST, Map.of("0", "null"));
        }
        Path baseDir = requireBaseDir();
        // Throws PageNotFoundException when no index node anywhere carries this id.
        Path pageDir = findPageDirById(pageUuid);
        ObjectNode node = findNode(pageDir);
        String contentPath = resolveContentPath(pageDir, node);
        // An indexed directory without any .md file has no content to return, so it is treated as
        // not found.
        if (contentPath == null) {
            throw new PageNotFoundException(AppCodeMessageKey.RESP_PAGE_NOT_FOUND, Map.of("0", pageUuid.toString()));
        }
        DocumentationPageInfo info = buildPageInfo(baseDir, pageDir, node, contentPath);
        DocumentationPageByUuidResponse response = new DocumentationPageByUuidResponse();
        response.setUuid(pageUuid);
        response.setFilePath(contentPath);
        response.setTitle(info.getTitle());
        response.setTags(info.getTags());
        response.setLinkedObjects(info.getLinkedObjects());
        // Files.readString decodes the file as UTF-8.
        response.setContent(Files.readString(baseDir.resolve(contentPath)));
        return response;
    }

    @Override
    public boolean hasChildren(String path) {
        Path baseDir = requireBaseDir();
        String normalized = stripLeadingSlashes(path);
        // An unknown path gives a null node, and therefore false, instead of an exception.
        ObjectNode node = normalized.isEmpty() || ".".equals(normalized)
                ? readRoot(baseDir) : findNodeByPath(readRoot(baseDir), normalized);
        return hasChildNodes(node);
    }

    /**
     * Поиск по названию без учёта регистра: сначала точные совпадения, затем по названию.
     */
    @Override
    public SearchResultWithTotal searchPagesWithTotal(String query, int page, int pageSize) {
        // A blank query returns an empty page with total 0 without touching the repository.
        if (query == null || query.isBlank()) {
            return new SearchResultWithTotal(new ArrayList<>(), 0L);
        }
        // The page size is clamped to 1..100 and the page number to at least 0.
        int size = Math.min(Math.max(pageSize, 1), 100);
        int pageNum = Math.max(0, page);
        String normalizedQuery = query.trim().toLowerCase(Locale.ROOT);

        Path baseDir = requireBaseDir();
        List<DocumentationSearchResult> all = new ArrayList<>();
        searchNodes(baseDir, readRoot(baseDir), "", normalizedQuery, all);
        // The key is false for an exact case-insensitive title match, and false sorts before true,
        // so exact matches come first. Ties are then ordered by title in case-sensitive natural
        // String order.
        all.sort(Comparator.comparing((DocumentationSearchResult r) ->
                        !r.getTitle().toLowerCase(Locale.ROOT).equals(normalizedQuery))
                .thenComparing(DocumentationSearchResult::getTitle));

        // The product is computed as a long so a large page number cannot overflow. For example,
        // with 25 hits and size 10, page 2 gives 20..25, and page 5 gives 25..25, an empty list
        // with total still 25.
        int from = (int) Math.min((long) pageNum * size, all.size());
        int to = Math.min(from + size, all.size());
        return new SearchResultWithTotal(new ArrayList<>(all.subList(from, to)), all.size());
    }

    /**
     * Файл страницы или вложение по пути от корня репозитория. Неверный путь или отсутствие файла →
     * IllegalArgumentException (404), не настроенный репозиторий → IllegalStateException (503).
     */
    @Override
    public byte[] getFileContent(String contentPath) {
        Path baseDir = getBaseDir();
        if (baseDir == null) {
            // Uses the same message as requireBaseDir, but is reached through getBaseDir directly.
            throw new IllegalStateException("Documentation repository is not configured");
        }
        if (contentPath == null || contentPath.isBlank() || contentPath.contains("..")) {
            throw new IllegalArgumentException("Invalid file path: " + contentPath);
        }
        // Backslashes become slashes and leading slashes are dropped before resolving, so
        // "/a/b.md" and "a\\b.md" both land under the base directory.
        Path file = baseDir.resolve(stripLeadingSlashes(contentPath.trim().replace('\\', '/'))).normalize();
        // The normalized file must stay under the base, must lie outside .git, and must be a
        // regular file.
        if (!file.startsWith(baseDir) || file.startsWith(baseDir.resolve(".git")) || !Files.isRegularFile(file)) {
            throw new IllegalArgumentException("File does not exist: " + contentPath);
        }
        try {
            return Files.readAllBytes(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public String getContentType(String fileName) {
        // Picks the type by a case-insensitive file-name suffix. Null or an unknown suffix falls
        // back to application/octet-stream.
        if (fileName == null) {
            return "application/octet-stream";
        }
        String lower = fileName.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".md")) {
            return "text/markdown";
        } else if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lower.endsWith(".gif")) {
            return "image/gif";
        } else if (lower.endsWith(".svg")) {
            return "image/svg+xml";
        } else if (lower.endsWith(".pdf")) {
            return "application/pdf";
        } else if (lower.endsWith(".txt")) {
            return "text/plain";
        } else if (lower.endsWith(".json")) {
            return "application/json";
        } else if (lower.endsWith(".xml")) {
            return "application/xml";
        } else if (lower.endsWith(".html") || lower.endsWith(".htm")) {
            return "text/html";
        } else if (lower.endsWith(".css")) {
            return "text/css";
        } else if (lower.endsWith(".js")) {
            return "application/javascript";
        }
        return "application/octet-stream";
    }

    /**
     * Директория страницы по id: поиск в глубину по корневому индексу, путь — цепочка dir_name.
     */
    public Path findPageDirById(UUID pageId) {
        Path baseDir = requireBaseDir();
        List<String> chain = new ArrayList<>();
        // findChain fills chain with the dir_name of each level down to the page, so an id under
        // a/b yields [a, b]. A null id is reported as not found.
        if (pageId == null || !findChain(readRoot(baseDir), pageId.toString(), chain)) {
            throw new PageNotFoundException(AppCodeMessageKey.RESP_PAGE_NOT_FOUND, Map.of("0", String.valueOf(pageId)));
        }
        Path dir = baseDir;
        for (String dirName : chain) {
            dir = dir.resolve(dirName);
        }
        return dir;
    }

    public UUID getPageUuidFromDirectory(Path pageDir) {
        // Directories without an index node, or whose id is not a valid UUID, are reported as not
        // found.
        UUID id = nodeId(findNode(pageDir));
        if (id == null) {
            throw new PageNotFoundException(AppCodeMessageKey.RESP_PAGE_NOT_FOUND, Map.of("0", String.valueOf(pageDir)));
        }
        return id;
    }

    /**
     * Путь .md-файла страницы от корня репозитория (через "/", без ведущего "/") или {@code null}.
     * Порядок: file_content, "&lt;title&gt;.md", index.md, README.md, единственный другой .md,
     * "&lt;dir&gt;.md", первый .md.
     */
    public String resolveContentPath(Path pageDir, ObjectNode node) {
        Path baseDir = requireBaseDir();
        // A missing or non-directory pageDir has no content file.
        if (pageDir == null || !Files.isDirectory(pageDir)) {
            return null;
        }
        List<String> candidates = new ArrayList<>();
        if (node != null) {
            // file_content may be absent, and it then yields an empty candidate, which the loop
            // below skips.
            candidates.add(node.path("file_content").asText(""));
            String title = node.path("title").asText("");
            if (!title.isBlank()) {
                candidates.add(sanitizeName(title) + ".md");
            }
        }
        candidates.add("index.md");
        candidates.add("README.md");
        for (String candidate : candidates) {
            Path file = pageDir.resolve(candidate).normalize();
            // The candidate must name a file directly inside the page directory. A file_content
            // such as "sub/x.md" normalizes to another parent and is rejected.
            if (!candidate.isBlank() && pageDir.equals(file.getParent()) && Files.isRegularFile(file)) {
                return relative(baseDir, file);
            }
        }
        List<Path> mds;
        // Lists the .md files in the directory other than README (in any case), sorted by path so
        // that "first" is deterministic.
        try (Stream<Path> stream = Files.list(pageDir)) {
            mds = stream.filter(Files::isRegularFile)
                    .filter(p -> {
                        String n = p.getFileName().toString().toLowerCase(Locale.ROOT);
                        return n.endsWith(".md") && !n.equals("readme.md");
                    })
                    .sorted()
                    .toList();
        } catch (IOException e) {
            // A listing error is treated as "no content" rather than propagated.
            return null;
        }
        // Exactly one other .md wins even over "<dir>.md". For directory "b", if only notes.md is
        // present, notes.md is the content. If both b.md and notes.md are present, b.md is used;
        // if only x.md and y.md are present, x.md is used.
        if (mds.size() == 1) {
            return relative(baseDir, mds.get(0));
        }
        Path own = pageDir.resolve(pageDir.getFileName() + ".md");
        if (Files.isRegularFile(own)) {
            return relative(baseDir, own);
        }
        return mds.isEmpty() ? null : relative(baseDir, mds.get(0));
    }

    // ──────────────────────────── Изменения ────────────────────────────

    /**
     * Создаёт {@code <target>/<dir>/<dir>.md} с заголовком и узел в индексе; файл и _index.json индексируются в Git.
     */
    public CreateDocumentPageResponse createPage(CreateDocumentPageRequest request) throws IOException {
        Path baseDir = requireBaseDir();
        // Makes sure _index.json exists before the parent node is read, so creating a page in the
        // root works in a fresh repository.
        ensureReadyForGraphLinking();
        Path targetDir = resolveDirectory(baseDir, request.getTargetDirectory());
        // The target must be an existing directory that has an index node; otherwise the request
        // is reported as not found.
        ObjectNode parent = Files.isDirectory(targetDir) ? findNode(targetDir) : null;
        if (parent == null) {
            throw new PageNotFoundException(AppCodeMessageKey.RESP_PAGE_NOT_FOUND,
                    Map.of("0", String.valueOf(request.getTargetDirectory())));
        }
        // The trimmed name becomes the title, and its sanitized form becomes the directory and
        // file name. A blank name, or one starting with a dot, is rejected by validName.
        String pageName = request.getPageName() == null ? "" : request.getPageName().trim();
        String dirName = validName(pageName, request.getPageName());
        Path pageDir = targetDir.resolve(dirName);
        // A conflict is raised if the directory exists on disk or the index already lists a child
        // with that dir_name.
        if (Files.exists(pageDir) || findChild(parent, dirName) != null) {
            throw new PageConflictException(AppCodeMessageKey.RESP_CONFLICT, Map.of("0", relative(baseDir, pageDir)));
        }

        Files.createDirectories(pageDir);
        Path contentFile = pageDir.resolve(dirName + ".md");
        // The file starts with an H1 of the unsanitized name, which extractTitle reads back as the
        // title on a rebuild.
        Files.writeString(contentFile, "# " + pageName + "\n");

        String id = UUID.randomUUID().toString();
        indexJsonService.addOrUpdateChild(parent, id, pageName, false);
        // childById throws PageNotFoundException if addOrUpdateChild did not add a child with this
        // id.
        childById(parent, id).put("file_content", contentFile.getFileName().toString());
        // Only non-root parents carry a has_children flag.
        if (!targetDir.equals(baseDir)) {
            parent.put("has_children", true);
        }
        indexJsonService.write(targetDir, parent);

        String relativePath = relative(baseDir, contentFile);
        // Nothing is removed, and only the new .md file is staged.
        gitCommandService.stageDocumentationRename(List.of(), List.of(relativePath));
        return new CreateDocumentPageResponse().relativePath(relativePath).id(UUID.fromString(id));
    }

    /**
     * Переименовывает директорию страницы (и .md, если он назван по странице), меняет title/dir_name/file_content
     * в индексе и заголовок H1, совпадавший со старым названием.
     */
    public RenameDocumentPageResponse renamePage(RenameDocumentPageRequest request) throws IOException {
        Path baseDir = requireBaseDir();
        // resolvePageRef rejects the root directory and any directory without a valid id.
        PageRef page = resolvePageRef(baseDir, request.getPage());
        String newName = request.getNewName() == null ? "" : request.getNewName().trim();
        String newDirName = validName(newName, request.getNewName());
        Path parentDir = page.dir().getParent();
        ObjectNode parent = findNode(parentDir);
        Path newDir = parentDir.resolve(newDirName);
        // dirChanged is false when the sanitized new name equals the current directory name. In
        // that case only the title, heading and index change.
        boolean dirChanged = !newDir.equals(page.dir());
        if (dirChanged && (Files.exists(newDir) || findChild(parent, newDirName) != null)) {
            throw new PageConflictException(AppCodeMessageKey.RESP_CONFLICT, Map.of("0", relative(baseDir, newDir)));
        }

        // The old title and content file are read before anything moves, because
        // resolveContentPath inspects the old directory.
        String oldTitle = page.node().path("title").asText(null);
        String oldContent = resolveContentPath(page.dir(), page.node());
        String oldContentName = oldContent != null ? Paths.get(oldContent).getFileName().toString() : null;
        String newContentName = oldContentName;
        // The .md file is renamed only when it was named after the directory or after the old
        // title. For example, Setup/Setup.md renamed to "Install" becomes Install/Install.md,
        // while index.md or README.md keep their names.
        if (oldContentName != null && (oldContentName.equals(page.dir().getFileName() + ".md")
                || (oldTitle != null && oldContentName.equals(sanitizeName(oldTitle) + ".md")))) {
            newContentName = newDirName + ".md";
        }

        if (dirChanged) {
            // The directory moves first, so the file rename below resolves inside newDir. When the
            // directory is unchanged, newDir equals the old directory.
            Files.move(page.dir(), newDir);
        }
        if (newContentName != null && !newContentName.equals(oldContentName)) {
            Files.move(newDir.resolve(oldContentName), newDir.resolve(newContentName));
        }
        if (newContentName != null) {
            // The heading is rewritten only if it matched the old title, so a custom H1 survives.
            renameHeading(newDir.resolve(newContentName), oldTitle, newName);
        }

        // The parent index node was read before the move and is looked up by id, not by the
        // changed dir_name.
        ObjectNode child = childById(parent, page.id().toString());
        child.put("title", newName);
        child.put("dir_name", newDirName);
        if (newContentName != null) {
            child.put("file_content", newContentName);
        }
        indexJsonService.write(parentDir, parent);

        String contentPath = newContentName != null
                ? relative(baseDir, newDir.resolve(newContentName)) : relative(baseDir, newDir);
        // Удаление индексируется только для путей, которых больше нет на диске (git rm без --cached удалил бы файлы)
        List<String> removed = dirChanged ? List.of(relative(baseDir, page.dir()))
                : newContentName != null && !newContentName.equals(oldContentName) ? List.of(oldContent) : List.of();
        // Stages the old directory when it moved, or the old .md path when only the file was
        // renamed. The added path is the new directory or the new content file.
        gitCommandService.stageDocumentationRename(removed,
                List.of(dirChanged ? relative(baseDir, newDir) : contentPath));
        // Publishes a PageRenamedEvent for the page and for each descendant, with old and new
        // directories derived from their dir_name chains.
        publishPageEvents(child, page.dir(), newDir, true);

        return new RenameDocumentPageResponse().relativePath(contentPath).id(page.id()).title(newName);
    }

    /**
     * Без destinationDirectory (или в ту же директорию) меняет порядок среди соседей; иначе переносит страницу
     * в другую директорию (последней или на позицию order).
     */
    public MoveDocumentPageResponse movePage(MoveDocumentPageRequest request) {
        try {
            // IOException from the move is rethrown unchecked.
            return doMovePage(request);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private MoveDocumentPageResponse doMovePage(MoveDocumentPageRequest request) throws IOException {
        Path baseDir = requireBaseDir();
        PageRef page = resolvePageRef(baseDir, request.getPage());
        String id = page.id().toString();
        Path parentDir = page.dir().getParent();
        // Without a destination the page stays under its current parent, and the call becomes a
        // reorder.
        Path destDir = request.getDestinationDirectory() == null
                ? parentDir : resolveDirectory(baseDir, request.getDestinationDirectory());

        // Reorder within the same parent: optionally apply the requested order, then sort and
        // compact orders to 1..N. The index is written even when no order was given.
        if (destDir.equals(parentDir)) {
            ObjectNode parent = findNode(parentDir);
            if (request.getOrder() != null) {
                indexJsonService.applyChildOrder(parent, id, request.getOrder());
            }
            normalizeOrders(parent);
            indexJsonService.write(parentDir, parent);
            gitCommandService.stageDocumentationRename(List.of(), List.of());
            return new MoveDocumentPageResponse()
                    .relativePath(contentPathOrDir(baseDir, page.dir(), childById(parent, id)))
                    .id(page.id())
                    .order(indexJsonService.getChildOrder(parent, id));
        }

        ObjectNode destNode = Files.isDirectory(destDir) ? findNode(destDir) : null;
        // The destination must be an indexed directory, and must not be the page itself or one of
        // its own descendants.
        if (destNode == null || destDir.startsWith(page.dir())) {
            throw new InvalidRequestException(AppCodeMessageKey.RESP_INVALID_PATH,
                    Map.of("0", request.getDestinationDirectory()));
        }
        // The page keeps its directory name under the new parent, so the name must be free there
        // both on disk and in the index.
        Path newDir = destDir.resolve(page.dir().getFileName());
        if (Files.exists(newDir) || findChild(destNode, page.dir().getFileName().toString()) != null) {
            throw new PageConflictException(AppCodeMessageKey.RESP_CONFLICT, Map.of("0", relative(baseDir, newDir)));
        }

        // The disk move happens before any index change.
        Files.move(page.dir(), newDir);

        ObjectNode oldParent = findNode(parentDir);
        // Copied before removeChild so that the whole subtree survives the removal and can be
        // attached to the new parent.
        ObjectNode moved = childById(oldParent, id).deepCopy();
        indexJsonService.removeChild(oldParent, id);
        if (!parentDir.equals(baseDir)) {
            // The old parent's has_children flag is recomputed, except for the root, which carries
            // no such flag.
            oldParent.put("has_children", !oldParent.path("child_pages").isEmpty());
        }
        normalizeOrders(oldParent);
        indexJsonService.write(parentDir, oldParent);

        ObjectNode newParent = findNode(destDir);
        // The old position is dropped, so the new order comes either from the request or from
        // ensureChildOrdersAssigned.
        moved.remove("order");
        childPages(newParent).add(moved);
        if (request.getOrder() != null) {
            indexJsonService.applyChildOrder(newParent, id, request.getOrder(), 0);
        } else {
            indexJsonService.ensureChildOrdersAssigned(newParent);
        }
        if (!destDir.equals(baseDir)) {
            newParent.put("has_children", true);
        }
        normalizeOrders(newParent);
        indexJsonService.write(destDir, newParent);

        // Stages the removal of the old directory and the addition of the new one.
        gitCommandService.stageDocumentationRename(List.of(relative(baseDir, page.dir())),
                List.of(relative(baseDir, newDir)));
        ObjectNode movedNode = childById(newParent, id);
        // Publishes a PageMovedEvent for the page and each descendant.
        publishPageEvents(movedNode, page.dir(), newDir, false);
        return new MoveDocumentPageResponse()
                .relativePath(contentPathOrDir(baseDir, newDir, movedNode))
                .id(page.id())
                .order(indexJsonService.getChildOrder(newParent, id));
    }

    /**
     * Удаляет директорию страницы с дочерними, узел индекса и записи _page_links.json страницы и её потомков.
     */
    public DeleteDocumentPageResponse deletePage(DeleteDocumentPageRequest request) throws IOException {
        Path baseDir = requireBaseDir();
        PageRef page = resolvePageRef(baseDir, request.getPage());
        Set<String> ids = new HashSet<>();
        // Ids of the page and all its descendants are gathered from the index before anything is
        // deleted.
        collectIds(page.node(), ids);
        Path parentDir = page.dir().getParent();

        // The directory and all of its files are deleted before the index is updated.
        FileSystemUtils.deleteRecursively(page.dir());

        ObjectNode parent = findNode(parentDir);
        indexJsonService.removeChild(parent, page.id().toString());
        // The caller receives this flag in the response; it tells whether the parent still has
        // child pages.
        boolean parentHasChildren = !parent.path("child_pages").isEmpty();
        if (!parentDir.equals(baseDir)) {
            parent.put("has_children", parentHasChildren);
        }
        indexJsonService.write(parentDir, parent);

        String relativePath = relative(baseDir, page.dir());
        // Stages the removal of the page directory. _page_links.json is added only when
        // removePageLinks actually rewrote it.
        gitCommandService.stageDocumentationRename(List.of(relativePath),
                removePageLinks(baseDir, ids) ? List.of(PAGE_LINKS_FILE) : List.of());
        for (String id : ids) {
            UUID uuid = parseUuid(id);
            if (uuid != null) {
                // Every deleted id is reported with the top page's directory, including the
                // descendants, and ids that are not valid UUIDs are skipped.
                eventPublisher.publishEvent(new DocPageIndexService.PageDeletedEvent(uuid, page.dir()));
            }
        }
        // Reloads link data after _page_links.json may have changed on disk.
        pageLinksService.reload();
        return new DeleteDocumentPageResponse("Страница удалена: " + relativePath, parentHasChildren);
    }

    /**
     * Перестраивает _index.json по диску и коммитит его (без push); без изменений коммит не создаётся.
     */
    @Override
    public void synchronize() {
        Path baseDir = requireBaseDir();
        try {
            rebuildIndex(baseDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try {
            // Stages and commits only _index.json. GitExceptionNoChanges means the rebuilt index
            // matched the committed one, so it is logged and not rethrown.
            gitCommandService.addFile(INDEX_FILE_NAME);
            gitCommandService.createCommit(INDEX_COMMIT_MESSAGE);
        } catch (GitExceptionNoChanges e) {
            log.info("_index.json не изменился, коммит не создаётся");
        }
    }

    // ──────────────────────────── Перестроение индекса ────────────────────────────

    /**
     * Сохраняет id, order, tags, linked_objects существующих узлов; новым страницам — UUID v4 и следующий order;
     * title (H1, иначе имя директории), dir_name, file_content, has_children обновляются; исчезнувшие узлы удаляются.
     */
    private void rebuildIndex(Path baseDir) throws IOException {
        // The existing index is read so that ids, orders, tags and linked objects carry over to
        // the rebuilt tree.
        ObjectNode root = readRoot(baseDir);
        IgnoreNode ignore = new IgnoreNode();
        // Rules from .gitignore and .axenapiignore are loaded into one IgnoreNode when those files
        // exist.
        for (String name : List.of(".gitignore", ".axenapiignore")) {
            Path file = baseDir.resolve(name);
            if (Files.isRegularFile(file)) {
                try (InputStream in = Files.newInputStream(file)) {
                    ignore.parse(in);
                }
            }
        }
        // The scanned tree replaces child_pages wholesale; the list is deduplicated and duplicate
        // orders are fixed afterwards.
        root.set("child_pages", scanPages(baseDir, baseDir, root, ignore));
        indexJsonService.deduplicateChildPages(root);
        indexJsonService.fixDuplicateOrders(root);
        indexJsonService.write(baseDir, root);
    }

    private ArrayNode scanPages(Path baseDir, Path dir, ObjectNode existingParent, IgnoreNode ignore) throws IOException {
        ArrayNode pages = objectMapper.createArrayNode();
        List<Path> subDirs;
        try (Stream<Path> stream = Files.list(dir)) {
            // Subdirectories are sorted, so new pages receive orders in name order.
            subDirs = stream.filter(Files::isDirectory).sorted().toList();
        }
        for (Path sub : subDirs) {
            String name = sub.getFileName().toString();
            // Hidden directories, reserved directories and ignored paths are skipped. checkIgnored
            // can return null, hence Boolean.TRUE.equals.
            if (name.startsWith(".") || SKIPPED_DIRS.contains(name)
                    || Boolean.TRUE.equals(ignore.checkIgnored(relative(baseDir, sub), true))) {
                continue;
            }
            ObjectNode existing = findChild(existingParent, name);
            // Works on a deep copy of the existing node, so its id and other fields carry over
            // without changing the old root during the scan.
            ObjectNode page = existing != null ? existing.deepCopy() : objectMapper.createObjectNode();
            // Children are scanned first so that a directory with neither a .md file nor child
            // pages can be dropped.
            ArrayNode children = scanPages(baseDir, sub, page, ignore);
            String content = resolveContentPath(sub, page);
            if (content == null && children.isEmpty()) {
                continue;
            }
            // A missing or non-UUID id is replaced by a fresh random UUID.
            if (parseUuid(page.path("id").asText(null)) == null) {
                page.put("id", UUID.randomUUID().toString());
            }
            // The title comes from the first H1 of the content, otherwise from the directory name.
            // For example, setup/setup.md starting with "# Getting started" gets the title
            // "Getting started".
            String heading = content != null ? extractTitle(baseDir.resolve(content)) : null;
            page.put("title", heading != null ? heading : name);
            page.put("dir_name", name);
            if (content != null) {
                page.put("file_content", Paths.get(content).getFileName().toString());
            } else {
                page.remove("file_content");
            }
            // has_children reflects the scanned subtree, not the previous index.
            page.put("has_children", !children.isEmpty());
            page.set("child_pages", children);
            pages.add(page);
        }
        // The array is wrapped in a holder so that ensureChildOrdersAssigned can assign orders in
        // place on the same ArrayNode that is returned.
        ObjectNode holder = objectMapper.createObjectNode();
        holder.set("child_pages", pages);
        indexJsonService.ensureChildOrdersAssigned(holder);
        return pages;
    }

    // ──────────────────────────── Вспомогательные методы ────────────────────────────

    private Path requireBaseDir() {
        // Unlike getBaseDir, a missing repository path is an error here.
        Path baseDir = getBaseDir();
        if (baseDir == null) {
            throw new IllegalStateException("Documentation repository is not configured");
        }
        return baseDir;
    }

    private ObjectNode readRoot(Path baseDir) {
        try {
            return indexJsonService.read(baseDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Узел индекса для директории или {@code null}. */
    private ObjectNode findNode(Path dir) {
        try {
            // Read errors are treated the same as a missing node.
            return indexJsonService.exists(dir) ? indexJsonService.read(dir) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private ObjectNode findNodeByPath(ObjectNode root, String relativePath) {
        ObjectNode current = root;
        // Empty segments are skipped. A missing segment leaves current null, which then propagates
        // as null.
        for (String segment : relativePath.split("/")) {
            if (current == null) {
                return null;
            }
            current = segment.isEmpty() ? current : findChild(current, segment);
        }
        return current;
    }

    private static ObjectNode findChild(JsonNode parent, String dirName) {
        if (parent == null) {
            return null;
        }
        for (JsonNode child : parent.path("child_pages")) {
            // The first child whose dir_name matches exactly wins; a null parent yields null.
            if (child instanceof ObjectNode obj && dirName.equals(child.path("dir_name").asText(null))) {
                return obj;
            }
        }
        return null;
    }

    private static ObjectNode childById(JsonNode parent, String id) {
        for (JsonNode child : parent.path("child_pages")) {
            if (child instanceof ObjectNode obj && id.equals(child.path("id").asText(null))) {
                return obj;
            }
        }
        // Index changes look children up by id and treat an absent id as a missing page.
        throw new PageNotFoundException(AppCodeMessageKey.RESP_PAGE_NOT_FOUND, Map.of("0", id));
    }

    private ArrayNode childPages(ObjectNode node) {
        // Creates the child_pages array when it is absent or is not an array.
        if (!(node.get("child_pages") instanceof ArrayNode children)) {
            return node.putArray("child_pages");
        }
        return children;
    }

    /**
     * Depth-first with backtracking: each dir_name is pushed, the child and its subtree are tried,
     * and the name is popped on failure. Children without a dir_name are skipped together with
     * their subtrees.
     */
    private static boolean findChain(JsonNode node, String id, List<String> chain) {
        for (JsonNode child : node.path("child_pages")) {
            String dirName = child.path("dir_name").asText("");
            if (dirName.isEmpty()) {
                continue;
            }
            chain.add(dirName);
            if (id.equals(child.path("id").asText(null)) || findChain(child, id, chain)) {
                return true;
            }
            chain.remove(chain.size() - 1);
        }
        return false;
    }

    private static void collectIds(JsonNode node, Set<String> ids) {
        // Collects ids as text, including ones that are not valid UUIDs.
        if (node.hasNonNull("id")) {
            ids.add(node.get("id").asText());
        }
        node.path("child_pages").forEach(child -> collectIds(child, ids));
    }

    /** Порядок по order (без пропусков 1..N) во всём поддереве. */
    private void normalizeOrders(ObjectNode node) {
        sortByOrder(node);
        indexJsonService.compactChildOrders(node);
    }

    private static void sortByOrder(JsonNode node) {
        if (!(node.get("child_pages") instanceof ArrayNode children)) {
            return;
        }
        List<JsonNode> sorted = new ArrayList<>();
        children.forEach(sorted::add);
        // Children without an order sort last. List.sort is stable, so ties keep their current
        // sequence.
        sorted.sort(Comparator.comparingInt(ch -> ch.hasNonNull("order") ? ch.get("order").asInt() : Integer.MAX_VALUE));
        // The same ArrayNode is emptied and refilled, so references to it held elsewhere stay
        // valid. Each child is sorted recursively before it is re-added.
        children.removeAll();
        sorted.forEach(ch -> {
            sortByOrder(ch);
            children.add(ch);
        });
    }

    private void publishPageEvents(ObjectNode node, Path oldDir, Path newDir, boolean renamed) {
        // A node with a missing or invalid id gets no event, but its children are still visited.
        UUID id = nodeId(node);
        if (id != null) {
            eventPublisher.publishEvent(renamed
                    ? new DocPageIndexService.PageRenamedEvent(id, oldDir, newDir)
                    : new DocPageIndexService.PageMovedEvent(id, oldDir, newDir));
        }
        for (JsonNode child : node.path("child_pages")) {
            String dirName = child.path("dir_name").asText("");
            if (child instanceof ObjectNode childObj && !dirName.isEmpty()) {
                publishPageEvents(childObj, oldDir.resolve(dirName), newDir.resolve(dirName), renamed);
            }
        }
    }

    /** Убирает записи страниц из _page_links.json; {@code true}, если файл изменён. */
    private boolean removePageLinks(Path baseDir, Set<String> pageIds) throws IOException {
        Path linksFile = baseDir.resolve(PAGE_LINKS_FILE);
        // A missing file, or JSON that is not an array, leaves everything unchanged and returns
        // false.
        if (!Files.isRegularFile(linksFile) || !(objectMapper.readTree(linksFile.toFile()) instanceof ArrayNode entries)) {
            return false;
        }
        ArrayNode kept = objectMapper.createArrayNode();
        entries.forEach(entry -> {
            // Matches entries by their pageId text against the deleted ids.
            if (!pageIds.contains(entry.path("pageId").asText())) {
                kept.add(entry);
            }
        });
        // When no entry matched, the file is not rewritten.
        if (kept.size() == entries.size()) {
            return false;
        }
        objectMapper.writerWithDefaultPrettyPrinter().writeValue(linksFile.toFile(), kept);
        return true;
    }

    private PageRef resolvePageRef(Path baseDir, DocumentPageRef ref) {
        // Either an id or a non-blank path is required; when both are given, the id wins.
        if (ref == null || (ref.getId() == null && (ref.getPagePath() == null || ref.getPagePath().isBlank()))) {
            throw new InvalidRequestException(AppCodeMessageKey.RESP_INVALID_PATH, Map.of("0", "page"));
        }
        Path dir;
        if (ref.getId() != null) {
            dir = findPageDirById(ref.getId());
        } else {
            Path target = resolveInBase(baseDir, ref.getPagePath());
            // A path to a file selects its directory; otherwise toPageDir resolves a directory or
            // a "x.md" sibling.
            dir = Files.isRegularFile(target) ? target.getParent() : toPageDir(target, ref.getPagePath());
        }
        String label = ref.getId() != null ? ref.getId().toString() : ref.getPagePath();
        // The repository root is never treated as a page.
        if (dir.equals(baseDir)) {
            throw new InvalidRequestException(AppCodeMessageKey.RESP_INVALID_PATH, Map.of("0", label));
        }
        ObjectNode node = findNode(dir);
        UUID id = nodeId(node);
        if (id == null) {
            throw new PageNotFoundException(AppCodeMessageKey.RESP_PAGE_NOT_FOUND, Map.of("0", label));
        }
        return new PageRef(dir, node, id);
    }

    /** Директория страницы: сам путь-директория или {@code a/b} для {@code a/b.md}. */
    private static Path toPageDir(Path target, String requested) {
        if (Files.isDirectory(target)) {
            return target;
        }
        String name = target.getFileName() != null ? target.getFileName().toString() : "";
        if (name.endsWith(".md")) {
            // Maps "a/b.md" to the sibling directory "a/b" when that directory exists; otherwise
            // the page is not found.
            Path dir = target.resolveSibling(name.substring(0, name.length() - 3));
            if (Files.isDirectory(dir)) {
                return dir;
            }
        }
        throw new PageNotFoundException(AppCodeMessageKey.RESP_PAGE_NOT_FOUND, Map.of("0", requested));
    }

    private static Path resolveInBase(Path baseDir, String path) {
        // Null, blank and any path containing ".." are rejected before resolving.
        if (path == null || path.isBlank() || path.contains("..")) {
            throw new InvalidRequestException(AppCodeMessageKey.RESP_INVALID_PATH, Map.of("0", String.valueOf(path)));
        }
        Path resolved = baseDir.resolve(stripLeadingSlashes(path.trim().replace('\\', '/'))).normalize();
        // After normalization the path must still lie under the base directory.
        if (!resolved.startsWith(baseDir)) {
            throw new InvalidRequestException(AppCodeMessageKey.RESP_INVALID_PATH, Map.of("0", path));
        }
        return resolved;
    }

    /** Директория из запроса: пусто, "." и "/" — корень. */
    private static Path resolveDirectory(Path baseDir, String directory) {
        // Trims, drops leading and trailing slashes, and then maps "", "." and "/" to the base
        // directory. For example, "/a/b/" becomes "a/b".
        String normalized = directory == null ? "" : stripLeadingSlashes(directory.trim()).replaceAll("/+$", "");
        return normalized.isEmpty() || ".".equals(normalized) ? baseDir : resolveInBase(baseDir, normalized);
    }

    private static String validName(String name, String requested) {
        String dirName = sanitizeName(name);
        // Leading dots are rejected because the rebuild skips hidden directories.
        if (dirName.isEmpty() || dirName.startsWith(".")) {
            throw new InvalidRequestException(AppCodeMessageKey.RESP_INVALID_PATH, Map.of("0", String.valueOf(requested)));
        }
        return dirName;
    }

    private DocumentationTreeLevel buildLevel(Path baseDir, ObjectNode node, String levelPath) {
        // The root level uses an empty prefix, so child paths are plain dir_names.
        String prefix = ".".equals(levelPath) ? "" : levelPath + "/";
        List<DocumentationPageInfo> pages = new ArrayList<>();
        for (JsonNode child : node.path("child_pages")) {
            String dirName = child.path("dir_name").asText("").trim();
            if (!(child instanceof ObjectNode childObj) || dirName.isEmpty()) {
                continue;
            }
            // Entries without a dir_name, or that are not objects, are skipped.
            Path pageDir = baseDir.resolve(prefix + dirName);
            String content = resolveContentPath(pageDir, childObj);
            pages.add(buildPageInfo(baseDir, pageDir, childObj,
                    content != null ? content : prefix + dirName + "/" + dirName + ".md"));
        }
        // Sorted by index order, then by title; entries without an order count as 0.
        pages.sort(Comparator.comparing(DocumentationPageInfo::getOrder).thenComparing(DocumentationPageInfo::getTitle));
        return new DocumentationTreeLevel(levelPath, pages);
    }

    private DocumentationPageInfo buildPageInfo(Path baseDir, Path pageDir, ObjectNode node, String contentPath) {
        UUID id = nodeId(node);
        // The title comes from the index, then from the content's first H1, then from the
        // directory name.
        String title = node != null ? node.path("title").asText("").trim() : "";
        if (title.isEmpty() && contentPath != null) {
            title = extractTitle(baseDir.resolve(contentPath));
        }
        if (title == null || title.isEmpty()) {
            title = pageDir.getFileName().toString();
        }
        Path contentFile = contentPath != null ? baseDir.resolve(contentPath) : pageDir;
        DocumentationPageInfo info = new DocumentationPageInfo();
        info.setId(id);
        info.setTitle(title);
        // pagePath always starts with "/", while absolutePath is the filesystem path.
        info.setPagePath("/" + relative(baseDir, contentFile));
        info.setAbsolutePath(contentFile.toString());
        info.setOrder(node != null ? node.path("order").asInt(0) : 0);
        info.setHasChildren(hasChildNodes(node));
        // Tags are copied into a new list; an id-less page or a null tag list gives an empty list.
        info.setTags(id != null && pageLinksService.getTags(id.toString()) != null
                ? new ArrayList<>(pageLinksService.getTags(id.toString())) : new ArrayList<>());
        info.setLinkedObjects(linkedObjects(id));
        return info;
    }

    private List<LinkedObject> linkedObjects(UUID pageId) {
        List<LinkedObject> linked = new ArrayList<>();
        List<LinkedObjectEntry> entries = pageId != null ? pageLinksService.getLinkedObjects(pageId.toString()) : null;
        if (entries == null) {
            return linked;
        }
        for (LinkedObjectEntry entry : entries) {
            try {
                // objectType is upper-cased to match the enum. Entries with an unknown type or an
                // invalid UUID are logged and skipped rather than failing the whole page.
                linked.add(new LinkedObject(LinkedObject.TypeEnum.fromValue(entry.objectType().toUpperCase(Locale.ROOT)),
                        UUID.fromString(entry.objectId())));
            } catch (RuntimeException e) {
                log.warn("Неверная запись в _page_links.json: {}", entry);
            }
        }
        return linked;
    }

    private void searchNodes(Path baseDir, JsonNode node, String parentPath, String query,
                             List<DocumentationSearchResult> results) {
        for (JsonNode child : node.path("child_pages")) {
            String dirName = child.path("dir_name").asText("").trim();
            if (!(child instanceof ObjectNode childObj) || dirName.isEmpty()) {
                continue;
            }
            // path is the page's directory path from the root, used both for resolving content and
            // as the parent path of deeper results.
            String path = parentPath.isEmpty() ? dirName : parentPath + "/" + dirName;
            String title = childObj.path("title").asText("").trim();
            if (title.isEmpty()) {
                title = dirName;
            }
            // query is already lower-cased by the caller. The search always descends into
            // children, whether or not the parent matched.
            if (title.toLowerCase(Locale.ROOT).contains(query)) {
                String content = resolveContentPath(baseDir.resolve(path), childObj);
                results.add(new DocumentationSearchResult(nodeId(childObj), title,
                        "/" + (content != null ? content : path + "/" + dirName + ".md"),
                        hasChildNodes(childObj), "/" + parentPath));
            }
            searchNodes(baseDir, childObj, path, query, results);
        }
    }

    private String contentPathOrDir(Path baseDir, Path pageDir, ObjectNode node) {
        String content = resolveContentPath(pageDir, node);
        // Falls back to the directory path when the page has no .md file.
        return content != null ? content : relative(baseDir, pageDir);
    }

    private static boolean hasChildNodes(JsonNode node) {
        // Counts child_pages entries instead of reading the has_children flag.
        return node != null && node.path("child_pages").size() > 0;
    }

    private static UUID nodeId(JsonNode node) {
        return node != null ? parseUuid(node.path("id").asText(null)) : null;
    }

    private static UUID parseUuid(String value) {
        try {
            // Null and malformed values both become null.
            return value != null ? UUID.fromString(value) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Первый заголовок H1 файла или {@code null}. */
    private static String extractTitle(Path file) {
        try {
            // The pattern matches a line "# Title" (group 1) or "<h1 ...>Title</h1>" (group 2).
            // "## Sub" does not match, because whitespace must follow the single #.
            Matcher matcher = HEADING_PATTERN.matcher(Files.readString(file));
            if (matcher.find()) {
                return (matcher.group(1) != null ? matcher.group(1) : matcher.group(2)).trim();
            }
        } catch (IOException | RuntimeException e) {
            log.debug("Не удалось прочитать заголовок {}: {}", file, e.getMessage());
        }
        return null;
    }

    /** Меняет заголовок H1, если он совпадал со старым названием страницы. */
    private static void renameHeading(Path file, String oldTitle, String newTitle) throws IOException {
        if (oldTitle == null || !Files.isRegularFile(file)) {
            return;
        }
        String text = Files.readString(file);
        Matcher matcher = HEADING_PATTERN.matcher(text);
        // Only the markdown form is rewritten, and the text around the captured title is kept. For
        // example, "# Old\nbody" with old title "Old" becomes "# New\nbody"; an HTML h1 is left
        // unchanged.
        if (matcher.find() && matcher.group(1) != null && matcher.group(1).trim().equals(oldTitle.trim())) {
            Files.writeString(file, text.substring(0, matcher.start(1)) + newTitle + text.substring(matcher.end(1)));
        }
    }

    /** Как в IndexJsonService: недопустимые в имени файла символы → "_". */
    private static String sanitizeName(String name) {
        // Trims and replaces \ / : * ? " < > | with "_", so "a/b" becomes "a_b".
        return name.trim().replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    private static String stripLeadingSlashes(String s) {
        // Null becomes an empty string, and every leading slash is removed.
        return s == null ? "" : s.replaceAll("^/+", "");
    }

    private static String relative(Path baseDir, Path path) {
        // Backslash separators are turned into "/", so the stored paths and Git paths look the
        // same on every platform.
        return baseDir.relativize(path).toString().replace('\\', '/');
    }
}
