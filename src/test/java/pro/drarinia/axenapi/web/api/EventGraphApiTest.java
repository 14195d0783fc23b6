/*
 * Drives the event-graph endpoints over HTTP with a running server, using spec files from the
 * classpath folder eventgraph and Git repositories created in a JUnit temporary directory. Before
 * each test the gitrepo table is emptied and an interceptor is attached to the broker channel. It
 * records each message sent to a /topic/graph or /topic/spec destination as "destination payload",
 * so asynchronous jobs can be counted with notified and waited for with await. Graphs are compared
 * through normalized, which ignores list order and errors. The helpers build uploads, parse
 * responses while asserting their status, find nodes and events by name, and create, commit to and
 * list Git repositories.
 */
package pro.drarinia.axenapi.web.api;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.simp.SimpMessageHeaderAccessor;
import org.springframework.messaging.support.AbstractSubscribableChannel;
import org.springframework.messaging.support.ChannelInterceptor;
import org.springframework.util.LinkedMultiValueMap;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.service.git.GitRepositoryService;
import pro.drarinia.axenapi.web.support.LocalRepositories;

/**
 * Event-graph jobs through HTTP on the specs under {@code src/test/resources/eventgraph}: orders (an HTTP endpoint,
 * sends OrderCreated to the Kafka topic orders.events) and billing (listens to that topic).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class EventGraphApiTest {

    /**
     * A fresh directory for each test method, so repositories never carry over between tests.
     */
    @TempDir
    Path tmp;

    @Autowired
    TestRestTemplate rest;
    @Autowired
    ObjectMapper mapper;
    @Autowired
    JdbcTemplate jdbcTemplate;
    @Autowired
    GitRepositoryService gitRepositoryService;
    /**
     * The channel carrying messages toward the STOMP broker; an interceptor on it sees every
     * notification the server publishes.
     */
    @Autowired
    @Qualifier("brokerChannel")
    AbstractSubscribableChannel brokerChannel;

    /**
     * Written from whatever thread sends the notification while the test thread reads it, hence a
     * copy-on-write list.
     */
    final List<String> notifications = new CopyOnWriteArrayList<>();
    final ChannelInterceptor spy = new ChannelInterceptor() {
        @Override
        public Message<?> preSend(Message<?> message, MessageChannel channel) {
            String destination = SimpMessageHeaderAccessor.getDestination(message.getHeaders());
            // Only graph and specification topics are kept. The payload is taken as bytes and
            // decoded with the platform charset.
            if (destination != null && (destination.startsWith("/topic/graph") || destination.startsWith("/topic/spec"))) {
                notifications.add(destination + " " + new String((byte[]) message.getPayload()));
            }
            // The message is returned unchanged, so delivery to real subscribers goes on.
            return message;
        }
    };

    @BeforeEach
    void setUp() {
        // Ensures the only registered repositories are those the current test creates.
        jdbcTemplate.update("delete from gitrepo");
        // Added per test and removed in tearDown, because the channel bean outlives a single test
        // and interceptors would otherwise pile up.
        brokerChannel.addInterceptor(spy);
    }

    @AfterEach
    void tearDown() {
        brokerChannel.removeInterceptor(spy);
    }

    @Test
    void addsServicesFromUploadedSpecsAndReportsBadFiles() throws Exception {
        // broken.yaml and untitled.yaml fail, but the call still answers 200 because the other two
        // files load.
        JsonNode graph = json(upload("orders.yaml", "billing.yaml", "broken.yaml", "untitled.yaml"), 200);

        // The HTTP node is named createOrder after its operationId, not "POST /orders".
        assertThat(names(graph)).containsExactlyInAnyOrder("orders", "createOrder", "orders.events", "billing");
        assertThat(node(graph, "orders.events").get("brokerType").asText()).isEqualTo("KAFKA");
        assertThat(node(graph, "createOrder").get("nodeUrl").asText()).isEqualTo("/orders");
        assertThat(graph.get("events").findValuesAsText("name")).containsExactlyInAnyOrder("CreateOrder", "Money", "OrderCreated");
        String orderCreated = event(graph, "OrderCreated").get("id").asText();
        // Each link is rendered as "from->to eventId". The HTTP link carries the request event
        // CreateOrder, while the outgoing and incoming topic links both carry OrderCreated.
        assertThat(links(graph)).containsExactlyInAnyOrder("createOrder->orders " + event(graph, "CreateOrder").get("id").asText(),
                "orders->orders.events " + orderCreated, "orders.events->billing " + orderCreated);
        // The first response content of the HTTP node refers to OrderCreated by id.
        assertThat(node(graph, "createOrder").at("/httpResponses/0/content/0/body/eventId").asText()).isEqualTo(orderCreated);
        // Exactly these two messages, in this order: the broken file fails parsing, and the
        // untitled one lacks a service name.
        assertThat(graph.get("errors").findValuesAsText("errorMessage"))
                .containsExactly("Invalid OpenAPI format", "Service name is missing");

        // Uploading only a bad file gives 400, no nodes, and an error whose fileName is prefixed
        // with "File: ".
        JsonNode unchanged = json(upload("broken.yaml"), 400);
        assertThat(unchanged.get("nodes")).isEmpty();
        assertThat(unchanged.get("errors").findValuesAsText("fileName")).containsExactly("File: broken.yaml");
    }

    @Test
    void calculatesAllPathsBetweenTwoNodes() throws Exception {
        JsonNode graph = uploaded();
        String http = node(graph, "createOrder").get("id").asText();
        String billing = node(graph, "billing").get("id").asText();

        // The one path runs createOrder, orders, orders.events, billing; findValuesAsText lists
        // each link's toId along it.
        JsonNode found = json(post("/calculateAllPaths", Map.of("eventGraph", graph, "from", http, "to", billing)), 200);
        assertThat(found.get("paths")).hasSize(1);
        assertThat(found.get("paths").get(0).findValuesAsText("toId"))
                .containsExactly(node(graph, "orders").get("id").asText(), node(graph, "orders.events").get("id").asText(), billing);
        // Tags gathered along the path come back once each, in this order.
        assertThat(found.get("uniqueTags")).extracting(JsonNode::asText).containsExactly("public", "events", "billing");
        assertThat(found.get("code").asInt()).isEqualTo(AppCodeMessageKey.RESP_OK_PATH_FOUND_FROM_TO.getCode());

        // The reverse direction finds nothing but still answers 200, with the not-found code
        // instead of the found one.
        JsonNode none = json(post("/calculateAllPaths", Map.of("eventGraph", graph, "from", billing, "to", http)), 200);
        assertThat(none.get("paths")).isEmpty();
        assertThat(none.get("code").asInt()).isEqualTo(AppCodeMessageKey.RESP_OK_PATH_NO_FOUND_FROM_TO.getCode());

        // A random from id is not a node of the graph, so CalculateAllPathsValidator rejects the
        // request with the invalid-parameters code.
        assertThat(json(post("/calculateAllPaths", Map.of("eventGraph", graph, "from", UUID.randomUUID(), "to", http)), 400)
                .get("code").asInt()).isEqualTo(AppCodeMessageKey.RESP_ERROR_INVALID_REQ_PARAMS.getCode());
        ((ObjectNode) graph.get("links").get(1)).putNull("eventId");
        // With the eventId of the second link nulled, the graph is reported invalid with the graph
        // error code instead of being searched.
        assertThat(json(post("/calculateAllPaths", Map.of("eventGraph", graph, "from", http, "to", billing)), 400)
                .get("code").asInt()).isEqualTo(AppCodeMessageKey.ERROR_INVALID_EVENT_GRAPH_DTO.getCode());
    }

    @Test
    void getsAndReplacesOneServiceSpecification() throws Exception {
        JsonNode graph = uploaded();
        String orders = node(graph, "orders").get("id").asText();

        // The specification comes back as a JSON string next to the service id it was built for.
        JsonNode answer = json(post("/getServiceSpecification", Map.of("eventGraph", graph, "serviceNodeId", orders)), 200);
        assertThat(answer.get("serviceNodeId").asText()).isEqualTo(orders);
        String spec = answer.get("specification").asText();
        JsonNode openApi = mapper.readTree(spec);
        assertThat(openApi.at("/info/title").asText()).isEqualTo("orders");
        // In JSON Pointer, ~1 stands for a slash, so this reads paths["/orders"].post. The
        // operationId is present because the node name differs from "POST /orders".
        assertThat(openApi.at("/paths/~1orders/post/operationId").asText()).isEqualTo("createOrder");
        // Components follow the graph's event order, and Money is there even though no link
        // carries it.
        assertThat(openApi.at("/components/schemas").fieldNames()).toIterable().containsExactly("CreateOrder", "Money", "OrderCreated");
        assertThat(openApi.at("/components/schemas/OrderCreated/x-axenapi-uuid").asText()).isEqualTo(event(graph, "OrderCreated").get("id").asText());
        assertThat(openApi.at("/components/schemas/OrderCreated/x-outgoing/0/topic").asText()).isEqualTo("orders.events");

        // Sending the unchanged specification back must give a graph equal to the original once
        // normalized.
        JsonNode same = json(post("/updateServiceSpecification",
                Map.of("serviceNodeId", orders, "specification", spec, "eventGraph", graph)), 200);
        assertThat(normalized(same)).isEqualTo(normalized(graph));

        // Renaming the operationId renames the HTTP node, while the service node keeps its id.
        JsonNode renamed = json(post("/updateServiceSpecification",
                Map.of("serviceNodeId", orders, "specification", spec.replace("createOrder", "placeOrder"), "eventGraph", graph)), 200);
        assertThat(names(renamed)).containsExactlyInAnyOrder("orders", "placeOrder", "orders.events", "billing");
        assertThat(node(renamed, "orders").get("id").asText()).isEqualTo(orders);

        String topic = node(graph, "orders.events").get("id").asText();
        // A topic id is not a service, so both endpoints answer 400.
        json(post("/updateServiceSpecification", Map.of("serviceNodeId", topic, "specification", spec, "eventGraph", graph)), 400);
        json(post("/getServiceSpecification", Map.of("eventGraph", graph, "serviceNodeId", topic)), 400);
        // "openapi: [3" is not parsable YAML, which yields the parse-failure code.
        assertThat(json(post("/updateServiceSpecification",
                Map.of("serviceNodeId", orders, "specification", "openapi: [3", "eventGraph", graph)), 400).get("code").asInt())
                .isEqualTo(AppCodeMessageKey.ERROR_PARSE_OPEN_API_SPEC_FAIL.getCode());
    }

    @Test
    void savesGraphToMemoryAndRepositoryAndNotifies() throws Exception {
        JsonNode graph = uploaded();
        // Without repository parameters the graph is only kept in memory, and reading it back
        // reports source memory.
        json(post("/saveEventGraph", graph), 201);
        JsonNode read = json(rest.getForEntity("/getEventGraph", String.class), 200);
        assertThat(read.get("source").asText()).isEqualTo("memory");
        assertThat(normalized(read.get("eventGraph"))).isEqualTo(normalized(graph));

        Path repo = gitRepository();
        String repoId = register(repo);
        // The save answers 201 with the graph file path, while specification generation runs in
        // the background, hence the await on its notification.
        JsonNode saved = json(post("/saveEventGraph?saveToRepository=true&repositoryUuid=" + repoId, graph), 201);
        assertThat(saved.get("relativeFilePath").asText()).isEqualTo("_eventgraph/eventgraph.json");
        await(() -> notified("/topic/specifications.generation") == 1);
        // By the time generation is reported, the graph save has been announced exactly once.
        assertThat(notified("/topic/graph.save")).isEqualTo(1);
        // HEAD holds the graph plus one JSON spec per service, named after the service.
        assertThat(committedFiles(repo)).contains("_eventgraph/eventgraph.json", "_specifications/orders.json", "_specifications/billing.json");
        assertThat(normalized(mapper.readTree(repo.resolve("_eventgraph/eventgraph.json").toFile()))).isEqualTo(normalized(graph));
        assertThat(mapper.readTree(repo.resolve("_specifications/billing.json").toFile()).at("/info/title").asText()).isEqualTo("billing");

        // a second generation overwrites the earlier files; orders.json stays unchanged
        ((ObjectNode) node(graph, "billing")).put("nodeDescription", "Счета");
        // A second save with a new billing description must rewrite billing.json and raise no
        // specification error.
        json(post("/saveEventGraph?saveToRepository=true&repositoryUuid=" + repoId, graph), 201);
        await(() -> notified("/topic/specifications.generation") == 2);
        assertThat(mapper.readTree(repo.resolve("_specifications/billing.json").toFile()).at("/info/description").asText()).isEqualTo("Счета");
        assertThat(notified("/topic/specifications.error")).isZero();

        // Replacing the _eventgraph directory with a plain file makes writing the graph file fail
        // in the background.
        Files.delete(repo.resolve("_eventgraph/eventgraph.json"));
        Files.delete(repo.resolve("_eventgraph"));
        Files.writeString(repo.resolve("_eventgraph"), "not a directory");
        // The HTTP answer is still 201; the failure only shows up as a /topic/graph.error message.
        json(post("/saveEventGraph?saveToRepository=true&repositoryUuid=" + repoId, graph), 201);
        await(() -> notified("/topic/graph.error") == 1);
        // An unknown repository id is reported the same way, through graph.error rather than the
        // HTTP status.
        json(post("/saveEventGraph?saveToRepository=true&repositoryUuid=" + UUID.randomUUID(), graph), 201);
        await(() -> notified("/topic/graph.error") == 2);
    }

    @Test
    void importsGraphFromRepositoryReplacingOrMerging() throws Exception {
        Path repo = gitRepository();
        String repoId = register(repo);
        // The repository has no committed graph yet, so import answers 400.
        json(rest.getForEntity("/importEventGraphFromRepository?repositoryUuid=" + repoId, String.class), 400);

        JsonNode graph = uploaded();
        commit(repo, "_eventgraph/eventgraph.json", mapper.writeValueAsString(graph));
        // Puts a different graph in memory, built from billing alone since untitled.yaml fails, so
        // the import below must replace it.
        JsonNode other = json(upload("untitled.yaml", "billing.yaml"), 200);
        json(post("/saveEventGraph", other), 201);

        // Import replaces the memory graph with the repository's, and reading memory afterwards
        // shows that replacement.
        JsonNode imported = json(rest.getForEntity("/importEventGraphFromRepository?repositoryUuid=" + repoId, String.class), 200);
        assertThat(normalized(imported)).isEqualTo(normalized(graph));
        assertThat(normalized(json(rest.getForEntity("/getEventGraph", String.class), 200).get("eventGraph"))).isEqualTo(normalized(graph));

        JsonNode legacy = graph.deepCopy();
        ((ObjectNode) node(legacy, "orders")).put("id", UUID.randomUUID().toString()).put("name", "legacy");
        ((ArrayNode) legacy.get("links")).removeAll();
        // The legacy graph has the orders node under a new id and name and no links; it is saved
        // to memory before merging.
        json(post("/saveEventGraph", legacy), 201);
        // No repositoryUuid is passed here, and the merge keeps the legacy node beside all
        // repository nodes and the repository's three links.
        JsonNode merged = json(rest.getForEntity("/importEventGraphFromRepository?merge=true", String.class), 200);
        assertThat(names(merged))
                .containsExactlyInAnyOrder("legacy", "orders", "createOrder", "orders.events", "billing");
        assertThat(merged.get("links")).hasSize(3);

        // Loading with a repository id reports source repository and returns the committed graph.
        JsonNode fromRepository = json(rest.getForEntity("/getEventGraph?loadFromRepository=true&repositoryUuid=" + repoId, String.class), 200);
        assertThat(fromRepository.get("source").asText()).isEqualTo("repository");
        assertThat(normalized(fromRepository.get("eventGraph"))).isEqualTo(normalized(graph));
        // loadFromRepository without a repository id is answered 400 with status ERROR.
        assertThat(json(rest.getForEntity("/getEventGraph?loadFromRepository=true", String.class), 400).get("status").asText()).isEqualTo("ERROR");
    }

    @Test
    void writesGeneratedSpecificationsToRepository() throws Exception {
        Path repo = gitRepository();
        String repoId = register(repo);
        JsonNode graph = uploaded();
        commit(repo, "_eventgraph/eventgraph.json", mapper.writeValueAsString(graph));

        // Files are written to the working tree and only staged, as the Added status below shows,
        // and they are listed in service order.
        JsonNode written = json(post("/saveSpecificationsToRepository", Map.of("repositoryUuid", repoId)), 200);
        assertThat(written.get("filePaths")).extracting(JsonNode::asText)
                .containsExactly("_specifications/orders.json", "_specifications/billing.json");
        try (Git git = Git.open(repo.toFile())) {
            assertThat(git.status().call().getAdded()).containsExactlyInAnyOrder("_specifications/orders.json", "_specifications/billing.json");
        }
        JsonNode spec = mapper.readTree(repo.resolve("_specifications/billing.json").toFile());
        // Billing's only path is the incoming topic operation, including its consumer group
        // segment.
        assertThat(spec.at("/paths").fieldNames()).toIterable().containsExactly("/kafka/billing-group/orders.events/OrderCreated");

        String orders = node(graph, "orders").get("id").asText();
        // Passing serviceNodeId limits the write to that service's file.
        assertThat(json(post("/saveSpecificationsToRepository", Map.of("repositoryUuid", repoId, "serviceNodeId", orders)), 200)
                .get("filePaths")).extracting(JsonNode::asText).containsExactly("_specifications/orders.json");

        // committed with the graph (the index holds both specs); then only billing changes: orders is passed over
        ((ObjectNode) node(graph, "billing")).put("nodeDescription", "Счета");
        // commit stages only the graph file, but the specs staged earlier are still in the index
        // and go into this commit too.
        commit(repo, "_eventgraph/eventgraph.json", mapper.writeValueAsString(graph));
        // filePaths names both files either way; only git status shows which file's content
        // actually changed.
        assertThat(json(post("/saveSpecificationsToRepository", Map.of("repositoryUuid", repoId)), 200).get("filePaths"))
                .extracting(JsonNode::asText).containsExactly("_specifications/orders.json", "_specifications/billing.json");
        try (Git git = Git.open(repo.toFile())) {
            assertThat(git.status().call().getChanged()).contains("_specifications/billing.json")
                    .doesNotContain("_specifications/orders.json");
        }
    }

    @Test
    void addsServiceFromSpecOnDiskWithItsRefs() throws Exception {
        // Creates specs/models and keeps specs, so the fixtures can be copied with the same
        // relative layout.
        Path specs = Files.createDirectories(tmp.resolve("specs/models")).getParent();
        for (String name : List.of("payments.yaml", "missing.yaml", "cyclic-a.yaml", "cyclic-b.yaml", "models/payment.yaml", "models/refund.yaml")) {
            Files.copy(new ClassPathResource("eventgraph/disk/" + name).getInputStream(), specs.resolve(name));
        }
        Path main = specs.resolve("payments.yaml");

        // The main spec and the two model files it refers to are found, with no broken or cyclic
        // references.
        JsonNode analysis = json(post("/specifications/analyzeDependencies", Map.of("mainSpecPath", main.toString())), 200);
        assertThat(analysis.get("foundFiles")).hasSize(3);
        assertThat(analysis.get("missingRefs")).isEmpty();
        assertThat(analysis.get("hasCyclicRefs").asBoolean()).isFalse();
        JsonNode missing = json(post("/specifications/analyzeDependencies",
                Map.of("mainSpecPath", specs.resolve("missing.yaml").toString())), 200);
        // missing.yaml refers to a file that is not there, reported as a single BROKEN_REF.
        assertThat(missing.get("missingRefs").findValuesAsText("type")).containsExactly("BROKEN_REF");
        assertThat(json(post("/specifications/analyzeDependencies",
                Map.of("mainSpecPath", specs.resolve("cyclic-a.yaml").toString())), 200).get("hasCyclicRefs").asBoolean()).isTrue();

        Path repo = gitRepository();
        register(repo);
        // The only repository is the one registered just above. The import commits into it, and
        // the last commit message is checked next.
        json(post("/addServiceToGraphFromPath", Map.of("mainSpecPath", main.toString())), 201);
        try (Git git = Git.open(repo.toFile())) {
            assertThat(git.log().setMaxCount(1).call().iterator().next().getFullMessage()).isEqualTo("import-specification-payments");
        }
        // The spec and the files it refers to are copied under _specifications/payments, keeping
        // their relative paths.
        assertThat(committedFiles(repo)).contains("_eventgraph/eventgraph.json", "_specifications/payments/payments.yaml",
                "_specifications/payments/models/payment.yaml", "_specifications/payments/models/refund.yaml");
        JsonNode graph = json(rest.getForEntity("/getEventGraph", String.class), 200).get("eventGraph");
        // The HTTP node takes the default "METHOD path" name, so the spec has no operationId
        // there.
        assertThat(names(graph)).containsExactlyInAnyOrder("payments", "POST /payments");
        assertThat(node(graph, "POST /payments").at("/httpRequestBody/content/0/body/eventId").asText())
                .isEqualTo(event(graph, "Payment").get("id").asText());
        assertThat(normalized(mapper.readTree(repo.resolve("_eventgraph/eventgraph.json").toFile()))).isEqualTo(normalized(graph));

        // a second import of the same spec conflicts and leaves the committed bundle alone
        json(post("/addServiceToGraphFromPath", Map.of("mainSpecPath", main.toString())), 409);
        // After the 409 the working tree and index must be clean, with nothing half-written.
        try (Git git = Git.open(repo.toFile())) {
            assertThat(git.status().call().isClean()).isTrue();
        }
        // A spec path that does not exist gives 400.
        json(post("/addServiceToGraphFromPath", Map.of("mainSpecPath", tmp.resolve("absent.yaml").toString())), 400);
    }

    // --- helpers

    private JsonNode uploaded() throws Exception {
        return json(upload("orders.yaml", "billing.yaml"), 200);
    }

    /**
     * Posts each named classpath file as a files part, plus an eventGraph JSON part holding only
     * the name shop.
     */
    private ResponseEntity<String> upload(String... files) {
        LinkedMultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
        for (String file : files) {
            parts.add("files", new ClassPathResource("eventgraph/" + file));
        }
        HttpHeaders jsonHeaders = new HttpHeaders();
        jsonHeaders.setContentType(MediaType.APPLICATION_JSON);
        // Giving the resource a filename makes the part go out as an uploaded file with its own
        // JSON content type.
        parts.add("eventGraph", new HttpEntity<>(new ByteArrayResource("{\"name\":\"shop\"}".getBytes()) {
            @Override
            public String getFilename() {
                return "graph.json";
            }
        }, jsonHeaders));
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        return rest.postForEntity("/addServiceToGraph", new HttpEntity<>(parts, headers), String.class);
    }

    private ResponseEntity<String> post(String path, Object body) {
        return rest.postForEntity(path, body, String.class);
    }

    /**
     * The body is attached as the assertion description, so a status mismatch shows the server's
     * message. An empty body gives null.
     */
    private JsonNode json(ResponseEntity<String> response, int status) throws Exception {
        assertThat(response.getStatusCode().value()).as(response.getBody()).isEqualTo(status);
        return response.getBody() == null ? null : mapper.readTree(response.getBody());
    }

    private static List<String> names(JsonNode graph) {
        List<String> names = new ArrayList<>();
        // Node names in list order; the callers compare them ignoring order.
        graph.get("nodes").forEach(n -> names.add(n.get("name").asText()));
        return names;
    }

    private static JsonNode node(JsonNode graph, String name) {
        return find(graph.get("nodes"), "name", name);
    }

    private static JsonNode event(JsonNode graph, String name) {
        return find(graph.get("events"), "name", name);
    }

    /**
     * Returns the first item whose field text equals value. path yields a missing node whose text
     * is empty, so items without the field never match, and no match fails the test.
     */
    private static JsonNode find(JsonNode array, String field, String value) {
        for (JsonNode item : array) {
            if (value.equals(item.path(field).asText())) {
                return item;
            }
        }
        throw new AssertionError(field + " " + value + " not found in " + array);
    }

    private static List<String> links(JsonNode graph) {
        List<String> links = new ArrayList<>();
        for (JsonNode link : graph.get("links")) {
            // Renders "from->to eventId" using node names, with "null" when the link has no
            // eventId or a null one.
            links.add(find(graph.get("nodes"), "id", link.get("fromId").asText()).get("name").asText() + "->"
                    + find(graph.get("nodes"), "id", link.get("toId").asText()).get("name").asText() + " "
                    + link.path("eventId").asText("null"));
        }
        return links;
    }

    /**
     * The graph with nodes, links and events ordered by id, owners sorted and errors left out.
     */
    private static JsonNode normalized(JsonNode graph) {
        // Works on a deep copy, so the caller's graph is left unchanged. Sorting by id makes
        // graphs built in a different order compare equal.
        ObjectNode copy = graph.deepCopy();
        copy.remove("errors");
        for (String list : List.of("nodes", "links", "events")) {
            List<JsonNode> items = new ArrayList<>();
            copy.get(list).forEach(items::add);
            items.sort(Comparator.comparing(i -> i.get("id").asText()));
            // belongsToGraph lists are also sorted, so owner order does not matter either.
            items.stream().filter(i -> i.has("belongsToGraph")).forEach(i -> {
                List<JsonNode> owners = new ArrayList<>();
                i.get("belongsToGraph").forEach(owners::add);
                owners.sort(Comparator.comparing(JsonNode::asText));
                ((ObjectNode) i).putArray("belongsToGraph").addAll(owners);
            });
            copy.putArray(list).addAll(items);
        }
        return copy;
    }

    private long notified(String destination) {
        // The trailing space keeps prefixes apart: counting /topic/graph.save will not count a
        // /topic/graph.saved message.
        return notifications.stream().filter(n -> n.startsWith(destination + " ")).count();
    }

    /**
     * Polls every 100 ms and fails with "timed out" once 30 seconds have passed.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertThat(System.currentTimeMillis()).as("timed out").isLessThan(deadline);
            Thread.sleep(100);
        }
    }

    /**
     * Creates a repository on branch main with a local user and one README commit, so HEAD exists
     * before any test commits.
     */
    private Path gitRepository() throws Exception {
        Path repo = Files.createDirectories(tmp.resolve("docs"));
        try (Git git = Git.init().setDirectory(repo.toFile()).setInitialBranch("main").call()) {
            git.getRepository().getConfig().setString("user", null, "name", "test");
            git.getRepository().getConfig().setString("user", null, "email", "test@localhost");
            git.getRepository().getConfig().save();
        }
        commit(repo, "README.md", "docs");
        return repo;
    }

    /**
     * The returned id is what the tests pass as repositoryUuid.
     */
    private String register(Path repo) throws Exception {
        return LocalRepositories.activate(repo, gitRepositoryService);
    }

    /**
     * Writes and stages the one file and commits. Anything already staged goes into the same
     * commit, which the specification test relies on.
     */
    private static void commit(Path repo, String file, String content) throws Exception {
        Files.createDirectories(repo.resolve(file).getParent());
        Files.writeString(repo.resolve(file), content);
        try (Git git = Git.open(repo.toFile())) {
            git.add().addFilepattern(file).call();
            PersonIdent who = new PersonIdent("test", "test@localhost");
            git.commit().setMessage("add " + file).setAuthor(who).setCommitter(who).call();
        }
    }

    /**
     * Lists every file path in the HEAD commit's tree, recursively; files that are only staged do
     * not appear.
     */
    private static List<String> committedFiles(Path repo) throws Exception {
        List<String> files = new ArrayList<>();
        try (Git git = Git.open(repo.toFile()); TreeWalk walk = new TreeWalk(git.getRepository())) {
            RevCommit head = git.log().setMaxCount(1).call().iterator().next();
            walk.addTree(head.getTree());
            walk.setRecursive(true);
            while (walk.next()) {
                files.add(walk.getPathString());
            }
        }
        return files;
    }
}
