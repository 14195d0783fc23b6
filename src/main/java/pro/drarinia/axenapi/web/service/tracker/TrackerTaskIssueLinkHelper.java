package pro.drarinia.axenapi.web.service.tracker;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.entity.TrackerType;
import pro.drarinia.axenapi.web.exception.BadRequestException;

/**
 * Разрешение запроса на связь задачи трекера с указанной задачей (по типу трекера).
 */
public final class TrackerTaskIssueLinkHelper {

    // Каноничный ключ → id типа связи Kanboard.
    private static final Map<String, Integer> KANBOARD_CANONICAL_TO_LINK_ID = Map.of(
            "relates_to", 1,
            "blocks", 2,
            "blocked_by", 3,
            "duplicates", 4,
            "is_duplicated_by", 5,
            "parent", 6,
            "child", 7);

    /**
     * The keys are the same canonical names as the Kanboard table plus epic and has_epic. The
     * values are relationship strings that are matched exactly, including case and spaces.
     */
    private static final Map<String, String> YANDEX_CANONICAL_TO_RELATIONSHIP = Map.ofEntries(
            Map.entry("parent", "is subtask for"),
            Map.entry("child", "is parent task for"),
            Map.entry("relates_to", "relates"),
            Map.entry("blocks", "is dependent by"),
            Map.entry("blocked_by", "depends on"),
            Map.entry("duplicates", "duplicates"),
            Map.entry("is_duplicated_by", "is duplicated by"),
            Map.entry("epic", "is epic of"),
            Map.entry("has_epic", "has epic"));

    /**
     * Both fields are trimmed and non-blank when built through resolveLinkRequest.
     */
    public record LinkRequest(String linkedTaskId, String linkTypeId) {
    }

    private TrackerTaskIssueLinkHelper() {
    }

    /**
     * Нормализует пару параметров. Возвращает {@code Optional.empty()}, если оба параметра не заданы.
     * Бросает {@link BadRequestException}, если задан только один из параметров.
     */
    public static Optional<LinkRequest> resolveLinkRequest(String linkedTaskId, String linkType) {
        final boolean hasId = linkedTaskId != null && !linkedTaskId.isBlank();
        final boolean hasType = linkType != null && !linkType.isBlank();
        if (!hasId && !hasType) {
            return Optional.empty();
        }
        // Exactly one parameter given is an error, since a link needs both a target task and a
        // type.
        if (!hasId || !hasType) {
            throw new BadRequestException(AppCodeMessageKey.ERROR_TRACKER_TASK_LINK_PARAMS_INCOMPLETE);
        }
        return Optional.of(new LinkRequest(linkedTaskId.trim(), linkType.trim()));
    }

    /**
     * Сопоставляет каноничный ключ с id типа связи Kanboard.
     * Если передано число — подставляем его как есть.
     */
    public static int resolveKanboardLinkId(String linkType, TrackerType trackerType) {
        // This check runs before trimming, so a non-Kanboard tracker is rejected even when
        // linkType is null.
        if (trackerType != TrackerType.KANBOARD) {
            throw unsupportedLinkType(trackerType, linkType);
        }
        final String trimmed = linkType.trim();
        // Canonical keys match case-insensitively. For example "Blocks" gives 2.
        final Integer canonical = KANBOARD_CANONICAL_TO_LINK_ID.get(trimmed.toLowerCase(Locale.ROOT));
        if (canonical != null) {
            return canonical;
        }
        try {
            // Any integer not in the table is passed through as a raw Kanboard link id, including
            // zero or negative values. Non-numeric text such as "foo" is rejected.
            return Integer.parseInt(trimmed);
        } catch (NumberFormatException ex) {
            throw new BadRequestException(
                    AppCodeMessageKey.ERROR_TRACKER_TASK_LINK_TYPE_INVALID, Map.of("0", linkType));
        }
    }

    /** {@code true}, если {@code relationship} совпадает с relationship из таблицы или с каноничным ключом. */
    public static boolean isKnownYandexRelationship(String relationship) {
        if (relationship == null || relationship.isBlank()) {
            return false;
        }
        final String trimmed = relationship.trim();
        // Relationship values are compared case-sensitively, while canonical keys are lowered
        // first. So "Relates" is unknown, but "RELATES_TO" is known.
        if (YANDEX_CANONICAL_TO_RELATIONSHIP.containsValue(trimmed)) {
            return true;
        }
        return YANDEX_CANONICAL_TO_RELATIONSHIP.containsKey(trimmed.toLowerCase(Locale.ROOT));
    }

    /**
     * Для типов задач epic и story в Yandex Tracker используется иерархия epic; для остальных типов
     * используется иерархия subtask/parent-task.
     */
    public static boolean usesEpicHierarchyIssueType(String issueTypeKey) {
        if (issueTypeKey == null || issueTypeKey.isBlank()) {
            return false;
        }
        final String key = issueTypeKey.trim().toLowerCase(Locale.ROOT);
        return "epic".equals(key) || "story".equals(key);
    }

    /**
     * Фильтрует semantic link-опции Yandex по типу задачи.
     * Для epic/story убираем subtask-опции, для остальных типов убираем epic-опции.
     */
    public static boolean isYandexLinkTypeRelevantForIssueType(String relationship, boolean usesEpicHierarchy) {
        if (relationship == null || relationship.isBlank()) {
            return false;
        }
        // Matching is by substring on the lowered text, so the argument should already be a
        // relationship value and not a canonical key. For example "is epic of" contains "epic",
        // while the key "parent" contains neither marker.
        final String id = relationship.toLowerCase(Locale.ROOT);
        if (usesEpicHierarchy) {
            // For epic and story, "is subtask for" and "is parent task for" are dropped. For other
            // issue types, "is epic of" and "has epic" are dropped.
            return !isSubtaskHierarchyRelationship(id);
        }
        return !isEpicHierarchyRelationship(id);
    }

    /**
     * Валидирует тип связи Yandex Tracker против типа задачи.
     *
     * @throws BadRequestException если link type неприменим для issueType
     */
    public static void validateYandexLinkTypeForIssueType(String linkTypeId, String issueTypeKey) {
        // Unknown link types fail here with TYPE_INVALID, before the issue-type check runs.
        final String relationship = resolveYandexRelationship(linkTypeId, TrackerType.YANDEX_TRACKER);
        final boolean usesEpicHierarchy = usesEpicHierarchyIssueType(issueTypeKey);
        if (!isYandexLinkTypeRelevantForIssueType(relationship, usesEpicHierarchy)) {
            throw new BadRequestException(
                    AppCodeMessageKey.ERROR_TRACKER_TASK_LINK_TYPE_NOT_ALLOWED_FOR_ISSUE,
                    Map.of("0", linkTypeId, "1", issueTypeKey != null && !issueTypeKey.isBlank() ? issueTypeKey : "unknown"));
        }
    }

    private static boolean isEpicHierarchyRelationship(String relationshipIdLower) {
        return relationshipIdLower.contains("epic");
    }

    private static boolean isSubtaskHierarchyRelationship(String relationshipIdLower) {
        return relationshipIdLower.contains("subtask") || relationshipIdLower.contains("parent task");
    }

    /**
     * Преобразует каноничный ключ или известное значение relationship Yandex Tracker в relationship.
     * Для неизвестного значения бросает {@link BadRequestException}.
     */
    public static String resolveYandexRelationship(String linkType, TrackerType trackerType) {
        if (trackerType != TrackerType.YANDEX_TRACKER) {
            throw unsupportedLinkType(trackerType, linkType);
        }
        final String trimmed = linkType.trim();
        // The canonical key lookup is tried first, so "duplicates" resolves through its key and is
        // never treated as a raw value.
        final String canonical = YANDEX_CANONICAL_TO_RELATIONSHIP.get(trimmed.toLowerCase(Locale.ROOT));
        if (canonical != null) {
            return canonical;
        }
        // A value already in Yandex relationship form is returned unchanged, but only on an exact
        // case-sensitive match.
        if (YANDEX_CANONICAL_TO_RELATIONSHIP.containsValue(trimmed)) {
            return trimmed;
        }
        throw new BadRequestException(
                AppCodeMessageKey.ERROR_TRACKER_TASK_LINK_TYPE_INVALID, Map.of("0", linkType));
    }

    /** Возвращает каноничный ключ таблицы для relationship Yandex Tracker или {@code null}. */
    public static String yandexRelationshipToCanonicalHint(String relationship) {
        if (relationship == null) {
            return null;
        }
        // This is a linear scan over the map. Every value in the table is distinct, so at most one
        // key can match.
        for (Map.Entry<String, String> entry : YANDEX_CANONICAL_TO_RELATIONSHIP.entrySet()) {
            if (entry.getValue().equals(relationship)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Преобразует типичный label Kanboard в каноничный ключ таблицы (если уверенно распознаём).
     */
    public static String kanboardLabelToCanonicalHint(String label) {
        if (label == null) {
            return null;
        }
        return switch (label.trim().toLowerCase(Locale.ROOT)) {
            case "relates to" -> "relates_to";
            case "blocks" -> "blocks";
            case "is blocked by" -> "blocked_by";
            case "duplicates" -> "duplicates";
            case "is duplicated by" -> "is_duplicated_by";
            // These two cases map to the opposite-sounding keys. "is a child of" gives "parent"
            // because the linked task is the parent, and the Kanboard table follows the same
            // convention.
            case "is a child of" -> "parent";
            case "is a parent of" -> "child";
            default -> null;
        };
    }

    private static BadRequestException unsupportedLinkType(TrackerType trackerType, String linkType) {
        // Map.of rejects null values, so a null linkType here throws NullPointerException instead
        // of returning the intended error.
        return new BadRequestException(
                AppCodeMessageKey.ERROR_TRACKER_TASK_LINK_TYPE_UNSUPPORTED,
                Map.of("0", linkType, "1", trackerType.name()));
    }
}
