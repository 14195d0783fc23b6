/*
 * Turns specification text into a single-service graph in two steps. DefaultOpenAPIParserService
 * parses the text into a model, and DefaultEventGraphBuilder then builds the graph from that
 * model.
 */
package pro.drarinia.axenapi.web.util;

import io.swagger.v3.oas.models.OpenAPI;

import java.util.UUID;

import lombok.RequiredArgsConstructor;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.exception.eventGraph.OpenAPISpecParseException;
import pro.drarinia.axenapi.web.graph.EventGraphFacade;

/**
 * Текст спецификации OpenAPI -> граф одного сервиса.
 */
@RequiredArgsConstructor
public class OpenAPIToEventGraphFacade {

    private final DefaultOpenAPIParserService openAPIParserService;
    private final DefaultEventGraphBuilder eventGraphBuilder;

    public EventGraphFacade fromSpec(String specification) throws OpenAPISpecParseException {
        // Passes a null service id, so the builder gives the service node a random id.
        return fromSpec(specification, null);
    }

    /**
     * @param serviceNodeId id узла сервиса; null - новый
     */
    public EventGraphFacade fromSpec(String specification, UUID serviceNodeId) throws OpenAPISpecParseException {
        OpenAPI openAPI = openAPIParserService.parse(specification);
        // The parser is documented to return null for empty or unparsable text rather than throw.
        // Null is therefore turned into an exception with the same message key the builder uses,
        // so callers deal with a single exception type.
        if (openAPI == null) {
            throw new OpenAPISpecParseException("Specification could not be parsed", AppCodeMessageKey.ERROR_PARSE_OPEN_API_SPEC_FAIL);
        }
        return eventGraphBuilder.build(openAPI, serviceNodeId);
    }
}
