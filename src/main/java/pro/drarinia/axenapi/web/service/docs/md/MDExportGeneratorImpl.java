/*
 * Builds one Markdown export out of a prepared documentation tree and the OpenAPI specs of the
 * chosen services. It writes the result under a folder named by task id. generate first fills a
 * single anchor map that the table of contents, page headings and appendix all read, so every link
 * and its target get the same id. It then writes the title page, the contents list and each page
 * body (links rewritten, HTML escaped outside code, nearby files copied) into a ".temp" file. The
 * appendix follows with HTTP methods, topics and data models, each model shown with a JSON
 * structure and a random example. Finally it moves the finished file to its final name.
 */
package pro.drarinia.axenapi.web.service.docs.md;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.samskivert.mustache.Mustache;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.media.Content;
import io.swagger.v3.oas.models.media.MediaType;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.responses.ApiResponse;
import io.swagger.v3.oas.models.responses.ApiResponses;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StopWatch;

import pro.drarinia.axenapi.web.config.ExportConfig;
import pro.drarinia.axenapi.web.graph.EventGraphFacade;
import pro.drarinia.axenapi.web.model.BranchInfo;
import pro.drarinia.axenapi.web.model.DocumentationPageInfo;
import pro.drarinia.axenapi.web.model.EventDTO;
import pro.drarinia.axenapi.web.model.NodeDTO;
import pro.drarinia.axenapi.web.service.BranchService;
import pro.drarinia.axenapi.web.service.DocumentationProvider;
import pro.drarinia.axenapi.web.service.IndexJsonService;
import pro.drarinia.axenapi.web.service.docs.data.DocumentationDataService;
import pro.drarinia.axenapi.web.service.docs.data.PreparedDocData;

/**
 * Spring service with no per-export fields: anchor maps, doc-page caches and writers are built
 * inside each generate call and passed down as parameters; only the mapper and the random source
 * are shared between calls.
 */
@Slf4j
@Service
@RequiredArgsConstructor
class MDExportGeneratorImpl implements MDExportGenerator {

    /**
     * Every page heading in the body is written at this one level ("##"), whatever its depth in
     * the tree; nesting shows only as indentation in the contents list.
     */
    private static final int HEADER_LEVEL = 2;

    /**
     * rewriteToResourcesDir puts this directly in front of the page path with no separator, so a
     * page path "/guide/intro.md" becomes "resources/guide/intro.md".
     */
    private static final String RESOURCES_DIR = "resources";

    /**
     * normalizePagePathForTree uses this suffix to tell a page file from a folder path and drop
     * the file name.
     */
    private static final String MD_EXTENSION = ".md";

    /**
     * copySiblingFiles skips any file with this name, both beside the page and inside its files
     * folder.
     */
    private static final String INDEX_FILE = IndexJsonService.INDEX_FILE_NAME;

    /** Вложения страницы: {@code <страница>/files/}. */
    private static final String ATTACHMENTS_DIR = "files";

    /**
     * Its anchor id comes from slugify: lower-casing, spaces to "_", and removing every character
     * outside a-z, 0-9 and "_" leaves "_api", and trimming underscores gives "api".
     */
    private static final String APPENDIX_TITLE = "Приложение: Спецификации API";
    private static final String APPENDIX_TOC_TITLE = "Приложения";
    private static final String HTTP_METHODS_TITLE = "HTTP-методы";
    private static final String TOPICS_TITLE = "Топики";
    private static final String MODELS_TITLE = "Модели данных";

    /**
     * Written between the title page, contents, page bodies and appendix; generate also writes the
     * same markup once as a literal.
     */
    private static final String PAGE_BREAK = "<div class=\"page-break\"></div>";
    private static final DateTimeFormatter DATE_TIME_PATTERN = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");

    /**
     * One shared generator for example values, so integers, numbers, strings and enum picks in the
     * "Пример данных" blocks differ from one export to the next.
     */
    private static final Random RANDOM = new Random();

    /**
     * Serializes schema structures and examples: indented output, null entries left out, and
     * java.time values handled by the registered module.
     */
    private final ObjectMapper objectMapper =
            new ObjectMapper()
                    .enable(SerializationFeature.INDENT_OUTPUT)
                    .setSerializationInclusion(JsonInclude.Include.NON_NULL)
                    .registerModule(new JavaTimeModule());

    /**
     * All four final fields are filled by the constructor that Lombok generates for them.
     */
    private final DocumentationProvider documentationProvider;
    private final BranchService branchService;
    private final DocumentationDataService documentationDataService;
    private final ExportConfig exportConfig;

    private BranchInfo getCurrentBranch() {
        return branchService.getCurrentBranch();
    }

    /**
     * Renders the classpath Mustache title template with four keys. On a missing template or read
     * error it logs and returns "", so the export goes on without a title page instead of failing.
     */
    private String fillTitlePage(String projectName, List<String> services, String version, String updateDate) {
        try (InputStream is = getClass().getClassLoader().getResourceAsStream("templates/titlePage.mustache")) {
            // getResourceAsStream gives null rather than throwing when the resource is absent;
            // throwing here routes that case into the same catch block.
            if (is == null) throw new IOException("Template not found: templates/titlePage.mustache");
            return Mustache.compiler()
                    .compile(new InputStreamReader(is, StandardCharsets.UTF_8))
                    .execute(Map.ofEntries(
                            Map.entry("projectName", projectName),
                            Map.entry("services", services),
                            Map.entry("version", version),
                            Map.entry("updateDate", updateDate)
                    ));
        } catch (IOException e) {
            log.error("Error filling title page template", e);
            return "";
        }
    }

    @Override
    public String generate(
            String taskId,
            EventGraphFacade eventGraph,
            Collection<UUID> serviceIds) {
        // The base path is joined by plain concatenation, so it must end with a separator:
        // "/exports/" plus task "42" gives "/exports/42/documentation.md".
        Path result = Path.of(exportConfig.getBasePath() + taskId + "/documentation.md");
        // An existing file for the task id is returned as it is; the graph and service ids passed
        // in this call are not looked at.
        if (Files.exists(result)) {
            log.info("{} документация для taskId {} уже существует, возвращаю существующий файл", "Markdown", taskId);
            return result.toAbsolutePath().toString();
        }
        // Timings for each stage are collected and logged in seconds when the export finishes.
        StopWatch stopWatch = new StopWatch();

        stopWatch.start("prepare data for doc");
        PreparedDocData preparedData = documentationDataService.prepare(eventGraph, serviceIds);
        stopWatch.stop();

        // Built before anything is written because the contents list, page headings and appendix
        // tables all look ids up in this map; filling it later would leave early links without
        // targets.
        Map<String, String> anchorIds = buildAnchorIdMap(preparedData);

        BranchInfo branchInfo = getCurrentBranch();
        // Services are listed in the order of preparedData.services(). Branch name and last commit
        // go through Objects.toString because Map.ofEntries in fillTitlePage rejects null values.
        String title = fillTitlePage(
                "Сводная документация",
                preparedData.services().stream().map(s -> s.getServiceNode().getName()).toList(),
                Objects.toString(branchInfo.getName(), ""),
                Objects.toString(branchInfo.getLastCommit(), ""));

        stopWatch.start("build headers");
        String headers = buildDocumentHeader(preparedData, anchorIds);
        stopWatch.stop();

        stopWatch.start("compose md docx");
        try {
            // Content is written to a ".temp" sibling first, so documentation.md exists only once
            // fully written, and the early-return check never hands out a half-written file.
            Path path = Path.of(exportConfig.getBasePath() + taskId + "/" + "documentation.md" + ".temp");
            // Also creates the task folder, which later serves as the root for copied attachments
            // and for rewritten relative links.
            Files.createDirectories(path.getParent());
            try (BufferedWriter writer = Files.newBufferedWriter(path)) {
                writer.write(title);
                writer.newLine();
                writer.write("<div class=\"page-break\"></div>");
                writer.newLine();
                writer.newLine();
                writer.write("## Содержание");
                writer.newLine();
                writer.newLine();
                writer.write(headers);
                writer.newLine();
                writer.write(PAGE_BREAK);
                writer.newLine();
                // The temp file's folder is passed as the output root, so copied files and the
                // "./resources/..." links in the body both resolve from where documentation.md
                // ends up.
                appendNodeContent(preparedData.pageTreeNode(), writer, new ArrayList<>(), path.getParent(), anchorIds);
                appendAppendixSection(preparedData, writer, anchorIds);
            }
            // Without REPLACE_EXISTING, Files.move throws if documentation.md already appeared
            // since the check above; that IOException is wrapped like any other write error.
            Files.move(path, result);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        stopWatch.stop(); // compose md docx

        log.info(stopWatch.prettyPrint(TimeUnit.SECONDS));
        return result.toAbsolutePath().toString();
    }

    /**
     * Produces the nested Markdown list used as the contents: the page tree first, then the
     * appendix entries.
     */
    private String buildDocumentHeader(PreparedDocData data, Map<String, String> anchorIds) {
        StringBuilder sb = new StringBuilder();
        appendNodeLine(data.pageTreeNode(), sb, new ArrayList<>(), 0, anchorIds);
        appendAppendixHeader(data, sb, anchorIds);
        return sb.toString();
    }

    /**
     * Recursively writes one list line per tree node, indented two spaces per level. Depth is
     * incremented before writing, so the root (depth 0 on entry) gets two spaces. For a root
     * "Docs" with child "Guide" and grandchild "Intro", the lines carry 2, 4 and 6 spaces and look
     * up keys "page:", "page:Guide" and "page:Guide/Intro".
     */
    private void appendNodeLine(
            PreparedDocData.PageTreeNode node,
            StringBuilder sb,
            List<String> path,
            int depth,
            Map<String, String> anchorIds) {
        // A fresh copy per call so sibling subtrees do not append to each other's path list.
        List<String> newPath = new ArrayList<>(path);
        // The root's own name is never part of a path, which keeps page keys equal to those built
        // from page paths in resolveDocAnchorId.
        if (node.getParent() != null)
            newPath.add(node.getName());
        depth++;
        // fillAnchorIdMap registers a key for every node, but siblings with the same name share
        // one key and so link to the anchor of the first one visited.
        String anchorId = anchorIds.getOrDefault(pageAnchorKey(newPath), "");
        String anchor = anchorId.isBlank() ? "" : "#" + anchorId;
        sb.append("  ".repeat(depth))
                .append("- [")
                .append(node.getName())
                .append("](").append(anchor).append(")")
                .append(System.lineSeparator());

        // Children are visited in list order, the same order fillAnchorIdMap and appendNodeContent
        // use, so ids and headings line up.
        for (PreparedDocData.PageTreeNode child : node.getChildren()) {
            appendNodeLine(child, sb, newPath, depth, anchorIds);
        }
    }

    /**
     * Writes the appendix entries of the contents list at the top indentation level, one entry per
     * service, plus up to three sub-entries per service.
     */
    private void appendAppendixHeader(PreparedDocData data, StringBuilder sb, Map<String, String> anchorIds) {
        // The fallback equals the value fillAppendixAnchorIdMap stores, so the link is the same
        // whether or not the key is present.
        String appendixAnchorId = resolveAnchorId(anchorIds, appendixAnchorKey(), toAnchorId(APPENDIX_TITLE));
        sb.append("- [").append(APPENDIX_TOC_TITLE).append("](#").append(appendixAnchorId).append(")")
                .append(System.lineSeparator());
        for (PreparedDocData.ServiceNode service : data.services()) {
            String serviceName = service.getServiceNode().getName();
            String serviceUUID = service.getServiceNode().getId().toString();
            // Computed directly instead of read from the map. "service_" is 8 characters and a
            // UUID without its four hyphens is 32, so this is exactly 40 characters and passes
            // slugify's length limit unchanged.
            String serviceAnchorId = toAnchorId("service_" + serviceUUID);
            sb.append("  - [").append("Сервис: ").append(serviceName).append("](#").append(serviceAnchorId).append(")")
                    .append(System.lineSeparator());
            // Appendix sub-entries are listed only when fillAppendixAnchorIdMap registered the
            // section key. This keeps the TOC in step with the has* checks used there.
            if (anchorIds.containsKey(appendixSectionAnchorKey(serviceName, "http"))) {
                appendAppendixHeaderSection(sb, serviceName, serviceAnchorId, HTTP_METHODS_TITLE, "http", appendixSectionAnchorKey(serviceName, "http"), anchorIds);
            }
            if (anchorIds.containsKey(appendixSectionAnchorKey(serviceName, "topics"))) {
                appendAppendixHeaderSection(sb, serviceName, serviceAnchorId, TOPICS_TITLE, "topics", appendixSectionAnchorKey(serviceName, "topics"), anchorIds);
            }
            if (anchorIds.containsKey(appendixSectionAnchorKey(serviceName, "models"))) {
                appendAppendixHeaderSection(sb, serviceName, serviceAnchorId, MODELS_TITLE, "models", appendixSectionAnchorKey(serviceName, "models"), anchorIds);
            }
        }
    }

    /**
     * Writes one appendix sub-entry; the fallback id slugifies the service anchor id passed in,
     * plus "_" and the section type. That is at least 45 characters, so slugify turns it into an
     * "id_" plus hash form.
     */
    private void appendAppendixHeaderSection(
            StringBuilder sb,
            String serviceName,
            String serviceId,
            String title,
            String sectionType,
            String key,
            Map<String, String> anchorIds) {
        String sectionAnchorId = resolveAnchorId(anchorIds, key, toAnchorId(serviceId + "_" + sectionType));
        sb.append("    - [").append(title).append("](#").append(sectionAnchorId).append(")")
                .append(System.lineSeparator());
    }

    /**
     * Writes one page's heading and body, then recurses into its children, giving a depth-first
     * order in which every page is followed by its subtree.
     */
    private void appendNodeContent(
            PreparedDocData.PageTreeNode node,
            BufferedWriter writer,
            List<String> path,
            Path outputRoot,
            Map<String, String> anchorIds) throws IOException {
        List<String> newPath = new ArrayList<>(path);
        if (node.getParent() != null)
            newPath.add(node.getName());

        // Same key scheme as the contents list, so the anchor written into the heading is the one
        // the list links to.
        String anchorId = anchorIds.getOrDefault(pageAnchorKey(newPath), "");

        writer.newLine();
        writer.write("#".repeat(HEADER_LEVEL));
        writer.write(" ");
        writer.write(node.getName());
        // The anchor is written with both id and name attributes so Markdown renderers that look
        // for either attribute can find it.
        if (!anchorId.isBlank()) {
            writer.write(" ");
            writer.write("<a id=\"");
            writer.write(anchorId);
            writer.write("\" name=\"");
            writer.write(anchorId);
            writer.write("\"></a>");
        }
        writer.newLine();
        writer.newLine();

        // Nodes without a file (folders only) get just their heading; their children are still
        // written below.
        if (node.getData() != null && node.getData().getAbsolutePath() != null) {
            Path nodePath = Path.of(node.getData().getAbsolutePath());

            // Определяем, где лежит файл относительно output-корня
            String docDirRel = getDocDirRelativePath(node);

            // A new escaper per page, so an unclosed code fence or backtick in one file does not
            // change escaping in the next; within a file its state carries from line to line.
            MarkdownHtmlEscaper escaper = new MarkdownHtmlEscaper();

            // Lines are read lazily and kept in file order. Each line first has its relative links
            // rewritten, then its HTML characters escaped.
            try (Stream<String> lines = Files.lines(nodePath, StandardCharsets.UTF_8)) {
                lines.forEachOrdered(line -> {
                    try {
                        String rewritten = rewriteRelativeLinks(line, docDirRel);
                        writer.write(escaper.escapeLine(rewritten));
                        writer.newLine();
                    } catch (IOException e) {
                        log.warn("Ошибка записи строки в файл: {}", e.getMessage());
                    }
                });
            } catch (IOException e) {
                // A page whose file cannot be opened keeps its heading and is left with an empty
                // body.
                log.warn("Не удалось прочитать файл {}: {}", node.getData().getAbsolutePath(), e.getMessage());
            }

            // После контента рядомлежащие файлы переносим в соответствующую папку
            copySiblingFiles(node, outputRoot);
        }

        for (PreparedDocData.PageTreeNode child : node.getChildren()) {
            appendNodeContent(child, writer, newPath, outputRoot, anchorIds);
        }
    }

    /**
     * One flat map for all anchor ids, with keys namespaced by prefix ("page:", "endpoint:",
     * "topic:", "model:", "appendix:"). Each filler uses putIfAbsent, so the first registration of
     * a key wins and later ones are ignored.
     */
    private Map<String, String> buildAnchorIdMap(PreparedDocData data) {
        Map<String, String> anchorIds = new HashMap<>();
        fillAnchorIdMap(data.pageTreeNode(), new ArrayList<>(), anchorIds);
        fillAppendixAnchorIdMap(data, anchorIds);
        return anchorIds;
    }

    /**
     * Registers an anchor id for each tree node under its path key, walking the tree in the same
     * order as the writers.
     */
    private void fillAnchorIdMap(
            PreparedDocData.PageTreeNode node,
            List<String> path,
            Map<String, String> anchorIds) {
        List<String> newPath = new ArrayList<>(path);
        if (node.getParent() != null)
            newPath.add(node.getName());
        // anchorFor returns ids with a leading "#" for use in links; the map stores them bare
        // because headings write the id into an attribute.
        String anchorId = stripAnchorPrefix(anchorFor(node, newPath));
        anchorIds.putIfAbsent(pageAnchorKey(newPath), anchorId);
        for (PreparedDocData.PageTreeNode child : node.getChildren()) {
            fillAnchorIdMap(child, newPath, anchorIds);
        }
    }

    /**
     * Registers appendix ids: the appendix itself, each service, its present sections, and each
     * endpoint, topic, event and component schema of services that have a spec.
     */
    private void fillAppendixAnchorIdMap(PreparedDocData data, Map<String, String> anchorIds) {
        anchorIds.putIfAbsent(appendixAnchorKey(), toAnchorId(APPENDIX_TITLE));
        for (PreparedDocData.ServiceNode service : data.services()) {
            String serviceName = service.getServiceNode().getName();
            String serviceUUID = service.getServiceNode().getId().toString();
            String serviceAnchorId = toAnchorId("service_" + serviceUUID);
            // Specs are looked up by service name, so services sharing a name share a spec and the
            // same appendix keys.
            OpenAPI openAPI = data.openAPISpecs().get(serviceName);

            anchorIds.putIfAbsent(appendixServiceAnchorKey(serviceName), serviceAnchorId);

            // These checks decide which sub-entries appendAppendixHeader lists. The HTTP section
            // counts as present when the spec has paths and the service has endpoints, even if
            // none of them match a path.
            if (hasHttpMethods(service, openAPI)) {
                anchorIds.putIfAbsent(appendixSectionAnchorKey(serviceName, "http"), toAnchorId(serviceAnchorId + "_http"));
            }
            if (hasTopics(service)) {
                anchorIds.putIfAbsent(appendixSectionAnchorKey(serviceName, "topics"), toAnchorId(serviceAnchorId + "_topics"));
            }
            if (hasDataModels(openAPI)) {
                anchorIds.putIfAbsent(appendixSectionAnchorKey(serviceName, "models"), toAnchorId(serviceAnchorId + "_models"));
            }

            // A service without a spec gets its service and section keys but no endpoint, topic or
            // model keys.
            if (openAPI == null)
                continue;

            for (NodeDTO endpoint : service.getEndpoints()) {
                // Endpoints are matched to spec paths by exact URL string and then by HTTP method;
                // anything unmatched gets no anchor and is skipped in the tables too.
                PathItem pathItem = openAPI.getPaths() == null ? null : openAPI.getPaths().get(endpoint.getNodeUrl());
                if (pathItem == null)
                    continue;
                Operation op = getOperationByMethod(pathItem, endpoint.getMethodType());
                if (op == null)
                    continue;
                anchorIds.putIfAbsent(endpointAnchorKey(endpoint, op), anchorForEndpoint(endpoint, op));
            }
            for (NodeDTO topic : service.getTopics()) {
                // Topic anchors come from the topic id: "topic_" plus 32 hex characters is 38
                // long, under the 40-character limit, so it survives slugify as is.
                anchorIds.putIfAbsent(topicAnchorKey(topic), toAnchorId("topic_" + topic.getId().toString()));
                for (EventDTO event : data.graphProjection().getEvents(topic.getId())) {
                    // Event names are registered as model keys before component schemas, so when
                    // an event and a schema share a name, the schema's heading uses the
                    // event-based id.
                    anchorIds.putIfAbsent(modelAnchorKey(event.getName()), toAnchorId("model_" + event.getId().toString()));
                }
            }
            if (openAPI.getComponents() != null && !CollectionUtils.isEmpty(openAPI.getComponents().getSchemas())) {
                for (var entry : openAPI.getComponents().getSchemas().entrySet()) {
                    Schema schema = entry.getValue();
                    String anchorId = null;
                    // The x-axenapi-uuid extension, when present, gives a stable id; otherwise the
                    // schema name is used. Either way the result is slugified a second time with
                    // the "model_" prefix.
                    if (schema.getExtensions() != null && schema.getExtensions().containsKey("x-axenapi-uuid")) {
                        anchorId = toAnchorId(schema.getExtensions().get("x-axenapi-uuid").toString());
                    } else {
                        anchorId = toAnchorId(entry.getKey());
                    }

                    anchorIds.putIfAbsent(modelAnchorKey(entry.getKey()), toAnchorId("model_" + anchorId));
                }
            }
        }
    }

    /**
     * Joins non-blank segments with "/" behind "page:": ["Guide", "Intro"] gives
     * "page:Guide/Intro", and an empty list gives "page:" for the root.
     */
    private String pageAnchorKey(List<String> segments) {
        String key = segments.stream()
                .filter(s -> s != null && !s.isBlank())
                .collect(Collectors.joining("/"));
        return "page:" + key;
    }

    /**
     * The key includes the query template from renderFullUrl, e.g. "endpoint:GET
     * /orders?status={status}", so writers must build it with the same two calls.
     */
    private String endpointAnchorKey(NodeDTO endpoint, Operation op) {
        return "endpoint:" + endpoint.getMethodType() + " " + renderFullUrl(endpoint, op);
    }

    private String topicAnchorKey(NodeDTO topic) {
        return "topic:" + topic.getName();
    }

    private String modelAnchorKey(String modelName) {
        return "model:" + modelName;
    }

    private String appendixAnchorKey() {
        return "appendix:";
    }

    private String appendixServiceAnchorKey(String serviceName) {
        return "appendix:service:" + serviceName;
    }

    private String appendixSectionAnchorKey(String serviceName, String section) {
        return "appendix:service:" + serviceName + ":" + section;
    }

    /**
     * Resolves every documentation link of services, endpoints and topics, and of all events in
     * the underlying event graph, once up front so later lookups are answered from the cache.
     */
    private void primeDocInfoCache(PreparedDocData data, Map<String, DocumentationPageInfo> cache) {
        if (data == null || cache == null)
            return;
        for (PreparedDocData.ServiceNode service : data.services()) {
            collectDocInfoFromLinks(service.getServiceNode().getDocumentationFileLinks(), cache);
            for (NodeDTO endpoint : service.getEndpoints()) {
                collectDocInfoFromLinks(endpoint.getDocumentationFileLinks(), cache);
            }
            for (NodeDTO topic : service.getTopics()) {
                collectDocInfoFromLinks(topic.getDocumentationFileLinks(), cache);
            }
        }
        Collection<EventDTO> events = data.graphProjection().getGraphFacade().eventGraph().getEvents();
        if (!CollectionUtils.isEmpty(events)) {
            for (EventDTO event : events) {
                collectDocInfoFromLinks(event.getDocumentationFileLinks(), cache);
            }
        }
    }

    /**
     * Skips blank links and links already cached, including ones cached as failed.
     */
    private void collectDocInfoFromLinks(Collection<String> docLinks, Map<String, DocumentationPageInfo> cache) {
        if (CollectionUtils.isEmpty(docLinks) || cache == null)
            return;
        for (String link : docLinks) {
            String normalized = normalizeDocLink(link);
            if (normalized.isBlank() || cache.containsKey(normalized))
                continue;
            resolveDocPageInfo(normalized, cache);
        }
    }

    /**
     * Maps each event name to Markdown links for its documentation pages. Links from all events
     * with the same name are merged into a set, so duplicates collapse and the resulting list
     * order is not defined. Links whose page has no anchor in the tree are dropped.
     */
    private Map<String, List<String>> buildModelDocLinks(
            PreparedDocData data,
            Map<String, DocumentationPageInfo> cache,
            Map<String, String> anchorIds) {
        Map<String, Set<String>> acc = new HashMap<>();
        Collection<EventDTO> events = data.graphProjection().getGraphFacade().eventGraph().getEvents();
        if (CollectionUtils.isEmpty(events))
            return Map.of();
        for (EventDTO event : events) {
            if (StringUtils.isBlank(event.getName()))
                continue;
            Collection<String> docLinks = event.getDocumentationFileLinks();
            if (CollectionUtils.isEmpty(docLinks))
                continue;
            List<String> markdownLinks = buildDocumentationLinks(docLinks, cache, anchorIds);
            if (CollectionUtils.isEmpty(markdownLinks))
                continue;
            acc.computeIfAbsent(event.getName(), k -> new HashSet<>()).addAll(markdownLinks);
        }
        return acc.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, e -> new ArrayList<>(e.getValue())));
    }

    /**
     * Caches failures as null and checks containsKey rather than get, so a failed path is never
     * requested again. Only IllegalArgumentException and NullPointerException from the provider
     * are caught; anything else reaches the caller.
     */
    private DocumentationPageInfo resolveDocPageInfo(
            String normalizedLink,
            Map<String, DocumentationPageInfo> cache) {
        if (StringUtils.isBlank(normalizedLink))
            return null;
        if (cache.containsKey(normalizedLink))
            return cache.get(normalizedLink);
        try {
            DocumentationPageInfo info = documentationProvider.getPageInfoByContentPath(normalizedLink);
            cache.put(normalizedLink, info);
            return info;
        } catch (IllegalArgumentException | NullPointerException ex) {
            cache.put(normalizedLink, null);
            log.warn("Не удалось получить страницу документации по пути {}: {}", normalizedLink, ex.getMessage());
            return null;
        }
    }

    /**
     * Trims, turns backslashes into slashes, then drops any leading "./" and "/" runs: "
     * .\docs\a.md" becomes "docs/a.md".
     */
    private String normalizeDocLink(String path) {
        if (path == null)
            return "";
        String p = path.trim().replace("\\", "/");
        while (p.startsWith("./")) {
            p = p.substring(2);
        }
        p = p.replaceAll("^/+", "");
        return p;
    }

    /**
     * Turns each link into "[title](#anchor)", using the page title when there is one and the
     * normalized path otherwise. Links whose page is not in the exported tree are left out rather
     * than written with an empty target.
     */
    private List<String> buildDocumentationLinks(
            Collection<String> docLinks,
            Map<String, DocumentationPageInfo> cache,
            Map<String, String> anchorIds) {
        if (CollectionUtils.isEmpty(docLinks))
            return List.of();

        List<String> result = new ArrayList<>();
        for (String link : docLinks) {
            String normalized = normalizeDocLink(link);
            if (normalized.isBlank())
                continue;
            DocumentationPageInfo info = resolveDocPageInfo(normalized, cache);
            String title = (info != null && StringUtils.isNotBlank(info.getTitle())) ? info.getTitle() : normalized;
            String anchorId = resolveDocAnchorId(info, anchorIds);
            if (StringUtils.isBlank(anchorId))
                continue;
            result.add("[" + title + "](#" + anchorId + ")");
        }

        return result;
    }

    /**
     * Maps a page path onto a tree key: "/guide/intro/page.md" becomes "guide/intro" and key
     * "page:guide/intro". It resolves only when those folder segments equal the node names along
     * the tree path, and a top-level "/page.md" maps to the root key "page:".
     */
    private String resolveDocAnchorId(DocumentationPageInfo info, Map<String, String> anchorIds) {
        if (info == null || StringUtils.isBlank(info.getPagePath()) || anchorIds == null)
            return "";
        String normalized = normalizePagePathForTree(info.getPagePath());
        List<String> segments = new ArrayList<>();
        if (normalized != null && !normalized.isBlank()) {
            segments.addAll(Arrays.asList(normalized.split("/")));
        }
        String key = pageAnchorKey(segments);
        return anchorIds.getOrDefault(key, "");
    }

    /**
     * Holds the same null checks on spec and paths that appendHttpMethodsSection applies before
     * writing the section.
     */
    private boolean hasHttpMethods(PreparedDocData.ServiceNode service, OpenAPI openAPI) {
        if (service == null || openAPI == null || openAPI.getPaths() == null)
            return false;
        return !CollectionUtils.isEmpty(service.getEndpoints());
    }

    private boolean hasTopics(PreparedDocData.ServiceNode service) {
        if (service == null)
            return false;
        return !CollectionUtils.isEmpty(service.getTopics());
    }

    private boolean hasDataModels(OpenAPI openAPI) {
        if (openAPI == null || openAPI.getComponents() == null)
            return false;
        return !CollectionUtils.isEmpty(openAPI.getComponents().getSchemas());
    }

    /**
     * Removes a single leading "#" only; null gives "".
     */
    private String stripAnchorPrefix(String anchor) {
        if (anchor == null)
            return "";
        return anchor.startsWith("#") ? anchor.substring(1) : anchor;
    }

    /**
     * A missing, null or blank map entry falls back to the given id, so writers still produce a
     * link when a key was not registered.
     */
    private String resolveAnchorId(Map<String, String> anchorIds, String key, String fallback) {
        String anchorId = anchorIds == null ? null : anchorIds.get(key);
        return StringUtils.isBlank(anchorId) ? fallback : anchorId;
    }

    /**
     * Copies the files beside a page, and everything under its files folder recursively, into the
     * output root below the same "resources/..." folder the rewritten links point to. Files.list
     * is not recursive and directories are filtered out, so child-page folders are not copied.
     * Relativizing against the page folder keeps "files/a/b.pdf" as a subpath. REPLACE_EXISTING
     * lets pages in one folder overwrite each other's same-named files without error.
     */
    private void copySiblingFiles(PreparedDocData.PageTreeNode node, Path outputRoot) {
        if (node.getData() == null || node.getData().getAbsolutePath() == null || outputRoot == null)
            return;
        Path mdPath = Path.of(node.getData().getAbsolutePath());
        Path srcDir = mdPath.getParent();
        if (srcDir == null)
            return;
        String mdFileName = mdPath.getFileName().toString();
        String relDir = getDocDirRelativePath(node);
        Path destDir = relDir.isBlank() ? outputRoot : outputRoot.resolve(relDir);
        Path attachmentsDir = srcDir.resolve(ATTACHMENTS_DIR);
        try (Stream<Path> stream = Files.list(srcDir);
             Stream<Path> attachments = Files.isDirectory(attachmentsDir) ? Files.walk(attachmentsDir) : Stream.empty()) {
            Stream.concat(stream, attachments).filter(p -> !Files.isDirectory(p))
                    .filter(p -> {
                        String name = p.getFileName().toString();
                        // The index file and the page's own markdown are excluded. Other files
                        // beside the page, such as images, and the page's files/ folder are
                        // copied; other subdirectories (child pages) are skipped.
                        return !INDEX_FILE.equals(name) && !name.equals(mdFileName);
                    })
                    .forEach(p -> {
                        try {
                            Path relativeName = srcDir.relativize(p);
                            Path target = destDir.resolve(relativeName);
                            Files.createDirectories(target.getParent());
                            Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                        } catch (IOException e) {
                            log.warn("Не удалось скопировать файл {}: {}", p, e.getMessage());
                        }
                    });
        } catch (IOException e) {
            log.warn("Не удалось скопировать вложенные файлы из {}: {}", srcDir, e.getMessage());
        }
    }

    /**
     * Gives the output-relative folder for a page's links and copies: "/guide/intro.md" yields
     * "resources/guide", while a path with no slash yields "", which means the output root.
     */
    private String getDocDirRelativePath(PreparedDocData.PageTreeNode node) {
        if (node.getData() == null || node.getData().getPagePath() == null)
            return "";
        String pagePath = node.getData().getPagePath();
        String normalized = rewriteToResourcesDir(pagePath);
        int lastSlash = normalized.lastIndexOf('/');
        if (lastSlash <= 0)
            return "";
        return normalized.substring(0, lastSlash);
    }

    private String rewriteToResourcesDir(String pagePath) {
        return RESOURCES_DIR + pagePath;
    }

    /**
     * Rewrites the URL of every Markdown link or image on the line whose target is relative, and
     * copies every other match unchanged. quoteReplacement stops "$" and "\" in URLs from being
     * read as group references by appendReplacement.
     */
    private String rewriteRelativeLinks(String line, String docDirRel) {
        if (line == null || line.isBlank())
            return line == null ? "" : line;
        Matcher m = markdownLinkPattern.matcher(line);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String url = m.group(2);
            if (!isRelativeResource(url)) {
                m.appendReplacement(sb, Matcher.quoteReplacement(m.group(0)));
                continue;
            }
            String rewritten = buildTargetUrl(url, docDirRel);
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + rewritten + m.group(3)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Case-insensitive check: web and protocol-relative URLs, mailto, tel and in-page "#" anchors
     * are kept; everything else counts as a relative resource.
     */
    private boolean isRelativeResource(String url) {
        String lower = url.toLowerCase(Locale.ROOT);
        return !lower.startsWith("http://")
                && !lower.startsWith("https://")
                && !lower.startsWith("mailto:")
                && !lower.startsWith("tel:")
                && !lower.startsWith("#")
                && !lower.startsWith("//");
    }

    // пример: ./<docDirRel>/<url>
    private String buildTargetUrl(String url, String docDirRel) {
        // Leading "./" runs are dropped and the page's output folder is prefixed: "img/a.png" with
        // "resources/guide" becomes "./resources/guide/img/a.png", and with an empty folder
        // "./img/a.png".
        String cleaned = url.replace("\\", "/");
        while (cleaned.startsWith("./")) {
            cleaned = cleaned.substring(2);
        }
        String prefix = (docDirRel == null || docDirRel.isBlank()) ? "." : "./" + docDirRel;
        return prefix + "/" + cleaned;
    }

    /**
     * Prefers the page's id: a UUID slugifies to its 32 hex characters, with an "id_" prefix when
     * it starts with a digit. Without an id, each path segment is slugified and the results joined
     * by "_", so "Guide/Intro" gives "guide_intro". An empty path falls back to "section_" plus
     * the hex hash of the joined path.
     */
    private String anchorFor(PreparedDocData.PageTreeNode node, List<String> segments) {
        if (node.getData() != null && node.getData().getId() != null) {
            return "#" + toAnchorId(node.getData().getId().toString());
        }
        String slug = segments.stream()
                .map(this::slugify)
                .filter(s -> !s.isBlank())
                .collect(Collectors.joining("_"));
        if (slug.isBlank()) {
            slug = "section_" + Integer.toHexString(String.join("/", segments).hashCode());
        }
        return "#" + slug;
    }

    private String toAnchorId(String text) {
        return slugify(text);
    }

    /**
     * Steps for "Order Service-v2": lower-case "order service-v2", hyphens removed "order
     * servicev2", whitespace to "_" "order_servicev2"; other characters outside a-z, 0-9 and "_"
     * are dropped and underscore runs collapsed and trimmed. An empty result or one over 40
     * characters becomes "id_" plus the hex hashCode of the input, so different long inputs can
     * collide. A leading digit gets "id_" in front.
     */
    private String slugify(String text) {
        if (text == null || text.isBlank()) {
            // Blank input uses the identity hash of the string object, so this id is not
            // reproducible between calls or runs.
            return "id_" + Integer.toHexString(System.identityHashCode(text));
        }

        String result = text.toLowerCase(Locale.ROOT);
        result = result.replace("-", "");
        result = result.replaceAll("\\s+", "_");
        result = result.replaceAll("[^a-z0-9_]", "");
        result = result.replaceAll("_+", "_");
        result = result.replaceAll("^_+|_+$", "");

        if (result.isBlank() || result.length() > 40) {
            return "id_" + Integer.toHexString(text.hashCode());
        }

        if (Character.isDigit(result.charAt(0))) {
            result = "id_" + result;
        }

        return result;
    }

    /**
     * Removes leading slashes and, for a ".md" path, the file name, then drops blank or padded
     * segments: "\guide\ x \p.md" becomes "guide/x". Paths without the suffix keep every segment.
     */
    private String normalizePagePathForTree(String pagePath) {
        if (pagePath == null)
            return null;
        String p = pagePath.replace("\\", "/").replaceAll("^/+", "");
        if (p.endsWith(MD_EXTENSION)) {
            int lastSlash = p.lastIndexOf('/');
            p = lastSlash >= 0 ? p.substring(0, lastSlash) : "";
        }
        return Arrays.stream(p.split("/"))
                .map(String::trim)
                .filter(seg -> !seg.isBlank())
                .collect(Collectors.joining("/"));
    }

    /**
     * Writes the appendix as a top-level "#" heading with one "##" block per service. Model usages
     * are gathered from all services before any service is written, and keyed by bare model name,
     * so a model lists endpoints and topics of other services that use the same name.
     */
    private void appendAppendixSection(PreparedDocData data, BufferedWriter writer, Map<String, String> anchorIds) throws IOException {
        writer.newLine();
        writer.write(PAGE_BREAK);
        writer.newLine();
        writer.newLine();
        String appendixAnchorId = resolveAnchorId(anchorIds, appendixAnchorKey(), toAnchorId(APPENDIX_TITLE));
        writer.write("# " + APPENDIX_TITLE + " <a id=\"" + appendixAnchorId + "\" name=\"" + appendixAnchorId + "\"></a>");
        writer.newLine();
        Map<String, Set<String>> modelUsages = new HashMap<>();
        Map<String, DocumentationPageInfo> docInfoCache = new HashMap<>();
        primeDocInfoCache(data, docInfoCache);
        // The cache is filled before the model links are built so that lookups during writing
        // never call the provider again.
        Map<String, List<String>> modelDocLinks = buildModelDocLinks(data, docInfoCache, anchorIds);

        // Собираем места использования моделей по эндпоинтам и топикам
        for (PreparedDocData.ServiceNode service : data.services()) {
            String serviceName = service.getServiceNode().getName();
            OpenAPI openAPI = data.openAPISpecs().get(serviceName);

            if (openAPI == null)
                continue;

            for (NodeDTO endpoint : service.getEndpoints()) {
                PathItem pathItem = openAPI.getPaths() == null ? null : openAPI.getPaths().get(endpoint.getNodeUrl());
                if (pathItem == null)
                    continue;

                Operation op = getOperationByMethod(pathItem, endpoint.getMethodType());
                if (op == null)
                    continue;

                String endpointAnchorId = resolveAnchorId(
                        anchorIds,
                        endpointAnchorKey(endpoint, op),
                        anchorForEndpoint(endpoint, op));
                String usageLink = String.format("[%s %s](#%s)", endpoint.getMethodType(), renderFullUrl(endpoint, op), endpointAnchorId);

                // Only request and response body schemas count as usages; parameters do not.
                if (op.getRequestBody() != null && op.getRequestBody().getContent() != null) {
                    for (MediaType content : op.getRequestBody().getContent().values()) {
                        collectModelUsages(content.getSchema(), usageLink, modelUsages);
                    }
                }
                if (op.getResponses() != null) {
                    for (ApiResponse resp : op.getResponses().values()) {
                        if (resp.getContent() != null) {
                            for (MediaType content : resp.getContent().values()) {
                                collectModelUsages(content.getSchema(), usageLink, modelUsages);
                            }
                        }
                    }
                }
            }

            for (NodeDTO topic : service.getTopics()) {
                String topicAnchorId = resolveAnchorId(
                        anchorIds,
                        topicAnchorKey(topic),
                        "topic_" + toAnchorId(topic.getName()));
                String usageLink = String.format("[Топик: %s](#%s)", topic.getName(), topicAnchorId);
                // Each event on a topic is recorded as a usage of the model with the event's name,
                // whether or not such a schema exists.
                for (EventDTO event : data.graphProjection().getEvents(topic.getId())) {
                    modelUsages.computeIfAbsent(event.getName(), k -> new HashSet<>()).add(usageLink);
                }
            }
        }

        for (PreparedDocData.ServiceNode service : data.services()) {
            String serviceName = service.getServiceNode().getName();
            String serviceUUID = service.getServiceNode().getId().toString();
            String serviceAnchorId = toAnchorId("service_" + serviceUUID);
            OpenAPI openAPI = data.openAPISpecs().get(serviceName);

            writer.newLine();
            writer.write("## Сервис: " + serviceName + " <a id=\"" + serviceAnchorId + "\" name=\"" + serviceAnchorId + "\"></a>");
            writer.newLine();

            // Sections are written only when the service has a spec; otherwise a single note line
            // replaces them.
            if (openAPI != null) {
                appendHttpMethodsSection(service, openAPI, writer, anchorIds, docInfoCache);
                appendTopicsSection(service, data.graphProjection(), writer, anchorIds, docInfoCache);
                appendDataModelsSection(serviceName, serviceUUID, openAPI, modelUsages, modelDocLinks, writer, anchorIds);
            } else {
                writer.write("> Спецификация OpenAPI для данного сервиса не найдена.");
                writer.newLine();
            }
        }
    }

    /**
     * Takes the last segment of a $ref as the model name ("#/components/schemas/Order" gives
     * "Order"). Arrays recurse into items and inline objects into properties. Referenced schemas
     * are not followed, so models nested inside Order are not recorded for this usage.
     */
    private void collectModelUsages(Schema schema, String usageLink, Map<String, Set<String>> modelUsages) {
        if (schema == null)
            return;
        if (schema.get$ref() != null) {
            String modelName = schema.get$ref().substring(schema.get$ref().lastIndexOf('/') + 1);
            modelUsages.computeIfAbsent(modelName, k -> new HashSet<>()).add(usageLink);
        } else if ("array".equals(schema.getType()) && schema.getItems() != null) {
            collectModelUsages(schema.getItems(), usageLink, modelUsages);
        } else if (schema.getProperties() != null) {
            for (Object prop : schema.getProperties().values()) {
                if (prop instanceof Schema) {
                    collectModelUsages((Schema) prop, usageLink, modelUsages);
                }
            }
        }
    }

    /**
     * "endpoint_" plus 32 hex characters is 41 long, over slugify's limit, so endpoint ids always
     * take the "id_" plus hash form, computed from the id text with hyphens.
     */
    private String anchorForEndpoint(NodeDTO endpoint, Operation op) {
        return toAnchorId("endpoint_" + endpoint.getId().toString());
    }

    /**
     * Writes a summary table and then one detail block per endpoint, both skipping endpoints not
     * found in the spec. The table prefers the summary over the description; the detail block
     * prefers the description.
     */
    private void appendHttpMethodsSection(
            PreparedDocData.ServiceNode service,
            OpenAPI openAPI,
            BufferedWriter writer,
            Map<String, String> anchorIds,
            Map<String, DocumentationPageInfo> docInfoCache) throws IOException {
        Collection<NodeDTO> endpoints = service.getEndpoints();
        if (CollectionUtils.isEmpty(endpoints) || openAPI.getPaths() == null)
            return;
        String serviceUUID = service.getServiceNode().getId().toString();
        String serviceAnchorId = toAnchorId("service_" + serviceUUID);

        writer.newLine();
        String httpAnchorId = resolveAnchorId(
                anchorIds,
                appendixSectionAnchorKey(service.getServiceNode().getName(), "http"),
                toAnchorId(serviceAnchorId + "_http"));
        writer.write("### " + HTTP_METHODS_TITLE + " <a id=\"" + httpAnchorId + "\" name=\"" + httpAnchorId + "\"></a>");
        writer.newLine();
        writer.write("| Метод | URL | Описание | Request Body | Responses |");
        writer.newLine();
        writer.write("|:---|:---|:---|:---|:---|");
        writer.newLine();

        for (NodeDTO endpoint : endpoints) {
            PathItem pathItem = openAPI.getPaths().get(endpoint.getNodeUrl());
            if (pathItem == null)
                continue;
            Operation op = getOperationByMethod(pathItem, endpoint.getMethodType());
            if (op == null)
                continue;

            writer.write("| " + endpoint.getMethodType() + " | " + renderFullUrl(endpoint, op) + " | " + StringUtils.defaultString(op.getSummary(), StringUtils.defaultString(op.getDescription(), "—")) + " | ");
            writer.write(renderRequestBodySummary(op.getRequestBody() != null ? op.getRequestBody().getContent() : null, anchorIds) + " | ");
            writer.write(renderResponsesSummary(op.getResponses(), anchorIds) + " | ");
            writer.newLine();
        }

        // Детали
        for (NodeDTO endpoint : endpoints) {
            PathItem pathItem = openAPI.getPaths().get(endpoint.getNodeUrl());
            if (pathItem == null)
                continue;
            Operation op = getOperationByMethod(pathItem, endpoint.getMethodType());
            if (op == null)
                continue;

            String endpointAnchorId = resolveAnchorId(
                    anchorIds,
                    endpointAnchorKey(endpoint, op),
                    anchorForEndpoint(endpoint, op));
            writer.newLine();
            writer.write("#### " + endpoint.getMethodType() + " " + renderFullUrl(endpoint, op) + " <a id=\"" + endpointAnchorId + "\" name=\"" + endpointAnchorId + "\"></a>");
            writer.newLine();
            writer.write("**Описание:** " + StringUtils.defaultString(op.getDescription(), StringUtils.defaultString(op.getSummary(), "—")));
            writer.newLine();
            writer.newLine();
            List<String> docLinks = buildDocumentationLinks(endpoint.getDocumentationFileLinks(), docInfoCache, anchorIds);
            if (!CollectionUtils.isEmpty(docLinks)) {
                writer.write("**Ссылки на связанную документацию:**");
                writer.newLine();
                for (String link : docLinks) {
                    writer.write("- " + link);
                    writer.newLine();
                }
                writer.newLine();
            }
            // Path-level parameters come first and operation parameters override them by location
            // and name; a LinkedHashMap keeps an overridden entry at its first position.
            List<io.swagger.v3.oas.models.parameters.Parameter> parameters = collectParameters(pathItem, op);
            writer.write("**Параметры запроса:**");
            writer.newLine();
            writeParametersSection(parameters, writer, anchorIds);
        }
    }

    private List<io.swagger.v3.oas.models.parameters.Parameter> collectParameters(PathItem pathItem, Operation op) {
        Map<String, io.swagger.v3.oas.models.parameters.Parameter> acc = new LinkedHashMap<>();
        if (pathItem != null && !CollectionUtils.isEmpty(pathItem.getParameters())) {
            for (io.swagger.v3.oas.models.parameters.Parameter parameter : pathItem.getParameters()) {
                if (parameter == null)
                    continue;
                acc.put(parameterKey(parameter), parameter);
            }
        }
        if (op != null && !CollectionUtils.isEmpty(op.getParameters())) {
            for (io.swagger.v3.oas.models.parameters.Parameter parameter : op.getParameters()) {
                if (parameter == null)
                    continue;
                acc.put(parameterKey(parameter), parameter);
            }
        }
        return new ArrayList<>(acc.values());
    }

    /**
     * Location and name joined by ":", e.g. "query:limit"; a missing part becomes empty.
     */
    private String parameterKey(io.swagger.v3.oas.models.parameters.Parameter parameter) {
        String name = parameter.getName() == null ? "" : parameter.getName();
        String location = parameter.getIn() == null ? "" : parameter.getIn();
        return location + ":" + name;
    }

    /**
     * Writes one table per parameter location in the fixed order header, query, path, cookie.
     * Parameters with no location or another location are not shown. An empty list writes a single
     * "—".
     */
    private void writeParametersSection(
            List<io.swagger.v3.oas.models.parameters.Parameter> parameters,
            BufferedWriter writer,
            Map<String, String> anchorIds) throws IOException {
        if (CollectionUtils.isEmpty(parameters)) {
            writer.write("—");
            writer.newLine();
            return;
        }

        Map<String, List<io.swagger.v3.oas.models.parameters.Parameter>> grouped = parameters.stream()
                .filter(p -> p.getIn() != null)
                .collect(Collectors.groupingBy(
                        io.swagger.v3.oas.models.parameters.Parameter::getIn,
                        LinkedHashMap::new,
                        Collectors.toList()
                ));

        List<String> order = List.of("header", "query", "path", "cookie");
        for (String location : order) {
            List<io.swagger.v3.oas.models.parameters.Parameter> group = grouped.get(location);
            if (CollectionUtils.isEmpty(group))
                continue;

            writer.newLine();
            writer.write("**" + location + ":**");
            writer.newLine();
            writer.newLine();
            writer.write("| Имя | Тип | Обязательный | Описание |");
            writer.newLine();
            writer.write("|:---|:---|:---|:---|");
            writer.newLine();

            for (io.swagger.v3.oas.models.parameters.Parameter parameter : group) {
                String required = isParameterRequired(parameter) ? "да" : "нет";
                String type = renderParameterType(parameter, anchorIds);
                writer.write("| " + parameter.getName()
                        + " | " + type
                        + " | " + required
                        + " | " + StringUtils.defaultString(parameter.getDescription(), "—")
                        + " |");
                writer.newLine();
            }
            writer.newLine();
        }
    }

    /**
     * An explicit required flag wins; without one, only path parameters count as required.
     */
    private boolean isParameterRequired(io.swagger.v3.oas.models.parameters.Parameter parameter) {
        if (parameter == null)
            return false;
        if (parameter.getRequired() != null)
            return parameter.getRequired();
        return "path".equals(parameter.getIn());
    }

    /**
     * Uses the parameter's schema when it has one, else the distinct types of its content entries,
     * else "—".
     */
    private String renderParameterType(io.swagger.v3.oas.models.parameters.Parameter parameter, Map<String, String> anchorIds) {
        if (parameter == null)
            return "—";
        if (parameter.getSchema() != null) {
            return renderTypeWithLink(parameter.getSchema(), anchorIds);
        }
        if (parameter.getContent() != null && !parameter.getContent().isEmpty()) {
            return renderSchemaSummary(parameter.getContent(), anchorIds);
        }
        return "—";
    }

    /**
     * Writes a summary table of topics with their events and direction, then one block per topic
     * with documentation links and event links.
     */
    private void appendTopicsSection(
            PreparedDocData.ServiceNode service,
            PreparedDocData.EventGraphProjection graphProjection,
            BufferedWriter writer,
            Map<String, String> anchorIds,
            Map<String, DocumentationPageInfo> docInfoCache) throws IOException {
        Collection<NodeDTO> topics = service.getTopics();
        if (CollectionUtils.isEmpty(topics))
            return;
        String serviceUUID = service.getServiceNode().getId().toString();
        String serviceAnchorId = toAnchorId("service_" + serviceUUID);

        writer.newLine();
        String topicsAnchorId = resolveAnchorId(
                anchorIds,
                appendixSectionAnchorKey(service.getServiceNode().getName(), "topics"),
                toAnchorId(serviceAnchorId + "_topics"));
        writer.write("### " + TOPICS_TITLE + " <a id=\"" + topicsAnchorId + "\" name=\"" + topicsAnchorId + "\"></a>");
        writer.newLine();
        writer.write("| Топик | Брокер | Направление | События | Описание |");
        writer.newLine();
        writer.write("|:---|:---|:---|:---|:---|");
        writer.newLine();

        for (NodeDTO topic : topics) {
            Collection<EventDTO> events = graphProjection.getEvents(topic.getId());
            String eventsList = events.stream()
                    .map(e -> {
                        String modelAnchorId = resolveAnchorId(
                                anchorIds,
                                modelAnchorKey(e.getName()),
                                toAnchorId("model_" + e.getId().toString()));
                        return String.format("[%s](#%s)", e.getName(), modelAnchorId);
                    })
                    .collect(Collectors.joining(", "));

            // Direction comes from the first of the service's links that touches the topic:
            // "Входящий" when the link ends at the service, "Исходящий" otherwise, and "—" when no
            // link touches the topic.
            String direction = graphProjection.getLinks(service.getServiceNode().getId()).stream()
                    .filter(l -> Objects.equals(l.getFromId(), topic.getId()) || Objects.equals(l.getToId(), topic.getId()))
                    .findFirst()
                    .map(l -> Objects.equals(l.getToId(), service.getServiceNode().getId()) ? "Входящий" : "Исходящий")
                    .orElse("—");

            String topicAnchorId = resolveAnchorId(
                    anchorIds,
                    topicAnchorKey(topic),
                    toAnchorId("topic_" + topic.getId().toString()));
            writer.write("| [" + topic.getName() + "](#" + topicAnchorId + ") | " + topic.getBrokerType() + " | " + direction + " | " + eventsList + " | " + StringUtils.defaultString(topic.getNodeDescription(), "—") + " |");
            writer.newLine();
        }

        for (NodeDTO topic : topics) {
            writer.newLine();
            String topicAnchorId = resolveAnchorId(
                    anchorIds,
                    topicAnchorKey(topic),
                    toAnchorId("topic_" + topic.getId().toString()));
            writer.write("#### Топик: " + topic.getName() + " <a id=\"" + topicAnchorId + "\" name=\"" + topicAnchorId + "\"></a>");
            writer.newLine();
            List<String> docLinks = buildDocumentationLinks(topic.getDocumentationFileLinks(), docInfoCache, anchorIds);
            if (!CollectionUtils.isEmpty(docLinks)) {
                writer.write("**Ссылки на связанную документацию:**");
                writer.newLine();
                for (String link : docLinks) {
                    writer.write("- " + link);
                    writer.newLine();
                }
            }
            Collection<EventDTO> events = graphProjection.getEvents(topic.getId());
            for (EventDTO event : events) {
                writer.newLine();
                String modelAnchorId = resolveAnchorId(
                        anchorIds,
                        modelAnchorKey(event.getName()),
                        toAnchorId("model_" + event.getId().toString()));
                writer.write("**Событие:** [" + event.getName() + "](#" + modelAnchorId + ")");
                writer.newLine();
            }
        }
    }

    /**
     * Writes a summary table of the spec's component schemas, then one block per schema: field
     * table, usages, documentation links, resolved JSON structure and a generated example.
     */
    private void appendDataModelsSection(
            String serviceName,
            String serviceUUID,
            OpenAPI openAPI,
            Map<String, Set<String>> modelUsages,
            Map<String, List<String>> modelDocLinks,
            BufferedWriter writer,
            Map<String, String> anchorIds) throws IOException {
        if (openAPI.getComponents() == null || CollectionUtils.isEmpty(openAPI.getComponents().getSchemas()))
            return;
        String serviceAnchorId = toAnchorId("service_" + serviceUUID);

        writer.newLine();
        String modelsAnchorId = resolveAnchorId(
                anchorIds,
                appendixSectionAnchorKey(serviceName, "models"),
                toAnchorId(serviceAnchorId + "_models"));
        writer.write("### " + MODELS_TITLE + " <a id=\"" + modelsAnchorId + "\" name=\"" + modelsAnchorId + "\"></a>");
        writer.newLine();
        writer.write("| Модель | Описание |");
        writer.newLine();
        writer.write("|:---|:---|");
        writer.newLine();

        for (var entry : openAPI.getComponents().getSchemas().entrySet()) {
            Schema schema = entry.getValue();

            String id;
            if (schema.getExtensions() != null && schema.getExtensions().containsKey("x-axenapi-uuid")) {
                id = schema.getExtensions().get("x-axenapi-uuid").toString();
            } else {
                id = entry.getKey();
            }

            String modelAnchorId = resolveAnchorId(anchorIds, modelAnchorKey(entry.getKey()), toAnchorId("model_" + id));
            writer.write("| [" + entry.getKey() + "](#" + modelAnchorId + ") | " + StringUtils.defaultString(entry.getValue().getDescription()) + " |");
            writer.newLine();
        }

        for (var entry : openAPI.getComponents().getSchemas().entrySet()) {
            String modelName = entry.getKey();
            Schema schema = entry.getValue();

            String id;
            if (schema.getExtensions() != null && schema.getExtensions().containsKey("x-axenapi-uuid")) {
                id = schema.getExtensions().get("x-axenapi-uuid").toString();
            } else {
                id = modelName;
            }

            writer.newLine();
            String modelAnchorId = resolveAnchorId(anchorIds, modelAnchorKey(modelName), toAnchorId("model_" + id));
            writer.write("#### Модель: " + modelName + " <a id=\"" + modelAnchorId + "\" name=\"" + modelAnchorId + "\"></a>");
            writer.newLine();
            if (entry.getValue().getDescription() != null) {
                writer.write(entry.getValue().getDescription());
                writer.newLine();
            }
            writeSchemaFieldsTable(entry.getValue(), writer, anchorIds);

            Set<String> usages = modelUsages.get(modelName);
            List<String> docLinks = modelDocLinks.get(modelName);
            if (!CollectionUtils.isEmpty(usages) || !CollectionUtils.isEmpty(docLinks)) {
                if (!CollectionUtils.isEmpty(usages)) {
                    writer.newLine();
                    writer.write("**Список мест использования:**");
                    writer.newLine();
                    for (String usage : usages) {
                        writer.write("- " + usage);
                        writer.newLine();
                    }
                }
                if (!CollectionUtils.isEmpty(docLinks)) {
                    writer.newLine();
                    writer.write("**Ссылки на связанную документацию:**");
                    writer.newLine();
                    for (String link : docLinks) {
                        writer.write("- " + link);
                        writer.newLine();
                    }
                }
            }
            writer.newLine();
            writer.write("**JSON Schema:**");
            writer.newLine();
            // Заменяем $ref на полную структуру
            Object structure = getSchemaStructure(entry.getValue(), openAPI);
            writer.write("```json\n" + toJson(structure) + "\n```");
            writer.newLine();
            writer.newLine();
            writer.write("**Пример данных:**");
            writer.newLine();
            writer.write("```json\n" + toJson(generateExample(entry.getValue(), openAPI)) + "\n```");
            writer.newLine();
        }
    }


    /**
     * Starts example generation with no $ref seen yet.
     */
    private Object generateExample(Schema schema, OpenAPI openAPI) {
        return generateExample(schema, openAPI, new HashSet<>());
    }

    /**
     * A schema's own example wins. A $ref is expanded at most once along each chain, and a repeat
     * returns "..." to break cycles. seenRefs is copied per chain, so a model referenced twice
     * from sibling fields is expanded both times. An unresolved $ref falls through to the type
     * rules below.
     */
    private Object generateExample(Schema schema, OpenAPI openAPI, Set<String> seenRefs) {
        if (schema == null)
            return null;
        if (schema.getExample() != null)
            return schema.getExample();

        // Обработка $ref
        if (schema.get$ref() != null) {
            String refName = schema.get$ref().substring(schema.get$ref().lastIndexOf('/') + 1);
            if (seenRefs.contains(refName)) {
                return "..."; // Предотвращение рекурсии
            }
            if (openAPI != null && openAPI.getComponents() != null && openAPI.getComponents().getSchemas() != null) {
                Schema resolved = openAPI.getComponents().getSchemas().get(refName);
                if (resolved != null) {
                    Set<String> newSeen = new HashSet<>(seenRefs);
                    newSeen.add(refName);
                    return generateExample(resolved, openAPI, newSeen);
                }
            }
        }

        // Определение типа, если он не задан
        String type = schema.getType();
        if (type == null && schema.getProperties() != null) {
            type = "object";
        } else if (type == null) {
            // Without a type or properties the result is the string "{}", which toJson writes as a
            // quoted string, not an object.
            return "{}";
        }

        return switch (type) {
            case "string" -> {
                if ("date-time".equals(schema.getFormat())) {
                    yield OffsetDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
                }
                if ("date".equals(schema.getFormat())) {
                    yield LocalDate.now().format(DateTimeFormatter.ISO_LOCAL_DATE);
                }
                if ("uuid".equals(schema.getFormat())) {
                    yield UUID.randomUUID().toString();
                }
                if (schema.getEnum() != null && !schema.getEnum().isEmpty()) {
                    yield schema.getEnum().get(RANDOM.nextInt(schema.getEnum().size()));
                }
                yield "string_" + RANDOM.nextInt(1000);
            }
            // Integers are drawn from 0 to 99.
            case "integer" -> RANDOM.nextInt(100);
            // Rounds to two decimals: a draw of 0.123456 gives 12.3456, scaled to 1234.56, rounded
            // to 1235, divided back to 12.35.
            case "number" -> Math.round(RANDOM.nextDouble() * 100.0 * 100.0) / 100.0;
            case "boolean" -> RANDOM.nextBoolean();
            case "array" -> {
                if (schema.getItems() != null) {
                    // Arrays get a one-element example.
                    yield List.of(generateExample(schema.getItems(), openAPI, seenRefs));
                }
                yield List.of();
            }
            // "object" и прочие типы
            default -> {
                if (schema.getProperties() != null && !schema.getProperties().isEmpty()) {
                    Map<String, Object> example = new LinkedHashMap<>();
                    Map<String, Schema> props = schema.getProperties();
                    for (Map.Entry<String, Schema> entry : props.entrySet()) {
                        example.put(entry.getKey(), generateExample(entry.getValue(), openAPI, seenRefs));
                    }
                    yield example;
                }
                yield new HashMap<>();
            }
        };
    }

    /**
     * Lists only the schema's direct properties; a schema that is just a $ref or has no properties
     * gets no table.
     */
    private void writeSchemaFieldsTable(Schema schema, BufferedWriter writer, Map<String, String> anchorIds) throws IOException {
        if (schema == null || schema.getProperties() == null)
            return;

        writer.newLine();
        writer.write("| Поле | Тип | Обязательность | Правила валидации | Описание |");
        writer.newLine();
        writer.write("|:---|:---|:---|:---|:---|");
        writer.newLine();

        Map<String, Schema> props = schema.getProperties();
        List<String> required = schema.getRequired() != null ? schema.getRequired() : List.of();

        for (Map.Entry<String, Schema> entry : props.entrySet()) {
            String name = entry.getKey();
            Schema prop = entry.getValue();
            String isRequired = required.contains(name) ? "Обязательное" : "Необязательное";
            writer.write("| " + name + " | " + renderTypeWithLink(prop, anchorIds) + " | " + isRequired + " | " + renderValidationRules(prop) + " | " + StringUtils.defaultString(prop.getDescription()) + " |");
            writer.newLine();
        }
    }

    /**
     * Adds a "name={name}" template for each operation-level query parameter: "/orders" with
     * status and limit becomes "/orders?status={status}&limit={limit}". Path-level parameters are
     * not included.
     */
    private String renderFullUrl(NodeDTO endpoint, Operation op) {
        String url = endpoint.getNodeUrl();
        if (op.getParameters() == null)
            return url;

        List<String> queryParams = op.getParameters().stream()
                .filter(p -> "query".equals(p.getIn()))
                .map(p -> p.getName() + "={" + p.getName() + "}")
                .toList();

        if (!queryParams.isEmpty()) {
            url += "?" + String.join("&", queryParams);
        }
        return url;
    }

    /**
     * Duplicate rendered types across media types are shown once.
     */
    private String renderSchemaSummary(Content content, Map<String, String> anchorIds) {
        if (content == null || content.isEmpty()) {
            return "—";
        }
        return content.values().stream()
                .map(MediaType::getSchema)
                .filter(Objects::nonNull)
                .map(schema -> renderTypeWithLink(schema, anchorIds))
                .distinct()
                .collect(Collectors.joining(", "));
    }

    /**
     * Media types are sorted so the cell content is stable; entries are joined by "<br/>" so
     * several fit in one table cell.
     */
    private String renderRequestBodySummary(Content content, Map<String, String> anchorIds) {
        if (content == null || content.isEmpty()) {
            return "—";
        }
        return content.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .map(entry -> entry.getKey() + ": " + renderTypeWithLink(
                        entry.getValue() != null ? entry.getValue().getSchema() : null,
                        anchorIds))
                .collect(Collectors.joining("<br/>"));
    }

    /**
     * Status codes sort as strings, so "200" comes before "404" and both before "default". A
     * response with content renders as "200:<br/>&nbsp;&nbsp;application/json: [Order](#...)".
     */
    private String renderResponsesSummary(ApiResponses responses, Map<String, String> anchorIds) {
        if (responses == null || responses.isEmpty()) {
            return "—";
        }
        return responses.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .map(entry -> {
                    String details = renderResponseContentByMediaType(entry.getValue(), anchorIds);
                    if ("—".equals(details)) {
                        return entry.getKey() + ": —";
                    }
                    return entry.getKey() + ":<br/>&nbsp;&nbsp;" + details;
                })
                .collect(Collectors.joining("<br/>"));
    }

    private String renderResponseContentByMediaType(ApiResponse response, Map<String, String> anchorIds) {
        if (response == null || response.getContent() == null || response.getContent().isEmpty()) {
            return "—";
        }
        return response.getContent().entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .map(entry -> entry.getKey() + ": " + renderTypeWithLink(
                        entry.getValue() != null ? entry.getValue().getSchema() : null,
                        anchorIds))
                .collect(Collectors.joining("<br/>&nbsp;&nbsp;"));
    }

    /**
     * A $ref renders as a link to its model heading and an array as "array[...]" around its item
     * type. A schema with no type shows as "object".
     */
    private String renderTypeWithLink(Schema schema, Map<String, String> anchorIds) {
        if (schema == null)
            return "—";
        if (schema.get$ref() != null) {
            String modelName = schema.get$ref().substring(schema.get$ref().lastIndexOf('/') + 1);
            String id;
            // The extension is read from the referencing schema, not from the target; when absent
            // the model name is used. The map lookup is tried first in either case.
            if (schema.getExtensions() != null && schema.getExtensions().containsKey("x-axenapi-uuid")) {
                id = schema.getExtensions().get("x-axenapi-uuid").toString();
            } else {
                id = modelName;
            }

            String modelAnchorId = resolveAnchorId(anchorIds, modelAnchorKey(modelName), toAnchorId("model_" + id));
            return String.format("[%s](#%s)", modelName, modelAnchorId);
        }
        String type = schema.getType();
        if ("array".equals(type) && schema.getItems() != null) {
            return "array[" + renderTypeWithLink(schema.getItems(), anchorIds) + "]";
        }
        return type != null ? type : "object";
    }

    /**
     * Joins the constraints that are set with "; ", or gives "—" when none are.
     */
    private String renderValidationRules(Schema schema) {
        List<String> rules = new ArrayList<>();
        if (schema.getEnum() != null)
            rules.add("enum: " + schema.getEnum());
        if (schema.getMinimum() != null)
            rules.add("minimum: " + schema.getMinimum());
        if (schema.getMaximum() != null)
            rules.add("maximum: " + schema.getMaximum());
        if (schema.getMinLength() != null)
            rules.add("minLength: " + schema.getMinLength());
        if (schema.getMaxLength() != null)
            rules.add("maxLength: " + schema.getMaxLength());
        if (schema.getPattern() != null)
            rules.add("pattern: " + schema.getPattern());
        return rules.isEmpty() ? "—" : String.join("; ", rules);
    }

    private boolean isMeaningfulStructure(Object structure) {
        if (structure == null) {
            return false;
        }
        if (structure instanceof Map<?, ?> map) {
            return map.containsKey("items") || !map.isEmpty();
        }
        return false;
    }

    private Object getSchemaStructure(Schema schema, OpenAPI openAPI) {
        return getSchemaStructure(schema, openAPI, new HashSet<>());
    }

    /**
     * Builds a plain map view of a schema for JSON output, inlining $ref targets. A $ref already
     * seen on the current chain is kept as {"$ref": ...} instead of being expanded again.
     */
    private Object getSchemaStructure(Schema schema, OpenAPI openAPI, Set<String> seenRefs) {
        if (schema == null)
            return null;

        // Обработка $ref
        if (schema.get$ref() != null) {
            String refName = schema.get$ref().substring(schema.get$ref().lastIndexOf('/') + 1);
            if (seenRefs.contains(refName)) {
                return Map.of("$ref", schema.get$ref());
            }
            if (openAPI != null && openAPI.getComponents() != null && openAPI.getComponents().getSchemas() != null) {
                Schema resolved = openAPI.getComponents().getSchemas().get(refName);
                if (resolved != null) {
                    Set<String> newSeen = new HashSet<>(seenRefs);
                    newSeen.add(refName);
                    return getSchemaStructure(resolved, openAPI, newSeen);
                }
            }
        }

        Map<String, Object> structure = new LinkedHashMap<>();
        if (schema.getType() != null)
            structure.put("type", schema.getType());
        if (schema.getFormat() != null)
            structure.put("format", schema.getFormat());
        if (schema.getDescription() != null)
            structure.put("description", schema.getDescription());

        if (schema.getProperties() != null && !schema.getProperties().isEmpty()) {
            Map<String, Object> properties = new LinkedHashMap<>();
            Map<String, Schema> props = schema.getProperties();
            for (Map.Entry<String, Schema> entry : props.entrySet()) {
                properties.put(entry.getKey(), getSchemaStructure(entry.getValue(), openAPI, seenRefs));
            }
            structure.put("properties", properties);
            return properties;
        } else if (schema.getItems() != null) {
            structure.put("items", getSchemaStructure(schema.getItems(), openAPI, seenRefs));
        }

        if (schema.getEnum() != null)
            structure.put("enum", schema.getEnum());
        if (schema.getMinimum() != null)
            structure.put("minimum", schema.getMinimum());
        if (schema.getMaximum() != null)
            structure.put("maximum", schema.getMaximum());
        if (schema.getMinLength() != null)
            structure.put("minLength", schema.getMinLength());
        if (schema.getMaxLength() != null)
            structure.put("maxLength", schema.getMaxLength());
        if (schema.getPattern() != null)
            structure.put("pattern", schema.getPattern());
        if (schema.getMinItems() != null) {
            structure.put("minItems", schema.getMinItems());
        }
        if (schema.getMaxItems() != null) {
            structure.put("maxItems", schema.getMaxItems());
        }
        return structure;
    }

    /**
     * Null gives an empty string, so the code block stays empty; a serialization failure gives a
     * fixed error object instead of an exception.
     */
    private String toJson(Object obj) {
        try {
            if (obj == null)
                return "";
            return objectMapper.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            return "{ \"error\": \"Could not serialize to JSON\" }";
        }
    }

    /**
     * Maps the endpoint's method to the matching PathItem operation; a null method or any other
     * constant gives null, which callers treat as "not in spec".
     */
    private Operation getOperationByMethod(PathItem pathItem, NodeDTO.MethodTypeEnum methodType) {
        if (methodType == null)
            return null;
        return switch (methodType) {
            case GET -> pathItem.getGet();
            case POST -> pathItem.getPost();
            case PUT -> pathItem.getPut();
            case DELETE -> pathItem.getDelete();
            case PATCH -> pathItem.getPatch();
            case HEAD -> pathItem.getHead();
            case OPTIONS -> pathItem.getOptions();
            case TRACE -> pathItem.getTrace();
            default -> null;
        };
    }

    /**
     * Кастомный эскейпер для Markdown: экранирует HTML-символы вне кода ((```) и `...`)
     */
    private static class MarkdownHtmlEscaper {
        /**
         * NORMAL escapes characters; CODE_BLOCK passes whole lines through; INLINE_CODE passes
         * characters through until the closing backtick.
         */
        private enum State {NORMAL, CODE_BLOCK, INLINE_CODE}

        /**
         * Only these three characters are escaped; ">" and all others pass through unchanged.
         */
        private static final Map<Character, String> HTML_ESCAPE_MAP = Map.of(
                '<', "&lt;",
                '&', "&amp;",
                '"', "&quot;"
        );

        /**
         * Kept across lines, so an unmatched backtick leaves the following lines of the same page
         * unescaped until another backtick appears.
         */
        private State state = State.NORMAL;

        /**
         * "a < b `x<y`" becomes "a &lt; b `x<y`": the text outside the backticks is escaped and
         * the code span is left alone.
         */
        public String escapeLine(String line) {
            if (line == null)
                return "";
            // A fence line is passed through and toggles the block state; from INLINE_CODE it
            // switches straight to CODE_BLOCK.
            if (isFenceLine(line)) {
                toggleCodeBlock();
                return line;
            }
            if (state == State.CODE_BLOCK)
                return line;

            StringBuilder sb = new StringBuilder(line.length());
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if (c == '`') {
                    state = state == State.INLINE_CODE ? State.NORMAL : State.INLINE_CODE;
                    sb.append(c);
                } else if (state == State.INLINE_CODE) {
                    sb.append(c);
                } else {
                    sb.append(escapeHtmlChar(c));
                }
            }
            return sb.toString();
        }

        /**
         * Leading whitespace is allowed before the three backticks, so indented fences are
         * recognized.
         */
        private boolean isFenceLine(String line) {
            int i = 0;
            while (i < line.length() && Character.isWhitespace(line.charAt(i)))
                i++;
            return line.startsWith("```", i);
        }

        private void toggleCodeBlock() {
            state = (state == State.CODE_BLOCK) ? State.NORMAL : State.CODE_BLOCK;
        }

        private String escapeHtmlChar(char c) {
            return HTML_ESCAPE_MAP.getOrDefault(c, String.valueOf(c));
        }
    }

    /**
     * Group 1 is "[text](" or "![alt](", group 2 the URL up to whitespace or ")", group 3 any
     * title plus the closing ")". For `![d](img/a.png "t")` the groups are "![d](", "img/a.png"
     * and ` "t")`.
     */
    private final Pattern markdownLinkPattern = Pattern.compile("(!?\\[[^\\]]*]\\()([^\\s)]+)([^)]*\\))");
}
