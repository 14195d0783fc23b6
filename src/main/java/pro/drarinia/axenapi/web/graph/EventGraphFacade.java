/*
 * Wraps one event graph to give null-tolerant lookups, a subgraph centred on chosen services, and
 * a static merge of two graphs. Lookups go through getNodes, getLinks and getEvents, which turn a
 * missing graph or list into an empty immutable list. merge works on deep copies made by copy. It
 * matches events first, then nodes, then links, and rewrites incoming ids through two maps as it
 * goes. bodyContents and remapBodyEvents reach the event ids stored inside HTTP request and
 * response bodies.
 */
package pro.drarinia.axenapi.web.graph;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

import pro.drarinia.axenapi.web.model.EventDTO;
import pro.drarinia.axenapi.web.model.EventGraphDTO;
import pro.drarinia.axenapi.web.model.HttpContentBodyEventReference;
import pro.drarinia.axenapi.web.model.HttpContentBodyMultipart;
import pro.drarinia.axenapi.web.model.HttpContentDTO;
import pro.drarinia.axenapi.web.model.HttpResponseDTO;
import pro.drarinia.axenapi.web.model.LinkDTO;
import pro.drarinia.axenapi.web.model.NodeDTO;
import pro.drarinia.axenapi.web.service.MessageHelper;

/**
 * Граф событий с поиском узлов и событий, выборкой по сервисам и слиянием графов.
 *
 * @param eventGraph граф
 */
@Slf4j
public record EventGraphFacade(EventGraphDTO eventGraph) {

    /**
     * Private mapper used by copy; turning off the unknown-property failure lets convertValue
     * rebuild the DTO even when serialisation emits fields the class cannot read back.
     */
    private static final ObjectMapper COPIER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Returns the graph's own list, not a copy, so adding to it changes the graph; the empty
     * fallback is immutable.
     */
    public List<NodeDTO> getNodes() {
        return eventGraph == null || eventGraph.getNodes() == null ? List.of() : eventGraph.getNodes();
    }

    public List<LinkDTO> getLinks() {
        return eventGraph == null || eventGraph.getLinks() == null ? List.of() : eventGraph.getLinks();
    }

    public List<EventDTO> getEvents() {
        return eventGraph == null || eventGraph.getEvents() == null ? List.of() : eventGraph.getEvents();
    }

    /**
     * Linear scan that returns the first node whose id equals id, or null; a null id matches a
     * node whose id is also null.
     */
    public NodeDTO getNodeById(UUID id) {
        return getNodes().stream().filter(n -> Objects.equals(n.getId(), id)).findFirst().orElse(null);
    }

    /**
     * Name and type must both match. With duplicates the first in list order wins, and null comes
     * back when nothing matches.
     */
    public NodeDTO getNode(String name, NodeDTO.TypeEnum type) {
        return getNodes().stream()
                .filter(n -> Objects.equals(n.getName(), name) && n.getType() == type)
                .findFirst().orElse(null);
    }

    public EventDTO getEventById(UUID id) {
        return getEvents().stream().filter(e -> Objects.equals(e.getId(), id)).findFirst().orElse(null);
    }

    /**
     * Matches on name alone, taking the first in list order; returns null when absent.
     */
    public EventDTO getEvent(String name) {
        return getEvents().stream().filter(e -> Objects.equals(e.getName(), name)).findFirst().orElse(null);
    }

    /**
     * Часть графа с выбранными сервисами: сами сервисы, все связи с ними, оба конца этих связей и все события.
     *
     * @param serviceIds идентификаторы сервисов
     * @return новый фасад
     */
    public EventGraphFacade filterByServices(Collection<UUID> serviceIds) {
        // Only SERVICE nodes whose ids appear in serviceIds are selected; ids of other node types
        // in serviceIds are ignored.
        Set<UUID> services = getNodes().stream()
                .filter(n -> n.getType() == NodeDTO.TypeEnum.SERVICE && serviceIds.contains(n.getId()))
                .map(NodeDTO::getId)
                .collect(Collectors.toSet());
        // A link is kept if either end is a selected service, so links between two non-service
        // nodes are dropped.
        List<LinkDTO> links = getLinks().stream()
                .filter(l -> services.contains(l.getFromId()) || services.contains(l.getToId()))
                .toList();
        // Both ends of every kept link are added, so a topic linked to a selected service stays
        // even though it was not selected itself.
        Set<UUID> nodeIds = new HashSet<>(services);
        links.forEach(l -> {
            nodeIds.add(l.getFromId());
            nodeIds.add(l.getToId());
        });
        // Requires a non-null wrapped graph, because getName is called on it directly. Every event
        // is kept whatever links remain, and the node objects are shared with the source graph.
        EventGraphDTO filtered = new EventGraphDTO()
                .name(eventGraph.getName())
                .nodes(new ArrayList<>(getNodes().stream().filter(n -> nodeIds.contains(n.getId())).toList()))
                .links(new ArrayList<>(links))
                .events(new ArrayList<>(getEvents()))
                .tags(eventGraph.getTags())
                .externalRefs(eventGraph.getExternalRefs());
        return new EventGraphFacade(filtered);
    }

    /**
     * Сливает входящий граф с текущим и возвращает новый граф; исходные графы не меняются.
     * <p>
     * Узлы совпадают по id, иначе по естественному ключу (сервис - по имени, топик - по имени и брокеру,
     * HTTP - по адресу, методу и сервису-владельцу), события - по id, иначе по имени; совпавшие получают
     * существующий id, ссылки входящего графа переводятся на него. Множества (теги, ссылки на документацию,
     * страницы, владельцы) объединяются, непустые описание и схема входящего графа заменяют текущие,
     * одинаковые связи не дублируются. Ошибки графов не переносятся.
     *
     * @param current       текущий граф
     * @param incoming      добавляемый граф
     * @param messageHelper тексты сообщений
     * @return новый граф
     */
    public static EventGraphDTO merge(EventGraphDTO current, EventGraphDTO incoming, MessageHelper messageHelper) {
        // Both inputs are deep-copied first, so the later id rewrites and list additions touch
        // only the copies.
        EventGraphDTO result = copy(current);
        EventGraphDTO in = copy(incoming);
        result.setErrors(new ArrayList<>());
        // The incoming name is used only when the current one is blank.
        if (StringUtils.isBlank(result.getName())) {
            result.setName(in.getName());
        }

        // Maps each matched incoming event id to the existing event's id. The node and link passes
        // read this map, so events must be merged first.
        Map<UUID, UUID> eventIds = new HashMap<>();
        for (EventDTO event : in.getEvents()) {
            // An id match is tried first, and only then a name match. For example, incoming event
            // A with a new id but the same name as existing event B maps A's id to B's id. Events
            // added earlier in this loop are candidates too.
            EventDTO match = result.getEvents().stream()
                    .filter(e -> event.getId() != null && event.getId().equals(e.getId())).findFirst()
                    .or(() -> result.getEvents().stream().filter(e -> Objects.equals(e.getName(), event.getName())).findFirst())
                    .orElse(null);
            if (match == null) {
                if (event.getId() == null) {
                    event.setId(UUID.randomUUID());
                }
                result.getEvents().add(event);
                continue;
            }
            eventIds.put(event.getId(), match.getId());
            // Non-null incoming fields overwrite; null ones keep the current value.
            if (event.getSchema() != null) {
                match.setSchema(event.getSchema());
            }
            if (event.getEventDescription() != null) {
                match.setEventDescription(event.getEventDescription());
            }
            if (event.getEventType() != null) {
                match.setEventType(event.getEventType());
            }
            // Unions keep current entries first and drop duplicates. Usage context and file links
            // are copied back into lists, while related pages and tags take the set directly.
            match.setUsageContext(new ArrayList<>(union(match.getUsageContext(), event.getUsageContext())));
            match.setDocumentationFileLinks(new ArrayList<>(union(match.getDocumentationFileLinks(), event.getDocumentationFileLinks())));
            match.setRelatedPages(union(match.getRelatedPages(), event.getRelatedPages()));
            match.setTags(union(match.getTags(), event.getTags()));
        }

        // Plays the same role for nodes as eventIds, feeding the owner rewrites and the link
        // endpoints.
        Map<UUID, UUID> nodeIds = new HashMap<>();
        List<NodeDTO> incomingNodes = new ArrayList<>(in.getNodes());
        // Services first: HTTP nodes are matched by their owners' (already mapped) ids.
        incomingNodes.sort(Comparator.comparingInt(n -> n.getType() == null ? 3 : n.getType().ordinal()));
        // Sorted by type ordinal with null types keyed as 3. The sort is stable, so nodes of one
        // type keep their incoming order.
        for (NodeDTO node : incomingNodes) {
            // Owner ids are rewritten before matching. An HTTP node owned by a service that was
            // already merged then points at the existing service id, which the HTTP natural key
            // needs. distinct drops duplicates the rewrite can create.
            node.setBelongsToGraph(new ArrayList<>(node.getBelongsToGraph() == null ? List.of()
                    : node.getBelongsToGraph().stream().map(id -> nodeIds.getOrDefault(id, id)).distinct().toList()));
            // Rewrites body event references to the merged event ids, using the map the event pass
            // has completed.
            remapBodyEvents(node, eventIds);
            // Id match first, then natural key; result nodes include the ones appended earlier in
            // this loop.
            NodeDTO match = result.getNodes().stream()
                    .filter(n -> node.getId() != null && node.getId().equals(n.getId())).findFirst()
                    .or(() -> result.getNodes().stream().filter(n -> sameNaturalKey(n, node)).findFirst())
                    .orElse(null);
            if (match == null) {
                if (node.getId() == null) {
                    node.setId(UUID.randomUUID());
                }
                result.getNodes().add(node);
                continue;
            }
            // Recording the mapping lets later HTTP nodes and all links follow this merge.
            nodeIds.put(node.getId(), match.getId());
            // A matched service's owner list is reset to its own id alone; other node types get
            // the union of both owner lists.
            if (match.getType() == NodeDTO.TypeEnum.SERVICE) {
                match.setBelongsToGraph(new ArrayList<>(List.of(match.getId())));
            } else {
                match.setBelongsToGraph(new ArrayList<>(union(match.getBelongsToGraph(), node.getBelongsToGraph())));
            }
            if (node.getNodeDescription() != null) {
                match.setNodeDescription(node.getNodeDescription());
            }
            match.setTags(union(match.getTags(), node.getTags()));
            match.setDocumentationFileLinks(union(match.getDocumentationFileLinks(), node.getDocumentationFileLinks()));
            match.setRelatedPages(union(match.getRelatedPages(), node.getRelatedPages()));
        }

        // Endpoints and event are rewritten first, so duplicate detection compares final ids. A
        // link equal to an existing one in from, to, event and group adds only its tags.
        for (LinkDTO link : in.getLinks()) {
            link.setFromId(nodeIds.getOrDefault(link.getFromId(), link.getFromId()));
            link.setToId(nodeIds.getOrDefault(link.getToId(), link.getToId()));
            // A null event id stays null instead of being looked up.
            link.setEventId(link.getEventId() == null ? null : eventIds.getOrDefault(link.getEventId(), link.getEventId()));
            LinkDTO same = result.getLinks().stream()
                    .filter(l -> Objects.equals(l.getFromId(), link.getFromId()) && Objects.equals(l.getToId(), link.getToId())
                            && Objects.equals(l.getEventId(), link.getEventId()) && Objects.equals(l.getGroup(), link.getGroup()))
                    .findFirst().orElse(null);
            if (same != null) {
                same.setTags(union(same.getTags(), link.getTags()));
                continue;
            }
            // A new link with no id gets a random one, the same as new events and nodes.
            if (link.getId() == null) {
                link.setId(UUID.randomUUID());
            }
            result.getLinks().add(link);
        }

        // Graph-level tags and external references are unions with the current entries first.
        result.setTags(union(result.getTags(), in.getTags()));
        result.setExternalRefs(new ArrayList<>(union(result.getExternalRefs(), in.getExternalRefs())));
        log.debug("Graphs merged: {} nodes, {} links, {} events",
                result.getNodes().size(), result.getLinks().size(), result.getEvents().size());
        return result;
    }

    /**
     * Types must be equal and non-null. HTTP nodes also need at least one shared owner id, and an
     * existing HTTP node with null owners never matches. The incoming node's owners are non-null
     * because merge sets them before calling this.
     */
    private static boolean sameNaturalKey(NodeDTO existing, NodeDTO node) {
        if (existing.getType() != node.getType() || node.getType() == null) {
            return false;
        }
        return switch (node.getType()) {
            case SERVICE -> Objects.equals(existing.getName(), node.getName());
            case TOPIC -> Objects.equals(existing.getName(), node.getName())
                    && existing.getBrokerType() == node.getBrokerType();
            case HTTP -> Objects.equals(existing.getNodeUrl(), node.getNodeUrl())
                    && existing.getMethodType() == node.getMethodType()
                    && existing.getBelongsToGraph() != null
                    && existing.getBelongsToGraph().stream().anyMatch(node.getBelongsToGraph()::contains);
        };
    }

    /**
     * Содержимое тела запроса и всех ответов HTTP-узла (там лежат ссылки на события).
     */
    public static List<HttpContentDTO> bodyContents(NodeDTO node) {
        // Collects the request-body content, then each response's content, into a new list. The
        // content objects are shared with the node, which lets remapBodyEvents edit them in place.
        // A null body, content list or response list is skipped.
        List<HttpContentDTO> contents = new ArrayList<>();
        if (node.getHttpRequestBody() != null && node.getHttpRequestBody().getContent() != null) {
            contents.addAll(node.getHttpRequestBody().getContent());
        }
        if (node.getHttpResponses() != null) {
            for (HttpResponseDTO response : node.getHttpResponses()) {
                if (response.getContent() != null) {
                    contents.addAll(response.getContent());
                }
            }
        }
        return contents;
    }

    /**
     * An event id can sit in three places: on the content itself, in an event-reference body or in
     * a multipart body. Each non-null one is mapped, and unmapped ids stay as they are.
     */
    private static void remapBodyEvents(NodeDTO node, Map<UUID, UUID> eventIds) {
        for (HttpContentDTO content : bodyContents(node)) {
            if (content.getEventId() != null) {
                content.setEventId(eventIds.getOrDefault(content.getEventId(), content.getEventId()));
            }
            if (content.getBody() instanceof HttpContentBodyEventReference ref && ref.getEventId() != null) {
                ref.setEventId(eventIds.getOrDefault(ref.getEventId(), ref.getEventId()));
            }
            if (content.getBody() instanceof HttpContentBodyMultipart multipart && multipart.getEventId() != null) {
                multipart.setEventId(eventIds.getOrDefault(multipart.getEventId(), multipart.getEventId()));
            }
        }
    }

    /**
     * Returns a LinkedHashSet holding the first collection's order, then the new items of the
     * second; a null collection counts as empty. For example, [a, b] and [b, c] give [a, b, c].
     */
    private static <T> Set<T> union(Collection<T> first, Collection<T> second) {
        Set<T> all = new LinkedHashSet<>();
        if (first != null) {
            all.addAll(first);
        }
        if (second != null) {
            all.addAll(second);
        }
        return all;
    }

    /**
     * Глубокая копия графа с непустыми списками узлов, связей и событий.
     */
    public static EventGraphDTO copy(EventGraphDTO graph) {
        // A null graph yields a fresh empty graph; otherwise Jackson serialises and rebuilds it,
        // producing new node, link and event objects. Null lists are then replaced with mutable
        // ArrayLists so merge can append to them.
        EventGraphDTO copy = graph == null ? new EventGraphDTO() : COPIER.convertValue(graph, EventGraphDTO.class);
        if (copy.getNodes() == null) {
            copy.setNodes(new ArrayList<>());
        }
        if (copy.getLinks() == null) {
            copy.setLinks(new ArrayList<>());
        }
        if (copy.getEvents() == null) {
            copy.setEvents(new ArrayList<>());
        }
        return copy;
    }
}
