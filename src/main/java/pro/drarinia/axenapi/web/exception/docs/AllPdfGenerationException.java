package pro.drarinia.axenapi.web.exception.docs;

/**
 * Ошибка генерации общего PDF всех сервисов; сообщение - JSON-текст тела ответа.
 */
public class AllPdfGenerationException extends RuntimeException {

    /**
     * message must already be JSON text; nothing here escapes it.
     */
    public AllPdfGenerationException(String message) {
        super(message);
    }
}
