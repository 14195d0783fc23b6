package pro.drarinia.axenapi.web.exception.feedback;

import lombok.Getter;

import org.springframework.http.HttpStatus;

import pro.drarinia.axenapi.web.model.FeedbackError;
import pro.drarinia.axenapi.web.model.FeedbackErrorDetails;

/**
 * Исключение обратной связи с кодом ошибки и переводимым текстом ошибки.
 *
 * <p>Перехватывается {@link FeedbackExceptionHandler} и отображается в ответ
 * {@link pro.drarinia.axenapi.web.model.FeedbackErrorResponse}.
 */
@Getter
public class FeedbackException extends RuntimeException {

    /**
     * Код ошибки из {@link FeedbackError.CodeEnum}.
     */
    private final FeedbackError.CodeEnum code;

    /**
     * Extra error data passed to the response unchanged; may be null.
     */
    private final FeedbackErrorDetails details;

    /**
     * HTTP-статус ответа для данной ошибки.
     */
    private final HttpStatus httpStatus;

    /**
     * Ключ сообщения.
     */
    private final String messageKey;

    /**
     * Аргументы плейсхолдеров шаблона сообщения.
     */
    private final Object[] messageArgs;

    public FeedbackException(FeedbackError.CodeEnum code, HttpStatus httpStatus, String messageKey,
                             FeedbackErrorDetails details, Object... messageArgs) {
        // The raw key becomes the exception text; the localized text is built only in the handler.
        super(messageKey);
        this.code = code;
        this.httpStatus = httpStatus;
        this.messageKey = messageKey;
        this.details = details;
        // The varargs array is stored as is; an empty array means the key is resolved without
        // arguments.
        this.messageArgs = messageArgs;
    }
}
