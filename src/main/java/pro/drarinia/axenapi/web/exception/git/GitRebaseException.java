/*
 * Unchecked rebase failure with a message only, with no key or cause.
 */
package pro.drarinia.axenapi.web.exception.git;

/**
 * Ошибка rebase.
 */
public class GitRebaseException extends RuntimeException {

    public GitRebaseException(String message) {
        super(message);
    }
}
