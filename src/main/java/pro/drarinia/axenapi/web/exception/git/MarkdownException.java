/*
 * Unchecked Markdown save failure that stores the HTTP status supplied by the thrower, read back
 * through a Lombok getter.
 */
package pro.drarinia.axenapi.web.exception.git;

import lombok.Getter;

import org.springframework.http.HttpStatus;

/**
 * Ошибка сохранения Markdown-файла с HTTP-статусом ответа.
 */
@Getter
public class MarkdownException extends RuntimeException {

    private final HttpStatus httpStatus;

    public MarkdownException(String message, HttpStatus httpStatus) {
        super(message);
        this.httpStatus = httpStatus;
    }
}
