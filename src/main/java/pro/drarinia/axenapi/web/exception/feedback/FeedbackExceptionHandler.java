package pro.drarinia.axenapi.web.exception.feedback;

import jakarta.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.multipart.MaxUploadSizeExceededException;

import pro.drarinia.axenapi.web.api.FeedbackApi;
import pro.drarinia.axenapi.web.exception.ErrorMessageKeys;
import pro.drarinia.axenapi.web.model.FeedbackError;
import pro.drarinia.axenapi.web.model.FeedbackErrorResponse;
import pro.drarinia.axenapi.web.service.MessageHelper;

/**
 * Перехватчик исключений обратной связи для отображения {@link FeedbackException}
 * в ответе {@link FeedbackErrorResponse}.
 *
 * <p>Обрабатывает {@link FeedbackException} и слишком большой multipart-запрос к {@link FeedbackApi}.
 */
@Order(Ordered.HIGHEST_PRECEDENCE)
@RestControllerAdvice
@RequiredArgsConstructor
public class FeedbackExceptionHandler {

    /**
     * Injected helper resolves keys for the request locale, unlike the static lookup used by
     * AxenApiException.
     */
    private final MessageHelper messageHelper;

    /**
     * Формирует тело ошибки обратной связи с локализованным сообщением и возвращает нужный HTTP-статус.
     *
     * @param ex исключение обратной связи
     * @return тело {@link FeedbackErrorResponse}
     */
    @ExceptionHandler(FeedbackException.class)
    public ResponseEntity<FeedbackErrorResponse> handleFeedbackException(FeedbackException ex) {
        // Null and empty arguments both take the no-argument lookup, so a template is never
        // formatted with a null array.
        String message = ex.getMessageArgs() == null || ex.getMessageArgs().length == 0
            ? messageHelper.getMessage(ex.getMessageKey())
            : messageHelper.getMessage(ex.getMessageKey(), ex.getMessageArgs());

        // details may be null and are copied into the body without change.
        FeedbackError error = FeedbackError.builder()
            .code(ex.getCode())
            .message(message)
            .details(ex.getDetails())
            .build();

        FeedbackErrorResponse body = FeedbackErrorResponse.builder()
            .success(false)
            .error(error)
            .build();

        // The status comes from the exception, so each thrower chooses the HTTP code; the
        // highest-precedence order makes this handler run before more general advice.
        return ResponseEntity.status(ex.getHttpStatus()).body(body);
    }

    /**
     * Multipart-запрос сверх лимита отклоняется до контроллера: для обратной связи - 413 FILES_TOO_LARGE,
     * для прочих путей исключение идёт в обработку по умолчанию (413).
     */
    @ExceptionHandler(MaxUploadSizeExceededException.class)
    public ResponseEntity<FeedbackErrorResponse> handleMaxUploadSize(MaxUploadSizeExceededException ex,
                                                                     HttpServletRequest request) {
        if (!FeedbackApi.PATH_SUBMIT_FEEDBACK.equals(request.getServletPath())) {
            throw ex;
        }
        return handleFeedbackException(new FeedbackException(FeedbackError.CodeEnum.FILES_TOO_LARGE,
            HttpStatus.PAYLOAD_TOO_LARGE, ErrorMessageKeys.FEEDBACK_FILES_TOO_LARGE, null));
    }
}
