/*
 * Plain unit tests with no Spring context, run on event graphs built from the OpenAPI files under
 * /eventgraph on the classpath. A graph is built from a spec, turned back into a spec for one
 * service node and rebuilt, and the result must equal the original. EventGraphFacade.merge is
 * checked to keep the current graph's ids and leave both inputs untouched, and PathsService to
 * list simple paths between nodes.
 */
package pro.drarinia.axenapi.web.graph;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.swagger.v3.core.util.Json;
import io.swagger.v3.parser.OpenAPIV3Parser;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import pro.drarinia.axenapi.web.model.EventGraphDTO;
import pro.drarinia.axenapi.web.model.LinkDTO;
import pro.drarinia.axenapi.web.model.NodeDTO;
import pro.drarinia.axenapi.web.service.PathsService;
import pro.drarinia.axenapi.web.util.DefaultEventGraphBuilder;
import pro.drarinia.axenapi.web.util.openapi.generator.OpenApiGeneratorFacade;

/**
 * Rules the event-graph jobs rest on: merge, graph → spec → graph, simple paths.
 */
class EventGraphRulesTest {

    /**
     * Serializes graphs to JSON so a before and after snapshot can detect any change to the merge
     * inputs.
     */
    final ObjectMapper mapper = new ObjectMapper();

    @Test
    void graphTurnedIntoSpecAndReadBackIsTheSameGraph() throws Exception {
        for (String file : List.of("orders.yaml", "billing.yaml")) {
            // The same service id is passed to both builds, so the rebuilt service node can be
            // compared by id.
            UUID serviceId = UUID.randomUUID();
            EventGraphDTO graph = build(resource(file), serviceId);
            EventGraphFacade facade = new EventGraphFacade(graph);
            // Generates the spec from the service node's point of view and prints it as JSON text
            // for the second build.
            String spec = Json.pretty(new OpenApiGeneratorFacade()
                    .getOpenAPISpecification(facade, facade.getNodeById(serviceId)));
            assertThat(build(spec, serviceId)).isEqualTo(graph);
        }
    }

    @Test
    void mergeKeepsExistingIdsAndLeavesInputsAlone() throws Exception {
        // No service id is given, so the builder chooses the ids.
        EventGraphDTO current = build(resource("orders.yaml"), null);
        EventGraphDTO incoming = build(resource("billing.yaml"), null);
        NodeDTO incomingTopic = node(incoming, NodeDTO.TypeEnum.TOPIC);
        UUID foreignTopicId = UUID.randomUUID();
        // Every incoming link now starts at the topic, and the topic gets a foreign id, so merge
        // cannot match it to the current topic by id.
        incoming.getLinks().forEach(l -> l.setFromId(foreignTopicId));
        incomingTopic.setId(foreignTopicId);
        String currentBefore = mapper.writeValueAsString(current);
        String incomingBefore = mapper.writeValueAsString(incoming);

        EventGraphDTO merged = EventGraphFacade.merge(current, incoming, null);

        // The JSON snapshots taken before the merge must still match, which shows neither input
        // was changed.
        assertThat(mapper.writeValueAsString(current)).isEqualTo(currentBefore);
        assertThat(mapper.writeValueAsString(incoming)).isEqualTo(incomingBefore);
        UUID topicId = node(current, NodeDTO.TypeEnum.TOPIC).getId();
        UUID eventId = new EventGraphFacade(current).getEvent("OrderCreated").getId();
        assertThat(merged.getNodes()).filteredOn(n -> n.getType() == NodeDTO.TypeEnum.TOPIC)
                .singleElement().satisfies(t -> assertThat(t.getId()).isEqualTo(topicId));
        assertThat(merged.getEvents()).filteredOn(e -> e.getName().equals("OrderCreated"))
                .singleElement().satisfies(e -> assertThat(e.getId()).isEqualTo(eventId));
        UUID billingId = node(incoming, NodeDTO.TypeEnum.SERVICE).getId();
        // The link into the billing service is rewired to the current graph's topic and event ids,
        // while its group from the incoming graph is kept.
        assertThat(merged.getLinks()).filteredOn(l -> billingId.equals(l.getToId())).singleElement()
                .satisfies(l -> assertThat(List.of(l.getFromId(), l.getEventId(), l.getGroup()))
                        .containsExactly(topicId, eventId, "billing-group"));
        // Merged counts: 4 nodes and 3 links.
        assertThat(merged.getNodes()).hasSize(4);
        assertThat(merged.getLinks()).hasSize(3);
    }

    @Test
    void findsSimplePathsThroughCyclesAndNoneWhenUnreachable() {
        UUID a = UUID.randomUUID();
        UUID t1 = UUID.randomUUID();
        UUID b = UUID.randomUUID();
        UUID t2 = UUID.randomUUID();
        UUID lonely = UUID.randomUUID();
        LinkDTO ab1 = link(a, t1, "x");
        LinkDTO ab2 = link(t1, b, "y");
        LinkDTO ba1 = link(b, t2, "y");
        LinkDTO ba2 = link(t2, a, null);
        LinkDTO at2 = link(a, t2, "z");
        LinkDTO t2b = link(t2, b, null);
        // Edges: a→t1 (x), t1→b (y), b→t2 (y), t2→a, a→t2 (z), t2→b, so a and b lie on a cycle
        // through t2.
        EventGraphDTO graph = new EventGraphDTO().links(List.of(ab1, ab2, ba1, ba2, at2, t2b));
        PathsService paths = new PathsService();

        List<List<LinkDTO>> found = paths.findAllPaths(graph, a, b);

        // From a to b there are two paths: a→t1→b and a→t2→b. The detour a→t2→a→t1→b repeats a, so
        // it is not listed. The paths come in the order of their first link in the list.
        assertThat(found).containsExactly(List.of(ab1, ab2), List.of(at2, t2b));
        // The tags x, y and z of the links on the found paths, without duplicates and in
        // first-seen order.
        assertThat(paths.extractUniqueTags(found)).containsExactly("x", "y", "z");
        // From b only b→t2→a reaches a; going through t2→b would revisit b.
        assertThat(paths.findAllPaths(graph, b, a)).containsExactly(List.of(ba1, ba2));
        assertThat(paths.findAllPaths(graph, a, lonely)).isEmpty();
        // Start equal to target gives no path, not even the cycle back through t2.
        assertThat(paths.findAllPaths(graph, a, a)).isEmpty();
    }

    private static EventGraphDTO build(String spec, UUID serviceId) throws Exception {
        // Parses the spec text and keeps only the event graph from the builder's result.
        return new DefaultEventGraphBuilder().build(new OpenAPIV3Parser().readContents(spec).getOpenAPI(), serviceId).eventGraph();
    }

    private static NodeDTO node(EventGraphDTO graph, NodeDTO.TypeEnum type) {
        // Fails the test if the graph has no node of that type.
        return graph.getNodes().stream().filter(n -> n.getType() == type).findFirst().orElseThrow();
    }

    private static LinkDTO link(UUID from, UUID to, String tag) {
        // Each link gets a random id and event id so links stay distinct; the tag, when given, is
        // added to the list returned by getTags.
        LinkDTO link = new LinkDTO().id(UUID.randomUUID()).fromId(from).toId(to).eventId(UUID.randomUUID());
        if (tag != null) {
            link.getTags().add(tag);
        }
        return link;
    }

    private static String resource(String name) throws Exception {
        // Reads the named file from /eventgraph on the test classpath as UTF-8 text.
        try (var in = EventGraphRulesTest.class.getResourceAsStream("/eventgraph/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
