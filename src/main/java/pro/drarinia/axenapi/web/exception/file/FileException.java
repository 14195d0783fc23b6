package pro.drarinia.axenapi.web.exception.file;

/**
 * Ошибка работы с файлом документации.
 */
public class FileException extends RuntimeException {

    /**
     * Unchecked and has no key, unlike FileStorageException.
     */
    public FileException(String message) {
        super(message);
    }
}
