package pro.drarinia.axenapi.web.exception;

import java.util.Map;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;

/**
 * Конфликт с текущим состоянием (HTTP 409), например страница с таким именем уже есть.
 */
public class PageConflictException extends AxenApiException {

    /**
     * Extends AxenApiException directly, so a catch for BadRequestException or NotFoundException
     * misses it.
     */
    public PageConflictException(AppCodeMessageKey appCodeMessageKey) {
        super(appCodeMessageKey);
    }

    public PageConflictException(AppCodeMessageKey appCodeMessageKey, Map<String, String> args) {
        super(appCodeMessageKey, args);
    }
}
