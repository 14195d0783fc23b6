/*
 * Keeps links between event-graph elements (events, and service, topic or http nodes) and
 * documentation pages in step across several stores. These are the element's relatedPages and
 * documentation file link fields, the shared _page_links.json in the documentation base directory
 * (in a legacy object form or an array form), and a database link table. Link and unlink first
 * snapshot the page's link state and the graph. They then change the graph, the files and the
 * database, persist the graph and reload the page-links cache. On any failure they restore the
 * snapshots and compensate the database row before rethrowing. Read queries merge graph, database
 * and file sources, deduplicated by key.
 */
package pro.drarinia.axenapi.web.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Supplier;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;

import pro.drarinia.axenapi.web.annotation.NonCloudProfile;
import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.entity.DocPageGraphLink;
import pro.drarinia.axenapi.web.entity.GitRepo;
import pro.drarinia.axenapi.web.entity.McpGraphElementPageLinkView;
import pro.drarinia.axenapi.web.entity.McpPageGraphElementLinkView;
import pro.drarinia.axenapi.web.exception.BadRequestException;
import pro.drarinia.axenapi.web.exception.PageNotFoundException;
import pro.drarinia.axenapi.web.model.AddPageLinkRequest;
import pro.drarinia.axenapi.web.model.EventDTO;
import pro.drarinia.axenapi.web.model.EventGraphDTO;
import pro.drarinia.axenapi.web.model.NodeDTO;
import pro.drarinia.axenapi.web.model.ValidateLinksResponse;
import pro.drarinia.axenapi.web.model.ValidateLinksResponseIssuesInner;
import pro.drarinia.axenapi.web.model.page_links.LinkedObjectEntry;
import pro.drarinia.axenapi.web.repository.DocPageGraphLinkRepository;
import pro.drarinia.axenapi.web.service.git.GitRepositoryService;
import pro.drarinia.axenapi.web.service.git.LocalGitRepositoryService;
import pro.drarinia.axenapi.web.util.DocumentationLinkPaths;
import pro.drarinia.axenapi.web.util.EventGraphStorage;

/**
 * Lombok's constructor injects every final field except objectMapper, which is initialised inline
 * and so is not a constructor parameter.
 */
@Slf4j
@Service
@NonCloudProfile
@RequiredArgsConstructor
public class DocumentationGraphLinkService {

    private final LocalDocumentationProvider localDocumentationProvider;
    private final EventGraphStorage eventGraphStorage;
    private final EventGraphService eventGraphService;
    private final GitRepositoryService gitRepositoryService;
    private final LocalGitRepositoryService localGitRepositoryService;
    private final IndexJsonService indexJsonService;
    private final DocPageGraphLinkRepository linkRepository;
    private final DocPageIndexService docPageIndexService;
    private final PageLinksService pageLinksService;
    /**
     * A plain mapper with Jackson default settings, used for every read and write of
     * _page_links.json and for the JSON round trip in deepCopyGraph.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Delegates unchanged, so API callers get exactly the toggle behaviour of
     * linkPageToGraphWithPersist.
     */
    public EventGraphDTO linkPageFromApi(AddPageLinkRequest request) throws IOException {
        return linkPageToGraphWithPersist(request);
    }

    /**
     * Acts as a toggle driven by the client's edited graph. If the request graph no longer shows
     * the page's UI path on the element, but the page-links cache or a server graph still holds
     * the link, the user removed it, so the link is undone. Otherwise the link is applied directly
     * to the request graph. In both branches the request graph is mutated in place and returned.
     */
    public EventGraphDTO linkPageToGraphWithPersist(AddPageLinkRequest request) throws IOException {
        if (request == null) {
            throw new BadRequestException(AppCodeMessageKey.RESP_INVALID_PATH, Map.of("0", "Пустой запрос"));
        }
        if (request.getEventGraph() == null) {
            throw new BadRequestException(AppCodeMessageKey.RESP_INVALID_PATH, Map.of("0", "Пустой граф (eventGraph == null)"));
        }

        // Must run before any page or graph access, because it also calls
        // ensureReadyForGraphLinking on the documentation provider.
        ensureRepositoryCloned();

        // An explicit repository in the request wins. Otherwise the configured documentation
        // repository is used, which may be null, and persistGraph then saves to memory only.
        UUID repositoryUuid = request.getRepositoryUuid() != null
                ? request.getRepositoryUuid()
                : resolveActiveRepositoryUuid();
        UUID objectUuid = parseObjectUuid(request.getObjectId());
        String normalizedType = normalizeObjectType(request.getObjectType());
        // Page resolution throws BadRequestException or PageNotFoundException before any state is
        // read or changed.
        PageContext page = resolvePage(request.getPagePath(), request.getPageId());

        boolean uiShowsLink = isPageLinkedInUiGraph(request.getEventGraph(), objectUuid, normalizedType,
                page.pageUuid(), page.contentPath());
        boolean existingLink = hasExistingPageLink(page, objectUuid, normalizedType, page.pageUuid(),
                page.contentPath(), repositoryUuid);

        if (!uiShowsLink && existingLink) {
            // Unlink runs on the server graph, not the request graph, because
            // executeUnlinkTransaction rejects the call when neither the given graph nor the cache
            // shows the link, and the request graph has already lost it.
            EventGraphDTO repositoryGraph = loadGraphForMutation(repositoryUuid);
            executeUnlinkTransaction(
                    repositoryGraph,
                    request.getObjectId(),
                    request.getObjectType(),
                    request.getPagePath(),
                    request.getPageId(),
                    repositoryUuid);
            // Only this element's two link fields are brought into the request graph, so the
            // returned graph shows the unlink. The request's other elements stay as the client
            // sent them.
            copyGraphElementLinkFields(repositoryGraph, request.getEventGraph(), objectUuid, normalizedType);
        } else {
            // Re-running on an element that already shows the link is idempotent: the doc-link
            // helpers drop equal paths before adding, and relatedPages is a set.
            executeLinkTransaction(
                    request.getEventGraph(),
                    request.getObjectId(),
                    request.getObjectType(),
                    request.getPagePath(),
                    request.getPageId(),
                    repositoryUuid);
        }
        return request.getEventGraph();
    }

    /**
     * Always links against the active repository and the server-side graph. It throws
     * BadRequestException when the element is not in that graph or its type is unsupported.
     */
    public String linkGraphElementToPage(String graphElementId, String objectType, String pagePath, String pageId) {
        ensureRepositoryCloned();
        UUID repositoryUuid = resolveActiveRepositoryUuid();
        EventGraphDTO graph = loadGraphForMutation(repositoryUuid);
        executeLinkTransaction(graph, graphElementId, objectType, pagePath, pageId, repositoryUuid);
        return "Graph element linked to documentation page successfully";
    }

    /**
     * Throws BadRequestException when neither the server graph's documentation file links nor the
     * page-links cache show this link.
     */
    public String unlinkGraphElementFromPage(String graphElementId, String objectType, String pagePath, String pageId) throws IOException {
        ensureRepositoryCloned();
        UUID repositoryUuid = resolveActiveRepositoryUuid();
        EventGraphDTO graph = loadGraphForMutation(repositoryUuid);
        executeUnlinkTransaction(graph, graphElementId, objectType, pagePath, pageId, repositoryUuid);
        return "Graph element unlinked from documentation page successfully";
    }

    /**
     * Builds one view per page, keyed by page UUID string, so the first source to name a page
     * decides its stored path. The order is the graph's relatedPages (path looked up later), then
     * the graph's documentation file paths resolved to pages, then database rows. Loading the
     * graph throws IllegalStateException when no repository is configured and the in-memory graph
     * has no nodes.
     */
    public List<McpGraphElementPageLinkView> getGraphElementLinks(String graphElementId, String objectType) {
        ensureRepositoryCloned();
        UUID objectUuid = parseObjectUuid(graphElementId);
        String normalizedType = normalizeObjectType(objectType);
        // Database rows carry the type in upper case, so "topic" is queried as "TOPIC".
        String typeUpper = normalizedType.toUpperCase(Locale.ROOT);
        Map<String, McpGraphElementPageLinkView> byPageId = new LinkedHashMap<>();

        EventGraphDTO graph = loadGraphFromRepositoryForRead();
        collectLinksFromGraph(graph, objectUuid, normalizedType, byPageId);

        // Rows whose page was already found in the graph are ignored by addPageLinkView's
        // containsKey check.
        for (DocPageGraphLink dbLink : linkRepository.findByObject(objectUuid, typeUpper)) {
            addPageLinkView(byPageId, dbLink.getPageUuid(), null);
        }
        return new ArrayList<>(byPageId.values());
    }

    /**
     * Merges three sources in priority order: the page-links service cache, database rows, and the
     * raw legacy object form of _page_links.json. The key is "objectId:type", so one id linked as
     * two different types yields two views.
     */
    public List<McpPageGraphElementLinkView> getPageGraphLinks(String pagePath, String pageId) {
        ensureRepositoryCloned();
        PageContext page = resolvePage(pagePath, pageId);
        Map<String, McpPageGraphElementLinkView> byKey = new LinkedHashMap<>();

        String pageUuidStr = page.pageUuid().toString();
        for (LinkedObjectEntry lo : pageLinksService.getLinkedObjects(pageUuidStr)) {
            // A missing type becomes "event", the same default normalizeObjectType uses.
            String type = lo.objectType() != null ? lo.objectType().toLowerCase(Locale.ROOT) : "event";
            byKey.putIfAbsent(lo.objectId() + ":" + type, new McpPageGraphElementLinkView(lo.objectId(), type));
        }

        for (DocPageGraphLink dbLink : linkRepository.findByPage(page.pageUuid())) {
            String type = dbLink.getObjectType() != null ? dbLink.getObjectType().toLowerCase(Locale.ROOT) : "event";
            String key = dbLink.getObjectUuid().toString() + ":" + type;
            byKey.putIfAbsent(key, new McpPageGraphElementLinkView(dbLink.getObjectUuid().toString(), type));
        }

        // Only the legacy object form is read here. An array-form root fails root.isObject(), so
        // this block adds nothing in that case.
        Path linksFile = localDocumentationProvider.getBaseDir().resolve("_page_links.json");
        if (Files.exists(linksFile)) {
            try {
                JsonNode root = objectMapper.readTree(linksFile.toFile());
                // Legacy entries are bare id strings with no type, hence the fixed "event" type
                // below.
                if (root.isObject() && ((ObjectNode) root).has(pageUuidStr)) {
                    ObjectNode linksRoot = (ObjectNode) root;
                    if (linksRoot.get(pageUuidStr).isArray()) {
                        for (JsonNode link : linksRoot.get(pageUuidStr)) {
                            if (link.isTextual()) {
                                String objectId = link.asText();
                                String key = objectId + ":event";
                                byKey.putIfAbsent(key, new McpPageGraphElementLinkView(objectId, "event"));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // A read or parse failure is only logged at debug, and the method returns what the
                // cache and the database gave.
                log.debug("Не удалось прочитать _page_links.json: {}", e.getMessage());
            }
        }

        return new ArrayList<>(byKey.values());
    }

    /**
     * Checks the shape of the entries in _page_links.json, not whether the ids exist in any graph.
     * It counts every array element as a link and every malformed one as broken, with a reason
     * code. An array-form file is first folded into the legacy page-to-ids shape so one loop
     * handles both forms.
     */
    public ValidateLinksResponse validateLinks() {
        ensureRepositoryCloned();
        Path baseDir = localDocumentationProvider.getBaseDir();
        if (baseDir == null) {
            throw new IllegalStateException("Базовый каталог документации не настроен");
        }

        // AtomicInteger serves here as a plain mutable counter.
        AtomicInteger total = new AtomicInteger();
        AtomicInteger broken = new AtomicInteger();
        List<ValidateLinksResponseIssuesInner> issues = new ArrayList<>();

        Path linksFile = baseDir.resolve("_page_links.json");
        // A missing file means nothing to check, so the report is all zeros.
        if (!Files.exists(linksFile)) {
            return new ValidateLinksResponse().totalLinks(0).brokenLinks(0).issues(Collections.emptyList());
        }

        try {
            JsonNode root = objectMapper.readTree(linksFile.toFile());
            if (root.isArray()) {
                // новый формат: [{pageId, linkedObjects: [{objectId, ...}]}] → pageId: [objectId, ...]
                ObjectNode byPage = objectMapper.createObjectNode();
                for (JsonNode entry : root) {
                    // withArrayProperty returns the existing array for a repeated pageId, so
                    // duplicate page entries merge. Example:
                    // [{"pageId":"p1","linkedObjects":[{"objectId":"a"},{"objectId":"b"}]}]
                    // becomes {"p1":["a","b"]}.
                    ArrayNode ids = byPage.withArrayProperty(entry.path("pageId").asText());
                    entry.path("linkedObjects").forEach(lo -> ids.add(lo.path("objectId")));
                }
                root = byPage;
            }
            // A scalar root, such as a bare number, yields zero totals with no issues.
            if (!root.isObject()) {
                return new ValidateLinksResponse().totalLinks(0).brokenLinks(0).issues(issues);
            }

            ObjectNode linksRoot = (ObjectNode) root;
            Iterator<Map.Entry<String, JsonNode>> fields = linksRoot.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> entry = fields.next();
                String pageIdStr = entry.getKey();
                JsonNode linksArray = entry.getValue();
                // A page value that is not an array counts as broken but adds nothing to total.
                // Example: {"p":5} gives totalLinks 0 and brokenLinks 1, with one INVALID_FORMAT
                // issue.
                if (!linksArray.isArray()) {
                    broken.incrementAndGet();
                    issues.add(new ValidateLinksResponseIssuesInner()
                            .pageId(pageIdStr)
                            .objectId(null)
                            .type("INVALID_FORMAT"));
                    continue;
                }

                for (JsonNode linkNode : linksArray) {
                    total.incrementAndGet();
                    // Non-text elements such as numbers or objects are reported as NOT_STRING,
                    // using their asText form as the objectId.
                    if (!linkNode.isTextual()) {
                        broken.incrementAndGet();
                        issues.add(new ValidateLinksResponseIssuesInner()
                                .pageId(pageIdStr)
                                .objectId(linkNode.asText())
                                .type("NOT_STRING"));
                        continue;
                    }
                    String objectId = linkNode.asText();
                    // Catches text that is only whitespace, such as "  ".
                    if (objectId == null || objectId.isBlank()) {
                        broken.incrementAndGet();
                        issues.add(new ValidateLinksResponseIssuesInner()
                                .pageId(pageIdStr)
                                .objectId(objectId)
                                .type("EMPTY"));
                        continue;
                    }
                    try {
                        // Only the UUID syntax is checked. A well-formed UUID that matches no
                        // graph element is counted as valid.
                        UUID.fromString(objectId);
                    } catch (IllegalArgumentException e) {
                        broken.incrementAndGet();
                        issues.add(new ValidateLinksResponseIssuesInner()
                                .pageId(pageIdStr)
                                .objectId(objectId)
                                .type("INVALID_UUID"));
                    }
                }
            }
        } catch (IOException e) {
            // IO or parse errors are not turned into issues. They abort the whole check.
            throw new RuntimeException("Не удалось прочитать _page_links.json", e);
        }

        return new ValidateLinksResponse()
                .totalLinks(total.get())
                .brokenLinks(broken.get())
                .issues(issues);
    }

    /**
     * Runs in this order: validate the id, resolve the page, snapshot the page files and the
     * graph, add the link to the graph in memory, then update the files and the database, persist
     * the graph and reload the cache. Any failure after the graph change restores the graph
     * snapshot and the file snapshot, and deletes the database row if the upsert succeeded.
     */
    private void executeLinkTransaction(EventGraphDTO graph, String graphElementId, String objectType,
                                        String pagePath, String pageId, UUID repositoryUuid) {
        if (graphElementId == null || graphElementId.isBlank()) {
            throw new BadRequestException(AppCodeMessageKey.RESP_INVALID_PATH, Map.of("0", "Не указан graphElementId"));
        }

        UUID objectUuid = parseObjectUuid(graphElementId);
        String normalizedType = normalizeObjectType(objectType);
        PageContext page = resolvePage(pagePath, pageId);
        // Taken before any change, because restorePageLinkSnapshot writes these captured contents
        // back as the pre-change state.
        PageLinkSnapshot snapshot = capturePageLinkSnapshot(page.pageDir(), page.pageUuid());
        // Needed because the graph is changed in place. On failure, restoreGraphFromSnapshot
        // copies this copy's fields back into the same instance that callers hold.
        EventGraphDTO graphBefore = deepCopyGraph(graph);

        // Outside the try on purpose: if the element is missing or the type is unsupported, this
        // throws before any file or row has changed, so nothing needs undoing.
        applyGraphSideLink(graph, objectUuid, normalizedType, page.pageUuid(), page.contentPath());

        // Stays false when the upsert hit a DataAccessException, which is swallowed, so the
        // rollback then does not touch the database.
        boolean dbUpserted = false;
        try {
            dbUpserted = applyPageDocumentationSideChanges(page, graphElementId, objectUuid, normalizedType);
            persistGraph(graph, repositoryUuid);
            // Reloading after the files change lets later hasPageSideLink and getPageGraphLinks
            // calls see the new entry. A reload failure also triggers the full rollback.
            pageLinksService.reload();
        } catch (Exception e) {
            restoreGraphFromSnapshot(graph, graphBefore);
            restorePageLinkSnapshot(page.pageDir(), snapshot);
            if (dbUpserted) {
                rollbackDbLink(page.pageUuid(), objectUuid, normalizedType);
            }
            throw wrapLinkException("привязке страницы к графу", e);
        }
    }

    /**
     * Mirrors executeLinkTransaction. It also requires the link to be visible, either on the given
     * graph's documentation file links or in the page-links cache, before anything changes.
     */
    private void executeUnlinkTransaction(EventGraphDTO graph, String graphElementId, String objectType,
                                          String pagePath, String pageId, UUID repositoryUuid) throws IOException {
        if (graphElementId == null || graphElementId.isBlank()) {
            throw new BadRequestException(AppCodeMessageKey.RESP_INVALID_PATH, Map.of("0", "Не указан graphElementId"));
        }

        UUID objectUuid = parseObjectUuid(graphElementId);
        String normalizedType = normalizeObjectType(objectType);
        PageContext page = resolvePage(pagePath, pageId);
        PageLinkSnapshot snapshot = capturePageLinkSnapshot(page.pageDir(), page.pageUuid());
        EventGraphDTO graphBefore = deepCopyGraph(graph);

        boolean hadUiLink = isPageLinkedInUiGraph(graph, objectUuid, normalizedType,
                page.pageUuid(), page.contentPath());
        // Matches on object id alone; hasPageSideLink does not use the type.
        boolean hadIndexLink = hasPageSideLink(page.pageUuid().toString(), objectUuid, normalizedType);
        if (!hadUiLink && !hadIndexLink) {
            throw new BadRequestException(AppCodeMessageKey.RESP_INVALID_PATH,
                    Map.of("0", "Связь не найдена: id=%s, type=%s".formatted(objectUuid, normalizedType)));
        }

        // The boolean result is ignored, so an element missing from the graph leaves the graph
        // unchanged while the file and database sides are still cleaned.
        removeGraphSideLink(graph, objectUuid, normalizedType, page.pageUuid(), page.contentPath());

        boolean dbDeleted = false;
        try {
            // True only when a database row was really deleted, so a failure later re-upserts just
            // that row.
            dbDeleted = removePageDocumentationSideChanges(page, objectUuid, normalizedType);
            persistGraph(graph, repositoryUuid);
            pageLinksService.reload();
        } catch (Exception e) {
            restoreGraphFromSnapshot(graph, graphBefore);
            restorePageLinkSnapshot(page.pageDir(), snapshot);
            if (dbDeleted) {
                restoreDbLink(page.pageUuid(), objectUuid, normalizedType);
            }
            throw wrapLinkException("отвязке страницы от графа", e);
        }
    }

    /**
     * Checks the sources in order and returns at the first hit: the page-links cache, the
     * in-memory graph, then the repository graph when a repository UUID is known. A
     * RuntimeException while loading the repository graph is logged and treated as no link.
     */
    private boolean hasExistingPageLink(PageContext page, UUID objectUuid, String normalizedType,
                                        UUID pageUuid, String contentPath, UUID repositoryUuid) throws IOException {
        if (hasPageSideLink(page.pageUuid().toString(), objectUuid, normalizedType)) {
            return true;
        }

        EventGraphDTO inMemoryGraph;
        // Reads under the same monitor that loadGraphForMutation uses for the shared storage.
        synchronized (eventGraphStorage) {
            inMemoryGraph = eventGraphStorage.getGraph();
        }
        if (inMemoryGraph != null && graphElementReferencesPage(
                inMemoryGraph, objectUuid, normalizedType, pageUuid, contentPath)) {
            return true;
        }

        if (repositoryUuid != null) {
            try {
                EventGraphDTO repoGraph = eventGraphService.loadEventGraphForLinking(repositoryUuid);
                return graphElementReferencesPage(repoGraph, objectUuid, normalizedType, pageUuid, contentPath);
            } catch (RuntimeException e) {
                log.debug("Не удалось загрузить граф для проверки существующей связи: {}", e.getMessage());
            }
        }
        return false;
    }

    /**
     * Broader than isPageLinkedInUiGraph. It also counts the element's relatedPages containing the
     * page UUID, which covers links recorded without a documentation path.
     */
    private boolean graphElementReferencesPage(EventGraphDTO graph, UUID objectUuid, String normalizedType,
                                               UUID pageUuid, String contentPath) {
        if (isPageLinkedInUiGraph(graph, objectUuid, normalizedType, pageUuid, contentPath)) {
            return true;
        }
        // The relatedPages test needs a page UUID. Without one, only the UI-path test above can
        // match.
        if (pageUuid == null) {
            return false;
        }

        if ("event".equals(normalizedType)) {
            if (graph.getEvents() == null) {
                return false;
            }
            for (EventDTO event : graph.getEvents()) {
                if (objectUuid.equals(event.getId())) {
                    // Only the first event with this id is checked, and its answer is final.
                    return event.getRelatedPages() != null && event.getRelatedPages().contains(pageUuid);
                }
            }
            return false;
        }

        // Types other than service, topic and http map to null here, so they never match a node.
        NodeDTO.TypeEnum expectedNodeType = toNodeTypeEnum(normalizedType);
        if (expectedNodeType == null || graph.getNodes() == null) {
            return false;
        }
        for (NodeDTO node : graph.getNodes()) {
            if (objectUuid.equals(node.getId()) && expectedNodeType.equals(node.getType())) {
                return node.getRelatedPages() != null && node.getRelatedPages().contains(pageUuid);
            }
        }
        return false;
    }

    /**
     * A link counts as UI-visible when the element's documentation file links contain the page's
     * content path in UI form, compared with DocumentationLinkPaths.equals. Events match on id
     * only; nodes need both id and type. A null graph or a blank path gives false.
     */
    private boolean isPageLinkedInUiGraph(EventGraphDTO graph, UUID objectUuid, String normalizedType,
                                           UUID pageUuid, String contentPath) {
        if (graph == null || contentPath == null || contentPath.isBlank()) {
            return false;
        }
        String uiPath = DocumentationLinkPaths.toUiPath(contentPath);

        if ("event".equals(normalizedType)) {
            if (graph.getEvents() == null) {
                return false;
            }
            for (EventDTO event : graph.getEvents()) {
                if (objectUuid.equals(event.getId())) {
                    return listContainsDocPath(event.getDocumentationFileLinks(), uiPath);
                }
            }
            return false;
        }

        NodeDTO.TypeEnum expectedNodeType = toNodeTypeEnum(normalizedType);
        if (expectedNodeType == null || graph.getNodes() == null) {
            return false;
        }
        for (NodeDTO node : graph.getNodes()) {
            if (objectUuid.equals(node.getId()) && expectedNodeType.equals(node.getType())) {
                return setContainsDocPath(node.getDocumentationFileLinks(), uiPath);
            }
        }
        return false;
    }

    /**
     * Events keep their documentation links in a List, while nodes keep them in a Set, hence the
     * twin helper below. Both compare with DocumentationLinkPaths.equals, not String.equals, so
     * path variants count as one.
     */
    private static boolean listContainsDocPath(List<String> links, String uiPath) {
        if (links == null || uiPath == null) {
            return false;
        }
        for (String link : links) {
            if (DocumentationLinkPaths.equals(link, uiPath)) {
                return true;
            }
        }
        return false;
    }

    private static boolean setContainsDocPath(Set<String> links, String uiPath) {
        if (links == null || uiPath == null) {
            return false;
        }
        for (String link : links) {
            if (DocumentationLinkPaths.equals(link, uiPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Brings the two link fields of the first matching source element onto the first matching
     * target element. When either graph lacks the element, or lacks the events or nodes
     * collection, the target stays as it was. Nodes must match on both id and type.
     */
    private void copyGraphElementLinkFields(EventGraphDTO source, EventGraphDTO target,
                                            UUID objectUuid, String normalizedType) {
        if (source == null || target == null) {
            return;
        }
        if ("event".equals(normalizedType)) {
            if (source.getEvents() == null || target.getEvents() == null) {
                return;
            }
            for (EventDTO sourceEvent : source.getEvents()) {
                if (!objectUuid.equals(sourceEvent.getId())) {
                    continue;
                }
                for (EventDTO targetEvent : target.getEvents()) {
                    if (objectUuid.equals(targetEvent.getId())) {
                        targetEvent.setDocumentationFileLinks(sourceEvent.getDocumentationFileLinks());
                        targetEvent.setRelatedPages(sourceEvent.getRelatedPages());
                        return;
                    }
                }
                return;
            }
            return;
        }

        NodeDTO.TypeEnum expectedNodeType = toNodeTypeEnum(normalizedType);
        if (expectedNodeType == null || source.getNodes() == null || target.getNodes() == null) {
            return;
        }
        for (NodeDTO sourceNode : source.getNodes()) {
            if (objectUuid.equals(sourceNode.getId()) && expectedNodeType.equals(sourceNode.getType())) {
                for (NodeDTO targetNode : target.getNodes()) {
                    if (objectUuid.equals(targetNode.getId()) && expectedNodeType.equals(targetNode.getType())) {
                        targetNode.setDocumentationFileLinks(sourceNode.getDocumentationFileLinks());
                        targetNode.setRelatedPages(sourceNode.getRelatedPages());
                        return;
                    }
                }
                return;
            }
        }
    }

    /**
     * Updates the page side in this order: the legacy file, then the array-form file, then the
     * database. The result tells whether the database upsert succeeded. A DataAccessException is
     * only logged, so the link still completes without a row, and a later rollback skips the
     * database.
     */
    private boolean applyPageDocumentationSideChanges(PageContext page, String graphElementId,
                                                        UUID objectUuid, String normalizedType) throws IOException {
        applyPageSideLink(page.pageDir(), normalizedType, objectUuid);
        updateLegacyPageLinksFile(graphElementId, page.pageUuid());
        // Worked case with no file yet. The legacy update writes {"P":["O"]}. This call sees the
        // object root, converts it while skipping P/O, getting
        // [{"pageId":"P","linkedObjects":[],...}], and then adds O with its real type. The file
        // ends in array form.
        updateNewPageLinksFile(page, objectUuid, normalizedType);
        try {
            // The type is stored upper-case, such as "HTTP", matching the form findByObject and
            // delete use.
            docPageIndexService.upsertGraphLink(page.pageUuid(), objectUuid, normalizedType.toUpperCase(Locale.ROOT));
            return true;
        } catch (DataAccessException ex) {
            log.warn("Не удалось сохранить doc_page_graph_link: page={}, object={}: {}",
                    page.pageUuid(), objectUuid, ex.getMessage());
            return false;
        }
    }

    /**
     * Removes the link from both file forms and then from the database. The result is true when at
     * least one database row was deleted.
     */
    private boolean removePageDocumentationSideChanges(PageContext page, UUID objectUuid,
                                                       String normalizedType) throws IOException {
        removePageSideLink(page.pageDir(), normalizedType, objectUuid, page.pageUuid());
        removeLegacyPageLinksFile(page.pageUuid(), objectUuid);
        removeFromNewPageLinksFile(page, objectUuid);

        // The first delete ignores the type. It falls back to the type-specific delete only when
        // nothing was removed.
        int deleted = linkRepository.deleteByPageAndObject(page.pageUuid(), objectUuid);
        if (deleted == 0) {
            deleted = linkRepository.delete(page.pageUuid(), objectUuid, normalizedType.toUpperCase(Locale.ROOT));
        }
        return deleted > 0;
    }

    /**
     * Looks only at object ids in the cache's entries for this page; normalizedType is not part of
     * the match.
     */
    private boolean hasPageSideLink(String pageUuidStr, UUID objectUuid, String normalizedType) throws IOException {
        String objectIdStr = objectUuid.toString();
        return pageLinksService.getLinkedObjects(pageUuidStr).stream()
                .anyMatch(lo -> objectIdStr.equals(lo.objectId()));
    }

    /**
     * Linking needs the element to exist, so a missing element becomes a BadRequestException
     * naming the id and type.
     */
    private void applyGraphSideLink(EventGraphDTO graph, UUID objectUuid, String normalizedType,
                                    UUID pageUuid, String contentPath) {
        if (!mutateGraphSideLink(graph, objectUuid, normalizedType, pageUuid, contentPath, true)) {
            throw new BadRequestException(AppCodeMessageKey.RESP_INVALID_PATH,
                    Map.of("0", "Элемент графа не найден: id=%s, type=%s".formatted(objectUuid, normalizedType)));
        }
    }

    /**
     * Unlinking tolerates a missing element; the caller may ignore the false result.
     */
    private boolean removeGraphSideLink(EventGraphDTO graph, UUID objectUuid, String normalizedType,
                                        UUID pageUuid, String contentPath) {
        return mutateGraphSideLink(graph, objectUuid, normalizedType, pageUuid, contentPath, false);
    }

    /**
     * Finds the element by id (events) or by id and type (nodes). When linking, it adds the page
     * UUID to relatedPages and the UI path to the documentation links. When unlinking, it removes
     * them. It returns true when the element was found. A non-event type that is not service,
     * topic or http throws for both directions.
     */
    private boolean mutateGraphSideLink(EventGraphDTO graph, UUID objectUuid, String normalizedType,
                                        UUID pageUuid, String contentPath, boolean link) {
        if ("event".equals(normalizedType)) {
            if (graph.getEvents() == null) {
                return false;
            }
            for (EventDTO event : graph.getEvents()) {
                if (objectUuid.equals(event.getId())) {
                    if (link) {
                        addRelatedPage(event::getRelatedPages, event::setRelatedPages, pageUuid);
                        addDocFileLinkToList(event::getDocumentationFileLinks, event::setDocumentationFileLinks,
                                contentPath);
                    } else {
                        removeRelatedPage(event.getRelatedPages(), event::setRelatedPages, pageUuid);
                        // Removal uses contentPath as given. PageContext paths are already in UI
                        // form from resolvePage.
                        removeDocFileLinkFromList(event.getDocumentationFileLinks(), contentPath);
                    }
                    return true;
                }
            }
            return false;
        }

        NodeDTO.TypeEnum expectedNodeType = toNodeTypeEnum(normalizedType);
        if (expectedNodeType == null) {
            throw new BadRequestException(AppCodeMessageKey.RESP_INVALID_PATH,
                    Map.of("0", "Неподдерживаемый тип объекта: " + normalizedType));
        }
        if (graph.getNodes() == null) {
            return false;
        }
        for (NodeDTO node : graph.getNodes()) {
            if (objectUuid.equals(node.getId()) && expectedNodeType.equals(node.getType())) {
                if (link) {
                    addRelatedPage(node::getRelatedPages, node::setRelatedPages, pageUuid);
                    addDocFileLinkToSet(node::getDocumentationFileLinks, node::setDocumentationFileLinks,
                            contentPath);
                } else {
                    removeRelatedPage(node.getRelatedPages(), node::setRelatedPages, pageUuid);
                    removeDocFileLinkFromSet(node.getDocumentationFileLinks(), contentPath);
                }
                return true;
            }
        }
        return false;
    }

    private void applyPageSideLink(Path pageDir, String normalizedType, UUID objectUuid) throws IOException {
    }

    private void removePageSideLink(Path pageDir, String normalizedType, UUID objectUuid, UUID pageUuid) throws IOException {
    }

    /**
     * Drops one object id from the page's array in the legacy object form. A missing file, an
     * array-form root, or a missing or non-array page value leave the file untouched. The rewrite
     * also drops non-text elements from that page's array. An emptied array stays under its key.
     */
    private void removeLegacyPageLinksFile(UUID pageUuid, UUID objectUuid) throws IOException {
        Path baseDir = localDocumentationProvider.getBaseDir();
        if (baseDir == null) {
            return;
        }
        Path linksFile = baseDir.resolve("_page_links.json");
        if (!Files.exists(linksFile)) {
            return;
        }
        JsonNode root = objectMapper.readTree(linksFile.toFile());
        if (!root.isObject()) {
            return;
        }
        ObjectNode linksRoot = (ObjectNode) root;
        String pageIdStr = pageUuid.toString();
        if (!linksRoot.has(pageIdStr) || !linksRoot.get(pageIdStr).isArray()) {
            return;
        }
        ArrayNode pageLinks = (ArrayNode) linksRoot.get(pageIdStr);
        ArrayNode updated = objectMapper.createArrayNode();
        for (JsonNode link : pageLinks) {
            if (link.isTextual() && !objectUuid.toString().equals(link.asText())) {
                updated.add(link);
            }
        }
        linksRoot.set(pageIdStr, updated);
        objectMapper.writeValue(linksFile.toFile(), linksRoot);
    }

    /**
     * Makes sure the page has an entry in the array form that lists the object. A legacy object
     * file is converted first, skipping the pair that updateLegacyPageLinksFile just wrote, so it
     * is re-added below with its real type instead of "event". Any other root shape is replaced by
     * an empty array.
     */
    private void updateNewPageLinksFile(PageContext page, UUID objectUuid, String normalizedType) throws IOException {
        Path baseDir = localDocumentationProvider.getBaseDir();
        if (baseDir == null) {
            return;
        }
        Path linksFile = baseDir.resolve("_page_links.json");
        String pageIdStr = page.pageUuid().toString();

        ArrayNode root;
        if (Files.exists(linksFile)) {
            JsonNode existing = objectMapper.readTree(linksFile.toFile());
            root = existing.isArray() ? (ArrayNode) existing
                    : existing.isObject()
                    ? legacyLinksToNewFormat((ObjectNode) existing, pageIdStr, objectUuid.toString())
                    : objectMapper.createArrayNode();
        } else {
            root = objectMapper.createArrayNode();
        }

        ObjectNode pageEntry = null;
        int foundIndex = -1;
        for (int i = 0; i < root.size(); i++) {
            JsonNode entry = root.get(i);
            // The first object entry with this pageId is taken; later duplicates are left as they
            // are.
            if (entry.isObject() && pageIdStr.equals(entry.get("pageId").asText())) {
                pageEntry = (ObjectNode) entry;
                foundIndex = i;
                break;
            }
        }

        // New page entries get empty tasks and tags arrays, the same shape legacyLinksToNewFormat
        // produces.
        if (pageEntry == null) {
            pageEntry = objectMapper.createObjectNode();
            pageEntry.put("pageId", pageIdStr);
            pageEntry.set("linkedObjects", objectMapper.createArrayNode());
            pageEntry.set("tasks", objectMapper.createArrayNode());
            pageEntry.set("tags", objectMapper.createArrayNode());
        }

        ArrayNode linkedObjects = (ArrayNode) pageEntry.get("linkedObjects");
        String objectIdStr = objectUuid.toString();
        boolean exists = false;
        for (JsonNode lo : linkedObjects) {
            if (lo.isObject() && objectIdStr.equals(lo.get("objectId").asText())) {
                exists = true;
                break;
            }
        }
        // An object already listed keeps its stored type and linkedAt. Only new entries get the
        // current time.
        if (!exists) {
            ObjectNode loEntry = objectMapper.createObjectNode();
            loEntry.put("objectId", objectIdStr);
            loEntry.put("objectType", normalizedType);
            loEntry.put("linkedAt", Instant.now().toString());
            linkedObjects.add(loEntry);
        }

        // Replacing at the found index keeps the entry order; a new page entry is appended at the
        // end.
        if (foundIndex >= 0) {
            root.set(foundIndex, pageEntry);
        } else {
            root.add(pageEntry);
        }

        // Creates the base directory when it does not exist yet, so the first link can create the
        // file.
        Files.createDirectories(linksFile.getParent());
        objectMapper.writeValue(linksFile.toFile(), root);
    }

    // старый формат (страница → массив id) в новый; id старого формата считаются событиями
    public ArrayNode legacyLinksToNewFormat(ObjectNode legacyRoot, String skipPageId, String skipObjectId) {
        // Each legacy page becomes one entry with empty tasks and tags, in the legacy field order.
        // Example: {"P":["A","B",7]} with skip P/A gives
        // [{"pageId":"P","linkedObjects":[{"objectId":"B","objectType":"event"}],"tasks":[],"tags":[]}].
        // The number 7 is dropped because it is not text. A page whose only id is skipped still
        // gets an entry with empty linkedObjects.
        ArrayNode converted = objectMapper.createArrayNode();
        legacyRoot.fields().forEachRemaining(field -> {
            ArrayNode linkedObjects = objectMapper.createArrayNode();
            for (JsonNode link : field.getValue()) {
                if (link.isTextual()
                        && !(field.getKey().equals(skipPageId) && skipObjectId.equals(link.asText()))) {
                    linkedObjects.addObject().put("objectId", link.asText()).put("objectType", "event");
                }
            }
            ObjectNode entry = converted.addObject();
            entry.put("pageId", field.getKey());
            entry.set("linkedObjects", linkedObjects);
            entry.set("tasks", objectMapper.createArrayNode());
            entry.set("tags", objectMapper.createArrayNode());
        });
        return converted;
    }

    /**
     * Removes the object from the page's array-form entry. It then drops the page entry when
     * linkedObjects, tasks and tags are all missing, non-arrays or empty, and deletes the file
     * when no entries remain. A legacy object file is ignored here; removeLegacyPageLinksFile
     * handles it. The file is written only when something changed.
     */
    private void removeFromNewPageLinksFile(PageContext page, UUID objectUuid) throws IOException {
        Path baseDir = localDocumentationProvider.getBaseDir();
        if (baseDir == null) {
            return;
        }
        Path linksFile = baseDir.resolve("_page_links.json");
        if (!Files.exists(linksFile)) {
            return;
        }
        JsonNode existing = objectMapper.readTree(linksFile.toFile());
        if (!existing.isArray()) {
            return;
        }
        ArrayNode root = (ArrayNode) existing;
        String pageIdStr = page.pageUuid().toString();
        String objectIdStr = objectUuid.toString();
        ArrayNode updated = objectMapper.createArrayNode();
        boolean changed = false;

        for (JsonNode entry : root) {
            if (!entry.isObject() || !pageIdStr.equals(entry.get("pageId").asText())) {
                updated.add(entry);
                continue;
            }
            // Works on a copy so the parsed tree stays as read. Entries for other pages pass
            // through unchanged.
            ObjectNode pageEntry = (ObjectNode) entry.deepCopy();
            ArrayNode linkedObjects = pageEntry.has("linkedObjects") && pageEntry.get("linkedObjects").isArray()
                    ? (ArrayNode) pageEntry.get("linkedObjects") : objectMapper.createArrayNode();
            ArrayNode filtered = objectMapper.createArrayNode();
            for (JsonNode lo : linkedObjects) {
                if (lo.isObject() && objectIdStr.equals(lo.get("objectId").asText())) {
                    changed = true;
                    continue;
                }
                filtered.add(lo);
            }
            if (changed) {
                pageEntry.set("linkedObjects", filtered);
            }
            boolean linkedObjectsEmpty = !pageEntry.has("linkedObjects")
                    || !pageEntry.get("linkedObjects").isArray()
                    || pageEntry.get("linkedObjects").isEmpty();
            boolean tasksEmpty = !pageEntry.has("tasks")
                    || !pageEntry.get("tasks").isArray()
                    || pageEntry.get("tasks").isEmpty();
            boolean tagsEmpty = !pageEntry.has("tags")
                    || !pageEntry.get("tags").isArray()
                    || pageEntry.get("tags").isEmpty();
            // Example: {"pageId":"P","linkedObjects":[{"objectId":"O"}],"tasks":[],"tags":[]}
            // minus O is all empty, so it is dropped. If it was the only entry, the file is
            // deleted.
            if (linkedObjectsEmpty && tasksEmpty && tagsEmpty) {
                changed = true;
                continue;
            }
            updated.add(pageEntry);
        }

        if (changed) {
            if (updated.isEmpty()) {
                Files.deleteIfExists(linksFile);
            } else {
                objectMapper.writeValue(linksFile.toFile(), updated);
            }
        }
    }

    /**
     * Only the first matching element is read. Its page UUIDs are added first, with paths looked
     * up later, and then its documentation paths are resolved to pages. Paths that do not resolve
     * are skipped after a debug log.
     */
    private void collectLinksFromGraph(EventGraphDTO graph, UUID objectUuid, String normalizedType,
                                       Map<String, McpGraphElementPageLinkView> target) {
        Set<UUID> pageIds = new LinkedHashSet<>();
        Set<String> filePaths = new LinkedHashSet<>();

        if ("event".equals(normalizedType)) {
            if (graph.getEvents() != null) {
                for (EventDTO event : graph.getEvents()) {
                    if (!objectUuid.equals(event.getId())) {
                        continue;
                    }
                    if (event.getRelatedPages() != null) {
                        pageIds.addAll(event.getRelatedPages());
                    }
                    if (event.getDocumentationFileLinks() != null) {
                        filePaths.addAll(event.getDocumentationFileLinks());
                    }
                    break;
                }
            }
        } else {
            NodeDTO.TypeEnum expectedNodeType = toNodeTypeEnum(normalizedType);
            if (expectedNodeType != null && graph.getNodes() != null) {
                for (NodeDTO node : graph.getNodes()) {
                    if (objectUuid.equals(node.getId()) && expectedNodeType.equals(node.getType())) {
                        if (node.getRelatedPages() != null) {
                            pageIds.addAll(node.getRelatedPages());
                        }
                        if (node.getDocumentationFileLinks() != null) {
                            filePaths.addAll(node.getDocumentationFileLinks());
                        }
                        break;
                    }
                }
            }
        }

        for (UUID pageId : pageIds) {
            addPageLinkView(target, pageId, null);
        }
        for (String filePath : filePaths) {
            resolvePageFromContentPath(filePath).ifPresent(ctx ->
                    addPageLinkView(target, ctx.pageUuid(), ctx.contentPath()));
        }
    }

    /**
     * Turns any RuntimeException from resolvePage, including BadRequestException and
     * PageNotFoundException, into an empty result, so one bad stored path does not fail the whole
     * listing.
     */
    private Optional<PageContext> resolvePageFromContentPath(String contentPath) {
        try {
            return Optional.of(resolvePage(contentPath, null));
        } catch (RuntimeException e) {
            log.debug("Не удалось разрешить страницу по пути {}: {}", contentPath, e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * The first view per page wins, so a later call with a known path does not replace an earlier
     * null path. Lookup order is the page index service, then the page directory's index.json.
     * Only IOException is caught in the fallback, and then the stored path is null.
     */
    private void addPageLinkView(Map<String, McpGraphElementPageLinkView> target, UUID pageUuid, String knownPath) {
        String pageIdStr = pageUuid.toString();
        if (target.containsKey(pageIdStr)) {
            return;
        }
        String path = knownPath;
        if (path == null || path.isBlank()) {
            path = docPageIndexService.resolveByUuid(pageUuid)
                    .map(DocPageIndexService.Record::filePath)
                    .orElseGet(() -> {
                        try {
                            Path pageDir = localDocumentationProvider.findPageDirById(pageUuid);
                            ObjectNode index = indexJsonService.read(pageDir);
                            return localDocumentationProvider.resolveContentPath(pageDir, index);
                        } catch (IOException e) {
                            log.debug("Не удалось получить путь страницы {}: {}", pageUuid, e.getMessage());
                            return null;
                        }
                    });
        }
        target.put(pageIdStr, new McpGraphElementPageLinkView(pageIdStr, path));
    }

    /**
     * pageId wins over pagePath when both are given. The content path is turned into UI form so it
     * compares directly with graph links. An invalid page UUID or a missing pair gives
     * BadRequestException, and an IOException becomes a BadRequestException through
     * wrapLinkException.
     */
    private PageContext resolvePage(String pagePath, String pageId) {
        try {
            Path pageDir;
            if (pageId != null && !pageId.isBlank()) {
                UUID pid;
                try {
                    pid = UUID.fromString(pageId);
                } catch (IllegalArgumentException ex) {
                    throw new BadRequestException(AppCodeMessageKey.RESP_INVALID_PATH,
                            Map.of("0", "Некорректный UUID страницы: " + pageId));
                }
                pageDir = localDocumentationProvider.findPageDirById(pid);
            } else if (pagePath != null && !pagePath.isBlank()) {
                pageDir = resolvePageDirByPath(pagePath);
            } else {
                throw new BadRequestException(AppCodeMessageKey.RESP_INVALID_PATH,
                        Map.of("0", "Не указан pagePath или pageId"));
            }

            UUID pageUuid = localDocumentationProvider.getPageUuidFromDirectory(pageDir);
            ObjectNode pageIndex = indexJsonService.read(pageDir);
            String contentPath = DocumentationLinkPaths.toUiPath(
                    localDocumentationProvider.resolveContentPath(pageDir, pageIndex));
            return new PageContext(pageDir, pageUuid, contentPath);
        } catch (PageNotFoundException | BadRequestException e) {
            // Rethrown as they are so callers and clients keep the specific error type and message
            // key.
            throw e;
        } catch (IOException e) {
            throw wrapLinkException("разрешении страницы документации", e);
        }
    }

    /**
     * Normalises and confines the path to the base directory. Example: " /docs\api/readme.md" is
     * trimmed, gets forward slashes and loses the leading slash, giving "docs/api/readme.md". If
     * that names a file, its parent baseDir/docs/api is the page directory. Any ".." substring is
     * rejected outright, even inside names. The startsWith check after normalize keeps the result
     * under baseDir.
     */
    private Path resolvePageDirByPath(String pagePath) throws IOException {
        Path baseDir = localDocumentationProvider.getBaseDir();
        if (baseDir == null) {
            throw new IllegalStateException("Базовый каталог документации не настроен");
        }
        String norm = pagePath.trim().replace('\\', '/');
        while (norm.startsWith("/")) {
            norm = norm.substring(1);
        }
        if (norm.contains("..")) {
            throw new BadRequestException(AppCodeMessageKey.RESP_INVALID_PATH, Map.of("0", pagePath));
        }
        Path resolved = baseDir.resolve(norm).normalize();
        if (!resolved.startsWith(baseDir)) {
            throw new BadRequestException(AppCodeMessageKey.RESP_INVALID_PATH, Map.of("0", pagePath));
        }
        if (Files.isDirectory(resolved)) {
            return resolved;
        }
        if (Files.isRegularFile(resolved)) {
            return resolved.getParent();
        }
        throw new PageNotFoundException(AppCodeMessageKey.RESP_PAGE_NOT_FOUND, Map.of("0", pagePath));
    }

    /**
     * Prefers the shared in-memory graph when it has at least one node. It returns that live
     * instance, so link transactions change the stored graph directly. Otherwise it loads from the
     * repository and requires the loaded graph to have nodes. Documentation paths are normalised
     * in place in both cases, so comparisons with UI-form paths line up.
     */
    private EventGraphDTO loadGraphForMutation(UUID repositoryUuid) {
        synchronized (eventGraphStorage) {
            EventGraphDTO inMemory = eventGraphStorage.getGraph();
            if (inMemory != null && inMemory.getNodes() != null && !inMemory.getNodes().isEmpty()) {
                DocumentationLinkPaths.normalizeEventGraphDocumentationPaths(inMemory);
                return inMemory;
            }
        }
        if (repositoryUuid == null) {
            throw new IllegalStateException("Активный репозиторий документации не настроен.");
        }
        EventGraphDTO graph = eventGraphService.loadEventGraphForLinking(repositoryUuid);
        if (graph.getNodes() == null || graph.getNodes().isEmpty()) {
            throw new IllegalStateException("Отсутствуют данные по графу.");
        }
        DocumentationLinkPaths.normalizeEventGraphDocumentationPaths(graph);
        return graph;
    }

    /**
     * Read queries use the same loader, so a read can also normalise the in-memory graph's paths.
     */
    private EventGraphDTO loadGraphFromRepositoryForRead() {
        return loadGraphForMutation(resolveActiveRepositoryUuid());
    }

    /**
     * Null when no documentation repository or id is configured. A non-UUID id string makes
     * UUID.fromString throw IllegalArgumentException.
     */
    private UUID resolveActiveRepositoryUuid() {
        GitRepo repo = gitRepositoryService.getDocumentationGitRepository();
        return repo != null && repo.getId() != null ? UUID.fromString(repo.getId()) : null;
    }

    /**
     * Normalised again because the mutation may have added paths. The graph is saved to the
     * repository when a UUID is known, otherwise only to memory.
     */
    private void persistGraph(EventGraphDTO graph, UUID repositoryUuid) {
        DocumentationLinkPaths.normalizeEventGraphDocumentationPaths(graph);
        if (repositoryUuid != null) {
            eventGraphService.saveEventGraph(graph, repositoryUuid);
        } else {
            eventGraphService.saveEventGraphToMemory(graph);
        }
    }

    /**
     * Resolved page: its directory, the UUID read from that directory, and its content path in UI
     * form.
     */
    private record PageContext(Path pageDir, UUID pageUuid, String contentPath) {
    }

    /**
     * Pre-change page state: a full copy of index.json, and the legacy array plus whether the key
     * existed. It also holds the array-form entry, or null when absent or when the file is in
     * legacy form.
     */
    private record PageLinkSnapshot(
            ObjectNode pageIndex,
            JsonNode legacyPageLinks,
            boolean legacyPageHadEntry,
            JsonNode newFormatEntry,
            UUID pageUuid) {
    }

    /**
     * Only the legacy fields or only the array-form entry are filled, depending on the file's
     * current form. An IOException becomes a BadRequestException; since this runs before any
     * change, the transaction then aborts with nothing to undo.
     */
    private PageLinkSnapshot capturePageLinkSnapshot(Path pageDir, UUID pageUuid) {
        try {
            ObjectNode pageIndex = indexJsonService.read(pageDir);
            ObjectNode pageCopy = pageIndex.deepCopy();

            JsonNode legacyPageLinks = null;
            boolean legacyPageHadEntry = false;
            JsonNode newFormatEntry = null;
            Path baseDir = localDocumentationProvider.getBaseDir();
            if (baseDir != null) {
                Path linksFile = baseDir.resolve("_page_links.json");
                if (Files.exists(linksFile)) {
                    JsonNode root = objectMapper.readTree(linksFile.toFile());
                    String pageIdStr = pageUuid.toString();
                    if (root.isObject()) {
                        if (((ObjectNode) root).has(pageIdStr)) {
                            legacyPageHadEntry = true;
                            legacyPageLinks = ((ObjectNode) root).get(pageIdStr).deepCopy();
                        }
                    } else if (root.isArray()) {
                        for (JsonNode entry : root) {
                            if (entry.isObject() && pageIdStr.equals(entry.get("pageId").asText())) {
                                newFormatEntry = entry.deepCopy();
                                break;
                            }
                        }
                    }
                }
            }

            return new PageLinkSnapshot(pageCopy, legacyPageLinks, legacyPageHadEntry, newFormatEntry, pageUuid);
        } catch (IOException e) {
            throw wrapLinkException("чтении состояния страницы", e);
        }
    }

    /**
     * Rewrites index.json, then the legacy entry, then the array-form entry. Failures are logged
     * at warn rather than thrown, so the caller's original exception still propagates.
     */
    private void restorePageLinkSnapshot(Path pageDir, PageLinkSnapshot snapshot) {
        if (snapshot == null) {
            return;
        }
        try {
            indexJsonService.write(pageDir, snapshot.pageIndex());
            restoreLegacyPageLinksEntry(snapshot);
            restoreNewPageLinksEntry(snapshot);
        } catch (IOException e) {
            log.warn("Не удалось откатить изменения связей страницы {}: {}", pageDir, e.getMessage());
        }
    }

    /**
     * When the legacy snapshot had the key, that exact array is put back, or the key is removed if
     * its value was null, and the file is deleted when nothing remains. When it lacked the key,
     * any key added since is removed from a legacy-form file. An array-form file is left alone in
     * that second case.
     */
    private void restoreLegacyPageLinksEntry(PageLinkSnapshot snapshot) throws IOException {
        Path baseDir = localDocumentationProvider.getBaseDir();
        if (baseDir == null) {
            return;
        }
        Path linksFile = baseDir.resolve("_page_links.json");
        String pageIdStr = snapshot.pageUuid().toString();

        if (snapshot.legacyPageHadEntry()) {
            ObjectNode linksRoot;
            if (Files.exists(linksFile)) {
                JsonNode root = objectMapper.readTree(linksFile.toFile());
                linksRoot = root.isObject() ? (ObjectNode) root : objectMapper.createObjectNode();
            } else {
                linksRoot = objectMapper.createObjectNode();
            }
            if (snapshot.legacyPageLinks() != null) {
                linksRoot.set(pageIdStr, snapshot.legacyPageLinks().deepCopy());
            } else {
                linksRoot.remove(pageIdStr);
            }
            if (linksRoot.isEmpty()) {
                if (Files.exists(linksFile)) {
                    Files.delete(linksFile);
                }
            } else {
                objectMapper.writeValue(linksFile.toFile(), linksRoot);
            }
        } else {
            if (!Files.exists(linksFile)) {
                return;
            }
            JsonNode root = objectMapper.readTree(linksFile.toFile());
            if (!root.isObject()) {
                return;
            }
            ObjectNode linksRoot = (ObjectNode) root;
            if (!linksRoot.has(pageIdStr)) {
                return;
            }
            linksRoot.remove(pageIdStr);
            if (linksRoot.isEmpty()) {
                Files.delete(linksFile);
            } else {
                objectMapper.writeValue(linksFile.toFile(), linksRoot);
            }
        }
    }

    /**
     * Has three cases. If only legacy state was captured, there is nothing to do here. If no entry
     * existed in either form, any page entry added since is removed. Otherwise the captured entry
     * replaces the current one. Example: linking on a missing file fails after writing; both
     * snapshot parts are empty, so P's entry is removed, and as the only entry the file is
     * deleted.
     */
    private void restoreNewPageLinksEntry(PageLinkSnapshot snapshot) throws IOException {
        if (snapshot.newFormatEntry() == null && snapshot.legacyPageHadEntry()) {
            return;
        }
        if (snapshot.newFormatEntry() == null) {
            removePageEntryFromNewFormat(snapshot.pageUuid());
            return;
        }
        Path baseDir = localDocumentationProvider.getBaseDir();
        if (baseDir == null) {
            return;
        }
        Path linksFile = baseDir.resolve("_page_links.json");
        String pageIdStr = snapshot.pageUuid().toString();

        ArrayNode root;
        if (Files.exists(linksFile)) {
            JsonNode existing = objectMapper.readTree(linksFile.toFile());
            root = existing.isArray() ? (ArrayNode) existing : objectMapper.createArrayNode();
        } else {
            root = objectMapper.createArrayNode();
        }

        ArrayNode updated = objectMapper.createArrayNode();
        // Rebuilding keeps only object entries for other pages, and the restored entry goes to the
        // end.
        for (JsonNode entry : root) {
            if (entry.isObject() && !pageIdStr.equals(entry.get("pageId").asText())) {
                updated.add(entry);
            }
        }
        updated.add(snapshot.newFormatEntry().deepCopy());

        if (updated.isEmpty()) {
            Files.deleteIfExists(linksFile);
        } else {
            objectMapper.writeValue(linksFile.toFile(), updated);
        }
    }

    /**
     * Removes every entry with this pageId from an array-form file and deletes the file when none
     * remain. A legacy-form or missing file is not touched.
     */
    private void removePageEntryFromNewFormat(UUID pageUuid) throws IOException {
        Path baseDir = localDocumentationProvider.getBaseDir();
        if (baseDir == null) {
            return;
        }
        Path linksFile = baseDir.resolve("_page_links.json");
        if (!Files.exists(linksFile)) {
            return;
        }
        JsonNode root = objectMapper.readTree(linksFile.toFile());
        if (!root.isArray()) {
            return;
        }
        String pageIdStr = pageUuid.toString();
        ArrayNode updated = objectMapper.createArrayNode();
        for (JsonNode entry : root) {
            if (entry.isObject() && !pageIdStr.equals(entry.get("pageId").asText())) {
                updated.add(entry);
            }
        }
        if (updated.isEmpty()) {
            Files.deleteIfExists(linksFile);
        } else {
            objectMapper.writeValue(linksFile.toFile(), updated);
        }
    }

    /**
     * A JSON round trip gives an independent copy of all nested lists and sets, as long as
     * EventGraphDTO serialises fully with default Jackson settings.
     */
    private EventGraphDTO deepCopyGraph(EventGraphDTO graph) {
        try {
            return objectMapper.readValue(objectMapper.writeValueAsBytes(graph), EventGraphDTO.class);
        } catch (IOException e) {
            throw wrapLinkException("создании снимка графа", e);
        }
    }

    /**
     * Writes the five properties back into the same instance, so any reference to it, such as the
     * request graph or the stored in-memory graph, sees the restored state.
     */
    private void restoreGraphFromSnapshot(EventGraphDTO graph, EventGraphDTO snapshot) {
        graph.setName(snapshot.getName());
        graph.setNodes(snapshot.getNodes());
        graph.setLinks(snapshot.getLinks());
        graph.setEvents(snapshot.getEvents());
        graph.setErrors(snapshot.getErrors());
    }

    /**
     * Removes the typed row after a failed link. Database errors are only logged, so the original
     * failure is what the caller sees.
     */
    private void rollbackDbLink(UUID pageUuid, UUID objectUuid, String normalizedType) {
        try {
            linkRepository.delete(pageUuid, objectUuid, normalizedType.toUpperCase(Locale.ROOT));
        } catch (DataAccessException ex) {
            log.warn("Не удалось откатить doc_page_graph_link: page={}, object={}: {}",
                    pageUuid, objectUuid, ex.getMessage());
        }
    }

    /**
     * Re-creates the row removed by a failed unlink. Database errors are only logged here too.
     */
    private void restoreDbLink(UUID pageUuid, UUID objectUuid, String normalizedType) {
        try {
            docPageIndexService.upsertGraphLink(pageUuid, objectUuid, normalizedType.toUpperCase(Locale.ROOT));
        } catch (DataAccessException ex) {
            log.warn("Не удалось восстановить doc_page_graph_link: page={}, object={}: {}",
                    pageUuid, objectUuid, ex.getMessage());
        }
    }

    /**
     * BadRequestException and PageNotFoundException come back unchanged. An IOException becomes a
     * BadRequestException whose message names the action. Other runtime exceptions pass through,
     * and any remaining checked exception is wrapped with its cause.
     */
    private RuntimeException wrapLinkException(String action, Exception e) {
        if (e instanceof BadRequestException || e instanceof PageNotFoundException) {
            return (RuntimeException) e;
        }
        if (e instanceof IOException) {
            return new BadRequestException(AppCodeMessageKey.RESP_INVALID_PATH,
                    Map.of("0", "Ошибка при " + action + ": " + e.getMessage()));
        }
        if (e instanceof RuntimeException re) {
            return re;
        }
        return new RuntimeException("Ошибка при " + action + ": " + e.getMessage(), e);
    }

    /**
     * Throws IllegalStateException when the local clone is missing; otherwise it prepares the
     * documentation provider for linking.
     */
    private void ensureRepositoryCloned() {
        if (!localGitRepositoryService.isRepositoryExists()) {
            throw new IllegalStateException("Repository is not cloned. Please clone the repository first using 'cloneDocumentationRepository' tool.");
        }
        localDocumentationProvider.ensureReadyForGraphLinking();
    }

    // старый формат файла страница → массив связанных id
    private void updateLegacyPageLinksFile(String objectId, UUID pageUuid) throws IOException {
        // Adds the id to the page's array in the legacy object form. Example: {"P":["A"]} plus B
        // gives {"P":["A","B"]}; adding A again keeps the content but still rewrites the file.
        // Unlike the other file helpers, a missing base directory throws here instead of
        // returning.
        if (objectId == null || objectId.isBlank()) {
            throw new IllegalArgumentException("objectId не может быть пустым");
        }
        if (pageUuid == null) {
            throw new IllegalArgumentException("pageUuid не может быть null");
        }

        Path baseDir = localDocumentationProvider.getBaseDir();
        if (baseDir == null) {
            throw new IllegalStateException("Базовый каталог документации не настроен");
        }

        Path linksFile = baseDir.resolve("_page_links.json");
        ObjectNode linksRoot;

        if (Files.exists(linksFile)) {
            JsonNode existing = objectMapper.readTree(linksFile.toFile());
            if (!existing.isObject()) {
                return; // файл нового формата (массив) ведёт updateNewPageLinksFile
            }
            linksRoot = (ObjectNode) existing;
        } else {
            linksRoot = objectMapper.createObjectNode();
        }

        String pageIdStr = pageUuid.toString();
        ArrayNode pageLinks;

        // A page value that is missing or is not an array is replaced by a fresh array holding
        // just this id.
        if (linksRoot.has(pageIdStr) && linksRoot.get(pageIdStr).isArray()) {
            pageLinks = (ArrayNode) linksRoot.get(pageIdStr);
        } else {
            pageLinks = objectMapper.createArrayNode();
        }

        // проверяем, есть ли уже такой objectId
        boolean alreadyExists = false;
        for (JsonNode link : pageLinks) {
            // Compares by asText, so a stored number 5 also matches the id "5".
            if (objectId.equals(link.asText())) {
                alreadyExists = true;
                break;
            }
        }

        if (!alreadyExists) {
            pageLinks.add(objectId);
            linksRoot.set(pageIdStr, pageLinks);
        }

        Files.createDirectories(linksFile.getParent());
        objectMapper.writeValue(linksFile.toFile(), linksRoot);
    }

    /**
     * Turns a malformed id such as "abc" into a BadRequestException naming the value instead of an
     * IllegalArgumentException.
     */
    private UUID parseObjectUuid(String graphElementId) {
        try {
            return UUID.fromString(graphElementId);
        } catch (IllegalArgumentException e) {
            throw new BadRequestException(AppCodeMessageKey.RESP_INVALID_PATH,
                    Map.of("0", "Некорректный UUID элемента графа: " + graphElementId));
        }
    }

    /**
     * Example: " Topic " becomes "topic", and null or blank becomes "event". Unsupported values
     * are not rejected here; they fail later in toNodeTypeEnum callers.
     */
    private static String normalizeObjectType(String objectType) {
        if (objectType == null || objectType.isBlank()) {
            return "event";
        }
        return objectType.trim().toLowerCase(Locale.ROOT);
    }

    private static String toIndexLinkedObjectType(String normalizedType) {
        return switch (normalizedType) {
            case "service", "topic", "http", "event" -> normalizedType;
            default -> normalizedType;
        };
    }

    /**
     * "event" maps to null because events live in their own list. Callers test for "event" before
     * calling this.
     */
    private static NodeDTO.TypeEnum toNodeTypeEnum(String normalizedType) {
        return switch (normalizedType) {
            case "service" -> NodeDTO.TypeEnum.SERVICE;
            case "topic" -> NodeDTO.TypeEnum.TOPIC;
            case "http" -> NodeDTO.TypeEnum.HTTP;
            default -> null;
        };
    }

    /**
     * Keeps one entry per path under DocumentationLinkPaths.equals, storing the UI form. An
     * existing variant of the same path is replaced, not duplicated. A null list is created and
     * handed to the element through the setter before use.
     */
    private static void addDocFileLinkToList(Supplier<List<String>> listGetter,
                                             Consumer<List<String>> listSetter,
                                             String contentPath) {
        if (contentPath == null || contentPath.isBlank()) {
            return;
        }
        List<String> links = listGetter.get();
        if (links == null) {
            links = new ArrayList<>();
            listSetter.accept(links);
        }
        String uiPath = DocumentationLinkPaths.toUiPath(contentPath);
        links.removeIf(link -> DocumentationLinkPaths.equals(link, uiPath));
        links.add(uiPath);
    }

    /**
     * Same rule as the list variant. A newly created set is a HashSet, so the order of paths is
     * not kept.
     */
    private static void addDocFileLinkToSet(Supplier<Set<String>> setGetter,
                                            Consumer<Set<String>> setSetter,
                                            String contentPath) {
        if (contentPath == null || contentPath.isBlank()) {
            return;
        }
        Set<String> links = setGetter.get();
        if (links == null) {
            links = new HashSet<>();
            setSetter.accept(links);
        }
        String uiPath = DocumentationLinkPaths.toUiPath(contentPath);
        links.removeIf(link -> DocumentationLinkPaths.equals(link, uiPath));
        links.add(uiPath);
    }

    /**
     * No UI-form conversion here. Callers pass PageContext paths, which resolvePage has already
     * converted.
     */
    private static void removeDocFileLinkFromList(List<String> links, String contentPath) {
        if (links == null || contentPath == null) {
            return;
        }
        links.removeIf(link -> DocumentationLinkPaths.equals(link, contentPath));
    }

    private static void removeDocFileLinkFromSet(Set<String> links, String contentPath) {
        if (links == null || contentPath == null) {
            return;
        }
        links.removeIf(link -> DocumentationLinkPaths.equals(link, contentPath));
    }

    /**
     * A null set is created as a LinkedHashSet and set on the element, so pages keep their
     * insertion order. Adding a page already present changes nothing.
     */
    private static void addRelatedPage(Supplier<Set<UUID>> getter, Consumer<Set<UUID>> setter, UUID pageUuid) {
        Set<UUID> pages = getter.get();
        if (pages == null) {
            pages = new LinkedHashSet<>();
            setter.accept(pages);
        }
        pages.add(pageUuid);
    }

    /**
     * The setter gets the same set back even when it is now empty, so the element keeps an empty
     * set rather than null.
     */
    private static void removeRelatedPage(Set<UUID> pages, Consumer<Set<UUID>> setter, UUID pageUuid) {
        if (pages == null) {
            return;
        }
        pages.remove(pageUuid);
        setter.accept(pages);
    }

}
