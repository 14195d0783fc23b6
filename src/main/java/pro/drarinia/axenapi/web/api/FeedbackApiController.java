/*
 * Accepts an unauthenticated bug report with a description, an optional context and optional
 * files. It limits how often one client address may post, then hands the report to the feedback
 * service and answers 201 with that service's result. Parameter constraint violations raised
 * before the method body are caught here and sent through the shared feedback error handler, so
 * their body matches other feedback errors.
 */
package pro.drarinia.axenapi.web.api;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.validation.ConstraintViolation;
import jakarta.validation.ConstraintViolationException;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import pro.drarinia.axenapi.web.exception.ErrorMessageKeys;
import pro.drarinia.axenapi.web.exception.feedback.FeedbackException;
import pro.drarinia.axenapi.web.exception.feedback.FeedbackExceptionHandler;
import pro.drarinia.axenapi.web.model.FeedbackError;
import pro.drarinia.axenapi.web.model.FeedbackErrorDetails;
import pro.drarinia.axenapi.web.model.FeedbackErrorResponse;
import pro.drarinia.axenapi.web.model.FeedbackSubmitResponse;
import pro.drarinia.axenapi.web.service.feedback.FeedbackRateLimiter;
import pro.drarinia.axenapi.web.service.feedback.FeedbackService;

/**
 * REST-контроллер приёма сообщений об ошибках (без аутентификации).
 *
 * <p>Реализует контракт {@link FeedbackApi}: лимит запросов по IP, затем {@link FeedbackService}.
 */
@Slf4j
@Validated
@RestController
@RequiredArgsConstructor
public class FeedbackApiController implements FeedbackApi {

    private final FeedbackService feedbackService;
    private final FeedbackRateLimiter feedbackRateLimiter;
    private final FeedbackExceptionHandler feedbackExceptionHandler;
    private final HttpServletRequest request;

    /**
     * Принимает сообщение об ошибке и создаёт задачу в Kanboard.
     *
     * @return созданная задача (HTTP 201)
     */
    @Override
    public ResponseEntity<FeedbackSubmitResponse> submitFeedback(String description, String context,
                                                                 List<MultipartFile> files) {
        log.info("POST {} — feedback, файлов: {}", PATH_SUBMIT_FEEDBACK, files == null ? 0 : files.size());
        // The limit is checked before the service is called, so a rejected request creates
        // nothing. The key is the direct peer address, which is the proxy's address when the
        // service runs behind one.
        feedbackRateLimiter.checkLimit(request.getRemoteAddr());
        return ResponseEntity.status(HttpStatus.CREATED).body(feedbackService.submit(description, context, files));
    }

    /**
     * Ограничения {@code @Size} интерфейса срабатывают до {@code FeedbackValidator}; ответ тот же: 400 VALIDATION_ERROR.
     */
    @ExceptionHandler(ConstraintViolationException.class)
    public ResponseEntity<FeedbackErrorResponse> handleConstraintViolation(ConstraintViolationException ex) {
        // Only the first violation in the set is reported. When several parameters fail at once,
        // the field named in the answer depends on the set's iteration order.
        ConstraintViolation<?> violation = ex.getConstraintViolations().iterator().next();
        String path = violation.getPropertyPath().toString();
        // A property path such as submitFeedback.description becomes description. A path with no
        // dot is kept whole, because lastIndexOf returns -1 and substring then starts at 0.
        String field = path.substring(path.lastIndexOf('.') + 1);
        // Any context violation maps to the too-large key. For description, the trimmed length
        // decides the key. For example, "  short  " trims to 5 characters, which is under 10, so
        // it is too short, while a 5000-character text is too long. A null value becomes the
        // 4-character text null and also counts as too short.
        String messageKey = "context".equals(field) ? ErrorMessageKeys.FEEDBACK_CONTEXT_TOO_LARGE
                : String.valueOf(violation.getInvalidValue()).trim().length() < 10
                        ? ErrorMessageKeys.FEEDBACK_DESCRIPTION_TOO_SHORT
                        : ErrorMessageKeys.FEEDBACK_DESCRIPTION_TOO_LONG;
        FeedbackErrorDetails details = new FeedbackErrorDetails();
        details.setField(field);
        return feedbackExceptionHandler.handleFeedbackException(new FeedbackException(
                FeedbackError.CodeEnum.VALIDATION_ERROR, HttpStatus.BAD_REQUEST, messageKey, details));
    }
}
