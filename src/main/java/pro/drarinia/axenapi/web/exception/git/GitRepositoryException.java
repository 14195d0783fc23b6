package pro.drarinia.axenapi.web.exception.git;

/**
 * Ошибка работы с Git-репозиторием; обработчик выбирает HTTP-статус по тексту сообщения.
 */
public class GitRepositoryException extends RuntimeException {

    public GitRepositoryException(String message) {
        super(message);
    }

    /**
     * Keeps the cause so the underlying error's stack trace survives.
     */
    public GitRepositoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
