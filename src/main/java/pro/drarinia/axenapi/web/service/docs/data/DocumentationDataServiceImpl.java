/*
 * Assembles what documentation generation needs from an event graph: an optionally
 * service-filtered graph projection, the OpenAPI specifications, the service nodes, the pages
 * linked from them and a tree of those pages by folder path. prepare drives the flow. It collects
 * file links from each service, its events, endpoints and topics, and resolves each link and its
 * descendant pages through DocumentationProvider. It keys the pages by id and by normalized folder
 * path, then builds the tree from the path keys. Everything is bundled into one PreparedDocData,
 * and nothing is kept between calls.
 */
package pro.drarinia.axenapi.web.service.docs.data;

import com.fasterxml.jackson.core.JsonProcessingException;

import io.swagger.v3.oas.models.OpenAPI;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

import pro.drarinia.axenapi.web.exception.PageNotFoundException;
import pro.drarinia.axenapi.web.graph.EventGraphFacade;
import pro.drarinia.axenapi.web.model.DocumentationPageInfo;
import pro.drarinia.axenapi.web.model.DocumentationTreeLevel;
import pro.drarinia.axenapi.web.model.NodeDTO;
import pro.drarinia.axenapi.web.service.DocumentationProvider;
import pro.drarinia.axenapi.web.service.MessageHelper;
import pro.drarinia.axenapi.web.util.openapi.generator.OpenApiGeneratorFacade;

@Slf4j
@Service
@RequiredArgsConstructor
class DocumentationDataServiceImpl implements DocumentationDataService {

    private static final String MD_EXTENSION = ".md";

    private final DocumentationProvider documentationProvider;
    private final MessageHelper messageHelper;
    private final OpenApiGeneratorFacade openApiGeneratorFacade;

    @Override
    public PreparedDocData prepare(EventGraphFacade eventGraph, Collection<UUID> serviceIds) {

        // Null or empty serviceIds keep the whole graph; otherwise every later step, the OpenAPI
        // specs included, works on the filtered graph.
        if (!CollectionUtils.isEmpty(serviceIds)) {
            eventGraph = eventGraph.filterByServices(serviceIds);
        }

        PreparedDocData.EventGraphProjection graphProj = new PreparedDocData.EventGraphProjection(eventGraph);

        Map<String, OpenAPI> spec = specPrepare(eventGraph);

        // Only SERVICE nodes become ServiceNode wrappers, all sharing the one projection.
        List<PreparedDocData.ServiceNode> services = eventGraph.getNodes().stream()
                .filter(n -> NodeDTO.TypeEnum.SERVICE.equals(n.getType()))
                .map(n -> new PreparedDocData.ServiceNode(n.getId(), graphProj))
                .toList();

        // pre-fetch всех документационных страниц
        Map<UUID, DocumentationPageInfo> docsById = services.stream()
                .flatMap(s -> Stream.concat(
                        Stream.concat(
                                org.apache.commons.collections4.CollectionUtils.emptyIfNull(s.getServiceNode().getDocumentationFileLinks()).stream(),
                                graphProj.getEvents(s.getServiceNode().getId()).stream()
                                        .flatMap(e -> e.getDocumentationFileLinks().stream())
                        ),
                        Stream.concat(
                                s.getEndpoints().stream().flatMap(n -> org.apache.commons.collections4.CollectionUtils.emptyIfNull(n.getDocumentationFileLinks()).stream()),
                                s.getTopics().stream().flatMap(n -> org.apache.commons.collections4.CollectionUtils.emptyIfNull(n.getDocumentationFileLinks()).stream())
                        )
                ))
                .map(path -> {
                    // Each link is resolved together with its descendant pages. An IOException is
                    // rethrown unchecked and aborts prepare, while missing pages are only logged
                    // inside collectPagesById. The per-link maps are merged by page id; when one
                    // page is reached from several links, the later entry replaces the earlier,
                    // leaving one entry per id in an unmodifiable map.
                    try {
                        return collectPagesById(path);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                })
                .flatMap(map -> map.entrySet().stream())
                .collect(Collectors.toUnmodifiableMap(
                        Map.Entry::getKey,
                        Map.Entry::getValue,
                        (o, n) -> n
                ));

        // Keys each page by "/" plus its folder path: "\\guides\\intro\\index.md" gives
        // "guides/intro" and the key "/guides/intro", while a top-level "index.md" gives "" and
        // the key "/", the root. On a key clash the page met first is kept, and since docsById has
        // no defined order, which page that is is not fixed.
        Map<String, DocumentationPageInfo> pageMapping = docsById.values().stream()
                .collect(Collectors.toMap(
                        p -> "/" + normalizePagePathForTree(p.getPagePath()),
                        Function.identity(),
                        (o, n) -> o
                ));

        PreparedDocData.PageTreeNode pathTree = buildPageTree(pageMapping);

        return new PreparedDocData(graphProj, spec, services, docsById, pageMapping, pathTree);
    }

    private Map<String, OpenAPI> specPrepare(EventGraphFacade eventGraph) {
        try {
            return openApiGeneratorFacade.getOpenAPISpecifications(eventGraph);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the page for path and, when it reports children, every page below it, found by
     * recursing on each child's pagePath. A PageNotFoundException is logged and ends only the
     * current call: the map keeps what was already added, and a missing child does not stop its
     * siblings.
     */
    private Map<UUID, DocumentationPageInfo> collectPagesById(String path) throws IOException {
        Map<UUID, DocumentationPageInfo> result = new HashMap<>();
        try {
            DocumentationPageInfo page = documentationProvider.getPageInfoByContentPath(path);
            result.put(page.getId(), page);
            if (page.getHasChildren()) {
                // The child level is looked up by the folder path from toPath;
                // "/guides/intro/index.md" gives "guides/intro".
                DocumentationTreeLevel level = documentationProvider.getLevel(toPath(path));
                for (DocumentationPageInfo p : level.getPages()) {
                    result.putAll(collectPagesById((p.getPagePath())));
                }
            }
        } catch (PageNotFoundException pnf) {
            log.warn("Не найдена страница документации: {}", messageHelper.getMessage(pnf));
        }

        return result;
    }

    /**
     * With no pages the tree is a lone root named after the documentation base directory.
     * Otherwise the page keyed "/" supplies the root title and data; without one, the base
     * directory name is used with no data.
     */
    private PreparedDocData.PageTreeNode buildPageTree(Map<String, DocumentationPageInfo> pageMapping) {
        if (CollectionUtils.isEmpty(pageMapping))
            return new PreparedDocData.PageTreeNode(getRootPathName(), null);

        DocumentationPageInfo rootData = pageMapping.get("/");
        PreparedDocData.PageTreeNode root = (rootData == null) ?
                new PreparedDocData.PageTreeNode(getRootPathName(), null) :
                new PreparedDocData.PageTreeNode(rootData.getTitle(), rootData);

        pageMapping.entrySet().stream()
                .filter(e -> !Objects.equals("/", e.getKey()))
                .forEach(e -> {
                    // Walks each key one segment at a time, skipping the empty segment before the
                    // leading slash, and looks up the page for the prefix built so far. For
                    // "/guides/intro" the prefixes are "/guides" then "/guides/intro", and a
                    // folder with no page of its own gets null data. Each node comes from
                    // getOrCreateChild on the current node, and the walk continues from the node
                    // returned.
                    String[] segments = e.getKey().split("/");
                    PreparedDocData.PageTreeNode curr = root;
                    StringBuilder builder = new StringBuilder();
                    for (String segment : segments) {
                        if (segment.isBlank())
                            continue;

                        builder.append("/").append(segment);
                        DocumentationPageInfo data = pageMapping.get(builder.toString());
                        curr = curr.getOrCreateChild(segment, data);
                    }
                });

        return root;
    }
    /**
     * Turns a page file path into its folder path. Backslashes become slashes, leading slashes are
     * dropped and a trailing .md file name is cut off with its slash. Segments are then trimmed
     * and blank ones removed, so " a /b/page.md" becomes "a/b". A null path stays null.
     */
    private String normalizePagePathForTree(String pagePath) {
        if (pagePath == null)
            return null;

        String p = pagePath.replace("\\", "/")
                .replaceAll("^/+", "");

        if (p.endsWith(MD_EXTENSION)) {
            int lastSlash = p.lastIndexOf('/');
            p = (lastSlash >= 0) ? p.substring(0, lastSlash) : "";
        }

        return Arrays.stream(p.split("/"))
                .map(String::trim)
                .filter(seg -> !seg.isBlank())
                .collect(Collectors.joining("/"));
    }
    /**
     * Keeps non-blank segments that do not end in .md, so every .md segment is dropped, not only
     * the last: "/guides/intro/index.md" gives "guides/intro". Unlike normalizePagePathForTree, it
     * neither trims segments nor converts backslashes.
     */
    private String toPath(String path) {
        if (path == null)
            return null;

        return Arrays.stream(path.split("/"))
                .filter(s -> !StringUtils.isBlank(s))
                .filter(s -> !s.endsWith(".md"))
                .collect(Collectors.joining("/"));
    }

    /**
     * Uses the last name element of the base directory path, so a base directory ending in "docs"
     * yields "docs".
     */
    private String getRootPathName() {
        return documentationProvider.getBaseDir().getFileName().toString();
    }
}
