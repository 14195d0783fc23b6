package pro.drarinia.axenapi.web.exception;

import java.util.Map;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;

/**
 * Некорректные параметры запроса (например, путь к странице документации).
 */
public class InvalidRequestException extends BadRequestException {

    /**
     * Extends BadRequestException, so code catching that type catches this one too.
     */
    public InvalidRequestException(AppCodeMessageKey appCodeMessageKey, Map<String, String> args) {
        super(appCodeMessageKey, args);
    }
}
