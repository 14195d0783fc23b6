/*
 * OpenAPI parse failure built on AxenApiException with a message key and text. It can also carry
 * the partly built event graph and the failing file name, both exposed by Lombok getters.
 */
package pro.drarinia.axenapi.web.exception.eventGraph;

import lombok.Getter;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.exception.AxenApiException;
import pro.drarinia.axenapi.web.model.EventGraphDTO;

/**
 * Спецификация OpenAPI не разобрана; может нести граф, к которому добавляется ошибка файла.
 */
@Getter
public class OpenAPISpecParseException extends AxenApiException {

    private final EventGraphDTO eventGraphDTO;
    private final String fileName;

    /**
     * The short form sets the graph and file name to null, so their getters return null when
     * nothing is attached.
     */
    public OpenAPISpecParseException(String message, AppCodeMessageKey appCodeMessageKey) {
        this(message, null, null, appCodeMessageKey);
    }

    public OpenAPISpecParseException(String message, EventGraphDTO eventGraphDTO, String fileName,
                                     AppCodeMessageKey appCodeMessageKey) {
        super(appCodeMessageKey, message);
        this.eventGraphDTO = eventGraphDTO;
        this.fileName = fileName;
    }
}
