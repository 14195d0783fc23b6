/*
 * Collects every integrity error of an event graph in one pass instead of stopping at the first,
 * labelling each with the graph name, or "EventGraph" when that is blank. Nodes are indexed by id
 * first and events by id next. Links are then checked against both indexes, so the three loops
 * must run in this order.
 */
package pro.drarinia.axenapi.web.validate;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

import pro.drarinia.axenapi.web.model.ErrorDTO;
import pro.drarinia.axenapi.web.model.EventDTO;
import pro.drarinia.axenapi.web.model.EventGraphDTO;
import pro.drarinia.axenapi.web.model.LinkDTO;
import pro.drarinia.axenapi.web.model.NodeDTO;

/**
 * Проверка целостности графа событий.
 */
public final class EventGraphDTOValidator {

    /**
     * Shared mapper used only to test whether schema text parses to a JSON object.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    private EventGraphDTOValidator() {
    }

    /**
     * Ошибки графа: пустые списки узлов/связей, id и имена узлов и событий (нет или повторяются), одинаковые имена
     * сервисов, связи с несуществующими концами или недопустимой парой типов, связи брокера без события,
     * схемы событий, не являющиеся JSON-объектом.
     *
     * @return список ошибок, пустой если граф корректен
     */
    public static List<ErrorDTO> collectEventGraphErrors(EventGraphDTO graph) {
        List<ErrorDTO> errors = new ArrayList<>();
        // A null graph yields exactly one error, and nothing else is checked.
        if (graph == null) {
            errors.add(new ErrorDTO("EventGraph", "Event graph is missing"));
            return errors;
        }
        String file = StringUtils.isBlank(graph.getName()) ? "EventGraph" : graph.getName();
        // Missing node or link lists are reported, and checking then goes on with empty lists, so
        // other errors are still collected.
        if (graph.getNodes() == null) {
            errors.add(new ErrorDTO(file, "Nodes are missing"));
        }
        if (graph.getLinks() == null) {
            errors.add(new ErrorDTO(file, "Links are missing"));
        }

        Map<UUID, NodeDTO> nodes = new HashMap<>();
        Set<String> serviceNames = new HashSet<>();
        for (NodeDTO node : graph.getNodes() == null ? List.<NodeDTO>of() : graph.getNodes()) {
            if (node.getId() == null) {
                errors.add(new ErrorDTO(file, "Node " + node.getName() + " has no id"));
            } else if (nodes.putIfAbsent(node.getId(), node) != null) {
                errors.add(new ErrorDTO(file, "Duplicate node id " + node.getId()));
            }
            // The name and id checks are independent, so one node can produce several errors.
            if (StringUtils.isBlank(node.getName())) {
                errors.add(new ErrorDTO(file, "Node " + node.getId() + " has no name"));
            }
            if (node.getType() == null) {
                errors.add(new ErrorDTO(file, "Node " + node.getId() + " has no type"));
            } else if (node.getType() == NodeDTO.TypeEnum.SERVICE && node.getName() != null
                    && !serviceNames.add(node.getName())) {
                errors.add(new ErrorDTO(file, "Duplicate service name " + node.getName()));
            }
        }

        Set<UUID> eventIds = new HashSet<>();
        Set<String> eventNames = new HashSet<>();
        // A null event list is accepted silently, unlike nodes and links.
        for (EventDTO event : graph.getEvents() == null ? List.<EventDTO>of() : graph.getEvents()) {
            if (event.getId() == null) {
                errors.add(new ErrorDTO(file, "Event " + event.getName() + " has no id"));
            } else if (!eventIds.add(event.getId())) {
                errors.add(new ErrorDTO(file, "Duplicate event id " + event.getId()));
            }
            if (StringUtils.isBlank(event.getName())) {
                errors.add(new ErrorDTO(file, "Event " + event.getId() + " has no name"));
            } else if (!eventNames.add(event.getName())) {
                errors.add(new ErrorDTO(file, "Duplicate event name " + event.getName()));
            }
            // Blank schema text is allowed. Text such as [1,2] or 42 parses but is not an object,
            // and unparsable text also fails.
            if (StringUtils.isNotBlank(event.getSchema()) && !isJsonObject(event.getSchema())) {
                errors.add(new ErrorDTO(file, "Schema of event " + event.getName() + " is not a JSON object"));
            }
        }

        for (LinkDTO link : graph.getLinks() == null ? List.<LinkDTO>of() : graph.getLinks()) {
            // A null id or an id not in the node index counts as a missing end, and the link is
            // checked no further.
            NodeDTO from = link.getFromId() == null ? null : nodes.get(link.getFromId());
            NodeDTO to = link.getToId() == null ? null : nodes.get(link.getToId());
            if (from == null || to == null) {
                errors.add(new ErrorDTO(file, "Link " + link.getId() + " refers to a missing node"));
                continue;
            }
            // Allowed pairs are HTTP to SERVICE, SERVICE to TOPIC and TOPIC to SERVICE. Only the
            // two broker pairs need an event.
            boolean http = from.getType() == NodeDTO.TypeEnum.HTTP && to.getType() == NodeDTO.TypeEnum.SERVICE;
            boolean broker = from.getType() == NodeDTO.TypeEnum.SERVICE && to.getType() == NodeDTO.TypeEnum.TOPIC
                    || from.getType() == NodeDTO.TypeEnum.TOPIC && to.getType() == NodeDTO.TypeEnum.SERVICE;
            if (!http && !broker) {
                errors.add(new ErrorDTO(file, "Link " + link.getId() + " from " + from.getType() + " to " + to.getType()
                        + " is not allowed"));
            } else if (broker && (link.getEventId() == null || !eventIds.contains(link.getEventId()))) {
                // Raised when the event id is null or names no event in the graph's event list.
                errors.add(new ErrorDTO(file, "Link " + link.getId() + " between " + from.getName() + " and "
                        + to.getName() + " has no existing event"));
            }
        }
        return errors;
    }

    /**
     * Called only with non-blank text. Any parse failure means false.
     */
    private static boolean isJsonObject(String text) {
        try {
            return JSON.readTree(text).isObject();
        } catch (JsonProcessingException e) {
            return false;
        }
    }
}
