/*
 * Carries only a message key to AxenApiException; there is no constructor for placeholder
 * arguments or a custom message.
 */
package pro.drarinia.axenapi.web.exception.docs;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.exception.AxenApiException;

/**
 * Ошибка генерации документации.
 */
public class DocsGenerationException extends AxenApiException {

    public DocsGenerationException(AppCodeMessageKey appCodeMessageKey) {
        super(appCodeMessageKey);
    }
}
