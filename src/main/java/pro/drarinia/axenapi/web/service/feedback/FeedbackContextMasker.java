/*
 * Parses a feedback context JSON string and replaces, at any nesting depth, the value of every
 * object field whose name contains one of the sensitive words. It walks objects and arrays
 * recursively and returns the masked tree.
 */
package pro.drarinia.axenapi.web.service.feedback;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * Маскирование чувствительных полей контекста feedback (password, secret, token, key).
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class FeedbackContextMasker {

    private static final List<String> SENSITIVE_PARTS = List.of("password", "secret", "token", "key");
    private static final String MASK = "***";

    private final ObjectMapper objectMapper;

    /**
     * Возвращает копию контекста, в которой значения чувствительных полей на любой глубине заменены на "***".
     * Пустой или невалидный JSON даёт пустой объект, null не возвращается.
     */
    public JsonNode mask(String contextJson) {
        if (contextJson == null || contextJson.isBlank()) {
            return objectMapper.createObjectNode();
        }
        JsonNode node;
        try {
            // Any JSON value is accepted at the top level. A scalar comes back unchanged, since
            // maskNode only walks objects and arrays.
            node = objectMapper.readTree(contextJson);
        } catch (Exception e) {
            log.warn("Не удалось разобрать context feedback для маскирования: {}", e.getMessage());
            return objectMapper.createObjectNode();
        }
        maskNode(node);
        return node;
    }

    private void maskNode(JsonNode node) {
        if (node instanceof ObjectNode objectNode) {
            for (Map.Entry<String, JsonNode> field : objectNode.properties()) {
                if (isSensitive(field.getKey())) {
                    // The whole value is replaced whatever its type, so a sensitive field that
                    // holds an object is not walked further. setValue on the entry writes into the
                    // node itself.
                    field.setValue(objectNode.textNode(MASK));
                } else {
                    maskNode(field.getValue());
                }
            }
        } else if (node.isArray()) {
            node.forEach(this::maskNode);
        }
    }

    private static boolean isSensitive(String fieldName) {
        String name = fieldName.toLowerCase(Locale.ROOT);
        // This is a substring match after lowercasing with Locale.ROOT. apiKey becomes apikey,
        // contains key, and is masked; so is a name like monkey.
        return SENSITIVE_PARTS.stream().anyMatch(name::contains);
    }
}
