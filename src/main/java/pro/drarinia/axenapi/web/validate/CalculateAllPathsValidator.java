/*
 * Decides whether a path-search request is unusable: it needs a graph with node and link lists,
 * and both endpoints must be ids of nodes in that graph.
 */
package pro.drarinia.axenapi.web.validate;

import java.util.Objects;
import java.util.UUID;

import pro.drarinia.axenapi.web.model.CalculateAllPathsPostRequest;
import pro.drarinia.axenapi.web.model.EventGraphDTO;

/**
 * Проверка запроса поиска путей.
 */
public final class CalculateAllPathsValidator {

    /**
     * Only static methods; never instantiated.
     */
    private CalculateAllPathsValidator() {
    }

    /**
     * @return true, если нет запроса, графа, узлов, связей, from или to, либо from/to - не узлы графа
     */
    public static boolean isInvalid(CalculateAllPathsPostRequest request) {
        // Any missing part of the request makes it invalid before the graph is looked at.
        if (request == null || request.getEventGraph() == null || request.getFrom() == null || request.getTo() == null) {
            return true;
        }
        EventGraphDTO graph = request.getEventGraph();
        // Only null lists are rejected. An empty links list passes, while an empty nodes list
        // fails below because from cannot be found.
        if (graph.getNodes() == null || graph.getLinks() == null) {
            return true;
        }
        return !hasNode(graph, request.getFrom()) || !hasNode(graph, request.getTo());
    }

    private static boolean hasNode(EventGraphDTO graph, UUID id) {
        // Null entries in the node list are skipped; a match compares ids with Objects.equals.
        return graph.getNodes().stream().anyMatch(n -> n != null && Objects.equals(n.getId(), id));
    }
}
