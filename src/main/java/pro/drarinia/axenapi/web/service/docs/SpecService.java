/*
 * Turns an event graph into OpenAPI texts. validateAndGenerateSpec first collects validation
 * errors, and only when there are none does it ask the OpenAPI generator facade for one
 * specification per service, rendering each one as YAML or JSON. Problems are reported inside the
 * response with status ERROR rather than thrown. generateSpec wraps that same call and converts
 * any non-OK status into SpecGenerationException. getSpecByServiceId skips validation and renders
 * a single service node as JSON, throwing when the id does not name a service.
 */
package pro.drarinia.axenapi.web.service.docs;

import com.fasterxml.jackson.core.JsonProcessingException;

import io.swagger.v3.core.util.Json;
import io.swagger.v3.core.util.Yaml;
import io.swagger.v3.oas.models.OpenAPI;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.exception.docs.SpecGenerationException;
import pro.drarinia.axenapi.web.exception.eventGraph.NotServiceNodeException;
import pro.drarinia.axenapi.web.exception.eventGraph.OpenAPISpecParseException;
import pro.drarinia.axenapi.web.graph.EventGraphFacade;
import pro.drarinia.axenapi.web.model.ErrorDTO;
import pro.drarinia.axenapi.web.model.EventGraphDTO;
import pro.drarinia.axenapi.web.model.GenerateSpecPost200Response;
import pro.drarinia.axenapi.web.model.NodeDTO;
import pro.drarinia.axenapi.web.service.MessageHelper;
import pro.drarinia.axenapi.web.util.openapi.generator.OpenApiGeneratorFacade;
import pro.drarinia.axenapi.web.validate.EventGraphDTOValidator;

/**
 * Проверка графа и генерация спецификаций OpenAPI его сервисов.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class SpecService {

    private final OpenApiGeneratorFacade openApiGeneratorFacade;
    private final MessageHelper messageHelper;

    /**
     * Проверяет граф и строит спецификации всех сервисов.
     *
     * @param format "yaml" или JSON (по умолчанию)
     * @return статус "OK" и спецификации (имя сервиса - текст) или "ERROR" с кодом и причиной
     */
    public GenerateSpecPost200Response validateAndGenerateSpec(EventGraphDTO eventGraph, String format) {
        // An empty list means the graph passed validation; no generation is attempted otherwise.
        List<ErrorDTO> errors = EventGraphDTOValidator.collectEventGraphErrors(eventGraph);
        if (!errors.isEmpty()) {
            // Validator messages are joined into one line and appended after the localized text:
            // two errors "A" and "B" give "<message>: A; B".
            String details = errors.stream().map(ErrorDTO::getErrorMessage).collect(Collectors.joining("; "));
            log.warn("Некорректный граф событий: {}", details);
            return GenerateSpecPost200Response.builder()
                    .status("ERROR")
                    .code(AppCodeMessageKey.ERROR_INVALID_EVENT_GRAPH_DTO.getCode())
                    .message(messageHelper.getMessage(AppCodeMessageKey.ERROR_INVALID_EVENT_GRAPH_DTO.getMessageKey()) + ": " + details)
                    .build();
        }
        try {
            // A LinkedHashMap keeps the specifications in the order in which the facade's map is
            // iterated, so the response lists them in that order.
            Map<String, String> specifications = new LinkedHashMap<>();
            for (Map.Entry<String, OpenAPI> spec : openApiGeneratorFacade.getOpenAPISpecifications(new EventGraphFacade(eventGraph)).entrySet()) {
                // The format check is case-insensitive, and every other value falls back to JSON:
                // "YAML" and "yaml" give YAML, while "json", "xml" and null give JSON.
                specifications.put(spec.getKey(), "yaml".equalsIgnoreCase(format) ? Yaml.pretty(spec.getValue()) : Json.pretty(spec.getValue()));
            }
            return GenerateSpecPost200Response.builder()
                    .status("OK")
                    .specifications(specifications)
                    .build();
        } catch (JsonProcessingException | RuntimeException e) {
            // Any JsonProcessingException or runtime failure during generation becomes an ERROR
            // response with RESP_ERROR_SPEC_GEN_NULL and no detail; the exception itself is only
            // logged.
            log.error("Ошибка генерации спецификаций: {}", e.getMessage(), e);
            return GenerateSpecPost200Response.builder()
                    .status("ERROR")
                    .code(AppCodeMessageKey.RESP_ERROR_SPEC_GEN_NULL.getCode())
                    .message(messageHelper.getMessage(AppCodeMessageKey.RESP_ERROR_SPEC_GEN_NULL.getMessageKey()))
                    .build();
        }
    }

    /**
     * Как {@link #validateAndGenerateSpec}, но ошибка бросается.
     *
     * @throws SpecGenerationException если граф некорректен или генерация не удалась
     */
    public GenerateSpecPost200Response generateSpec(EventGraphDTO eventGraph, String format) {
        GenerateSpecPost200Response response = validateAndGenerateSpec(eventGraph, format);
        // Only the exact status "OK" passes; the whole ERROR response, including its code and
        // message, travels inside the exception.
        if (!"OK".equals(response.getStatus())) {
            throw new SpecGenerationException(response);
        }
        return response;
    }

    /**
     * Спецификация одного сервиса (JSON).
     *
     * @throws NotServiceNodeException   если узел не найден или не сервис
     * @throws OpenAPISpecParseException если схема события - не JSON-схема
     */
    public String getSpecByServiceId(EventGraphDTO eventGraph, UUID serviceNodeId) {
        EventGraphFacade graph = new EventGraphFacade(eventGraph);
        NodeDTO service = graph.getNodeById(serviceNodeId);
        // A missing node and a node of another type produce the same NotServiceNodeException.
        if (service == null || service.getType() != NodeDTO.TypeEnum.SERVICE) {
            throw new NotServiceNodeException(serviceNodeId);
        }
        try {
            // This method has no format parameter; the output is always JSON.
            return Json.pretty(openApiGeneratorFacade.getOpenAPISpecification(graph, service));
        } catch (JsonProcessingException e) {
            // Jackson's getOriginalMessage gives the message without the location suffix, so only
            // the parse reason reaches the error.
            throw new OpenAPISpecParseException(e.getOriginalMessage(), AppCodeMessageKey.ERROR_PARSE_OPEN_API_SPEC_FAIL);
        }
    }
}
