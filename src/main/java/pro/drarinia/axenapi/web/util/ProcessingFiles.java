package pro.drarinia.axenapi.web.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.springframework.web.multipart.MultipartFile;

import pro.drarinia.axenapi.web.exception.eventGraph.OpenAPISpecParseException;
import pro.drarinia.axenapi.web.graph.EventGraphFacade;
import pro.drarinia.axenapi.web.model.EventGraphDTO;
import pro.drarinia.axenapi.web.service.MessageHelper;

/**
 * Загруженный файл спецификации -> граф сервиса.
 */
public final class ProcessingFiles {

    /**
     * A plain JSON mapper re-serializes the tree, so YAML input reaches the translator as JSON
     * text.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    private ProcessingFiles() {
    }

    /**
     * Читает файл (UTF-8) подходящим маппером (YAML или JSON) и строит по нему граф.
     *
     * @return граф сервиса или null
     * @throws IllegalArgumentException при любой ошибке чтения или разбора
     */
    public static EventGraphDTO processFile(MultipartFile file, ObjectMapper objectMapper, MessageHelper messageHelper) {
        try {
            // Bytes are always decoded as UTF-8, whatever encoding the upload declares.
            JsonNode tree = objectMapper.readTree(new String(file.getBytes(), StandardCharsets.UTF_8));
            // Only a JSON/YAML object can be an OpenAPI document. Scalars, arrays and a null tree
            // are rejected.
            if (tree == null || !tree.isObject()) {
                throw new IllegalArgumentException("Not an OpenAPI document: " + file.getOriginalFilename());
            }
            EventGraphFacade facade = SolidOpenAPITranslator.parseOpenAPI(JSON.writeValueAsString(tree), messageHelper);
            // A null facade is passed on as a null graph.
            return facade != null ? facade.eventGraph() : null;
        } catch (IOException | OpenAPISpecParseException e) {
            // Checked failures become IllegalArgumentException, with the original kept as the
            // cause.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
