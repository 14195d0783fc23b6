/*
 * Unchecked clone failure carrying only a message, with no key.
 */
package pro.drarinia.axenapi.web.exception.git;

/**
 * Ошибка клонирования репозитория.
 */
public class GitCloneException extends RuntimeException {

    public GitCloneException(String message) {
        super(message);
    }
}
