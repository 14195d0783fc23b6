package pro.drarinia.axenapi.web.util;

import io.swagger.v3.oas.models.OpenAPI;

import pro.drarinia.axenapi.web.service.MessageHelper;

/**
 * Разбор текста спецификации OpenAPI (JSON или YAML) в модель.
 */
public class DefaultOpenAPIParserService {

    private MessageHelper messageHelper;

    public DefaultOpenAPIParserService() {
    }

    /**
     * The helper is passed to the parser as set. It stays null until this setter is called.
     */
    public void setMessageHelper(MessageHelper messageHelper) {
        this.messageHelper = messageHelper;
    }

    /**
     * @return модель или null, если текст пуст или не разобран
     */
    public OpenAPI parse(String specification) {
        // A null result means empty or unparsable text. The facade turns it into a parse
        // exception.
        return OpenAPIParser.parseSpecification(specification, messageHelper);
    }
}
