/*
 * Not-found exception for a missing repository that uses the REPOSITORY_NOT_FOUND key by default;
 * a fuller constructor also stores a numeric code and a message key, which Lombok exposes through
 * getters.
 */
package pro.drarinia.axenapi.web.exception.git;

import java.util.Map;

import lombok.Getter;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.exception.NotFoundException;

/**
 * Исключение, вызываемое при отсутствии запрошенного репозитория.
 * Может содержать error code и messageKey.
 */
@Getter
public class RepositoryNotFoundException extends NotFoundException {

    /**
     * These stay 0 and null unless the four-argument constructor sets them.
     */
    private int code;
    private String messageKey;

    public RepositoryNotFoundException() {
        // An empty immutable map means the message gets no arguments.
        super(AppCodeMessageKey.REPOSITORY_NOT_FOUND, Map.of());
    }

    public RepositoryNotFoundException(Map<String, String> args) {
        super(AppCodeMessageKey.REPOSITORY_NOT_FOUND, args);
    }

    public RepositoryNotFoundException(
            AppCodeMessageKey appCodeMessageKey,
            Map<String, String> args,
            int code,
            String messageKey) {
        super(appCodeMessageKey, args);
        this.code = code;
        this.messageKey = messageKey;
    }
}
