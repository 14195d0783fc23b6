/*
 * Unchecked file-download failure that keeps a message key and the requested file id alongside its
 * plain message; Lombok getters expose both fields.
 */
package pro.drarinia.axenapi.web.exception.downloadFile;

import lombok.Getter;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;

/**
 * Ошибка выдачи файла.
 */
@Getter
public class DownloadFileException extends RuntimeException {

    private final AppCodeMessageKey appCodeMessageKey;
    private final String fileId;

    public DownloadFileException(AppCodeMessageKey appCodeMessageKey, String fileId, String message) {
        super(message);
        this.appCodeMessageKey = appCodeMessageKey;
        this.fileId = fileId;
    }
}
