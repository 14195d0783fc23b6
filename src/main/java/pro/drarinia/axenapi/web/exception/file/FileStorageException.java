/*
 * Forwards its message key and free-text detail to AxenApiException unchanged; there is no
 * placeholder-argument form.
 */
package pro.drarinia.axenapi.web.exception.file;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.exception.AxenApiException;

/**
 * Ошибка сохранения или удаления файла страницы.
 */
public class FileStorageException extends AxenApiException {

    public FileStorageException(AppCodeMessageKey appCodeMessageKey, String message) {
        super(appCodeMessageKey, message);
    }
}
