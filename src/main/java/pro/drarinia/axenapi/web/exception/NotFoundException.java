/*
 * Signals a missing object. Each of the three constructors forwards to the matching
 * AxenApiException constructor: with no extras, with named placeholder arguments, or with a custom
 * message text.
 */
package pro.drarinia.axenapi.web.exception;

import java.util.Map;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;

/**
 * Запрошенный объект не найден (HTTP 404).
 */
public class NotFoundException extends AxenApiException {

    public NotFoundException(AppCodeMessageKey appCodeMessageKey) {
        super(appCodeMessageKey);
    }

    public NotFoundException(AppCodeMessageKey appCodeMessageKey, Map<String, String> args) {
        super(appCodeMessageKey, args);
    }

    public NotFoundException(AppCodeMessageKey appCodeMessageKey, String customMessage) {
        super(appCodeMessageKey, customMessage);
    }
}
