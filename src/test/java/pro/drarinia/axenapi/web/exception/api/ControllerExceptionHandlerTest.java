/*
 * Runs a standalone MockMvc with one controller that throws the exception chosen by the path
 * variable, and ControllerExceptionHandler installed as controller advice. Each test checks the
 * HTTP status and the JSON code and message the handler produces. Messages are resolved through a
 * MessageHelper over the bundle built by MessageHelperTest.messageSource(), the same helper also
 * given to FeedbackExceptionHandler.
 */
package pro.drarinia.axenapi.web.exception.api;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Map;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.exception.BadRequestException;
import pro.drarinia.axenapi.web.exception.NotFoundException;
import pro.drarinia.axenapi.web.exception.PageConflictException;
import pro.drarinia.axenapi.web.exception.feedback.FeedbackExceptionHandler;
import pro.drarinia.axenapi.web.exception.git.GitBranchesException;
import pro.drarinia.axenapi.web.exception.git.GitException;
import pro.drarinia.axenapi.web.service.MessageHelper;
import pro.drarinia.axenapi.web.service.MessageHelperTest;

class ControllerExceptionHandlerTest {

    /**
     * Suppliers create a new exception for every request; the "0" entries fill the first
     * placeholder of each message.
     */
    private static final Map<String, Supplier<RuntimeException>> FAILURES = Map.of(
            "badRequest", () -> new BadRequestException(AppCodeMessageKey.ERROR_INVALID_GIT_URL, Map.of("0", "ftp://x")),
            "notFound", () -> new NotFoundException(AppCodeMessageKey.ERROR_TRACKER_NOT_FOUND, Map.of("0", "42")),
            "conflict", () -> new PageConflictException(AppCodeMessageKey.RESP_CONFLICT, Map.of("0", "page")),
            "git", () -> new GitException("nothing to push", AppCodeMessageKey.RESP_ERROR_PUSH_DOC, HttpStatus.BAD_REQUEST),
            "network", () -> new GitBranchesException("Network error", AppCodeMessageKey.ERROR_BRANCH_INTERNAL),
            "argument", () -> new IllegalArgumentException("bad value"),
            "other", () -> new UnsupportedOperationException("internal detail"));

    @RestController
    static class FailingController {
        @GetMapping("/fail/{kind}")
        String fail(@PathVariable String kind) {
            // The exception is thrown unchanged so the advice, not the controller, decides the
            // response.
            throw FAILURES.get(kind).get();
        }
    }

    private final MessageHelper messageHelper = new MessageHelper(MessageHelperTest.messageSource());
    /**
     * Only the advice given here handles errors, so the results do not depend on any application
     * context.
     */
    private final MockMvc mockMvc = MockMvcBuilders.standaloneSetup(new FailingController())
            .setControllerAdvice(new ControllerExceptionHandler(messageHelper, new FeedbackExceptionHandler(messageHelper)))
            .build();

    @Test
    void applicationExceptionsMapToStatusCodeAndText() throws Exception {
        // The URL from the exception arguments is put into the resolved message.
        mockMvc.perform(get("/fail/badRequest")).andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.code").value(40023))
                .andExpect(jsonPath("$.message").value("Некорректный URL Git-репозитория: ftp://x"));
        mockMvc.perform(get("/fail/notFound")).andExpect(status().isNotFound())
                .andExpect(jsonPath("$.code").value(40408))
                .andExpect(jsonPath("$.message").value("Трекер 42 не найден"));
        mockMvc.perform(get("/fail/conflict")).andExpect(status().isConflict())
                .andExpect(jsonPath("$.code").value(40901));
    }

    @Test
    void gitExceptionsCarryTheirOwnStatus() throws Exception {
        // The status given to the GitException constructor is used, and its own text is added
        // after the resolved message.
        mockMvc.perform(get("/fail/git")).andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.code").value(50011))
                .andExpect(jsonPath("$.message").value("Ошибка отправки изменений: nothing to push"));
        // A branch lookup failure is answered with 503.
        mockMvc.perform(get("/fail/network")).andExpect(status().isServiceUnavailable());
    }

    @Test
    void plainRuntimeErrorsHideTheirDetail() throws Exception {
        // An IllegalArgumentException is a 400 that passes its own message through.
        mockMvc.perform(get("/fail/argument")).andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.message").value("bad value"));
        // Any other runtime error becomes a 500 with a fixed generic message, and its detail text
        // does not appear.
        mockMvc.perform(get("/fail/other")).andExpect(status().isInternalServerError())
                .andExpect(jsonPath("$.code").value(50003))
                .andExpect(jsonPath("$.message").value("Непредвиденная ошибка"));
    }
}
