package pro.drarinia.axenapi.web.exception.eventGraph;

/**
 * Ошибка поиска путей между узлами графа.
 */
public class CalculatePathException extends RuntimeException {

    /**
     * Unchecked and carries only a message, with no key.
     */
    public CalculatePathException(String message) {
        super(message);
    }
}
