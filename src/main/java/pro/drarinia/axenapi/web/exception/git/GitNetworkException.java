/*
 * The message comes first and the key second; both go to AxenApiException in key-then-message
 * order.
 */
package pro.drarinia.axenapi.web.exception.git;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.exception.AxenApiException;

/**
 * Удалённый Git-репозиторий недоступен по сети.
 */
public class GitNetworkException extends AxenApiException {

    public GitNetworkException(String message, AppCodeMessageKey appCodeMessageKey) {
        super(appCodeMessageKey, message);
    }
}
