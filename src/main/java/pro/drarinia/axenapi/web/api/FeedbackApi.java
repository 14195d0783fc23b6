/*
 * Declares the HTTP contract for submitting an error report as a multipart POST made of a required
 * text description, an optional JSON context string and optional file parts, with a JSON reply.
 * Spring routes the request to submitFeedback through the mapping annotations and binds the form
 * fields and file parts to its parameters, while the OpenAPI annotations document the possible
 * responses and their examples. The default body always ends with a bodiless 501. Before that, if
 * getRequest yields the current request and its Accept header admits JSON, the method passes a
 * sample success body to ApiUtil.setExampleResponse. Real handling needs a class that implements
 * this interface and overrides submitFeedback, and also getRequest if it wants the sample.
 */
package pro.drarinia.axenapi.web.api;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Size;

import java.util.List;
import java.util.Optional;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.multipart.MultipartFile;

import pro.drarinia.axenapi.web.model.FeedbackErrorResponse;
import pro.drarinia.axenapi.web.model.FeedbackSubmitResponse;

@Validated
@Tag(name = "Feedback", description = "the Feedback API")
public interface FeedbackApi {

    String PATH_SUBMIT_FEEDBACK = "/api/v1/feedback";

    /**
     * Implementors return the current NativeWebRequest here to turn on the sample-response branch
     * in submitFeedback. With this empty default, that branch is skipped and only the status is
     * returned.
     */
    default Optional<NativeWebRequest> getRequest() {
        return Optional.empty();
    }

    /**
     * POST /api/v1/feedback : Отправка сообщения об ошибке
     * Принимает описание проблемы, опциональные файлы и JSON-контекст среды. Аутентификация не требуется.  **Валидация (сервер выполняет trim для `description` до проверки длины):** - `description` — обязательное, 10–5000 символов (после trim) - `files` — опционально, макс. 10 файлов; каждый ≤ 20 MB; суммарно ≤ 50 MB - `context` — опционально, валидный JSON ≤ 1 MB (при превышении — 400 VALIDATION_ERROR)  **Допустимые расширения файлов:** см. схему `FeedbackAllowedFileExtension`. Соответствующие MIME-типы проверяются на сервере (включая `application/x-rar-compressed` для rar).  **Обработка:** 1. Маскировка чувствительных полей в context (password, secret, token, key) 2. Упаковка в ZIP: `context/environment.json`, `files/`, `metadata.json` 3. Создание задачи в Kanboard: title = первые 200 символов description (после trim) 4. Прикрепление ZIP через createTaskFile (base64) 5. При ошибке createTaskFile или превышении лимита вложения Kanboard — ответ **201**,    задача создана, `task.attachmentIncluded: false`, пометка в description задачи  **Rate limiting:** 10 запросов в минуту с одного IP. 
     *
     * @param description Описание ошибки. Сервер выполняет trim, затем проверяет длину: минимум 10, максимум 5000 символов. Первые 200 символов (после trim) — title задачи в Kanboard.  (required)
     * @param context JSON-строка с автоматически собранным контекстом среды (≤ 1 MB в байтах UTF-8). Поля password, secret, token, key маскируются на сервере.  (optional)
     * @param files Прикреплённые файлы (скриншоты, логи, дампы). Макс. 10 файлов, каждый ≤ 20 MB, суммарно ≤ 50 MB.  (optional)
     * @return Задача успешно создана в Kanboard. Поле &#x60;task.attachmentIncluded&#x60; — false, если ZIP не удалось прикрепить к задаче. 
     */
    @Operation(
        operationId = "submitFeedback",
        summary = "Отправка сообщения об ошибке",
        description = "Принимает описание проблемы, опциональные файлы и JSON-контекст среды. Аутентификация не требуется.  **Валидация (сервер выполняет trim для `description` до проверки длины):** - `description` — обязательное, 10–5000 символов (после trim) - `files` — опционально, макс. 10 файлов; каждый ≤ 20 MB; суммарно ≤ 50 MB - `context` — опционально, валидный JSON ≤ 1 MB (при превышении — 400 VALIDATION_ERROR)  **Допустимые расширения файлов:** см. схему `FeedbackAllowedFileExtension`. Соответствующие MIME-типы проверяются на сервере (включая `application/x-rar-compressed` для rar).  **Обработка:** 1. Маскировка чувствительных полей в context (password, secret, token, key) 2. Упаковка в ZIP: `context/environment.json`, `files/`, `metadata.json` 3. Создание задачи в Kanboard: title = первые 200 символов description (после trim) 4. Прикрепление ZIP через createTaskFile (base64) 5. При ошибке createTaskFile или превышении лимита вложения Kanboard — ответ **201**,    задача создана, `task.attachmentIncluded: false`, пометка в description задачи  **Rate limiting:** 10 запросов в минуту с одного IP. ",
        tags = { "Feedback" },
        responses = {
            @ApiResponse(responseCode = "201", description = "Задача успешно создана в Kanboard. Поле `task.attachmentIncluded` — false, если ZIP не удалось прикрепить к задаче. ", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = FeedbackSubmitResponse.class), examples = {
                    @ExampleObject(value = "{\"success\":true,\"task\":{\"id\":123,\"title\":\"Ошибка при сохранении документации — вылетает 500\",\"url\":\"https://kanboard.example.com/?controller=TaskViewController&action=show&task_id=123&project_id=1\",\"attachmentIncluded\":true}}"),
                    @ExampleObject(value = "{\"success\":true,\"task\":{\"id\":124,\"title\":\"Ошибка при сохранении документации\",\"url\":\"https://kanboard.example.com/?controller=TaskViewController&action=show&task_id=124&project_id=1\",\"attachmentIncluded\":false}}")
                })
            }),
            @ApiResponse(responseCode = "400", description = "Невалидные данные: короткое описание, недопустимый тип файла, невалидный JSON в context, превышение количества или размера одного файла, context больше 1 MB ", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = FeedbackErrorResponse.class), examples = {
                    @ExampleObject(value = "{\"success\":false,\"error\":{\"code\":\"VALIDATION_ERROR\",\"message\":\"Описание должно содержать не менее 10 символов\",\"details\":{\"field\":\"description\"}}}"),
                    @ExampleObject(value = "{\"success\":false,\"error\":{\"code\":\"VALIDATION_ERROR\",\"message\":\"Недопустимый тип файла\",\"details\":{\"rejectedFiles\":[\"malware.exe\"]}}}"),
                    @ExampleObject(value = "{\"success\":false,\"error\":{\"code\":\"VALIDATION_ERROR\",\"message\":\"Максимум 10 файлов\",\"details\":{\"field\":\"files\",\"maxFiles\":10}}}"),
                    @ExampleObject(value = "{\"success\":false,\"error\":{\"code\":\"VALIDATION_ERROR\",\"message\":\"Максимальный размер файла 20 MB\",\"details\":{\"field\":\"files\",\"maxFileSize\":20971520}}}"),
                    @ExampleObject(value = "{\"success\":false,\"error\":{\"code\":\"VALIDATION_ERROR\",\"message\":\"Поле context должно содержать валидный JSON\",\"details\":{\"field\":\"context\"}}}"),
                    @ExampleObject(value = "{\"success\":false,\"error\":{\"code\":\"VALIDATION_ERROR\",\"message\":\"Размер поля context превышает 1 MB\",\"details\":{\"field\":\"context\",\"maxFileSize\":1048576}}}")
                })
            }),
            @ApiResponse(responseCode = "413", description = "Суммарный размер прикреплённых файлов превышает 50 MB", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = FeedbackErrorResponse.class))
            }),
            @ApiResponse(responseCode = "429", description = "Превышен лимит запросов (10 в минуту с одного IP)", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = FeedbackErrorResponse.class))
            }),
            @ApiResponse(responseCode = "502", description = "Kanboard недоступен — данные сохранены в очередь feedback_queue для автоматической повторной отправки (retry 3 раза, интервал 5 мин) ", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = FeedbackErrorResponse.class))
            })
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = PATH_SUBMIT_FEEDBACK,
        produces = { "application/json" },
        consumes = { "multipart/form-data" }
    )
    default ResponseEntity<FeedbackSubmitResponse> submitFeedback(
        @Parameter(name = "description", description = "Описание ошибки. Сервер выполняет trim, затем проверяет длину: минимум 10, максимум 5000 символов. Первые 200 символов (после trim) — title задачи в Kanboard. ", required = true) @Size(min = 10,max = 5000) @Valid @RequestParam(value = "description", required = true) String description,
        @Parameter(name = "context", description = "JSON-строка с автоматически собранным контекстом среды (≤ 1 MB в байтах UTF-8). Поля password, secret, token, key маскируются на сервере. ") @Size(max = 1048576) @Valid @RequestParam(value = "context", required = false) String context,
        @Parameter(name = "files", description = "Прикреплённые файлы (скриншоты, логи, дампы). Макс. 10 файлов, каждый ≤ 20 MB, суммарно ≤ 50 MB. ") @RequestPart(value = "files", required = false) List<MultipartFile> files
    ) {
        // The lambda runs only when a request is present, so with the default getRequest the
        // method goes straight to the 501.
        getRequest().ifPresent(request -> {
            // parseMediaTypes splits the Accept header into its listed media types and the loop
            // tests them one at a time. A missing or empty header parses to an empty list, so no
            // sample is set, while a malformed header makes parseMediaTypes throw
            // InvalidMediaTypeException.
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // The sample matches the first 201 example in the annotation: task id 123,
                    // attachmentIncluded true and success true. The task url embeds the same id as
                    // its task_id query value.
                    String exampleString = "{ \"task\" : { \"attachmentIncluded\" : true, \"id\" : 123, \"title\" : \"Ошибка при сохранении документации\", \"url\" : \"https://kanboard.example.com/?controller=TaskViewController&action=show&task_id=123&project_id=1\" }, \"success\" : true }";
                    // Hands the request, the content type and the sample JSON to ApiUtil, whose
                    // code is not part of this interface.
                    ApiUtil.setExampleResponse(request, "application/json", exampleString);
                    // Leaving the loop at the first compatible type means at most one sample is
                    // set per request, even when several listed types would match.
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"success\" : false, \"error\" : { \"code\" : \"VALIDATION_ERROR\", \"details\" : { \"field\" : \"description\", \"actualSize\" : 26214400, \"rejectedFiles\" : [ \"malware.exe\" ], \"maxFileSize\" : 20971520, \"maxFiles\" : 10 }, \"message\" : \"Описание должно содержать не менее 10 символов\" } }";
                    ApiUtil.setExampleResponse(request, "application/json", exampleString);
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"success\" : false, \"error\" : { \"code\" : \"VALIDATION_ERROR\", \"details\" : { \"field\" : \"description\", \"actualSize\" : 26214400, \"rejectedFiles\" : [ \"malware.exe\" ], \"maxFileSize\" : 20971520, \"maxFiles\" : 10 }, \"message\" : \"Описание должно содержать не менее 10 символов\" } }";
                    ApiUtil.setExampleResponse(request, "application/json", exampleString);
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"success\" : false, \"error\" : { \"code\" : \"VALIDATION_ERROR\", \"details\" : { \"field\" : \"description\", \"actualSize\" : 26214400, \"rejectedFiles\" : [ \"malware.exe\" ], \"maxFileSize\" : 20971520, \"maxFiles\" : 10 }, \"message\" : \"Описание должно содержать не менее 10 символов\" } }";
                    ApiUtil.setExampleResponse(request, "application/json", exampleString);
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"success\" : false, \"error\" : { \"code\" : \"VALIDATION_ERROR\", \"details\" : { \"field\" : \"description\", \"actualSize\" : 26214400, \"rejectedFiles\" : [ \"malware.exe\" ], \"maxFileSize\" : 20971520, \"maxFiles\" : 10 }, \"message\" : \"Описание должно содержать не менее 10 символов\" } }";
                    ApiUtil.setExampleResponse(request, "application/json", exampleString);
                    break;
                }
            }
        });
        // The status is 501 with no body on every path, including when a sample was passed to
        // ApiUtil. None of the processing steps in the Javadoc happen in this default, such as
        // trimming, masking, ZIP packaging or task creation, and it never returns 201, 400, 413,
        // 429 or 502. An implementing class that overrides submitFeedback replaces this whole
        // body, sample logic included, but keeps the annotations declared here.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

}
