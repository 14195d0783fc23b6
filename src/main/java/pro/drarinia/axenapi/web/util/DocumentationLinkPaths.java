/*
 * Converts documentation file paths between two forms: the UI/storage form, which has one leading
 * slash, and the repository-relative form, which has none. Both conversions trim whitespace, turn
 * backslashes into slashes and strip every leading slash first. Path equality and duplicate
 * removal are based on the repository-relative form. The graph normalizer rewrites the links of
 * each node and event in place. It keeps the first spelling of each path and drops blank entries.
 */
package pro.drarinia.axenapi.web.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import pro.drarinia.axenapi.web.model.EventDTO;
import pro.drarinia.axenapi.web.model.EventGraphDTO;
import pro.drarinia.axenapi.web.model.NodeDTO;

/**
 * Относительные пути к файлам документации в графе событий (link).
 *
 * <p>Формат для хранилища и фронта: ведущий {@code '/'}, разделитель {@code '/'}.
 * Примеры: {@code /src/controller/ConsumptionController.java}, {@code /apis/event-gateway.yaml}.
 */
public final class DocumentationLinkPaths {

    private DocumentationLinkPaths() {
    }

    /**
     * Приводит путь к формату UI/хранилища графа: {@code /apis/foo.yaml}.
     */
    public static String toUiPath(String path) {
        // Null and blank input come back unchanged, so callers must filter them out themselves.
        if (path == null || path.isBlank()) {
            return path;
        }
        // For example, " \apis\foo.yaml " becomes "apis/foo.yaml" and then "/apis/foo.yaml". An
        // input of "///" strips to empty and yields "/".
        String normalized = path.trim().replace('\\', '/').replaceAll("^/+", "");
        return normalized.isEmpty() ? "/" : "/" + normalized;
    }

    /**
     * Путь относительно репозитория (без ведущего {@code '/'}).
     */
    public static String toRepoRelative(String path) {
        // Unlike toUiPath, blank input is not passed through: "   " becomes "".
        if (path == null) {
            return null;
        }
        return path.trim().replace('\\', '/').replaceAll("^/+", "");
    }

    /**
     * Paths match when they differ only in leading slashes, backslashes or surrounding spaces. For
     * example, "/a/b" equals "a\b".
     */
    public static boolean equals(String a, String b) {
        if (a == null && b == null) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return toRepoRelative(a).equals(toRepoRelative(b));
    }

    /**
     * Документационные ссылки на узлах и событиях — к единому формату UI.
     */
    public static void normalizeEventGraphDocumentationPaths(EventGraphDTO graph) {
        // A null graph, or a null node or event list, is skipped silently, so the method is safe
        // to call on partly filled graphs.
        if (graph == null) {
            return;
        }
        if (graph.getNodes() != null) {
            for (NodeDTO node : graph.getNodes()) {
                normalizeNodeDocumentationFileLinks(node);
            }
        }
        if (graph.getEvents() != null) {
            for (EventDTO event : graph.getEvents()) {
                normalizeEventDocumentationFileLinks(event);
            }
        }
    }

    private static void normalizeNodeDocumentationFileLinks(NodeDTO node) {
        Set<String> links = node.getDocumentationFileLinks();
        if (links == null || links.isEmpty()) {
            return;
        }
        LinkedHashSet<String> normalized = new LinkedHashSet<>();
        // Duplicates are keyed by the repository-relative path, and the first occurrence wins.
        // LinkedHashSet keeps the original order of the links.
        LinkedHashSet<String> seenRepo = new LinkedHashSet<>();
        for (String link : links) {
            String ui = toUiPath(link);
            // This drops the blank links that toUiPath passes through unchanged.
            if (ui == null || ui.isBlank()) {
                continue;
            }
            String repoKey = toRepoRelative(ui);
            if (seenRepo.add(repoKey)) {
                normalized.add(ui);
            }
        }
        // The node always gets a new LinkedHashSet, whatever set type it held before.
        node.setDocumentationFileLinks(normalized);
    }

    private static void normalizeEventDocumentationFileLinks(EventDTO event) {
        List<String> links = event.getDocumentationFileLinks();
        if (links == null || links.isEmpty()) {
            return;
        }
        // Events keep list semantics, but duplicate paths are still removed, just as for nodes.
        List<String> normalized = new ArrayList<>();
        LinkedHashSet<String> seenRepo = new LinkedHashSet<>();
        for (String link : links) {
            String ui = toUiPath(link);
            if (ui == null || ui.isBlank()) {
                continue;
            }
            if (seenRepo.add(toRepoRelative(ui))) {
                normalized.add(ui);
            }
        }
        // Replaces the event's list with a new one instead of editing the old one.
        event.setDocumentationFileLinks(normalized);
    }
}
