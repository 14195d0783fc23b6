/*
 * Exposes the event graph, documentation files, graph-to-page links, tracker tasks and the
 * documentation page index as MCP tools that an AI agent can call. The graph tools lock the shared
 * EventGraphStorage and read its nodes, links, events and per-service OpenAPI documents. From
 * these they build ServiceInfo, HttpMethodsInfo, TopicListener and EventInfo results, each
 * carrying documentation file paths taken from the nodes involved. The link, task and index tools
 * first require a cloned documentation repository and then hand the work to the linking, tracker,
 * task-documentation and index services. The tracker tools resolve an explicit tracker UUID when
 * one is given; otherwise they fall back to the settings of the active documentation repository.
 * The index tool snapshots _index.json before and after synchronization, counts the differences,
 * and reads the resulting HEAD commit through JGit.
 */
package pro.drarinia.axenapi.web.service.mcp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.Paths;

import jakarta.validation.Valid;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.springaicommunity.mcp.annotation.McpTool;
import org.springaicommunity.mcp.annotation.McpToolParam;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

import pro.drarinia.axenapi.web.annotation.NonCloudProfile;
import pro.drarinia.axenapi.web.dto.TrackerSettingsDto;
import pro.drarinia.axenapi.web.entity.GitRepo;
import pro.drarinia.axenapi.web.entity.McpGraphElementPageLinkView;
import pro.drarinia.axenapi.web.entity.McpPageGraphElementLinkView;
import pro.drarinia.axenapi.web.entity.TaskInfo;
import pro.drarinia.axenapi.web.entity.TaskListItem;
import pro.drarinia.axenapi.web.entity.TasksByStatusResponse;
import pro.drarinia.axenapi.web.entity.Tracker;
import pro.drarinia.axenapi.web.entity.TrackerTaskCategoryOption;
import pro.drarinia.axenapi.web.entity.TrackerTaskCustomFieldOption;
import pro.drarinia.axenapi.web.entity.TrackerTaskLinkTypeOption;
import pro.drarinia.axenapi.web.entity.TrackerTaskStatusOption;
import pro.drarinia.axenapi.web.graph.EventGraphFacade;
import pro.drarinia.axenapi.web.model.EventDTO;
import pro.drarinia.axenapi.web.model.GitPagesTasksPostRequest;
import pro.drarinia.axenapi.web.model.HttpContentBodyEventReference;
import pro.drarinia.axenapi.web.model.HttpContentBodyMultipart;
import pro.drarinia.axenapi.web.model.HttpContentDTO;
import pro.drarinia.axenapi.web.model.LinkDTO;
import pro.drarinia.axenapi.web.model.LinkedTaskInfo;
import pro.drarinia.axenapi.web.model.McpIndexUpdateResult;
import pro.drarinia.axenapi.web.model.NodeDTO;
import pro.drarinia.axenapi.web.model.TaskCreateRequest;
import pro.drarinia.axenapi.web.model.TaskResponse;
import pro.drarinia.axenapi.web.model.TaskUpdateRequest;
import pro.drarinia.axenapi.web.model.TaskView;
import pro.drarinia.axenapi.web.model.TrackerType;
import pro.drarinia.axenapi.web.service.DocumentationGraphLinkService;
import pro.drarinia.axenapi.web.service.IndexJsonService;
import pro.drarinia.axenapi.web.service.LocalDocumentationProvider;
import pro.drarinia.axenapi.web.service.git.GitCommandService;
import pro.drarinia.axenapi.web.service.git.GitRepositoryService;
import pro.drarinia.axenapi.web.service.git.LocalGitRepositoryService;
import pro.drarinia.axenapi.web.service.tracker.TaskDocumentationService;
import pro.drarinia.axenapi.web.service.tracker.TaskListResult;
import pro.drarinia.axenapi.web.service.tracker.TaskTrackerToolServiceRegistry;
import pro.drarinia.axenapi.web.service.tracker.TrackerIntegrationService;
import pro.drarinia.axenapi.web.service.tracker.TrackerResolutionService;
import pro.drarinia.axenapi.web.service.tracker.TrackerSettingsService;
import pro.drarinia.axenapi.web.service.tracker.tasklinkbuilder.TaskLinkBuilder;
import pro.drarinia.axenapi.web.util.EventGraphStorage;
import pro.drarinia.axenapi.web.websocket.GraphWebSocketSender;

/**
 * Lombok generates a constructor for every final field that has no initializer, so each
 * collaborator below is constructor-injected by Spring. The objectMapper field keeps its inline
 * value and is not a constructor parameter. The class is package-private, so callers reach it
 * through the DocToolService interface or the MCP tool registration, never by its own type.
 */
@Slf4j
@Service
@NonCloudProfile
@RequiredArgsConstructor
class DocToolServiceImpl implements DocToolService {

    /**
     * This is a compile-time constant, which is why it can be used as an annotation attribute.
     * Several tool methods share it as the description of their serviceName parameter, so changing
     * it changes the text the agent sees for all of them.
     */
    static final String SERVICE_NAME_PARAM_DESC = "Canonical service name";

    static final String TRACKER_TASK_STATUS_GUIDE = """
            Task status (read before using status parameter):
            - NEVER guess status labels — call getTrackerTaskStatuses first.
            - Create with status: getTrackerTaskStatuses() → use exact name (or id) from [{id, name}, ...].
            - Update with status: getTrackerTaskStatuses(taskId) → Yandex: only listed transition targets; Kanboard: all board columns.
            - updateTaskInTracker can send only status (other fields optional).
            - Responses include current status after create/update/get.

            """;

    /**
     * Prepended only to the createTaskInTracker description. getTrackerTaskCategories carries an
     * inline copy of the same bullets, so the two texts must be edited together.
     */
    static final String TRACKER_TASK_CATEGORY_GUIDE = """
            Task type/category (read before using type parameter):
            - NEVER guess type values — call getTrackerTaskCategories() first.
            - Create with type: getTrackerTaskCategories() → use exact name (or id) from [{id, name}, ...].
            - Kanboard: project categories (getAllCategories). Yandex Tracker: issue types (/v3/issuetypes).

            """;

    /**
     * Used in createTaskInTracker's description, because the catalog tool is the one that applies
     * before the source task has an id. getTrackerTaskLinkTypes repeats this text inline ahead of
     * its own paragraph.
     */
    static final String TRACKER_TASK_LINK_CATALOG_GUIDE = """
            Task link types — full catalog (read before linkType on create):
            - NEVER guess linkType — call getTrackerTaskLinkTypes() first.
            - Use ONLY when the source task has no id yet (createTaskInTracker with linkedTaskId).
            - Do NOT use for updateTaskInTracker — use getTaskLinkTypes(taskId) instead.
            - Returns all types from the tracker (Yandex: epic + parent/subtask + common; Kanboard: all board links).
            - Use exact "id" from [{id, name}, ...] as linkType.

            """;

    /**
     * Used only in updateTaskInTracker's description, where a link starts from an existing task.
     * The tables are plain text for the agent and are not parsed by the code. getTaskLinkTypes
     * embeds an identical copy inline.
     */
    static final String TASK_LINK_TYPES_GUIDE = """
            Task link types for one task (read before linkType on update):
            - NEVER guess linkType — call getTaskLinkTypes(taskId) first.
            - taskId = source task (link FROM), same as updateTaskInTracker.taskId. NOT linkedTaskId (link TO).
            - linkedTaskId = existing target task you connect to.
            - Link direction: FROM taskId TO linkedTaskId. Meaning of linkType is relative to taskId.
            - Which tool:
              | Action | Tool | taskId param |
              | updateTaskInTracker + link | getTaskLinkTypes | required (= update taskId) |
              | createTaskInTracker + link | getTrackerTaskLinkTypes | omit (task not created yet) |
            - Yandex Tracker (filtered by issue TYPE of taskId):
              | Issue type | UI sections | linkType ids (examples) |
              | Epic, Story | «Задачи эпика» / «Эпик» | is epic of (epic→child), has epic (story→epic) |
              | Task, Bug, … | «Родитель» / «Подзадача» | is subtask for, is parent task for |
              | any | common | relates, depends on, duplicates, … |
            - Kanboard: getTaskLinkTypes returns all link types (no filter by issue type).
            - Use exact "id" from [{id, name}, ...] as linkType. Hints in "name" (parent, has_epic, …) work as aliases.
            - Server rejects linkType that does not match source issue type (same rules as this tool).

            """;

    /**
     * Shared by both create and update descriptions. The block's closing delimiter is indented
     * less than in the neighbouring constants, but a text block strips the common indentation of
     * its lines, so the resulting string has the same left margin as the others.
     */
    static final String TRACKER_TASK_LINK_GUIDE = """
        Task-to-task links (NOT linkTaskToPage — documentation only):
        1) isRepositoryCloned.
        2) linkedTaskId = existing TARGET task id (create/getTaskFromTracker/user).
        3) linkType from getTaskLinkTypes(taskId) [update] or getTrackerTaskLinkTypes() [create].
        4) updateTaskInTracker(taskId, linkedTaskId, linkType) or createTaskInTracker(..., linkedTaskId, linkType).
        linkedTaskId and linkType: both or neither.

        """;

    /**
     * Shared by the create and update descriptions. listCustomFields starts its description with
     * the same bullets written inline rather than through this constant.
     */
    static final String TRACKER_CUSTOM_FIELD_GUIDE = """
            Custom task fields (Kanboard / MetaMagik, Yandex Tracker):
            - Call listCustomFields before createTaskInTracker/updateTaskInTracker when the board/queue has custom fields.
            - Use exact field id from [{id, name, type, required, options}, ...] as keys in customFields map.
            - Yandex local fields: id is full key like hash--fieldKey (short key from listCustomFields also accepted on update).
            - On create, all fields with required=true must have non-empty values in customFields.
            - Empty list from listCustomFields means no custom fields (or API not available).
            - getTaskFromTracker / updateTaskInTracker responses include customFields map (keys as in listCustomFields).

            """;

    /**
     * A private mapper instead of an injected bean, configured for three jobs. It handles
     * java.time values, it tolerates unknown properties when reading _index.json into a tree, and
     * it omits null properties when serializing swagger Paths and Schema objects. Because nulls
     * are left out, tool responses contain only the OpenAPI fields that are actually set.
     */
    private final ObjectMapper objectMapper = new ObjectMapper()
            .registerModule(new JavaTimeModule())
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL);

    /**
     * Every graph-reading tool synchronizes on this instance. All reads of nodes, links and
     * OpenAPI maps inside one call are therefore serialized with any other code that locks the
     * same object. Helpers such as getTopicListeners(NodeDTO, List) and docsForHttpMethods assume
     * the caller already holds this lock.
     */
    private final EventGraphStorage eventGraphStorage;
    /**
     * This service supplies three things: the cloned-repository check used by
     * checkRepositoryCloned, the local path used as the second lookup base in readDocFile and as
     * the index base directory, and the JGit Repository from which HEAD commit details are read.
     */
    private final LocalGitRepositoryService localGitRepositoryService;
    private final TaskDocumentationService taskDocumentationService;
    private final TrackerSettingsService trackerSettingsService;
    private final GitRepositoryService gitRepositoryService;
    private final TaskTrackerToolServiceRegistry taskTrackerToolServiceRegistry;
    private final TrackerIntegrationService trackerIntegrationService;
    private final TrackerResolutionService trackerResolutionService;
    private final DocumentationGraphLinkService documentationGraphLinkService;
    private final GraphWebSocketSender graphWebSocketSender;
    private final GitCommandService gitCommandService;
    private final LocalDocumentationProvider localDocumentationProvider;
    private final IndexJsonService indexJsonService;

    /**
     * This constant is the action label sent with the WebSocket repository-update message after an
     * MCP link or unlink changes the graph. It is passed as is, together with whatever branch name
     * could be determined.
     */
    private static final String MCP_GRAPH_REPOSITORY_UPDATE_ACTION = "PULL";

    @Override
    @McpTool(
            name = "getGlossaryForServices",
            description = """
            Returns a list of canonical service names available in the axenapi docs.

            Usage:
            - Call this resource before using getServiceInfo to get the exact service name
            - Compare user input against returned names to find the closest match
            - Use semantic similarity with threshold 0.8 to match user queries to canonical names

            Example:
            User asks about "cash service" → glossary returns ["CashService", "OrderService", ...] → use "CashService"

            Note: Glossary values may be updated dynamically. Always fetch fresh data before matching.
            """)
    public List<String> getServices() {
        // An empty graph yields an empty list here instead of the IllegalStateException that
        // checkGraph raises in the detail tools, so the glossary call never fails just because no
        // graph is loaded.
        synchronized (eventGraphStorage) {
            if (eventGraphStorage.isEmpty()) {
                return Collections.emptyList();
            }
            // Names come out in the graph's node order and are not deduplicated. Two SERVICE nodes
            // with the same name would both appear.
            return eventGraphStorage.getGraph().getNodes().stream()
                    .filter(n -> NodeDTO.TypeEnum.SERVICE.equals(n.getType()))
                    .map(NodeDTO::getName)
                    .toList();
        }
    }

    @Override
    @McpTool(
            name = "getGlossaryForTopics",
            description = """
                    Returns a list of canonical topic names available in the axenapi docs.

                    Usage:
                    - Call this resource before using getTopicListeners to get the exact topic name
                    - Compare user input against returned names to find the closest match
                    - Use semantic similarity with threshold 0.8 to match user queries to canonical names

                    Note: Glossary values may be updated dynamically. Always fetch fresh data before matching.
                    """)
    public List<String> getTopics() {
        // Same lock and same empty-graph rule as getServices, so the two glossary tools behave
        // alike when no graph is loaded.
        synchronized (eventGraphStorage) {

            if (eventGraphStorage.isEmpty()) {
                return Collections.emptyList();
            }
            // Only TOPIC nodes contribute. These names are exactly what getTopicListeners later
            // compares with Objects.equals, so an agent that passes one of them back gets a match.
            return eventGraphStorage.getGraph().getNodes().stream()
                    .filter(n -> NodeDTO.TypeEnum.TOPIC.equals(n.getType()))
                    .map(NodeDTO::getName)
                    .toList();
        }
    }

    @Override
    @McpTool(
            description = """
                    Retrieves detailed information about a specific service by its canonical name available in the axenapi docs.

                    Parameters:
                    - serviceName (required): Canonical service name in CamelCase format (e.g., "OrderService", "CashService")

                    Returns: information about service available in axenapi docs. Response has json format.
                    Openapi response format:
                    ```json
                    {
                        "$schema": "http://json-schema.org/draft-07/schema#",
                        "type": "object",
                        "description": "Provide a description of which service listens to which topic, how it does so, and what event object is used for this purpose."
                        "required": ["name", "httpApiUsed", "listenBrokers"],
                        "properties": {
                          "name": {
                            "type": "string",
                            "description": "Service name"
                          },
                          "description": {
                            "type": "string",
                            "description": "Description of this service"
                          },
                    "documentationPaths": {
                        "type": "array",
                        "items": {
                            "type": "string",
                        },
                        "description": "List of paths to documentation files that contain references to this object. Example format: /pathLevel1/pathLevel2/**/doc.md. Use this path to retrieve documentation content by calling the getDocContent resource as docs://{this_path}"
                    }
                    ,      "httpApiUsed": {
                            "type": "boolean",
                            "description": "Determines whether this service has HTTP API methods."
                          },
                          "listenBrokers": {
                            "type": "boolean",
                            "description": "Determines whether this service work with any broker message provider (e.g. kafka, jms...)."
                          },
                          "events": {
                            "type": "array",
                            "items": {
                                "type": "string",
                            }
                            "description": "List of objects which used for interaction between service and message broker or http. Detail information about object`s json schema available in getEventJsonSchema resource."
                          }
                        }
                    }```

                    Workflow:
                    1. Fetch glossary using getGlossaryForServices resource
                    2. Match user query to canonical name from glossary (similarity threshold: 0.8)
                    3. Call this function with the matched canonical name
                    4. If no match found, inform user that the service is not available, and display top of 3 matching examples for select

                    Input normalization:
                    - "cash service" → "CashService"
                    - "order" → "OrderService"
                    - "payment" → "PaymentService"

                    Note:
                    - Always use exact canonical names from glossary. Case-sensitive.
                    """
    )
    public ServiceInfo getServiceInfo(@McpToolParam(description = SERVICE_NAME_PARAM_DESC) String serviceName) {
        // The lock is held for the whole method so that the node lookup, the OpenAPI lookup and
        // the link scan all read the same graph state.
        synchronized (eventGraphStorage) {
            log.info("Запрос информации по сервису {}", serviceName);

            // Fails fast with IllegalStateException when no graph is loaded, before any facade
            // access.
            checkGraph();

            EventGraphFacade eventGraphFacade = eventGraphStorage.getEventGraphFacade();
            // The name must match a SERVICE node exactly. Both a missing node and a missing
            // OpenAPI document raise the same IllegalArgumentException text, so the agent cannot
            // tell which of the two was absent.
            NodeDTO serviceNode = eventGraphFacade.getNode(serviceName, NodeDTO.TypeEnum.SERVICE);
            if (serviceNode == null) {
                throw new IllegalArgumentException("Не найден сервис %s".formatted(serviceName));
            }
            // The OpenAPI map is keyed by the node's own name, which is the same string that was
            // passed in because getNode matched on it.
            OpenAPI openApi = eventGraphStorage.getOpenAPI().get(serviceNode.getName());
            if (openApi == null) {
                throw new IllegalArgumentException("Не найден сервис %s".formatted(serviceName));
            }

            // Ids of all HTTP and TOPIC nodes in the whole graph are gathered first. Later link
            // checks then only need a set lookup on each link end instead of resolving node types
            // one link at a time.
            Set<UUID> httpNodeIds = new HashSet<>();
            Set<UUID> brokerNodeIds = new HashSet<>();
            eventGraphFacade.getNodes()
                    .forEach(n -> {
                        if (NodeDTO.TypeEnum.HTTP.equals(n.getType())) {
                            httpNodeIds.add(n.getId());
                        } else if (NodeDTO.TypeEnum.TOPIC.equals(n.getType())) {
                            brokerNodeIds.add(n.getId());
                        }
                    });

            // Builds an event id to name map for resolving link events. Collectors.toMap throws
            // IllegalStateException if two events share an id.
            Map<UUID, String> eventsById = eventGraphFacade.eventGraph().getEvents().stream()
                    .collect(Collectors.toMap(EventDTO::getId, EventDTO::getName));

            // A link counts for the service when the service is at either end. Direction is
            // ignored because the result only reports involvement, not who sends to whom.
            List<LinkDTO> serviceLinks = eventGraphFacade.getLinks().stream()
                    .filter(l -> Objects.equals(l.getFromId(), serviceNode.getId())
                            || Objects.equals(l.getToId(), serviceNode.getId()))
                    .toList();
            // Links without an event id, and event ids not present in the graph's event list, are
            // dropped. The Set removes repeats when several links carry the same event.
            Set<String> events = serviceLinks.stream()
                    .filter(l -> l.getEventId() != null)
                    .map(LinkDTO::getEventId)
                    .map(eventsById::get)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toSet());

            boolean hasHttp = false;
            boolean hasBroker = false;
            // hasHttp becomes true when any service link has an HTTP node at either end. For
            // example, a link from the service to an HTTP node gives true, and a service linked
            // only to topics keeps false. The isEmpty guard skips the scan when the graph has no
            // HTTP nodes at all.
            if (!CollectionUtils.isEmpty(httpNodeIds)) {
                hasHttp = serviceLinks.stream()
                        .anyMatch(l -> httpNodeIds.contains(l.getToId()) || httpNodeIds.contains(l.getFromId()));
            }
            // Works the same way as the HTTP check but against TOPIC node ids. A single link to
            // any topic is enough to report broker use.
            if (!CollectionUtils.isEmpty(brokerNodeIds)) {
                hasBroker = serviceLinks.stream()
                        .anyMatch(l -> brokerNodeIds.contains(l.getToId()) || brokerNodeIds.contains(l.getFromId()));
            }

            // Documentation paths come only from the service node itself, not from its HTTP or
            // topic neighbours. The description is taken from the OpenAPI info block of the
            // service's spec.
            return new ServiceInfo(
                    docsForService(serviceNode), serviceName, openApi.getInfo().getDescription(),
                    hasHttp, hasBroker, events
            );
        }
    }

    /**
     * Shared precondition for the detail graph tools. It must be called while holding the
     * eventGraphStorage lock so that the emptiness check and the reads that follow see the same
     * state.
     */
    private void checkGraph() {
        if (eventGraphStorage.isEmpty()) {
            throw new IllegalStateException("Отсутствуют данные по графу.");
        }
    }

    @Override
    @McpTool(
            description = """
                    Retrieves information about a service http api methods available in the axenapi docs.

                    Parameters:
                    - serviceName (required): Canonical service name.
                    - uriMethodPath: Path (uri format) of http method for filtering result. May contains method type (e.g. POST, GET, PUT, OPTIONS) before uri.
                    Valid examples:
                    - /root/path
                    - POST /root/path

                    Returns: http methods available in target service. Response has json format Openapi paths.

                    Workflow:
                    1. Fetch glossary using getGlossaryForServices resource
                    2. Match user query to canonical name from glossary (similarity threshold: 0.8)
                    3. Call this function with the matched canonical name
                    4. If no match found, inform user that the service is not available, and display top of 3 matching examples for select

                    Input normalization:
                    - "cash service" → "CashService"
                    - "order" → "OrderService"
                    - "payment" → "PaymentService"

                    Note:
                    - Always use exact canonical names from glossary. Case-sensitive.
                    - This instrument return info only for HTTP API.
                    - Resolve a specific schema used in HTTP body (e.g., $ref "#/components/schemas/EventName"), if this information need for farther process.
                    """
    )
    public HttpMethodsInfo getServiceHttpMethods(
            @McpToolParam(description = SERVICE_NAME_PARAM_DESC) String serviceName,
            @McpToolParam(description = "Path (uri format) of http method for filtering result", required = false)
            String uriMethodPath
    ) {
        // Holds the graph lock while parsing the filter, selecting paths, serializing and
        // collecting documentation paths.
        synchronized (eventGraphStorage) {
            log.info("Запрос информации по http методам сервиса {}", serviceName);

            checkGraph();

            // Unlike getServiceInfo, the OpenAPI document is looked up directly by the given name,
            // without first resolving a SERVICE node.
            OpenAPI openApi = eventGraphStorage.getOpenAPI().get(serviceName);
            if (openApi == null) {
                throw new IllegalArgumentException("Не найден сервис %s".formatted(serviceName));
            }

            // httpPaths is the set of path keys registered as HTTP methods for this service. A
            // service whose spec has paths but no registered set still fails here with "no http
            // methods found".
            Set<String> httpPaths = eventGraphStorage.getHttpMethods().get(serviceName);
            if (CollectionUtils.isEmpty(httpPaths)) {
                throw new IllegalArgumentException("Не найдены http методы");
            }

            // Parses the optional filter. The trimmed text is split at the first run of whitespace
            // into at most two parts. If the first part, upper-cased, names a MethodTypeEnum
            // constant, it becomes the method and the rest becomes the path. For example, "post
            // /orders" gives method POST and path "/orders". "/orders extra" fails valueOf, so the
            // whole string "/orders extra" is used as the path. A single token such as "/orders"
            // is always treated as a path.
            String method = null;
            String pathFilter = null;
            if (uriMethodPath != null && !uriMethodPath.isBlank()) {
                String s = uriMethodPath.trim();
                String[] parts = s.split("\\s+", 2);
                if (parts.length == 2) {
                    String candidate = parts[0].toUpperCase(Locale.ROOT);
                    try {
                        NodeDTO.MethodTypeEnum.valueOf(candidate);
                        method = candidate;
                        pathFilter = parts[1].trim();
                    } catch (IllegalArgumentException ignored) {
                        // not a known HTTP method, treat as URI only
                        pathFilter = s;
                    }
                } else {
                    pathFilter = s;
                }
            }

            // A fresh Paths container receives only the selected entries, so the later
            // serialization never includes paths outside the filter or outside httpPaths.
            Paths paths = new Paths();
            if (pathFilter != null) {
                // The path must appear both in the registered set and in the spec's own paths.
                // Either miss throws. The method prefix is added to the message only when one was
                // parsed, and trim removes the leftover space.
                if (!httpPaths.contains(pathFilter)) {
                    throw new IllegalArgumentException("Не найден метод %s%s"
                            .formatted(method == null ? "" : (method + " "), pathFilter).trim());
                }
                PathItem sourcePathItem = openApi.getPaths() == null ? null : openApi.getPaths().get(pathFilter);
                if (sourcePathItem == null) {
                    throw new IllegalArgumentException("Не найден метод %s%s".formatted(method == null ? "" : (method + " "), pathFilter).trim());
                }

                // The method picks one operation from the path item. CONNECT and any other
                // constant not listed fall to null, and a null operation means the spec has no
                // such verb on this path, so an exception is thrown.
                if (method != null) {
                    Operation op = null;
                    switch (method) {
                        case "GET" -> op = sourcePathItem.getGet();
                        case "POST" -> op = sourcePathItem.getPost();
                        case "PUT" -> op = sourcePathItem.getPut();
                        case "DELETE" -> op = sourcePathItem.getDelete();
                        case "PATCH" -> op = sourcePathItem.getPatch();
                        case "HEAD" -> op = sourcePathItem.getHead();
                        case "OPTIONS" -> op = sourcePathItem.getOptions();
                        case "TRACE" -> op = sourcePathItem.getTrace();
                        case "CONNECT" -> op = null;
                        default -> op = null;
                    }
                    if (op == null) {
                        throw new IllegalArgumentException(
                                "Согласно спецификации в сервисе нет указанного вами метода %s %s".formatted(method, pathFilter)
                        );
                    }

                    // A new PathItem carrying only the chosen operation is returned, so other
                    // verbs on the same path are left out of the response. The second switch has
                    // to stay in step with the first so that the operation lands under the same
                    // verb it was read from.
                    PathItem single = new PathItem();
                    switch (method) {
                        case "GET" -> single.setGet(op);
                        case "POST" -> single.setPost(op);
                        case "PUT" -> single.setPut(op);
                        case "DELETE" -> single.setDelete(op);
                        case "PATCH" -> single.setPatch(op);
                        case "HEAD" -> single.setHead(op);
                        case "OPTIONS" -> single.setOptions(op);
                        case "TRACE" -> single.setTrace(op);
                        default -> { /* CONNECT ignored */ }
                    }
                    paths.addPathItem(pathFilter, single);
                } else {
                    // Without a method, the spec's PathItem for that path is added as is, with all
                    // its verbs.
                    paths.addPathItem(pathFilter, sourcePathItem);
                }
            } else {
                (openApi.getPaths() == null ? new Paths() : openApi.getPaths()).entrySet().stream()
                        .filter(p -> httpPaths.contains(p.getKey()))
                        .forEach(p -> paths.addPathItem(p.getKey(), p.getValue()));
            }

            // Serialized with the local mapper, so null OpenAPI fields are omitted. The checked
            // Jackson exception is rethrown unchecked.
            String result = null;
            try {
                result = objectMapper.writeValueAsString(paths);
            } catch (JsonProcessingException e) {
                throw new RuntimeException(e);
            }

            // The documentation paths depend on the filter. With a filter, at most one path is
            // returned: first the first doc link of the matching HTTP node, otherwise the first
            // doc link of the service node, otherwise an empty list. Without a filter, all docs of
            // the service and of its HTTP nodes are returned.
            EventGraphFacade facade = eventGraphStorage.getEventGraphFacade();
            Collection<String> docPaths;
            if (pathFilter != null) {
                docPaths = Collections.emptyList();
                NodeDTO serviceNode = facade.getNode(serviceName, NodeDTO.TypeEnum.SERVICE);
                if (serviceNode != null) {
                    UUID serviceId = serviceNode.getId();
                    // Lambdas can only capture effectively final locals, and pathFilter and method
                    // are reassigned above, so they are copied into final variables first.
                    String pathFilterFinal = pathFilter;
                    String methodFinal = method;
                    // An HTTP node matches when its URL equals the path exactly, its
                    // belongsToGraph set contains the service id, and, when a method was parsed,
                    // its method type name equals that method ignoring case. The first match in
                    // node order wins.
                    NodeDTO httpNode = facade.getNodes().stream()
                            .filter(n -> NodeDTO.TypeEnum.HTTP.equals(n.getType()))
                            .filter(n -> Objects.equals(n.getNodeUrl(), pathFilterFinal))
                            .filter(n -> n.getBelongsToGraph() != null && n.getBelongsToGraph().contains(serviceId))
                            .filter(n -> methodFinal == null
                                    || (n.getMethodType() != null && n.getMethodType().name().equalsIgnoreCase(methodFinal)))
                            .findFirst()
                            .orElse(null);
                    // Which link counts as "first" depends on the iteration order of the node's
                    // documentation link collection.
                    if (httpNode != null && httpNode.getDocumentationFileLinks() != null && !httpNode.getDocumentationFileLinks().isEmpty()) {
                        String first = httpNode.getDocumentationFileLinks().iterator().next();
                        docPaths = List.of(first);
                    } else if (serviceNode.getDocumentationFileLinks() != null && !serviceNode.getDocumentationFileLinks().isEmpty()) {
                        String first = serviceNode.getDocumentationFileLinks().iterator().next();
                        docPaths = List.of(first);
                    }
                }
            } else {
                docPaths = docsForHttpMethods(serviceName);
            }
            return new HttpMethodsInfo(docPaths, result);
        }
    }

    @Override
    @McpTool(
            description = """
                    Retrieves information about a service, who consume (or produce) messages(events) in message broker`s topic available in the axenapi docs.
                    Topic - a term used in the Apache Kafka message broker system, but at this contract topic describe a pub/sub point available in any message broker system.

                    Parameters:
                    - topic (required): Canonical topic name

                    Returns: list of services name with listening topics. Response has json format.
                    Openapi response format:
                    ```json
                    {
                        "$schema": "http://json-schema.org/draft-07/schema#",
                        "type": "object",
                        "description": "Provide a description of which service listens to which topic, how it does so, and what event object is used for this purpose."
                        "examples": "{"topic": "group", "service": "payment", "listenType": "consume", "eventName": "PayDto"}"
                        "required": ["topic", "service", "listenType", "brokerType", "eventName"],
                        "properties": {
                          "topic": {
                            "type": "string",
                            "description": "Message broker topic"
                          },
                    "documentationPaths": {
                        "type": "array",
                        "items": {
                            "type": "string",
                        },
                        "description": "List of paths to documentation files that contain references to this object. Example format: /pathLevel1/pathLevel2/**/doc.md. Use this path to retrieve documentation content by calling the getDocContent resource as docs://{this_path}"
                    }
                    ,      "service": {
                            "type": "string",
                            "description": "Service name, who listening topic"
                          },
                          "listenType": {
                            "type": "string",
                            "enum": ["consume", "produce", "all"],
                            "description": "Information about how this service working with this topic. consume - just requesting message from broker, produce - just sending message to broker. all - requesting and sending."
                          },
                          "brokerType": {
                            "type": "string",
                            "enum": ["KAFKA", "JMS", "RABBITMQ", "UNDEFINED"],
                            "description": "Type of broker message, where available current topic. The value "undefined" means that an unknown type of message broker is being used."
                          },
                          "eventName": {
                            "type": "string",
                            "description": "Object component which used for interaction between service and message broker. Detail information about object`s json schema available in getEventJsonSchema resource."
                          }
                        }
                    }```

                    Workflow:
                    1. Fetch glossary using getGlossaryForTopics resource
                    2. Match user query to canonical name from glossary (similarity threshold: 0.8)
                    3. Call this function with the matched canonical name
                    4. If no match found, inform user that the topic is not available, and display top of 3 matching examples for select

                    Note:
                    - Always use exact canonical names from glossary. Case-sensitive.
                    - This instrument return info only for message broker topics.
                    - If user ask about services, who consumes events from topic, then display services with listenType *consume* or *all*.
                    - If user ask about services, who sending events to topic, then display services with listenType *produce* or *all*.
                    - If user need detail about structure of event object (eventName), that information available in getEventJsonSchema resource. (No need for requesting that info all time).
                    """
    )
    public Collection<TopicListener> getTopicListeners(
            @McpToolParam(description = "Canonical topic name") String topic
    ) {
        // Holds the graph lock for both the topic lookup and the listener aggregation done by the
        // helper.
        synchronized (eventGraphStorage) {
            log.info("Запрос информации по слушателям топика {}", topic);

            checkGraph();

            List<NodeDTO> nodes = eventGraphStorage.getEventGraphFacade().getNodes();
            // Topic names are compared case-sensitively with Objects.equals. If several TOPIC
            // nodes share a name, only the first in node order is used.
            NodeDTO topicNode = nodes.stream().filter(n -> NodeDTO.TypeEnum.TOPIC.equals(n.getType()))
                    .filter(n -> Objects.equals(n.getName(), topic))
                    .findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("Не найден топик %s".formatted(topic)));

            // The node list is passed along so the helper can build its id maps without asking the
            // facade again.
            return getTopicListeners(topicNode, nodes);
        }
    }

    /**
     * Builds listener entries for one topic and is called from both topic tools. It expects the
     * caller to hold the eventGraphStorage lock, because it reads the facade's links and events
     * without taking the lock itself.
     */
    @NotNull
    private Collection<TopicListener> getTopicListeners(NodeDTO topicNode, List<@Valid NodeDTO> nodes) {
        UUID topicId = topicNode.getId();
        String topicName = topicNode.getName();

        EventGraphFacade eventGraphFacade = eventGraphStorage.getEventGraphFacade();

        // Only SERVICE nodes go into this map. A link whose other end is not a service, for
        // example a topic-to-topic link, finds no name and is skipped further down. toMap throws
        // if two nodes share an id.
        Map<UUID, String> serviceNames = nodes.stream()
                .filter(n -> NodeDTO.TypeEnum.SERVICE.equals(n.getType()))
                .collect(Collectors.toMap(NodeDTO::getId, NodeDTO::getName));
        // nodeById holds every node and is used only to fetch the service node whose documentation
        // links are merged into each listener.
        Map<UUID, NodeDTO> nodeById = nodes.stream()
                .collect(Collectors.toMap(NodeDTO::getId, Function.identity()));

        // Группируем связи, сохраняя наиболее полное значение listenType для каждого сервиса
        Map<String, TopicListener> listenerByServiceAndEvent = new HashMap<>();

        // All links in the graph are scanned; links that do not touch this topic are skipped.
        for (LinkDTO link : eventGraphFacade.getLinks()) {
            // Определяем сервис и тип связи относительно топика
            UUID serviceId;
            TopicListener.ListenType detectedType;

            if (topicId.equals(link.getFromId())) {
                // Линк: TOPIC → SERVICE означает, что сервис читает из топика — это consume
                serviceId = link.getToId();
                detectedType = TopicListener.ListenType.consume;
            } else if (topicId.equals(link.getToId())) {
                // Линк: SERVICE → TOPIC означает, что сервис пишет в топик — это produce
                serviceId = link.getFromId();
                detectedType = TopicListener.ListenType.produce;
            } else {
                continue; // Связь не касается этого топика
            }

            // A link counts only when its other end is a known service and it carries an event id,
            // because each listener entry is identified by service and event.
            String serviceName = serviceNames.get(serviceId);
            if (serviceName == null || link.getEventId() == null) {
                continue;
            }

            // The event id is resolved to a name through the facade. That name becomes part of the
            // grouping key and of the listener itself.
            String eventName = eventGraphFacade.getEventById(link.getEventId()).getName();

            // Агрегируем: если уже есть продюсирующий, но пришел usage с тем же сервисом,
            // то объединяем их в тип "all" и наоборот
            String key = serviceId.toString() + eventName;
            // compute keeps the aggregation in one map operation. For a new key it creates the
            // listener. For an existing one it either keeps it or replaces it with a merged copy.
            listenerByServiceAndEvent.compute(key, (id, existing) -> {
                if (existing == null) {
                    return new TopicListener(docsForTopicListener(topicNode, nodeById.get(serviceId)),
                            topicName, serviceName, detectedType, topicNode.getBrokerType(), eventName);
                }

                // Если уже установлен тип "all", ничего не меняем
                if (existing.getListenType() == TopicListener.ListenType.all) {
                    return existing;
                }

                // Если новый тип отличается от существующего, объединяем в "all"
                if (existing.getListenType() != detectedType) {
                    // The merged entry recomputes the documentation paths, first the topic's and
                    // then the service's, and keeps topic and service from the existing entry
                    // while setting the type to all.
                    return new TopicListener(docsForTopicListener(topicNode, nodeById.get(serviceId)),
                            existing.getTopic(), existing.getService(), TopicListener.ListenType.all,
                            topicNode.getBrokerType(), eventName);
                }

                return existing;
            });
        }

        // The result is the values view of a HashMap, so the order of listeners is not defined.
        return listenerByServiceAndEvent.values();
    }

    @Override
    @McpTool(
            description = """
                    Retrieves information about a service, who consume (or produce) messages(events) in message broker`s topic available in the axenapi docs.

                    Parameters:
                    - brokerType (required): Type of broker message, where available requested topic.
                    
                    Returns: list of services name with broker`s listening topics. Response has json format.
                    Openapi response format:
                    ```json
                    {
                        "$schema": "http://json-schema.org/draft-07/schema#",
                        "type": "object",
                        "description": "Provide a description of which service listens to which topic, how it does so, and what event object is used for this purpose."
                        "examples": "{"topic": "group", "service": "payment", "listenType": "consume", "eventName": "PayDto"}"
                        "required": ["topic", "service", "listenType", "brokerType", "eventName"],
                        "properties": {
                          "topic": {
                            "type": "string",
                            "description": "Message broker topic"
                          },
                    "documentationPaths": {
                        "type": "array",
                        "items": {
                            "type": "string",
                        },
                        "description": "List of paths to documentation files that contain references to this object. Example format: /pathLevel1/pathLevel2/**/doc.md. Use this path to retrieve documentation content by calling the getDocContent resource as docs://{this_path}"
                    }
                    ,      "service": {
                            "type": "string",
                            "description": "Service name, who listening topic"
                          },
                          "listenType": {
                            "type": "string",
                            "enum": ["consume", "produce", "all"],
                            "description": "Information about how this service working with this topic. consume - just requesting message from broker, produce - just sending message to broker. all - requesting and sending."
                          },
                          "brokerType": {
                            "type": "string",
                            "enum": ["KAFKA", "JMS", "RABBITMQ", "UNDEFINED"],
                            "description": "Type of broker message, where available current topic. The value "undefined" means that an unknown type of message broker is being used."
                          },
                          "eventName": {
                            "type": "string",
                            "description": "Object component which used for interaction between service and message broker. Detail information about object`s json schema available in getEventJsonSchema resource."
                          }
                        }
                    }```

                    Note:
                    - If user ask about services, who consumes events from topic, then display services with listenType *consume* or *all*
                    - If user ask about services, who sending events to topic, then display services with listenType *produce* or *all*
                    """
    )
    public Collection<TopicListener> getBrokerTopicListeners(@McpToolParam(description = """
            Type of broker message, where available requested topic.
                        
            Available values: KAFKA, JMS, RABBITMQ, UNDEFINED
            The value "undefined" means that an unknown type of message broker is being used.
                       
            Note:
            - Any user request mentioning a message broker must be converted to one of the available values..
            - If user need detail about structure of event object (eventName), that information available in getEventJsonSchema resource. (No need for requesting that info all time). 
            """
    ) NodeDTO.BrokerTypeEnum brokerType) {
        // Holds the graph lock so that every per-topic call into the helper runs over the same
        // graph state.
        synchronized (eventGraphStorage) {
            log.info("Запрос информации по клиентам брокера сообщений типа {}", brokerType);

            checkGraph();

            List<NodeDTO> nodes = eventGraphStorage.getEventGraphFacade().getNodes();
            // Topics are selected by exact broker type equality, so a request for UNDEFINED
            // returns only topics whose broker type is UNDEFINED.
            List<NodeDTO> topicNodes = nodes.stream().filter(n -> NodeDTO.TypeEnum.TOPIC.equals(n.getType()))
                    .filter(n -> brokerType.equals(n.getBrokerType()))
                    .toList();
            // No topic of that broker type gives an empty list instead of an error, which differs
            // from getTopicListeners with an unknown topic name.
            if (CollectionUtils.isEmpty(topicNodes)) {
                return Collections.emptyList();
            }

            // Listeners of all matching topics are merged into a Set, so entries that are equal
            // under TopicListener's equality appear once. The order of the result is not defined.
            return topicNodes.stream()
                    .flatMap(t -> getTopicListeners(t, nodes).stream())
                    .collect(Collectors.toSet());
        }
    }

    @Override
    @McpTool(
            description = """
                    Retrieves information about a specific event by its name available in the axenapi docs.
                    This information include services, topics and http methods in which this event used

                    Parameters:
                    - eventName (required): Event object name

                    Returns: information about event available in axenapi docs. Response has json format.
                    Openapi response format:
                    ```json
                    {
                        "$schema": "http://json-schema.org/draft-07/schema#",
                        "type": "object",
                        "description": "Provides information about the object (event) and the components (such as services, topics, etc.) in which it is used."
                        "required": ["name"],
                        "properties": {
                          "name": {
                            "type": "string",
                            "description": "Event name"
                          },
                    "documentationPaths": {
                        "type": "array",
                        "items": {
                            "type": "string",
                        },
                        "description": "List of paths to documentation files that contain references to this object. Example format: /pathLevel1/pathLevel2/**/doc.md. Use this path to retrieve documentation content by calling the getDocContent resource as docs://{this_path}"
                    }
                    ,      "services": {
                             "type": "array",
                             "items": {
                                 "type": "string",
                             },
                             "description": "List of services in which this event used. Detailed information about services can be obtained by calling the `getServiceInfo` function."
                          },
                          "topics": {
                             "type": "array",
                             "items": {
                                 "type": "string",
                             },
                             "description": "List of topics in which this event used. Detailed information about topics can be obtained by calling the `getTopicListeners` function."
                          },
                          "httpMethods": {
                             "type": "array",
                             "items": {
                                 "type": "string",
                             },
                             "description": "List of HTTP methods in which this event used. Detailed information about HTTP methods can be obtained by calling the `getServiceHttpMethods` function."
                          }
                        }
                    }```

                    Note:
                    - If no match found, inform user that the event is not available, and display top of 3 matching examples for select
                    - Always use exact canonical names from glossary. Case-sensitive.
                    """
    )
    public EventInfo getEventInfo(@McpToolParam(description = "Event object name") String eventName) {
        // Holds the graph lock across the link scan and the request-body scan.
        synchronized (eventGraphStorage) {
            log.info("Запрос информации по событию {}", eventName);

            checkGraph();

            EventGraphFacade eventGraphFacade = eventGraphStorage.getEventGraphFacade();
            // Maps node ids to nodes so that each link end can be resolved with one lookup. toMap
            // throws on duplicate ids.
            Map<UUID, NodeDTO> nodes = eventGraphFacade.getNodes().stream()
                    .collect(Collectors.toMap(NodeDTO::getId, Function.identity()));
            // The event must exist under this exact name; otherwise an IllegalArgumentException
            // names it.
            EventDTO event = eventGraphFacade.getEvent(eventName);
            if (event == null) {
                throw new IllegalArgumentException("Событие %s не найдено".formatted(eventName));
            }
            // Only links that carry this event's id are considered in the first pass.
            List<LinkDTO> links = eventGraphFacade.getLinks().stream()
                    .filter(l -> Objects.equals(event.getId(), l.getEventId()))
                    .toList();
            Set<String> httpMethods = new HashSet<>();
            Set<String> topics = new HashSet<>();
            Set<String> services = new HashSet<>();
            // documentationPaths is a LinkedHashSet, so paths keep the order in which they were
            // first seen. The three name sets are HashSets with no defined order.
            Set<String> documentationPaths = new LinkedHashSet<>();
            // For each link, both end nodes are examined. Their documentation paths are added, and
            // each node's name is filed under services, HTTP methods or topics according to its
            // type. Other node types only contribute documentation.
            links.forEach(l -> {
                UUID toId = l.getToId();
                UUID fromId = l.getFromId();
                List<NodeDTO> list = List.of(nodes.get(toId), nodes.get(fromId));
                list.stream()
                        .filter(Objects::nonNull)
                        .forEach(n -> {
                            addDocsFromNode(n, documentationPaths);
                            switch (n.getType()) {
                                case SERVICE -> services.add(n.getName());
                                case HTTP -> httpMethods.add(n.getName());
                                case TOPIC -> topics.add(n.getName());
                            }
                        });
            });
            // also include HTTP node when this event is an HTTP request body
            eventGraphFacade.getNodes().stream()
                    .filter(n -> NodeDTO.TypeEnum.HTTP.equals(n.getType()))
                    .filter(n -> n.getHttpRequestBody() != null)
                    .filter(n -> !CollectionUtils.isEmpty(n.getHttpRequestBody().getContent()))
                    .filter(n -> n.getHttpRequestBody().getContent().stream()
                            .map(HttpContentDTO::getBody)
                            .filter(Objects::nonNull)
                            .map(b -> {
                                if (b instanceof HttpContentBodyEventReference ref) return ref.getEventId();
                                if (b instanceof HttpContentBodyMultipart multipartRef) return multipartRef.getEventId();
                                return null;
                            })
                            .filter(Objects::nonNull)
                            .anyMatch(event.getId()::equals))
                    .forEach(n -> {
                        httpMethods.add(n.getName());
                        addDocsFromNode(n, documentationPaths);
                    });
            return new EventInfo(documentationPaths, event.getName(), services, topics, httpMethods);
        }
    }

    @Override
    @McpTool(
            name = "getEventJsonSchema",
            description = """
                    Returns openapi format schema for event, using in service contract, available in the axenapi docs.

                    Parameters:
                    - serviceName (required): Canonical service name.
                    - eventName (required): Name of the object from users request or reference in tools response (e.g. getTopicListeners, getServiceHttpMethods)

                    Note:
                    - Glossary values may be updated dynamically. Always fetch fresh data before matching.
                    - Call this resource for retrieve detail structure about object, what used service.
                    - This information may need when requested api docs (e.g. getTopicListeners, getServiceHttpMethods) refer to object for consume/produce process.
                    - Use only structure returned from this resource, no need for creating properties not contained in this return.
                    - The returned structure is complete. It may lack properties (i.e., be an empty object with no fields). Reissuing the request will not yield additional information.
                    """
    )
    public String getJsonSchema(
            @McpToolParam(description = "Canonical service name.") String serviceName,
            @McpToolParam(description = "Name of the object from users request or reference in tools response (e.g. getTopicListeners, getServiceHttpMethods)") String eventName
    ) {
        // Unlike the other detail tools, an empty graph returns null here instead of throwing.
        synchronized (eventGraphStorage) {
            log.info("Запрос информации по событию {}, сервиса {}", eventName, serviceName);
            if (eventGraphStorage.isEmpty()) {
                return null;
            }
            // The service name must be an exact key of the OpenAPI map.
            OpenAPI openApi = eventGraphStorage.getOpenAPI().get(serviceName);
            if (openApi == null) {
                throw new IllegalArgumentException("Не найден сервис %s".formatted(serviceName));
            }
            // The event name is normalized by toSchemaName, so both plain names and $ref strings
            // work. For example, "#/components/schemas/Pay" looks up "Pay". A name with no schema
            // yields null, which the mapper writes as the JSON text null.
            var schema = openApi.getComponents().getSchemas().get(toSchemaName(eventName));
            String result = null;
            try {
                result = objectMapper.writeValueAsString(schema);
            } catch (JsonProcessingException e) {
                throw new RuntimeException(e);
            }
            return result;
        }
    }

    @Override
    @McpTool(
            name = "getDocContent",
            description = """
                    Returns content contains in documentation file, placed at pathForDoc, available in the axenapi docs. 

                    Parameters:
                    - pathForDoc (required): Relative path to documentation file.
                    
                    Note:
                    - This information may need after requested tools, that contains non empty documentationPath parameter (e.g. getServiceInfo, getEventInfo, getTopicListeners, getServiceHttpMethods...).
                    - Use this resource if explicitly requested by the user or if the information is necessary to fulfill the task based on the context.
                    """
    )
    public String getDoc(@McpToolParam(description = "Relative path to documentation file.") String pathForDoc) {
        // This tool takes no graph lock because it reads only from the file system.
        log.info("Запрос документации {}", pathForDoc);
        String normalized = normalizeDocPath(pathForDoc);
        // A null or empty path returns null. A path found under neither base throws
        // IllegalArgumentException.
        return readDocFile(normalized);
    }

    // --- Helpers ---
    private static String normalizeDocPath(String input) {
        if (input == null) return null;
        String s = input.trim();
        if (s.startsWith("docs://")) {
            s = s.substring("docs://".length());
        }
        // normalize slashes and remove leading slash
        s = s.replace('\\', '/');
        while (s.startsWith("/")) s = s.substring(1);
        return s;
    }

    private String readDocFile(String relativePath) {
        try {
            // Null or empty input returns null instead of throwing, which resolveDocs relies on to
            // skip blank entries.
            if (relativePath == null || relativePath.isEmpty()) return null;
            String rel = relativePath.replace('\\', '/');
            // try as provided (absolute or working-dir-relative), kept within the working directory
            java.nio.file.Path workDir = java.nio.file.Paths.get("").toAbsolutePath().normalize();
            // normalize collapses ".." segments before the containment check. For example,
            // "../x.md" resolves to a sibling of the working directory, fails startsWith, and
            // moves on to the repository base.
            java.nio.file.Path p = workDir.resolve(rel).normalize();
            // Path.startsWith compares whole name elements, not string prefixes, and only existing
            // regular files are read. Directories fall through to the next base.
            if (p.startsWith(workDir)
                    && java.nio.file.Files.exists(p) && java.nio.file.Files.isRegularFile(p)) {
                return java.nio.file.Files.readString(p, java.nio.charset.StandardCharsets.UTF_8);
            }
            // fallback: resolve against the local git repository local path (documentation repo)
            java.nio.file.Path repoBase = java.nio.file.Paths.get(localGitRepositoryService.getRepositoryLocalPath())
                    .toAbsolutePath().normalize();
            java.nio.file.Path p2 = repoBase.resolve(rel).normalize();
            if (p2.startsWith(repoBase)
                    && java.nio.file.Files.exists(p2) && java.nio.file.Files.isRegularFile(p2)) {
                return java.nio.file.Files.readString(p2, java.nio.charset.StandardCharsets.UTF_8);
            }
            // Reached when neither base has the file. IllegalArgumentException is the type
            // resolveDocs catches, while read errors become RuntimeException below.
            throw new IllegalArgumentException("Документация не найдена: " + relativePath);
        } catch (IOException e) {
            throw new RuntimeException("Ошибка чтения файла документации: " + relativePath, e);
        }
    }

    /**
     * Turns a collection of paths into file contents in iteration order. A LinkedHashSet drops
     * identical contents. Only not-found errors are logged and skipped; read failures still
     * propagate as RuntimeException.
     */
    private Collection<String> resolveDocs(Collection<String> paths) {
        if (paths == null || paths.isEmpty()) {
            return Collections.emptyList();
        }
        Set<String> res = new LinkedHashSet<>();
        for (String p : paths) {
            String norm = normalizeDocPath(p);
            try {
                String content = readDocFile(norm);
                if (content != null) res.add(content);
            } catch (IllegalArgumentException e) {
                // Если файл пропал/отсутствует — логируем и пропускаем, не роняем весь вызов
                log.warn("Документация не найдена или ошибка чтения: {}", norm);
            }
        }
        return res;
    }

    /**
     * Copies a node's documentation links into a new insertion-ordered set. A null node or null
     * links give an empty list, so callers never need null checks.
     */
    private static Collection<String> docs(NodeDTO node) {
        if (node == null || node.getDocumentationFileLinks() == null) return Collections.emptyList();
        return new LinkedHashSet<>(node.getDocumentationFileLinks());
    }

    /**
     * SafeVarargs is allowed because the method is private and static and only reads the array.
     * The union keeps the first occurrence of each path in argument order and skips null parts.
     */
    @SafeVarargs
    private static Collection<String> unionDocs(Collection<String>... parts) {
        Set<String> res = new LinkedHashSet<>();
        if (parts != null) {
            for (Collection<String> p : parts) {
                if (p != null) res.addAll(p);
            }
        }
        return res;
    }

    /**
     * A thin name-based wrapper around docs. It makes the per-service call site in getServiceInfo
     * read like the other docsFor helpers.
     */
    private Collection<String> docsForService(NodeDTO serviceNode) {
        return docs(serviceNode);
    }

    /**
     * Looks up the SERVICE node by name and returns its links, or an empty list when the name is
     * unknown, because docs accepts null.
     */
    private Collection<String> docsForService(String serviceName) {
        EventGraphFacade facade = eventGraphStorage.getEventGraphFacade();
        NodeDTO serviceNode = facade.getNode(serviceName, NodeDTO.TypeEnum.SERVICE);
        return docs(serviceNode);
    }

    /**
     * Returns the service's own documentation links first, then those of every HTTP node whose
     * belongsToGraph contains the service id. The set merges shared paths. An unknown service
     * gives an empty list.
     */
    private Collection<String> docsForHttpMethods(String serviceName) {
        EventGraphFacade facade = eventGraphStorage.getEventGraphFacade();
        NodeDTO serviceNode = facade.getNode(serviceName, NodeDTO.TypeEnum.SERVICE);
        if (serviceNode == null) return Collections.emptyList();
        UUID serviceId = serviceNode.getId();
        Set<String> acc = new LinkedHashSet<>(docs(serviceNode));
        facade.getNodes().stream()
                .filter(n -> NodeDTO.TypeEnum.HTTP.equals(n.getType()))
                .filter(n -> n.getBelongsToGraph() != null && n.getBelongsToGraph().contains(serviceId))
                .forEach(n -> acc.addAll(docs(n)));
        return acc;
    }

    /**
     * Topic documentation paths come before service ones. Each listener therefore lists the
     * topic's paths first even when both nodes point to the same files.
     */
    private static Collection<String> docsForTopicListener(NodeDTO topicNode, NodeDTO serviceNode) {
        return unionDocs(docs(topicNode), docs(serviceNode));
    }

    // Собирает пути документации из всех нод переданного маршрута
    private static void addDocsFromNode(NodeDTO node, Set<String> acc) {
        // Null-safe. It appends into the caller's set, so the caller's set type decides ordering
        // and deduplication.
        if (node != null && node.getDocumentationFileLinks() != null) {
            acc.addAll(node.getDocumentationFileLinks());
        }
    }

    /**
     * Reduces a schema reference or plain name to a bare component name. Examples:
     * "spec.yaml#/components/schemas/Order/properties" keeps
     * "#/components/schemas/Order/properties" after the hash, loses the prefix, and is cut at the
     * slash to give "Order". "components/schemas/Pay" gives "Pay". "./Order" gives "Order".
     * "Order" is returned unchanged.
     */
    private static String toSchemaName(String input) {
        if (input == null) return null;
        String s = input.trim();
        if (s.isEmpty()) return s;
        // Backslashes are converted first so that the prefix checks and slash cuts below also work
        // on Windows-style references.
        s = s.replace('\\', '/');

        // Cut off fragment part after '#', e.g. "...#/components/schemas/Name"
        int hash = s.indexOf('#');
        if (hash >= 0) {
            s = s.substring(hash); // keep '#...' remainder
        }

        // Common prefixes to strip
        final String p1 = "#/components/schemas/";
        final String p2 = "/components/schemas/";
        final String p3 = "components/schemas/";

        // The prefixes are tested longest first, so "#/components/schemas/" is not partly matched
        // by the shorter forms.
        if (s.startsWith(p1)) {
            s = s.substring(p1.length());
        } else if (s.startsWith(p2)) {
            s = s.substring(p2.length());
        } else if (s.startsWith(p3)) {
            s = s.substring(p3.length());
        } else {
            // Fallback: if contains '/components/schemas/', take what's after it up to next '/'
            int idx = s.indexOf("/components/schemas/");
            if (idx >= 0) {
                int start = idx + "/components/schemas/".length();
                int end = s.indexOf('/', start);
                return end < 0 ? s.substring(start) : s.substring(start, end);
            }
            // Otherwise, strip leading '#', '/' or '.' chars
            s = s.replaceFirst("^[#./]+", "");
        }

        // After prefix removal, cut off at next slash if any
        int slash = s.indexOf('/');
        if (slash >= 0) {
            s = s.substring(0, slash);
        }
        return s;
    }

    // ==================== Documentation Linking Methods ====================

    @McpTool(description = """
            Creates a bidirectional link between a graph element and a documentation page.
            Updates documentationFileLinks/relatedPages in eventgraph.json and linked_objects in _index.json.
            Parameters:
            - graphElementId: UUID of the graph element (service, topic, http node, or event)
            - objectType: Element type — service, topic, http, or event (default: event)
            - pagePath: Relative path to the page directory or .md file (optional if pageId is set)
            - pageId: UUID of the documentation page (optional if pagePath is set)
            Requires a cloned documentation repository.
            """)
    public String linkGraphElementToPage(
            @McpToolParam(description = "UUID of the graph element") String graphElementId,
            @McpToolParam(description = "Element type: service, topic, http, or event", required = false) String objectType,
            @McpToolParam(description = "Relative path to the documentation page", required = false) String pagePath,
            @McpToolParam(description = "UUID of the documentation page", required = false) String pageId) {
        // The repository must be cloned before linking. The WebSocket notice is sent only after
        // the link service returns, so a failed link sends nothing.
        checkRepositoryCloned();
        String result = documentationGraphLinkService.linkGraphElementToPage(
                graphElementId, objectType, pagePath, pageId);
        notifyGraphUpdatedAfterMcp();
        return result;
    }

    @McpTool(description = """
            Removes a bidirectional link between a graph element and a documentation page.
            Parameters: graphElementId, objectType, pagePath or pageId (same as linkGraphElementToPage).
            """)
    public String unlinkGraphElementFromPage(
            @McpToolParam(description = "UUID of the graph element") String graphElementId,
            @McpToolParam(description = "Element type: service, topic, http, or event", required = false) String objectType,
            @McpToolParam(description = "Relative path to the documentation page", required = false) String pagePath,
            @McpToolParam(description = "UUID of the documentation page", required = false) String pageId) throws IOException {
        // Same order as linking: check the clone, change the links, then notify. An IOException
        // from the link service reaches the MCP caller and skips the notification.
        checkRepositoryCloned();
        String result = documentationGraphLinkService.unlinkGraphElementFromPage(
                graphElementId, objectType, pagePath, pageId);
        notifyGraphUpdatedAfterMcp();
        return result;
    }

    /**
     * A failure to read the current branch is logged, and the notification is still sent with a
     * null branch, so clients hear about the change either way. Only RuntimeException is caught
     * here.
     */
    private void notifyGraphUpdatedAfterMcp() {
        String branch = null;
        try {
            branch = gitCommandService.getCurrentBranch();
        } catch (RuntimeException e) {
            log.warn("Не удалось определить ветку для WebSocket-уведомления после MCP: {}", e.getMessage());
        }
        graphWebSocketSender.sendRepositoryUpdate(branch, MCP_GRAPH_REPOSITORY_UPDATE_ACTION);
    }

    @McpTool(description = """
            Returns documentation pages linked to a graph element.
            Parameters:
            - graphElementId: UUID of the graph element
            - objectType: Element type — service, topic, http, or event
            Returns: List of {pageId, pagePath}.
            """)
    public List<McpGraphElementPageLinkView> getGraphElementLinks(
            @McpToolParam(description = "UUID of the graph element") String graphElementId,
            @McpToolParam(description = "Element type: service, topic, http, or event", required = false) String objectType) {
        // A read-only query, so no WebSocket notification follows.
        checkRepositoryCloned();
        return documentationGraphLinkService.getGraphElementLinks(graphElementId, objectType);
    }

    @McpTool(description = """
            Returns graph elements linked to a documentation page.
            Parameters:
            - pagePath: Relative path to the page (optional if pageId is set)
            - pageId: UUID of the documentation page (optional if pagePath is set)
            Returns: List of {objectId, objectType} from linked_objects in _index.json.
            """)
    public List<McpPageGraphElementLinkView> getPageGraphLinks(
            @McpToolParam(description = "Relative path to the documentation page", required = false) String pagePath,
            @McpToolParam(description = "UUID of the documentation page", required = false) String pageId) {
        // Either pagePath or pageId identifies the page; the link service interprets them. Like
        // getGraphElementLinks, nothing is broadcast.
        checkRepositoryCloned();
        return documentationGraphLinkService.getPageGraphLinks(pagePath, pageId);
    }

    // ==================== Task Linking Methods ====================

    @McpTool(description = """
            Links an existing external task to a documentation page.
            Parameters:
            - pagePath
            - externalTaskId: ID of the task in the external tracker (e.g., "123" or "AXENAPI-42")
            - externalProjectId: ID of the project in the tracker
            - trackerType: Tracker type (KANBOARD, YANDEX_TRACKER, etc.)
            Returns: Confirmation that the task was successfully linked.
            """)
    public String linkTaskToPage(
            @McpToolParam(description = "PagePath of the documentation page") String pagePath,
            @McpToolParam(description = "External task ID in tracker") String externalTaskId,
            @McpToolParam(description = "External project ID in tracker") String externalProjectId,
            @McpToolParam(description = "Tracker type") TrackerType trackerType) {
        // Builds the request from the tool parameters. The page path goes both into the request
        // and in the separate argument. The fixed confirmation is returned only when the service
        // call does not throw.
        checkRepositoryCloned();
        GitPagesTasksPostRequest request = new GitPagesTasksPostRequest();
        request.setRelativePath(pagePath);
        request.setExternalTaskId(externalTaskId);
        request.setExternalProjectId(externalProjectId);
        request.setTrackerType(trackerType);
        taskDocumentationService.linkTaskToPageByPath(pagePath, request);
        return "Task linked to documentation page successfully";
    }

    @McpTool(description = """
            Retrieves all tasks linked to a documentation page.
            Parameters:
            - relativePath: Path to the .md file
            - trackerId: UUID трекера (опционально, если не указан — определяется через resolveTracker())
            Returns: List of tasks with id, title, displayTitle, link, and tags.
            """)
    public List<TaskView> getTasksForPage(
            @McpToolParam(description = "Relative path to the documentation .md file") String relativePath,
            @McpToolParam(description = "UUID трекера (опционально, если не указан — определяется через resolveTracker())", required = false) String trackerId) {
        checkRepositoryCloned();
        // A blank or missing trackerId becomes null so the documentation service can choose the
        // tracker. A non-UUID string makes UUID.fromString throw IllegalArgumentException.
        java.util.UUID parsedTrackerId = (trackerId != null && !trackerId.isBlank())
                ? java.util.UUID.fromString(trackerId)
                : null;
        return taskDocumentationService.getTasksByPagePath(relativePath, parsedTrackerId);
    }

    @McpTool(description = """
            Unlinks a task from a documentation page (does not delete the task in the tracker).
            Parameters:
            - pagePath
            - taskId: external task ID
            Returns: Confirmation that the task was successfully unlinked.
            """)
    public String unlinkTaskFromPage(
            @McpToolParam(description = "PagePath of the documentation page") String pagePath,
            @McpToolParam(description = "External task ID") String taskId) {
        // Only the page-to-task link is removed through the documentation service. The tracker is
        // not called.
        checkRepositoryCloned();
        taskDocumentationService.unlinkTaskFromPageByPath(pagePath, taskId);
        return "Task unlinked from documentation page successfully";
    }

    // ==================== Task Tracker CRUD Methods ====================

    @McpTool(description = TRACKER_TASK_STATUS_GUIDE +
            TRACKER_TASK_CATEGORY_GUIDE +
            TRACKER_TASK_LINK_CATALOG_GUIDE +
            TRACKER_TASK_LINK_GUIDE +
            TRACKER_CUSTOM_FIELD_GUIDE +
            "Creates a new task in the issue tracker for the active documentation repository.\n" +
            "Parameters:\n" +
            "- name: Task title (required)\n" +
            "- description: Task description (optional)\n" +
            "- tags: Task tags (optional, comma-separated)\n" +
            "- type: Task type (optional) — exact name (or id) from getTrackerTaskCategories(); do not guess\n" +
            "- status: Task status (optional) — exact name from getTrackerTaskStatuses()\n" +
            "- priority: Task priority (optional)\n" +
            "- position: Task position on board (optional)\n" +
            "- trackerId: UUID трекера (опционально, если не указан — определяется через resolveTracker())\n" +
            "- linkedTaskId: TARGET task id (link TO) — must already exist in tracker; not the task being created\n" +
            "- linkType: Exact id from getTrackerTaskLinkTypes() only (do not use getTaskLinkTypes here)\n" +
            "- customFields: Map of custom field id → value (optional; see TRACKER_CUSTOM_FIELD_GUIDE)\n" +
            "Returns: Task details including external ID, name, description, status, and URL.\n" +
            "Note: This creates a task but does NOT link it to a page. Use 'linkTaskToPage' afterward.\n" +
            "Note for Yandex Tracker: status is applied after creation via workflow transition; " +
            "if the transition fails, the client attempts to delete the new issue (DELETE /v3/issues/{key}); " +
            "if deletion is not allowed, an error lists the issue key for manual cleanup.\n")
    public TaskResponse createTaskInTracker(
            @McpToolParam(description = "Task title") String name,
            @McpToolParam(description = "Task description (Markdown)", required = false) String description,
            @McpToolParam(description = "Task tags (comma-separated)", required = false) String tags,
            @McpToolParam(description = "Task type", required = false) String type,
            @McpToolParam(description = "Task status — exact name from getTrackerTaskStatuses(); do not guess", required = false) String status,
            @McpToolParam(description = "Task priority", required = false) String priority,
            @McpToolParam(description = "Task board position", required = false) String position,
            @McpToolParam(description = "UUID трекера (опционально, если не указан — определяется через resolveTracker())", required = false) String trackerId,
            @McpToolParam(description = "TARGET task id (link TO) — existing issue in tracker; required together with linkType", required = false) String linkedTaskId,
            @McpToolParam(description = "linkType id from getTrackerTaskLinkTypes() — required together with linkedTaskId", required = false) String linkType,
            @McpToolParam(description = "Custom field values: field id from listCustomFields → value", required = false)
            Map<String, String> customFields) {
        checkRepositoryCloned();

        // Parse tags from comma-separated string
        List<String> tagList = tags != null ? Arrays.asList(tags.split(",")) : List.of();
        tagList = tagList.stream()
                .map(String::trim)
                .filter(s -> !s.isEmpty())
                .collect(Collectors.toList());

        // All optional fields are passed through unchanged, including null status, type and link
        // fields. Checking linkedTaskId and linkType as a pair is left to the integration service.
        TaskCreateRequest request = TaskCreateRequest.builder()
                .name(name)
                .description(description)
                .tags(tagList)
                .type(type)
                .status(status)
                .priority(priority)
                .position(position)
                .linkedTaskId(linkedTaskId)
                .linkType(linkType)
                .customFields(customFields)
                .build();

        // Exactly one of these is set: resolvedTracker when an explicit trackerId is given,
        // repositoryId when falling back to the active documentation repository. The read-back and
        // URL building below branch on which one is set.
        String repositoryId = null;
        Tracker resolvedTracker = null;

        String externalTaskId;
        // If creation itself fails, the exception propagates before the try block, so the fallback
        // response below is used only when the follow-up read fails.
        if (trackerId != null && !trackerId.isBlank()) {
            resolvedTracker = trackerResolutionService.resolve(UUID.fromString(trackerId));
            externalTaskId = trackerIntegrationService.createTaskFromTracker(resolvedTracker, request);
        } else {
            // With no trackerId, the task is created through the tracker settings stored for the
            // active documentation repository, identified by its id.
            GitRepo active = gitRepositoryService.getDocumentationGitRepository();
            externalTaskId = trackerIntegrationService.createTaskFromSettings(active.getId(), request);
            repositoryId = active.getId();
        }

        // The new task is read back so the response includes the status, tags, custom fields and
        // URL as the tracker reports them.
        try {
            if (resolvedTracker != null) {
                TaskInfo taskInfo = trackerIntegrationService.getTaskFromTracker(resolvedTracker, externalTaskId);
                return toTaskResponse(taskInfo, resolvedTracker);
            }
            TaskInfo taskInfo = trackerIntegrationService.getTaskFromSettings(repositoryId, externalTaskId);
            return toTaskResponse(taskInfo, repositoryId);
        } catch (Exception ex) {
            log.warn("Не удалось получить задачу {} сразу после создания: {}", externalTaskId, ex.getMessage());

            TaskResponse response = new TaskResponse();
            response.setId(externalTaskId);
            response.setName(name);
            response.setDescription(description);

            // Builds the URL from the same source used for creation: the tracker's own fields or
            // the repository's tracker settings.
            if (resolvedTracker != null) {
                response.setUrl(buildTaskUrl(
                        resolvedTracker.getTrackerType(),
                        resolvedTracker.getBaseUrl(),
                        resolvedTracker.getProjectId(),
                        externalTaskId));
            } else if (repositoryId != null) {
                response.setUrl(buildTaskUrlForTask(repositoryId, externalTaskId));
            }

            return response;
        }
    }

    @McpTool(description = """
            Custom task fields (Kanboard / MetaMagik, Yandex Tracker):
            - Call listCustomFields before createTaskInTracker/updateTaskInTracker when the board/queue has custom fields.
            - Use exact field id from [{id, name, type, required, options}, ...] as keys in customFields map.
            - Yandex local fields: id is full key like hash--fieldKey (short key from listCustomFields also accepted on update).
            - On create, all fields with required=true must have non-empty values in customFields.
            - Empty list from listCustomFields means no custom fields (or API not available).
            - getTaskFromTracker / updateTaskInTracker responses include customFields map (keys as in listCustomFields).

            Returns custom task fields configured for the active tracker project/queue (Kanboard / MetaMagik, Yandex Tracker).
            Call before createTaskInTracker or updateTaskInTracker when you need to fill customFields.
            Returns: [{id, name, type, required, options}, ...] — empty list if no custom fields.
            """)
    public List<TrackerTaskCustomFieldOption> listCustomFields(
            @McpToolParam(description = "UUID трекера (опционально, если не указан — определяется через resolveTracker())", required = false) String trackerId) {
        // With an explicit tracker, fields come from that tracker; otherwise from the active
        // repository's tracker settings. An empty list means no custom fields.
        checkRepositoryCloned();

        if (trackerId != null && !trackerId.isBlank()) {
            Tracker tracker = trackerResolutionService.resolve(UUID.fromString(trackerId));
            return trackerIntegrationService.getAvailableCustomFieldsFromTracker(tracker);
        }

        GitRepo active = gitRepositoryService.getDocumentationGitRepository();
        return trackerIntegrationService.getAvailableCustomFieldsFromSettings(active.getId());
    }

    @McpTool(description = """
            Returns tasks filtered by status/column from the active issue tracker.
            Parameters:
            - status: Task status name (required) — exact name from getTrackerTaskStatuses()
            - limit: Maximum number of tasks to return (optional, default 10, max 50)
            - offset: Offset for pagination (optional, default 0)
            - trackerId: UUID трекера (опционально)
            Returns: {status, total, limit, offset, tasks: [{id, title, status, assigneeId, assignee, url}]}.
            """)
    public TasksByStatusResponse getTasksByStatus(
            @McpToolParam(description = "Task status — exact name from getTrackerTaskStatuses(); do not guess") String status,
            @McpToolParam(description = "Maximum number of tasks (default 10, max 50)", required = false) Integer limit,
            @McpToolParam(description = "Offset for pagination (default 0)", required = false) Integer offset,
            @McpToolParam(description = "UUID трекера (опционально, если не указан — определяется через resolveTracker())", required = false) String trackerId) {
        checkRepositoryCloned();

        // Limit defaults to 10 and is capped at 50, so a request for 80 uses 50. Offset defaults
        // to 0. Both resolved values are echoed back in the response.
        int resolvedLimit = limit != null ? Math.min(limit, 50) : 10;
        int resolvedOffset = offset != null ? offset : 0;

        List<TaskListItem> tasks;
        int total;

        // Both branches produce a page of tasks plus the tracker's total count, which describes
        // the whole status rather than this page.
        if (trackerId != null && !trackerId.isBlank()) {
            Tracker tracker = trackerResolutionService.resolve(UUID.fromString(trackerId));
            TaskListResult result = trackerIntegrationService.getTasksByStatusFromTracker(
                    tracker, status, resolvedLimit, resolvedOffset);
            tasks = result.getTasks();
            total = result.getTotal();
        } else {
            GitRepo active = gitRepositoryService.getDocumentationGitRepository();
            TaskListResult result = trackerIntegrationService.getTasksByStatusFromSettings(
                    active.getId(), status, resolvedLimit, resolvedOffset);
            tasks = result.getTasks();
            total = result.getTotal();
        }

        // The list is trimmed again in case the integration returns more than asked. For example,
        // 60 items with limit 50 are cut to 50, while total keeps the tracker's count.
        if (tasks.size() > resolvedLimit) {
            tasks = tasks.subList(0, resolvedLimit);
        }

        return TasksByStatusResponse.builder()
                .status(status)
                .total(total)
                .limit(resolvedLimit)
                .offset(resolvedOffset)
                .tasks(tasks)
                .build();
    }

    @McpTool(description = """
            Task link types — full catalog (read before linkType on create):
            - NEVER guess linkType — call getTrackerTaskLinkTypes() first.
            - Use ONLY when the source task has no id yet (createTaskInTracker with linkedTaskId).
            - Do NOT use for updateTaskInTracker — use getTaskLinkTypes(taskId) instead.
            - Returns all types from the tracker (Yandex: epic + parent/subtask + common; Kanboard: all board links).
            - Use exact "id" from [{id, name}, ...] as linkType.

            Full catalog of task-to-task link types for the active tracker.
            Call BEFORE createTaskInTracker when setting linkedTaskId+linkType.
            Do NOT call for updateTaskInTracker — use getTaskLinkTypes(taskId).
            Returns: [{id, name}, ...].
            """)
    public List<TrackerTaskLinkTypeOption> getTrackerTaskLinkTypes(@McpToolParam(description = "UUID трекера (опционально, если не указан — определяется через resolveTracker())", required = false) String trackerId) {
        // Returns the full link-type catalog without a task context, from the explicit tracker or
        // the active repository's settings.
        checkRepositoryCloned();

        if (trackerId != null && !trackerId.isBlank()) {
            Tracker tracker = trackerResolutionService.resolve(UUID.fromString(trackerId));
            return trackerIntegrationService.getAvailableTaskLinkTypesFromTracker(tracker);
        }

        GitRepo active = gitRepositoryService.getDocumentationGitRepository();
        return trackerIntegrationService.getAvailableTaskLinkTypesFromSettings(active.getId());
    }

    @McpTool(description = """
            Task link types for one task (read before linkType on update):
            - NEVER guess linkType — call getTaskLinkTypes(taskId) first.
            - taskId = source task (link FROM), same as updateTaskInTracker.taskId. NOT linkedTaskId (link TO).
            - linkedTaskId = existing target task you connect to.
            - Link direction: FROM taskId TO linkedTaskId. Meaning of linkType is relative to taskId.
            - Which tool:
              | Action | Tool | taskId param |
              | updateTaskInTracker + link | getTaskLinkTypes | required (= update taskId) |
              | createTaskInTracker + link | getTrackerTaskLinkTypes | omit (task not created yet) |
            - Yandex Tracker (filtered by issue TYPE of taskId):
              | Issue type | UI sections | linkType ids (examples) |
              | Epic, Story | «Задачи эпика» / «Эпик» | is epic of (epic→child), has epic (story→epic) |
              | Task, Bug, … | «Родитель» / «Подзадача» | is subtask for, is parent task for |
              | any | common | relates, depends on, duplicates, … |
            - Kanboard: getTaskLinkTypes returns all link types (no filter by issue type).
            - Use exact "id" from [{id, name}, ...] as linkType. Hints in "name" (parent, has_epic, …) work as aliases.
            - Server rejects linkType that does not match source issue type (same rules as this tool).

            Link types allowed for ONE existing task (source of the link).
            Call BEFORE updateTaskInTracker when setting linkedTaskId+linkType.
            Required taskId = updateTaskInTracker.taskId (source, link FROM). NOT linkedTaskId.
            Yandex: filters by issue type (Epic/Story vs Task/Bug). Kanboard: all types, no filter.
            Returns: [{id, name}, ...].
            """)
    public List<TrackerTaskLinkTypeOption> getTaskLinkTypes(
            @McpToolParam(description = "Source task id (link FROM) — same value as updateTaskInTracker.taskId; never linkedTaskId") String taskId,
            @McpToolParam(description = "UUID трекера (опционально, если не указан — определяется через resolveTracker())", required = false) String trackerId) {
        // taskId names the source task whose allowed link types are wanted. It is passed through
        // unchanged in both branches.
        checkRepositoryCloned();

        if (trackerId != null && !trackerId.isBlank()) {
            Tracker tracker = trackerResolutionService.resolve(UUID.fromString(trackerId));
            return trackerIntegrationService.getAvailableTaskLinkTypesForTaskFromTracker(tracker, taskId);
        }

        GitRepo active = gitRepositoryService.getDocumentationGitRepository();
        return trackerIntegrationService.getAvailableTaskLinkTypesForTaskFromSettings(active.getId(), taskId);
    }

    @McpTool(description = """
    Task status (read before using status parameter):
    - NEVER guess status labels — call getTrackerTaskStatuses first.
    - Create with status: getTrackerTaskStatuses() → use exact name (or id) from [{id, name}, ...].
    - Update with status: getTrackerTaskStatuses(taskId) → Yandex: only listed transition targets; Kanboard: all board columns.
    - updateTaskInTracker can send only status (other fields optional).
    - Responses include current status after create/update/get.

    Returns allowed values for the status parameter when creating or updating tasks.
    Call this tool BEFORE any create/update that sets status.
    Parameters:
    - taskId: External task ID (optional). If set: Yandex Tracker returns target statuses from available workflow transitions for this task; Kanboard ignores it and returns all board columns.
    If omitted: Yandex returns all statuses of the queue; Kanboard returns all board columns.
    Returns: List of {id, name} — pass name (or id) to createTaskInTracker/updateTaskInTracker status parameter.
    """)
    public List<TrackerTaskStatusOption> getTrackerTaskStatuses(
            @McpToolParam(description = "External task ID — omit when creating; required for Yandex status updates to list valid transitions", required = false) String taskId,
            @McpToolParam(description = "UUID трекера (опционально, если не указан — определяется через resolveTracker())", required = false) String trackerId) {
        // taskId may be null. It is forwarded unchanged, and the tracker integration decides
        // whether it narrows the list.
        checkRepositoryCloned();

        if (trackerId != null && !trackerId.isBlank()) {
            Tracker tracker = trackerResolutionService.resolve(UUID.fromString(trackerId));
            return trackerIntegrationService.getAvailableTaskStatusesFromTracker(tracker, taskId);
        }

        GitRepo active = gitRepositoryService.getDocumentationGitRepository();
        return trackerIntegrationService.getAvailableTaskStatusesFromSettings(active.getId(), taskId);
    }

    @McpTool(description = """
    Task type/category (read before using type parameter):
    - NEVER guess type values — call getTrackerTaskCategories() first.
    - Create with type: getTrackerTaskCategories() → use exact name (or id) from [{id, name}, ...].
    - Kanboard: project categories (getAllCategories). Yandex Tracker: issue types (/v3/issuetypes).

    Returns available task types/categories for the active tracker.
    Call BEFORE createTaskInTracker when setting the type parameter.
    Returns: [{id, name}, ...] — pass name (or id) to createTaskInTracker type parameter.
    """)
    public List<TrackerTaskCategoryOption> getTrackerTaskCategories() {
        // This tool takes no trackerId, so categories always come from the active documentation
        // repository's tracker settings.
        checkRepositoryCloned();
        GitRepo active = gitRepositoryService.getDocumentationGitRepository();
        return trackerIntegrationService.getAvailableTaskCategoriesFromSettings(active.getId());
    }

    @McpTool(description = """
    Task status (read before using status parameter):
    - NEVER guess status labels — call getTrackerTaskStatuses first.
    - Create with status: getTrackerTaskStatuses() → use exact name (or id) from [{id, name}, ...].
    - Update with status: getTrackerTaskStatuses(taskId) → Yandex: only listed transition targets; Kanboard: all board columns.
    - updateTaskInTracker can send only status (other fields optional).
    - Responses include current status after create/update/get.

    Retrieves details of a specific task from the issue tracker.
    Parameters:
    - taskId: External task ID (e.g., "123" or "AXENAPI-42")
    - trackerId: UUID трекера (опционально)
    Returns: Full task information including title, description, status, tags, customFields, and URL.
    """)
    public TaskResponse getTaskFromTracker(
            @McpToolParam(description = "External task ID") String taskId,
            @McpToolParam(description = "UUID трекера (опционально, если не указан — определяется через resolveTracker())", required = false) String trackerId) {
        // The two branches differ only in where tracker details come from. The matching
        // toTaskResponse overload then builds the URL from that same source.
        checkRepositoryCloned();

        if (trackerId != null && !trackerId.isBlank()) {
            Tracker tracker = trackerResolutionService.resolve(UUID.fromString(trackerId));
            TaskInfo taskInfo = trackerIntegrationService.getTaskFromTracker(tracker, taskId);
            return toTaskResponse(taskInfo, tracker);
        }

        GitRepo active = gitRepositoryService.getDocumentationGitRepository();
        TaskInfo taskInfo = trackerIntegrationService.getTaskFromSettings(active.getId(), taskId);
        return toTaskResponse(taskInfo, active.getId());
    }

    @McpTool(description = TRACKER_TASK_STATUS_GUIDE +
            TASK_LINK_TYPES_GUIDE +
            TRACKER_TASK_LINK_GUIDE +
            TRACKER_CUSTOM_FIELD_GUIDE +
            "Updates an existing task in the issue tracker.\n" +
            "Parameters:\n" +
            "- taskId: External task ID\n" +
            "- title: New task title (optional)\n" +
            "- description: New description (optional)\n" +
            "- tags: New task tags, comma-separated (optional)\n" +
            "- status: New task status (optional) — exact name from getTrackerTaskStatuses(taskId)\n" +
            "- trackerId: UUID трекера (опционально)\n" +
            "- linkedTaskId: TARGET task id (link TO) — must already exist; required together with linkType\n" +
            "- linkType: Exact id from getTaskLinkTypes(taskId) — same taskId as above (source)\n" +
            "- customFields: Map of custom field id → value (optional; see TRACKER_CUSTOM_FIELD_GUIDE)\n" +
            "Returns: Updated task details including status.\n" +
            "You may send only taskId + status to change status without updating title or description.\n" +
            "Note for Yandex Tracker: status is applied via workflow transition.\n" +
            "Note for Kanboard: status is matched to a board column title or id via moveTaskPosition.\n")
    public TaskResponse updateTaskInTracker(
            @McpToolParam(description = "External task ID") String taskId,
            @McpToolParam(description = "New task title", required = false) String title,
            @McpToolParam(description = "New task description (Markdown)", required = false) String description,
            @McpToolParam(description = "New task tags (comma-separated)", required = false) String tags,
            @McpToolParam(description = "New task status — exact name from getTrackerTaskStatuses(taskId); do not guess", required = false) String status,
            @McpToolParam(description = "UUID трекера (опционально, если не указан — определяется через resolveTracker())", required = false) String trackerId,
            @McpToolParam(description = "TARGET task id (link TO) — existing issue; required together with linkType", required = false) String linkedTaskId,
            @McpToolParam(description = "linkType id from getTaskLinkTypes(taskId) — required together with linkedTaskId", required = false) String linkType,
            @McpToolParam(description = "Custom field values: field id from listCustomFields → value", required = false)
            Map<String, String> customFields) {
        checkRepositoryCloned();

        // Tags are parsed as in createTaskInTracker. An empty result is sent as null instead of an
        // empty list, so an update without tags carries no tag value, while create always sends a
        // list.
        List<String> tagList = tags != null ? Arrays.asList(tags.split(",")) : List.of();
        tagList = tagList.stream()
                .map(String::trim)
                .filter(s -> !s.isEmpty())
                .collect(Collectors.toList());

        // Null fields mean "not supplied", so a request with only taskId and status asks just for
        // a status change.
        TaskUpdateRequest request = TaskUpdateRequest.builder()
                .name(title)
                .description(description)
                .tags(tagList.isEmpty() ? null : tagList)
                .status(status)
                .linkedTaskId(linkedTaskId)
                .linkType(linkType)
                .customFields(customFields)
                .build();

        // The update and the read-back are separate tracker calls. The response reflects the task
        // as read after the update, not the request values.
        if (trackerId != null && !trackerId.isBlank()) {
            Tracker tracker = trackerResolutionService.resolve(UUID.fromString(trackerId));
            trackerIntegrationService.updateTaskFromTracker(tracker, taskId, request);
            TaskInfo updatedTaskInfo = trackerIntegrationService.getTaskFromTracker(tracker, taskId);
            return toTaskResponse(updatedTaskInfo, tracker);
        }

        GitRepo active = gitRepositoryService.getDocumentationGitRepository();
        trackerIntegrationService.updateTaskFromSettings(active.getId(), taskId, request);
        TaskInfo updatedTaskInfo = trackerIntegrationService.getTaskFromSettings(active.getId(), taskId);
        return toTaskResponse(updatedTaskInfo, active.getId());
    }

    @McpTool(description = "Deletes (or archives) a task from the issue tracker.\n" +
            "Parameters:\n" +
            "- taskId: External task ID\n" +
            "- trackerId: UUID трекера (опционально)\n" +
            "Returns: Confirmation of successful deletion/archivation.\n" +
            "Note: Behavior depends on tracker capabilities (e.g., Yandex Tracker archives tasks).\n")
    public String deleteTaskFromTracker(@McpToolParam(description = "External task ID") String taskId,
                                       @McpToolParam(description = "UUID трекера (опционально, если не указан — определяется через resolveTracker())", required = false) String trackerId) {
        // The same confirmation text is returned on both paths. Whether the task is removed or
        // archived depends on the tracker integration.
        checkRepositoryCloned();

        if (trackerId != null && !trackerId.isBlank()) {
            Tracker tracker = trackerResolutionService.resolve(UUID.fromString(trackerId));
            trackerIntegrationService.deleteTaskFromTracker(tracker, taskId);
            return "Task deleted from tracker successfully";
        }

        GitRepo active = gitRepositoryService.getDocumentationGitRepository();
        trackerIntegrationService.deleteTaskFromSettings(active.getId(), taskId);
        return "Task deleted from tracker successfully";
    }

    @McpTool(description = "Retrieves all documentation pages linked to a specific task.\n" +
            "Parameters:\n" +
            "- taskId: External task ID\n" +
            "Returns: List of relative paths to documentation pages.\n")
    public List<String> getPagesLinkedToTask(@McpToolParam(description = "External task ID") String taskId) {
        // Looks up pages by external task id alone, with no tracker or project in the key.
        checkRepositoryCloned();

        return taskDocumentationService.getPagePathsByExternalTaskId(taskId);
    }

    /**
     * Convert TaskInfo to TaskResponse
     */
    private TaskResponse toTaskResponse(TaskInfo taskInfo, String repositoryId) {
        // Copies the task fields into the response and builds the URL from the repository's
        // tracker settings. Linked tasks are mapped only when the source list is non-null, so the
        // response field stays unset otherwise.
        String taskId = taskInfo.getExternalId();
        TaskResponse response = new TaskResponse();
        response.setId(taskId);
        response.setName(taskInfo.getTitle());
        response.setDescription(taskInfo.getDescription());
        response.setStatus(taskInfo.getStatus());
        response.setTags(taskInfo.getTags());
        response.setUrl(buildTaskUrlForTask(repositoryId, taskId));
        response.setCustomFields(taskInfo.getCustomFields());

        if (taskInfo.getLinkedTasks() != null) {
            response.setLinkedTasks(taskInfo.getLinkedTasks().stream()
                    .map(lt -> {
                        LinkedTaskInfo lti = new LinkedTaskInfo();
                        lti.setId(lt.getExternalId());
                        lti.setTitle(lt.getTitle());
                        lti.setLinkType(lt.getLinkType());
                        return lti;
                    })
                    .toList());
        }

        return response;
    }

    /**
     * Reads the repository's tracker settings on every call and delegates to buildTaskUrl with the
     * type, base URL and project id from those settings.
     */
    private String buildTaskUrlForTask(String repositoryId, String taskId) {
        TrackerSettingsDto settings = trackerSettingsService.getTrackerSettings(repositoryId);
        return buildTaskUrl(settings.getTrackerType(), settings.getBaseUrl(), settings.getProjectId(), taskId);
    }

    /**
     * Convert TaskInfo to TaskResponse (Tracker overload)
     */
    private TaskResponse toTaskResponse(TaskInfo taskInfo, Tracker tracker) {
        // Tracker-entity variant. The URL is built from the resolved tracker's type, base URL and
        // project id instead of from repository settings. Linked tasks are not copied in this
        // overload.
        String taskId = taskInfo.getExternalId();
        TaskResponse response = new TaskResponse();
        response.setId(taskId);
        response.setName(taskInfo.getTitle());
        response.setDescription(taskInfo.getDescription());
        response.setStatus(taskInfo.getStatus());
        response.setTags(taskInfo.getTags());
        response.setUrl(buildTaskUrl(
                tracker.getTrackerType(),
                tracker.getBaseUrl(),
                tracker.getProjectId(),
                taskId));
        response.setCustomFields(taskInfo.getCustomFields());
        return response;
    }

    /**
     * The entity TrackerType is written out in full because the imported TrackerType is the model
     * enum used by linkTaskToPage. A link builder registered for the type takes priority; the
     * branches below apply only when the registry has none.
     */
    private String buildTaskUrl(pro.drarinia.axenapi.web.entity.TrackerType trackerType, String baseUrl,
            String projectId, String taskId) {
        TaskLinkBuilder linkBuilder = taskTrackerToolServiceRegistry.getLinkBuilder(trackerType);
        if (linkBuilder != null) {
            return linkBuilder.buildLink(baseUrl, projectId, taskId);
        }

        // Default implementations for URLs when builder is not available
        if (trackerType == pro.drarinia.axenapi.web.entity.TrackerType.YANDEX_TRACKER) {
            // For YANDEX_TRACKER the fixed web address is used instead of baseUrl.
            String webInterfaceUrl = "https://tracker.yandex.ru";

            // If taskId already contains queue key (like "AXENAPI-42"), use it directly
            if (taskId.contains("-") && !taskId.startsWith("-") && !taskId.endsWith("-")) {
                return webInterfaceUrl + "/" + taskId;
            }

            // Otherwise construct from projectId and taskId
            if (projectId != null && !projectId.isBlank()) {
                return webInterfaceUrl + "/" + projectId + "-" + taskId;
            }

            log.warn("Project ID is required for Yandex Tracker link when task ID doesn't contain queue key");
            return null;
        }

        // Kanboard default
        return baseUrl + "/task/" + taskId;
    }

    /**
     * Precondition for every link, task and index tool. It throws IllegalStateException before any
     * service call, with a message pointing the agent at the clone tool.
     */
    private void checkRepositoryCloned() {
        if (!localGitRepositoryService.isRepositoryExists()) {
            throw new IllegalStateException(
                    "Repository is not cloned. Please clone the repository first using 'cloneDocumentationRepository' tool.");
        }
    }

    @Override
    @McpTool(
            name = "updateDocumentationIndex",
            description = """
                    Scans the documentation repository and rebuilds _index.json, adding pages
                    for .md files created since the last index update.

                    When to call:
                    - After the AI agent has finished creating/modifying .md files within
                      the same request. Do NOT call after each individual file.
                    - The agent must NOT edit _index.json manually.

                    Workflow:
                    1. The AI creates one or more .md files in the repository.
                    2. After all .md files of the current request are created, the AI
                       calls updateDocumentationIndex().
                    3. The tool scans the file system (respecting .gitignore and
                       .axenapiignore), generates UUID v4 for new pages, and updates
                       _index.json (git add + git commit, no push).
                    4. The tool returns a structured summary of changes.

                    Parameters: none.

                    What is preserved:
                    - Existing id, tags, linked_objects are NOT modified.
                    - Existing order values are NOT overwritten; new pages receive
                      the next available order numbers.

                    What is excluded from the scan:
                    - .git directory and the _index.json file itself.
                    - _eventgraph and _specifications directories.
                    - Entries listed in .axenapiignore.

                    Returns (JSON Schema):
                    ```json
                    {
                      "$schema": "http://json-schema.org/draft-07/schema#",
                      "type": "object",
                      "description": "Result of updateDocumentationIndex(). Describes the delta between the documentation repository file system and _index.json after the last update, plus information about the auto-created git commit.",
                      "required": ["added", "removed", "updated", "totalPages", "commitHash", "commitMessage"],
                      "properties": {
                        "added": {
                          "type": "integer",
                          "minimum": 0,
                          "description": "Number of new pages added to _index.json (new UUID v4 were generated)."
                        },
                        "removed": {
                          "type": "integer",
                          "minimum": 0,
                          "description": "Number of pages that were removed from _index.json because their underlying .md file or directory no longer exists in the file system."
                        },
                        "updated": {
                          "type": "integer",
                          "minimum": 0,
                          "description": "Number of existing pages whose metadata (title, dir_name, file_content, has_children) changed in this update. The page id, tags, linked_objects and existing order were preserved."
                        },
                        "totalPages": {
                          "type": "integer",
                          "minimum": 0,
                          "description": "Total number of pages in _index.json after the update (counted recursively over child_pages)."
                        },
                        "commitHash": {
                          "type": ["string", "null"],
                          "description": "SHA-1 hash of the auto-created git commit that contains the updated _index.json. Null if no commit was created (no changes detected)."
                        },
                        "commitMessage": {
                          "type": ["string", "null"],
                          "description": "Message of the auto-created git commit. Null if no commit was created."
                        }
                      }
                    }
                    ```
                    """
    )
    public McpIndexUpdateResult updateDocumentationIndex() {
        log.info("Запрошено обновление _index.json через MCP");

        checkRepositoryCloned();

        // A blank local path is rejected with the same message as an absent clone, because there
        // would be no base directory to index.
        String repoPathStr = localGitRepositoryService.getRepositoryLocalPath();
        if (repoPathStr == null || repoPathStr.isBlank()) {
            throw new IllegalStateException(
                    "Repository is not cloned. Please clone the repository first using 'cloneDocumentationRepository' tool.");
        }
        // The repository path is made absolute and normalized, and the index service is given this
        // same directory that the snapshots read from. That keeps the before and after comparison
        // on one location.
        java.nio.file.Path baseDir = java.nio.file.Paths.get(repoPathStr).toAbsolutePath().normalize();
        indexJsonService.setBaseDir(baseDir);

        // Snapshot before
        Map<String, PageSnapshot> before = readIndexSnapshot(baseDir);

        // Update index (includes git add + commit)
        localDocumentationProvider.synchronize();

        // Snapshot after
        Map<String, PageSnapshot> after = readIndexSnapshot(baseDir);

        // Pages are matched by id. added counts ids only in the new index, removed counts ids only
        // in the old one, and updated counts ids present in both with a different PageSnapshot.
        // For example, before {A, B} and after {A with a new title, C} gives added 1, updated 1,
        // removed 1 and totalPages 2.
        int added = 0;
        int removed = 0;
        int updated = 0;

        for (Map.Entry<String, PageSnapshot> entry : after.entrySet()) {
            PageSnapshot prev = before.get(entry.getKey());
            if (prev == null) {
                added++;
            } else if (!prev.equals(entry.getValue())) {
                updated++;
            }
        }
        for (String id : before.keySet()) {
            if (!after.containsKey(id)) {
                removed++;
            }
        }

        int totalPages = after.size();

        // Latest commit info
        String commitHash = readCurrentCommitShortHash();
        String commitMessage = commitHash != null ? readCurrentCommitMessage() : null;

        log.info("Обновление _index.json завершено: добавлено={}, удалено={}, обновлено={}, всего={}, commit={}",
                added, removed, updated, totalPages, commitHash);

        return new McpIndexUpdateResult(added, removed, updated, totalPages, commitHash, commitMessage);
    }

    /**
     * Only these four fields take part in record equality. Changes to tags, order or linked
     * objects therefore never count as an update.
     */
    private record PageSnapshot(String dirName, String fileContent, String title, boolean hasChildren) {
    }

    private Map<String, PageSnapshot> readIndexSnapshot(java.nio.file.Path baseDir) {
        java.nio.file.Path indexFile = baseDir.resolve(IndexJsonService.INDEX_FILE_NAME);
        // A missing index file gives an empty snapshot, so when the index is built for the first
        // time every page is counted as added.
        if (!java.nio.file.Files.exists(indexFile)) {
            return Collections.emptyMap();
        }

        // Parse failures are IOExceptions in Jackson, so a malformed file is logged and treated as
        // empty instead of failing the tool.
        try (InputStream is = java.nio.file.Files.newInputStream(indexFile)) {
            JsonNode root = objectMapper.readTree(is);
            Map<String, PageSnapshot> snapshot = new HashMap<>();
            collectSnapshot(root, snapshot);
            return snapshot;
        } catch (IOException e) {
            log.warn("Не удалось прочитать {} для построения снапшота: {}", IndexJsonService.INDEX_FILE_NAME, e.getMessage());
            return Collections.emptyMap();
        }
    }

    /**
     * Walks the page tree depth-first. Any object node with a textual id becomes an entry, and the
     * walk then descends into its child_pages array. Non-object nodes, including a top-level
     * array, add nothing. A repeated id keeps the last occurrence.
     */
    private void collectSnapshot(JsonNode node, Map<String, PageSnapshot> snapshot) {
        if (node == null || !node.isObject()) {
            return;
        }

        if (node.has("id") && node.get("id").isTextual()) {
            String id = node.get("id").asText();
            String dirName = node.has("dir_name") && node.get("dir_name").isTextual()
                    ? node.get("dir_name").asText()
                    : null;
            String fileContent = node.has("file_content") && node.get("file_content").isTextual()
                    ? node.get("file_content").asText()
                    : null;
            String title = node.has("title") && node.get("title").isTextual()
                    ? node.get("title").asText()
                    : null;
            // has_children counts as true only when it is a JSON boolean true. A missing or
            // non-boolean value reads as false.
            boolean hasChildren = node.has("has_children") && node.get("has_children").isBoolean()
                    && node.get("has_children").asBoolean();
            snapshot.put(id, new PageSnapshot(dirName, fileContent, title, hasChildren));
        }

        if (node.has("child_pages") && node.get("child_pages").isArray()) {
            for (JsonNode child : node.get("child_pages")) {
                collectSnapshot(child, snapshot);
            }
        }
    }

    /**
     * HEAD^{commit} peels HEAD to a commit id. An unborn HEAD resolves to null and gives no hash.
     * The name is the 40-character hex id, of which the first seven characters are returned.
     */
    private String readCurrentCommitShortHash() {
        try {
            Repository repo = localGitRepositoryService.getLocalGitRepository();
            ObjectId head = repo.resolve("HEAD^{commit}");
            if (head == null) {
                return null;
            }
            return head.name().substring(0, Math.min(7, head.name().length()));
        } catch (IOException e) {
            log.warn("Не удалось получить хеш HEAD-коммита: {}", e.getMessage());
            return null;
        }
    }

    /**
     * HEAD is resolved again, and a log walk limited to one commit reads its short message, which
     * is the first paragraph of the commit message. The Git wrapper is closed afterwards; a Git
     * built from an existing Repository does not close that repository.
     */
    private String readCurrentCommitMessage() {
        try {
            Repository repo = localGitRepositoryService.getLocalGitRepository();
            ObjectId head = repo.resolve("HEAD^{commit}");
            if (head == null) {
                return null;
            }
            try (Git git = new Git(repo)) {
                java.lang.Iterable<org.eclipse.jgit.revwalk.RevCommit> commits = git.log()
                        .add(head)
                        .setMaxCount(1)
                        .call();
                // The iterator has at least one element here because head resolved to a commit,
                // and the log walk starts from that commit.
                org.eclipse.jgit.revwalk.RevCommit commit = commits.iterator().next();
                return commit.getShortMessage();
            }
        } catch (IOException | org.eclipse.jgit.api.errors.GitAPIException e) {
            log.warn("Не удалось получить сообщение HEAD-коммита: {}", e.getMessage());
            return null;
        }
    }
}
