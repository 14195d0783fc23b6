/*
 * Signals a bad request by handing a message key, and optionally placeholder arguments, straight
 * to AxenApiException; neither constructor adds anything else.
 */
package pro.drarinia.axenapi.web.exception;

import java.util.Map;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;

/**
 * Ошибка запроса (HTTP 400).
 */
public class BadRequestException extends AxenApiException {

    public BadRequestException(AppCodeMessageKey appCodeMessageKey) {
        super(appCodeMessageKey);
    }

    public BadRequestException(AppCodeMessageKey appCodeMessageKey, Map<String, String> args) {
        super(appCodeMessageKey, args);
    }
}
