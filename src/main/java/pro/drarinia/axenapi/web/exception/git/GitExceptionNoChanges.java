/*
 * Raised when a Git step finds nothing to change. Besides the key and text it stores an HTTP
 * status, whose getter is getStatus, not getHttpStatus as in GitException.
 */
package pro.drarinia.axenapi.web.exception.git;

import lombok.Getter;

import org.springframework.http.HttpStatus;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.exception.AxenApiException;

/**
 * Git-операции нечего делать (нет изменений); обычно не считается ошибкой.
 */
@Getter
public class GitExceptionNoChanges extends AxenApiException {

    private final HttpStatus status;

    public GitExceptionNoChanges(String message, AppCodeMessageKey appCodeMessageKey, HttpStatus status) {
        super(appCodeMessageKey, message);
        this.status = status;
    }
}
