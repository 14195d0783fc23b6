/*
 * Rethrows an exception from a Git operation as GitNetworkException with a connection-failure
 * message key when NetworkExceptionUtils classifies it as a network failure.
 */
package pro.drarinia.axenapi.web.service.git;

import org.springframework.stereotype.Component;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.exception.git.GitNetworkException;
import pro.drarinia.axenapi.web.util.NetworkExceptionUtils;

/**
 * Превращает сетевые сбои Git-операций в {@link GitNetworkException}; прочие ошибки оставляет вызывающему.
 */
@Component
public class GitExceptionResolver {

    /**
     * Returns normally for any other exception, so the caller still has to handle it. Only the
     * message is carried over, not the exception as cause.
     */
    public void handleNetworkException(Exception e) {
        if (NetworkExceptionUtils.isNetworkException(e)) {
            throw new GitNetworkException(e.getMessage(), AppCodeMessageKey.ERROR_NETWORK_CONNECTION_FAILED);
        }
    }
}
