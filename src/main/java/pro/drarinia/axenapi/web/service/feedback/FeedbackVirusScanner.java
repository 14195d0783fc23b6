package pro.drarinia.axenapi.web.service.feedback;

/**
 * Контракт антивирусной проверки загруженных файлов.
 */
public interface FeedbackVirusScanner {

    /**
     * Returns nothing, so an implementation can report a problem only by throwing.
     */
    void scan(byte[] content, String filename);
}
