package pro.drarinia.axenapi.web.service.feedback;

/**
 * Метаданные файла, сохраненного в хранилище.
 */
public record FeedbackStoredFileMetadata(
        String filename,
        long size,
        String contentType,
        String storagePath) {
}
