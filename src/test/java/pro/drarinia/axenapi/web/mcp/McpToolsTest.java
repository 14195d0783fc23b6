/*
 * Drives the application's MCP tools through a real MCP sync client over HTTP SSE on the random
 * server port, checking the JSON or text each tool returns. Before each test several tables are
 * emptied, a fresh docs directory becomes a git repository with one guide page and an _index.json
 * naming it, and a new client is initialised; it is closed after the test. Tests activate docs
 * through LocalRepositories when they need a documentation repository. Graph tests first upload
 * two OpenAPI specs through /addServiceToGraph and /saveEventGraph, and tracker tests register
 * trackers served by processes started once per class. tool parses a successful result as JSON,
 * text returns it raw, and error requires an error result.
 */
package pro.drarinia.axenapi.web.mcp;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.modelcontextprotocol.client.McpClient;
import io.modelcontextprotocol.client.McpSyncClient;
import io.modelcontextprotocol.client.transport.HttpClientSseClientTransport;
import io.modelcontextprotocol.spec.McpSchema.CallToolRequest;
import io.modelcontextprotocol.spec.McpSchema.CallToolResult;
import io.modelcontextprotocol.spec.McpSchema.TextContent;
import io.modelcontextprotocol.spec.McpSchema.Tool;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.LinkedMultiValueMap;

import pro.drarinia.axenapi.web.service.git.GitRepositoryService;
import pro.drarinia.axenapi.web.support.StubProcess;
import pro.drarinia.axenapi.web.support.LocalRepositories;

/**
 * MCP-инструменты через MCP-клиент по HTTP (SSE): граф событий из двух спецификаций (orders шлёт OrderCreated
 * в топик Kafka orders.events, billing его читает), репозиторий документации с одной страницей guide,
 * трекер — стенд Kanboard, клонирование — со стенда GitLab.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class McpToolsTest {

    /**
     * The page id written into _index.json for guide/guide.md; the link tests expect this same id
     * back from the page-link tools.
     */
    static final String GUIDE = "1a1a1a1a-0000-4000-8000-000000000001";
    /**
     * The publishing service: x-outgoing on OrderCreated names topic orders.events on KAFKA, and
     * the tests expect orders to be listed as a produce listener. Its description is what
     * getServiceInfo answers.
     */
    static final String ORDERS = """
            openapi: 3.0.1
            info: {title: orders, description: Приём заказов, version: 1.0.0}
            paths:
              /orders:
                post:
                  operationId: createOrder
                  requestBody: {content: {application/json: {schema: {$ref: '#/components/schemas/OrderCreated'}}}}
                  responses: {'201': {description: Создан}}
            components:
              schemas:
                OrderCreated:
                  type: object
                  properties: {orderId: {type: string}}
                  x-outgoing: [{topic: orders.events, broker: KAFKA}]
            """;
    /**
     * Has no x-outgoing and only a POST under /kafka/billing-group/orders.events/OrderCreated; the
     * tests expect this to make billing a consume listener of OrderCreated on orders.events.
     */
    static final String BILLING = """
            openapi: 3.0.1
            info: {title: billing, version: 1.0.0}
            paths:
              /kafka/billing-group/orders.events/OrderCreated:
                post:
                  requestBody: {content: {application/json: {schema: {$ref: '#/components/schemas/OrderCreated'}}}}
                  responses: {'200': {description: OK}}
            components:
              schemas:
                OrderCreated: {type: object, properties: {orderId: {type: string}}}
            """;

    /**
     * Shared by all tests; holds the overridden home directory, where clones go, and the remote
     * directory served by gitlab.
     */
    @TempDir
    static Path tmp;
    static StubProcess kanboard;
    static StubProcess yandex;
    static StubProcess gitlab;
    static String previousHome;

    /**
     * A new directory for each test, turned into the documentation repository in setUp.
     */
    @TempDir
    Path docs;
    /**
     * The MCP client connects on its own HTTP transport rather than through TestRestTemplate, so
     * it needs the actual port.
     */
    @LocalServerPort
    int port;
    @Autowired
    TestRestTemplate rest;
    @Autowired
    JdbcTemplate jdbcTemplate;
    @Autowired
    ObjectMapper mapper;
    /**
     * Passed to LocalRepositories.activate to make docs the active documentation repository.
     */
    @Autowired
    GitRepositoryService gitRepositoryService;

    /**
     * A new client for each test, connected in setUp and closed in closeClient.
     */
    McpSyncClient mcp;

    @BeforeAll
    static void startStubs() throws Exception {
        previousHome = System.getProperty("user.home");
        // The expected clone path tmp/home/AxenAPI/documentations/docs is built from this
        // overridden home.
        System.setProperty("user.home", Files.createDirectories(tmp.resolve("home")).toString());
        kanboard = StubProcess.start("KanboardStub.java");
        yandex = StubProcess.start("YandexTrackerStub.java");
        // Only gitlab gets a directory to serve; listsToolsAndClones puts a bare copy of docs
        // under it at group/docs.git.
        gitlab = StubProcess.start("GitLabStub.java", Files.createDirectories(tmp.resolve("remote")).toString());
    }

    @AfterAll
    static void stopStubs() {
        kanboard.close();
        yandex.close();
        gitlab.close();
        System.setProperty("user.home", previousHome);
    }

    @BeforeEach
    void setUp() throws Exception {
        for (String table : new String[] {"repository_tracker_settings", "trackers", "documentation_page_tasks", "tasks",
                "doc_page_graph_link", "doc_page_index", "gitrepo"}) {
            // Empties tracker, task, page-link, index and repository tables, so counts such as one
            // repository or no custom fields start from nothing in every test.
            jdbcTemplate.update("delete from " + table);
        }
        write("guide/guide.md", "# Guide\n\nStart here.\n");
        // The index names the page by the GUIDE id with dir_name guide and file guide.md, matching
        // the file written above.
        write("_index.json", """
                {"child_pages": [{"id": "%s", "title": "Guide", "dir_name": "guide", "order": 1, "has_children": false,
                  "file_content": "guide.md", "child_pages": []}]}
                """.formatted(GUIDE));
        try (Git git = Git.init().setDirectory(docs.toFile()).setInitialBranch("main").call()) {
            git.add().addFilepattern(".").call();
            // Committing gives docs a HEAD, which the bare clone and the index commit-hash check
            // depend on; setSign(false) keeps commits from depending on any signing configuration.
            git.commit().setMessage("pages").setSign(false).call();
        }
        // Connects to the server's SSE endpoint with a 60 second limit per request; initialize
        // does the MCP handshake that must happen before any tool call.
        mcp = McpClient.sync(HttpClientSseClientTransport.builder("http://localhost:" + port).build())
                .requestTimeout(Duration.ofSeconds(60)).build();
        mcp.initialize();
    }

    @AfterEach
    void closeClient() {
        mcp.closeGracefully();
    }

    @Test
    void listsToolsAndClonesTheDocumentationRepositoryOnRequest() throws Exception {
        List<Tool> tools = mcp.listTools().tools();
        // Pins the total number of registered tools, so adding or removing one changes this count.
        assertThat(tools).extracting(Tool::name).hasSize(32)
                .contains("getGlossaryForServices", "getEventJsonSchema", "linkTaskToPage", "cloneDocumentationRepository");
        assertThat(tools).extracting(Tool::description).noneMatch(description -> description.contains("в†’"));

        // удалённый репозиторий на стенде GitLab
        Git.cloneRepository().setBare(true).setURI(docs.toUri().toString())
                .setDirectory(tmp.resolve("remote/group/docs.git").toFile()).call().close();
        String id = json(call(HttpMethod.POST, "/git", Map.of("url", gitlab.url() + "/group/docs.git", "token", "t"))).get("id").asText();
        json(call(HttpMethod.PATCH, "/git/" + id + "/enabled/true", null));

        // До клонирования инструменты, которым нужен репозиторий, отвечают ошибкой, сервер продолжает работать.
        assertThat(tool("isRepositoryCloned", Map.of()).asBoolean()).isFalse();
        // Tools that need the clone return an error result instead of failing the connection, and
        // later calls in this test still succeed.
        assertThat(error("getTasksForPage", Map.of("relativePath", "guide/guide.md"))).contains("Repository is not cloned");
        assertThat(error("updateDocumentationIndex", Map.of())).contains("Repository is not cloned");

        JsonNode all = tool("getAllRepositories", Map.of());
        assertThat(all).hasSize(1);
        assertThat(all.get(0).get("url").asText()).isEqualTo(gitlab.url() + "/group/docs");
        // The listed repository shows its URL without .git and carries no token field at all.
        assertThat(all.get(0).has("token")).isFalse();
        JsonNode active = tool("getActiveDocumentationRepository", Map.of());
        assertThat(active.get("id").asText()).isEqualTo(id);
        assertThat(active.get("type").asText()).isEqualTo("DOCUMENTATION");

        Path clone = tmp.resolve("home/AxenAPI/documentations/docs");
        // The first call clones and reports the path; the repeated call below reports the existing
        // clone instead.
        assertThat(text("cloneDocumentationRepository", Map.of())).isEqualTo("Repository successfully cloned to: " + clone);
        assertThat(Files.readString(clone.resolve("guide/guide.md"))).startsWith("# Guide");
        assertThat(tool("isRepositoryCloned", Map.of()).asBoolean()).isTrue();
        assertThat(text("cloneDocumentationRepository", Map.of())).isEqualTo("Repository is already cloned at: " + clone);
    }

    @Test
    void answersQuestionsAboutTheEventGraph() throws Exception {
        activateDocs();
        saveGraph();

        assertThat(tool("getGlossaryForServices", Map.of()).toString()).contains("\"orders\"", "\"billing\"");
        // Only one topic exists across both specs.
        assertThat(tool("getGlossaryForTopics", Map.of()).toString()).isEqualTo("[\"orders.events\"]");
        JsonNode service = tool("getServiceInfo", Map.of("serviceName", "orders"));
        assertThat(service.get("description").asText()).isEqualTo("Приём заказов");
        assertThat(service.get("httpApiUsed").asBoolean()).isTrue();
        assertThat(service.get("listenBrokers").asBoolean()).isTrue();
        assertThat(service.get("events").toString()).contains("OrderCreated");
        // uriMethodPath is given as method, a space, then path; the answer's paths text contains
        // both the path and its operationId.
        assertThat(tool("getServiceHttpMethods", Map.of("serviceName", "orders", "uriMethodPath", "POST /orders"))
                .get("paths").asText()).contains("/orders", "createOrder");

        JsonNode listeners = tool("getTopicListeners", Map.of("topic", "orders.events"));
        assertThat(listeners).hasSize(2);
        assertThat(listeners.findValuesAsText("service")).containsExactlyInAnyOrder("orders", "billing");
        for (JsonNode listener : listeners) {
            // Each listener's listenType follows its service: orders produces, billing consumes,
            // both for OrderCreated.
            assertThat(listener.get("listenType").asText()).isEqualTo(listener.get("service").asText().equals("orders") ? "produce" : "consume");
            assertThat(listener.get("eventName").asText()).isEqualTo("OrderCreated");
        }
        assertThat(tool("getBrokerTopicListeners", Map.of("brokerType", "KAFKA"))).hasSize(2);
        // Both listeners are on KAFKA, so asking for JMS returns none.
        assertThat(tool("getBrokerTopicListeners", Map.of("brokerType", "JMS"))).isEmpty();

        JsonNode event = tool("getEventInfo", Map.of("eventName", "OrderCreated"));
        assertThat(event.get("services").toString()).contains("orders", "billing");
        assertThat(event.get("topics").toString()).isEqualTo("[\"orders.events\"]");
        // eventName is passed as the schema reference from the spec, not as the bare name.
        assertThat(text("getEventJsonSchema", Map.of("serviceName", "orders", "eventName", "#/components/schemas/OrderCreated")))
                .contains("orderId");
        assertThat(text("getDocContent", Map.of("pathForDoc", "docs://guide/guide.md"))).isEqualTo("# Guide\n\nStart here.\n");
        // An unknown service gives an error result whose text names it.
        assertThat(error("getServiceInfo", Map.of("serviceName", "nobody"))).contains("nobody");
    }

    @Test
    void linksGraphElementsToPages() throws Exception {
        activateDocs();
        // Graph element ids come from the graph answered by /addServiceToGraph, so the orders node
        // id is looked up there.
        String orders = nodeId(saveGraph(), "orders");
        Map<String, Object> link = Map.of("graphElementId", orders, "objectType", "service", "pagePath", "guide/guide.md");

        assertThat(text("linkGraphElementToPage", link)).contains("linked");
        assertThat(tool("getGraphElementLinks", Map.of("graphElementId", orders, "objectType", "service"))
                .findValuesAsText("pageId")).containsExactly(GUIDE);
        // Linking by pagePath guide/guide.md is read back under the page's index id GUIDE.
        JsonNode pageLinks = tool("getPageGraphLinks", Map.of("pageId", GUIDE));
        assertThat(pageLinks.findValuesAsText("objectId")).containsExactly(orders);
        assertThat(pageLinks.findValuesAsText("objectType")).containsExactly("service");

        assertThat(text("unlinkGraphElementFromPage", link)).contains("unlinked");
        assertThat(tool("getGraphElementLinks", Map.of("graphElementId", orders, "objectType", "service"))).isEmpty();
        // After unlinking, the page can also be looked up by pagePath and shows no links.
        assertThat(tool("getPageGraphLinks", Map.of("pagePath", "guide/guide.md"))).isEmpty();
    }

    @Test
    void linksTasksToPages() throws Exception {
        activateDocs();
        registerKanboard();
        // No trackerId is passed, so the task goes to the one active tracker just registered.
        String taskId = tool("createTaskInTracker", Map.of("name", "Page task")).get("id").asText();

        // externalProjectId "1" matches the projectId given in registerKanboard.
        assertThat(text("linkTaskToPage", Map.of("pagePath", "guide/guide.md", "externalTaskId", taskId,
                "externalProjectId", "1", "trackerType", "KANBOARD"))).contains("linked");
        JsonNode views = tool("getTasksForPage", Map.of("relativePath", "guide/guide.md"));
        assertThat(views).hasSize(1);
        // The display title starts with # and the task id followed by a space.
        assertThat(views.get(0).get("displayTitle").asText()).startsWith("#" + taskId + " ");
        assertThat(tool("getPagesLinkedToTask", Map.of("taskId", taskId)).toString()).isEqualTo("[\"guide/guide.md\"]");

        assertThat(text("unlinkTaskFromPage", Map.of("pagePath", "guide/guide.md", "taskId", taskId))).contains("unlinked");
        assertThat(tool("getTasksForPage", Map.of("relativePath", "guide/guide.md"))).isEmpty();
        assertThat(tool("getPagesLinkedToTask", Map.of("taskId", taskId))).isEmpty();
    }

    @Test
    void managesTrackerTasks() throws Exception {
        activateDocs();
        String trackerId = registerKanboard();

        assertThat(tool("getTrackerTaskStatuses", Map.of()).findValuesAsText("name")).contains("Ready", "Done");
        assertThat(tool("getTrackerTaskCategories", Map.of()).findValuesAsText("name")).contains("Bug");
        assertThat(tool("getTrackerTaskLinkTypes", Map.of("trackerId", trackerId)).findValuesAsText("name")).contains("blocks (blocks)");
        assertThat(tool("listCustomFields", Map.of())).isEmpty();

        // tags are one comma-separated string; getTaskFromTracker answers them as the list docs,
        // api with the space trimmed.
        JsonNode created = tool("createTaskInTracker", Map.of("name", "Write docs", "description", "d", "tags", "docs, api",
                "type", "Bug", "status", "Ready"));
        String taskId = created.get("id").asText();
        assertThat(created.get("status").asText()).isEqualTo("Ready");
        // The task URL combines the tracker's base URL, task id and project id 1.
        assertThat(created.get("url").asText()).isEqualTo(kanboard.url()
                + "/?controller=TaskViewController&action=show&task_id=" + taskId + "&project_id=1");
        assertThat(tool("getTaskFromTracker", Map.of("taskId", taskId)).get("tags").toString()).isEqualTo("[\"docs\",\"api\"]");
        assertThat(tool("getTaskLinkTypes", Map.of("taskId", taskId))).isNotEmpty();

        JsonNode updated = tool("updateTaskInTracker", Map.of("taskId", taskId, "title", "Docs written", "status", "Done"));
        assertThat(updated.get("name").asText()).isEqualTo("Docs written");
        assertThat(updated.get("status").asText()).isEqualTo("Done");
        JsonNode done = tool("getTasksByStatus", Map.of("status", "Done", "limit", 100));
        // A limit of 100 is answered as 50, so the page size is capped at 50.
        assertThat(done.get("limit").asInt()).isEqualTo(50);
        assertThat(done.get("tasks").findValuesAsText("id")).containsExactly(taskId);

        assertThat(text("deleteTaskFromTracker", Map.of("taskId", taskId, "trackerId", trackerId))).contains("deleted");
        // After deletion the task lookup fails with code 40411, and an unknown status on creation
        // fails with 40062.
        assertThat(error("getTaskFromTracker", Map.of("taskId", taskId))).contains("Code: [40411]");
        assertThat(error("createTaskInTracker", Map.of("name", "x", "status", "Nope"))).contains("Code: [40062]");

        // Yandex Tracker: a page past the first fifty issues of a status
        String yandexId = json(call(HttpMethod.POST, "/api/v1/trackers", Map.of("name", "yt", "trackerType", "YANDEX_TRACKER",
                "baseUrl", yandex.url(), "authType", "OAUTH", "authCredentials", Map.of("oauthToken", "AQAAAAA-t", "orgId", "1"),
                "projectId", "Q", "isActive", true))).get("id").asText();
        // Creates 51 tasks, one more than the 50-per-page cap, so offset 50 leaves exactly the
        // last one.
        for (int i = 1; i <= 51; i++) {
            tool("createTaskInTracker", Map.of("name", "task " + i, "trackerId", yandexId));
        }
        JsonNode last = tool("getTasksByStatus", Map.of("status", "Open", "offset", 50, "trackerId", yandexId));
        assertThat(last.get("total").asInt()).isEqualTo(51);
        // Task keys are the projectId Q plus a number, so the 51st task created is Q-51.
        assertThat(last.get("tasks").findValuesAsText("id")).containsExactly("Q-51");
    }

    @Test
    void rebuildsTheDocumentationIndex() throws Exception {
        activateDocs();
        // Written after activation and not committed, so the rebuild finds one page more than the
        // index lists.
        write("notes/notes.md", "# Notes\n");

        JsonNode result = tool("updateDocumentationIndex", Map.of());
        assertThat(result.get("added").asInt()).isEqualTo(1);
        assertThat(result.get("removed").asInt()).isZero();
        assertThat(result.get("totalPages").asInt()).isEqualTo(2);
        try (Git git = Git.open(docs.toFile())) {
            // The answer's commitHash equals the first seven characters of the docs HEAD, so the
            // rebuild committed its index change in docs.
            assertThat(result.get("commitHash").asText()).isEqualTo(git.getRepository().resolve("HEAD").name().substring(0, 7));
            assertThat(result.get("commitMessage").asText()).isNotBlank();
        }
        // The rebuilt index adds the notes page and keeps the guide page under its existing GUIDE
        // id.
        assertThat(Files.readString(docs.resolve("_index.json"))).contains("\"notes\"", GUIDE);

        JsonNode again = tool("updateDocumentationIndex", Map.of());
        // A second run with nothing new finds no added, removed or updated pages.
        assertThat(again.get("added").asInt() + again.get("removed").asInt() + again.get("updated").asInt()).isZero();
    }

    // --- helpers

    private JsonNode tool(String name, Map<String, Object> arguments) throws Exception {
        // Fails through text if the tool returned an error, then parses its text as JSON.
        return mapper.readTree(text(name, arguments));
    }

    private String text(String name, Map<String, Object> arguments) {
        CallToolResult result = mcp.callTool(new CallToolRequest(name, arguments));
        // Only the first content item is read, and it must be text; the assertion message carries
        // it so a failing tool shows its error.
        String text = ((TextContent) result.content().get(0)).text();
        assertThat(result.isError()).as(name + ": " + text).isFalse();
        return text;
    }

    private String error(String name, Map<String, Object> arguments) {
        CallToolResult result = mcp.callTool(new CallToolRequest(name, arguments));
        // Requires an error result and returns its text, so callers can check the error message or
        // code.
        assertThat(result.isError()).as(name).isTrue();
        return ((TextContent) result.content().get(0)).text();
    }

    private void activateDocs() throws Exception {
        LocalRepositories.activate(docs, gitRepositoryService);
    }

    private String registerKanboard() throws Exception {
        // Registers an active tracker with basic credentials on the kanboard process, project 1,
        // and returns its id; tools called without a trackerId then use it.
        return json(call(HttpMethod.POST, "/api/v1/trackers", Map.of("name", "kb", "trackerType", "KANBOARD",
                "baseUrl", kanboard.url(), "authType", "BASIC", "authCredentials", Map.of("username", "u", "apiToken", "t"),
                "projectId", "1", "isActive", true))).get("id").asText();
    }

    /** Граф из двух спецификаций, сохранённый в памяти программы. */
    private JsonNode saveGraph() throws Exception {
        // Sends both specs as repeated files parts and an eventGraph part declared as JSON with
        // the name shop. The graph the server answers is posted back to /saveEventGraph and
        // returned so callers can read node ids from it.
        LinkedMultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
        parts.add("files", file("orders.yaml", ORDERS));
        parts.add("files", file("billing.yaml", BILLING));
        HttpHeaders jsonHeaders = new HttpHeaders();
        jsonHeaders.setContentType(MediaType.APPLICATION_JSON);
        parts.add("eventGraph", new HttpEntity<>(file("graph.json", "{\"name\":\"shop\"}"), jsonHeaders));
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        JsonNode graph = json(rest.postForEntity("/addServiceToGraph", new HttpEntity<>(parts, headers), String.class));
        json(rest.postForEntity("/saveEventGraph", graph, String.class));
        return graph;
    }

    /**
     * ByteArrayResource has no filename by default, and without one the multipart part would not
     * be sent as a file; the override supplies it.
     */
    private static ByteArrayResource file(String name, String content) {
        return new ByteArrayResource(content.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            @Override
            public String getFilename() {
                return name;
            }
        };
    }

    private static String nodeId(JsonNode graph, String name) {
        for (JsonNode node : graph.get("nodes")) {
            if (name.equals(node.get("name").asText())) {
                return node.get("id").asText();
            }
        }
        // Fails the test when the graph has no node with that name.
        throw new AssertionError("no node " + name);
    }

    private void write(String path, String text) throws Exception {
        // Writes into the docs work tree, creating parent directories; files written after setUp
        // stay uncommitted.
        Files.createDirectories(docs.resolve(path).getParent());
        Files.writeString(docs.resolve(path), text);
    }

    private ResponseEntity<String> call(HttpMethod method, String path, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return rest.exchange(path, method, new HttpEntity<>(body, headers), String.class);
    }

    private JsonNode json(ResponseEntity<String> response) throws Exception {
        // Accepts any 2xx status, with the body shown on failure, and parses the body as JSON.
        assertThat(response.getStatusCode().is2xxSuccessful()).as(response.getBody()).isTrue();
        return mapper.readTree(response.getBody());
    }
}
