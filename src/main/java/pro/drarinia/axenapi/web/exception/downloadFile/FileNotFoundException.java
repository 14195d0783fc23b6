/*
 * Unchecked and separate from java.io.FileNotFoundException; it keeps the missing file's id,
 * readable through a Lombok getter.
 */
package pro.drarinia.axenapi.web.exception.downloadFile;

import lombok.Getter;

/**
 * Запрошенный файл не найден.
 */
@Getter
public class FileNotFoundException extends RuntimeException {

    private final String fileId;

    public FileNotFoundException(String fileId, String message) {
        super(message);
        this.fileId = fileId;
    }
}
