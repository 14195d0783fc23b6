/*
 * Git failure that pairs a message key and text with an HTTP status chosen by the thrower. A
 * Lombok getter exposes the status, which is stored as given, null included.
 */
package pro.drarinia.axenapi.web.exception.git;

import lombok.Getter;

import org.springframework.http.HttpStatus;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.exception.AxenApiException;

/**
 * Ошибка Git-операции с HTTP-статусом ответа.
 */
@Getter
public class GitException extends AxenApiException {

    private final HttpStatus httpStatus;

    public GitException(String message, AppCodeMessageKey appCodeMessageKey, HttpStatus httpStatus) {
        super(appCodeMessageKey, message);
        this.httpStatus = httpStatus;
    }
}
