/*
 * Takes the message first and the key second, then swaps them for AxenApiException, which expects
 * the key first.
 */
package pro.drarinia.axenapi.web.exception.git;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.exception.AxenApiException;

/**
 * Ошибка авторизации в удалённом Git-репозитории.
 */
public class GitAuthorizationException extends AxenApiException {

    public GitAuthorizationException(String message, AppCodeMessageKey appCodeMessageKey) {
        super(appCodeMessageKey, message);
    }
}
