/*
 * Builds an EventGraphFacade from an OpenAPI specification string. Each call creates a fresh
 * DefaultOpenAPIParserService with the given MessageHelper and a new DefaultEventGraphBuilder, and
 * passes both to OpenAPIToEventGraphFacade. Nothing is kept between calls.
 */
package pro.drarinia.axenapi.web.util;

import java.util.UUID;

import pro.drarinia.axenapi.web.exception.eventGraph.OpenAPISpecParseException;
import pro.drarinia.axenapi.web.graph.EventGraphFacade;
import pro.drarinia.axenapi.web.service.MessageHelper;

public final class SolidOpenAPITranslator {

    private SolidOpenAPITranslator() {
    }

    public static EventGraphFacade parseOpenAPI(
            String specification, MessageHelper messageHelper) throws OpenAPISpecParseException {
        DefaultOpenAPIParserService openAPIParserService = new DefaultOpenAPIParserService();
        // The helper is set before fromSpec runs, so the parser service has it during translation.
        openAPIParserService.setMessageHelper(messageHelper);
        OpenAPIToEventGraphFacade translator = new OpenAPIToEventGraphFacade(
                openAPIParserService, new DefaultEventGraphBuilder()
        );
        return translator.fromSpec(specification);
    }

    /**
     * This overload differs from the first only in passing serviceNodeId on to fromSpec.
     */
    public static EventGraphFacade parseOpenAPI(
            String specification, UUID serviceNodeId, MessageHelper messageHelper) throws OpenAPISpecParseException {
        DefaultOpenAPIParserService openAPIParserService = new DefaultOpenAPIParserService();
        openAPIParserService.setMessageHelper(messageHelper);
        OpenAPIToEventGraphFacade translator = new OpenAPIToEventGraphFacade(
                openAPIParserService, new DefaultEventGraphBuilder()
        );
        return translator.fromSpec(specification, serviceNodeId);
    }
}
