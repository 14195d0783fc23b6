/*
 * Produces changed copies of an event graph: it can remove service nodes together with the HTTP
 * nodes, links and topics that depend on them, and it can drop events that nothing references.
 * Every public method first copies its input with copy(graph) and changes only that copy, so
 * results can be chained. removeServiceByName passes the result of each removeService call into
 * the next one. filterUnusedEvents collects event ids from links and HTTP bodies, then follows
 * schema $ref names to keep every event reachable from them.
 */
package pro.drarinia.axenapi.web.service;

import static pro.drarinia.axenapi.web.graph.EventGraphFacade.bodyContents;
import static pro.drarinia.axenapi.web.graph.EventGraphFacade.copy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

import pro.drarinia.axenapi.web.model.EventDTO;
import pro.drarinia.axenapi.web.model.EventGraphDTO;
import pro.drarinia.axenapi.web.model.HttpContentBodyEventReference;
import pro.drarinia.axenapi.web.model.HttpContentBodyMultipart;
import pro.drarinia.axenapi.web.model.HttpContentDTO;
import pro.drarinia.axenapi.web.model.LinkDTO;
import pro.drarinia.axenapi.web.model.NodeDTO;

/**
 * Изменения графа событий. Каждый метод возвращает новый граф, переданный не меняется.
 */
@Slf4j
@Service
public class GraphManipulationService {

    /**
     * Captures the schema name after "#/components/schemas/" in a "$ref" JSON entry, allowing
     * whitespace around the colon. The captured name is matched against event names, not event
     * ids.
     */
    private static final Pattern SCHEMA_REF = Pattern.compile("\"\\$ref\"\\s*:\\s*\"#/components/schemas/([^\"]+)\"");

    /**
     * Удаляет все сервисы с этим именем (как {@link #removeService}).
     */
    public EventGraphDTO removeServiceByName(EventGraphDTO graph, String name) {
        EventGraphDTO result = copy(graph);
        // Ids are collected from the copy before any removal. Each id is then removed in turn, and
        // each removeService call copies the graph again.
        List<UUID> ids = result.getNodes().stream()
                .filter(n -> n.getType() == NodeDTO.TypeEnum.SERVICE && Objects.equals(n.getName(), name))
                .map(NodeDTO::getId)
                .toList();
        for (UUID id : ids) {
            result = removeService(result, id, name);
        }
        return result;
    }

    /**
     * Удаляет сервис (по id, а если его нет - по имени), его собственные HTTP-узлы, связи с удалёнными узлами и
     * топики, оставшиеся после этого без связей. События не трогает.
     */
    public EventGraphDTO removeService(EventGraphDTO graph, UUID id, String name) {
        EventGraphDTO result = copy(graph);
        // Looks the service up by id first. Only when the id is null or no service has it does the
        // search fall back to the first service whose name is non-blank and equal.
        NodeDTO service = result.getNodes().stream()
                .filter(n -> n.getType() == NodeDTO.TypeEnum.SERVICE && id != null && id.equals(n.getId()))
                .findFirst()
                .or(() -> result.getNodes().stream()
                        .filter(n -> n.getType() == NodeDTO.TypeEnum.SERVICE && StringUtils.isNotBlank(name)
                                && name.equals(n.getName()))
                        .findFirst())
                .orElse(null);
        if (service == null) {
            log.info("Сервис {} ({}) не найден, граф не изменён", id, name);
            // Returns the copy, not the caller's graph, even when nothing was removed.
            return result;
        }
        UUID serviceId = service.getId();
        // Holds the neighbours of the service in both link directions. HTTP nodes and topics are
        // judged against this set further down.
        Set<UUID> linked = new HashSet<>();
        for (LinkDTO link : result.getLinks()) {
            if (serviceId.equals(link.getToId())) {
                linked.add(link.getFromId());
            } else if (serviceId.equals(link.getFromId())) {
                linked.add(link.getToId());
            }
        }

        Set<UUID> removed = new HashSet<>();
        removed.add(serviceId);
        for (NodeDTO node : result.getNodes()) {
            // Ownership must be read before the next step strips serviceId from belongsToGraph;
            // after stripping, contains would always be false.
            boolean owned = node.getBelongsToGraph() != null && node.getBelongsToGraph().contains(serviceId);
            if (node.getBelongsToGraph() != null) {
                // Every node loses serviceId from its belongsToGraph, including nodes that stay in
                // the graph.
                node.setBelongsToGraph(new ArrayList<>(node.getBelongsToGraph().stream().filter(g -> !serviceId.equals(g)).toList()));
            }
            // An HTTP node goes only if it was owned by or linked to the service and no other
            // owner remains. For example, a node with belongsToGraph [S, T] becomes [T] when S is
            // removed, so it stays.
            if (node.getType() == NodeDTO.TypeEnum.HTTP && (owned || linked.contains(node.getId()))
                    && (node.getBelongsToGraph() == null || node.getBelongsToGraph().isEmpty())) {
                removed.add(node.getId());
            }
        }
        result.getLinks().removeIf(l -> removed.contains(l.getFromId()) || removed.contains(l.getToId()));

        // Built after the dangling links are dropped, so it holds only the surviving endpoints.
        Set<UUID> stillLinked = new HashSet<>();
        result.getLinks().forEach(l -> {
            stillLinked.add(l.getFromId());
            stillLinked.add(l.getToId());
        });
        // A topic is removed only if it was linked to the service and has no links left. A topic
        // shared with another service keeps that link and stays. Event nodes are never removed
        // here.
        result.getNodes().removeIf(n -> removed.contains(n.getId())
                || n.getType() == NodeDTO.TypeEnum.TOPIC && linked.contains(n.getId()) && !stillLinked.contains(n.getId()));
        return result;
    }

    /**
     * Оставляет события, на которые ссылаются связи или тела HTTP-узлов, и события, на которые ссылаются схемы
     * оставленных ($ref).
     */
    public EventGraphDTO filterUnusedEvents(EventGraphDTO graph) {
        EventGraphDTO result = copy(graph);
        Set<UUID> used = new HashSet<>();
        // Seeds the kept set with the event ids carried by links.
        result.getLinks().stream().map(LinkDTO::getEventId).filter(Objects::nonNull).forEach(used::add);
        for (NodeDTO node : result.getNodes()) {
            for (HttpContentDTO content : bodyContents(node)) {
                if (content.getEventId() != null) {
                    used.add(content.getEventId());
                }
                if (content.getBody() instanceof HttpContentBodyEventReference ref && ref.getEventId() != null) {
                    used.add(ref.getEventId());
                }
                if (content.getBody() instanceof HttpContentBodyMultipart multipart && multipart.getEventId() != null) {
                    used.add(multipart.getEventId());
                }
            }
        }
        // The queue is used as a stack. Because used.add returns false for an id already seen,
        // each event is queued at most once, so cyclic $ref chains still end.
        List<UUID> queue = new ArrayList<>(used);
        while (!queue.isEmpty()) {
            UUID eventId = queue.remove(queue.size() - 1);
            EventDTO event = result.getEvents().stream().filter(e -> eventId.equals(e.getId())).findFirst().orElse(null);
            // Ids with no matching event, or events without a schema, contribute no further
            // references.
            if (event == null || event.getSchema() == null) {
                continue;
            }
            Matcher matcher = SCHEMA_REF.matcher(event.getSchema());
            while (matcher.find()) {
                String name = matcher.group(1);
                // Every event with the referenced name is kept, so duplicate names keep all of
                // their events.
                result.getEvents().stream()
                        .filter(e -> name.equals(e.getName()) && e.getId() != null && used.add(e.getId()))
                        .forEach(e -> queue.add(e.getId()));
            }
        }
        // The kept set never holds null, so events with a null id are always dropped.
        result.getEvents().removeIf(e -> !used.contains(e.getId()));
        return result;
    }
}
