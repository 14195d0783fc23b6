/*
 * Finds every simple directed path between two nodes of an event graph and gathers the tags on
 * those paths' links. Links are first grouped by source node, then a recursive depth-first search
 * walks them. One visited set and one current-path list are shared across the recursion and
 * restored after each branch. Each path that reaches the target is stored as its own copy. The
 * search stops with an error once the path limit is exceeded.
 */
package pro.drarinia.axenapi.web.service;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

import pro.drarinia.axenapi.web.exception.eventGraph.CalculatePathException;
import pro.drarinia.axenapi.web.model.EventGraphDTO;
import pro.drarinia.axenapi.web.model.LinkDTO;

/**
 * Поиск путей в графе событий.
 */
@Slf4j
@Service
public class PathsService {

    /**
     * Больше путей не ищем: граф с таким числом путей - ошибка поиска.
     */
    static final int MAX_PATHS = 10_000;

    /**
     * Все простые направленные пути (узлы на пути не повторяются) по связям fromId -> toId.
     *
     * @return пути - упорядоченные списки связей; пустой список, если from == to или путей нет
     * @throws CalculatePathException если путей больше {@link #MAX_PATHS} или поиск упал
     */
    public List<List<LinkDTO>> findAllPaths(EventGraphDTO graph, UUID from, UUID to) {
        List<List<LinkDTO>> paths = new ArrayList<>();
        if (graph == null || graph.getLinks() == null || from == null || to == null || from.equals(to)) {
            return paths;
        }
        try {
            // Insertion order keeps paths in the order the links appear in the graph. For links
            // A->B, B->C and A->C, searching from A to C returns [A->B, B->C] first and then
            // [A->C].
            Map<UUID, List<LinkDTO>> outgoing = new LinkedHashMap<>();
            for (LinkDTO link : graph.getLinks()) {
                // Links with a missing endpoint cannot be followed and are left out.
                if (link.getFromId() != null && link.getToId() != null) {
                    outgoing.computeIfAbsent(link.getFromId(), id -> new ArrayList<>()).add(link);
                }
            }
            Set<UUID> visited = new HashSet<>();
            // The start is marked visited so no path loops back through it.
            visited.add(from);
            search(from, to, outgoing, visited, new ArrayList<>(), paths);
        } catch (CalculatePathException e) {
            // The limit error is rethrown as it is, so the generic wrapping below does not replace
            // it.
            throw e;
        } catch (RuntimeException | StackOverflowError e) {
            log.error("Ошибка поиска путей {} -> {}", from, to, e);
            throw new CalculatePathException(String.valueOf(e.getMessage()));
        }
        return paths;
    }

    /**
     * Теги связей найденных путей в порядке первого появления.
     */
    public Set<String> extractUniqueTags(List<List<LinkDTO>> paths) {
        Set<String> tags = new LinkedHashSet<>();
        for (List<LinkDTO> path : paths) {
            for (LinkDTO link : path) {
                if (link.getTags() != null) {
                    tags.addAll(link.getTags());
                }
            }
        }
        return tags;
    }

    private static void search(UUID node, UUID to, Map<UUID, List<LinkDTO>> outgoing, Set<UUID> visited,
                               List<LinkDTO> path, List<List<LinkDTO>> paths) {
        for (LinkDTO link : outgoing.getOrDefault(node, List.of())) {
            UUID next = link.getToId();
            // Skipping visited nodes keeps every path simple and guarantees the search ends on
            // cyclic graphs.
            if (visited.contains(next)) {
                continue;
            }
            path.add(link);
            // The search does not continue past the target, so a path never passes through it.
            if (next.equals(to)) {
                // The check runs before adding, so 10,000 paths are allowed and finding the
                // 10,001st throws.
                if (paths.size() >= MAX_PATHS) {
                    throw new CalculatePathException("More than " + MAX_PATHS + " paths from " + path.get(0).getFromId() + " to " + to);
                }
                // Copied because the shared list keeps changing as the search backtracks.
                paths.add(new ArrayList<>(path));
            } else {
                visited.add(next);
                search(next, to, outgoing, visited, path, paths);
                // The node is unmarked so paths in other branches may pass through it.
                visited.remove(next);
            }
            path.remove(path.size() - 1);
        }
    }
}
