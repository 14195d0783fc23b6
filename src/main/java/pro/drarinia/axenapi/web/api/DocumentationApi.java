/*
 * Declares the HTTP contract for documentation pages, their links to an event graph, and spec,
 * code and document generation. Each constant fixes a route, and each default method binds that
 * route through Spring MVC and describes its responses for OpenAPI with Swagger annotations. A
 * class implementing the interface inherits these mappings and overrides the methods it serves.
 * Any method it leaves as is answers 501 with an empty body. Request bodies marked @Valid are
 * validated before the method is entered. The export routes document a link in their 200 answer,
 * and the download route takes the task id from such a link.
 */
package pro.drarinia.axenapi.web.api;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.enums.ParameterIn;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.util.List;
import java.util.UUID;

import org.springframework.core.io.Resource;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.multipart.MultipartFile;

import pro.drarinia.axenapi.web.model.AddFileDocumentPageResponse;
import pro.drarinia.axenapi.web.model.AddPageLinkRequest;
import pro.drarinia.axenapi.web.model.BaseResponse;
import pro.drarinia.axenapi.web.model.CreateDocumentPageRequest;
import pro.drarinia.axenapi.web.model.DeleteDocumentPageRequest;
import pro.drarinia.axenapi.web.model.DeleteDocumentPageResponse;
import pro.drarinia.axenapi.web.model.DeleteFileDocumentPageRequest;
import pro.drarinia.axenapi.web.model.DocumentationPageInfo;
import pro.drarinia.axenapi.web.model.EventGraphDTO;
import pro.drarinia.axenapi.web.model.GenerateCodeRequest;
import pro.drarinia.axenapi.web.model.GenerateDocxPost200Response;
import pro.drarinia.axenapi.web.model.GenerateMarkdownPost200Response;
import pro.drarinia.axenapi.web.model.GeneratePdfPost200Response;
import pro.drarinia.axenapi.web.model.GenerateSpecPost200Response;
import pro.drarinia.axenapi.web.model.MoveDocumentPageRequest;
import pro.drarinia.axenapi.web.model.MoveDocumentPageResponse;
import pro.drarinia.axenapi.web.model.RenameDocumentPageRequest;
import pro.drarinia.axenapi.web.model.RenameDocumentPageResponse;
import pro.drarinia.axenapi.web.model.ValidateLinksResponse;

/**
 * Управление страницами документации, их связями с графом событий, а также генерация
 * спецификаций, кода и экспорт документации.
 */
@Validated
@Tag(name = "Documentation", description = "Страницы документации, генерация спецификаций, кода и документации")
public interface DocumentationApi {

    String PATH_DOCUMENTATION_PAGES_POST = "/documentation/pages";
    String PATH_DOCUMENTATION_PAGES_RENAME_POST = "/documentation/pages/rename";
    String PATH_DOCUMENTATION_PAGES_MOVE_POST = "/documentation/pages/move";
    String PATH_DOCUMENTATION_PAGES_DELETE = "/documentation/pages";
    String PATH_DOCUMENTATION_PAGES_LINK_POST = "/documentation/pages/link";
    String PATH_DOCUMENTATION_PAGES_LINKS_VALIDATE_POST = "/documentation/pages/links/validate";
    String PATH_DOCUMENTATION_PAGES_FILE_POST = "/documentation/pages/file";
    String PATH_DOCUMENTATION_PAGES_FILE_DELETE = "/documentation/pages/file";
    String PATH_DOCUMENTATION_SYNCHRONIZE_POST = "/documentation/synchronize";
    String PATH_GENERATE_SPEC_POST = "/generateSpec";
    String PATH_GENERATE_CODE_POST = "/generateCode";
    String PATH_GENERATE_MARKDOWN_POST = "/generateMarkdown";
    String PATH_GENERATE_DOCX_POST = "/generateDocx";
    String PATH_GENERATE_PDF_POST = "/generatePdf";
    String PATH_GENERATE_ALL_SERVICE_PDF_POST = "/generateAllServicePdf";
    /**
     * {exportType} and {taskId} each bind exactly one path segment, so neither value may contain a
     * slash. This is the only GET route in the interface; every other route is POST or DELETE.
     */
    String PATH_DOWNLOAD_EXPORT_TYPE_TASK_ID_GET = "/download/{exportType}/{taskId}";

    @Operation(operationId = "documentationPagesPost", summary = "Создать страницу документации", tags = { "Documentation" }, responses = {
        @ApiResponse(responseCode = "201", description = "Страница создана; заголовок Location содержит путь к странице",
            content = @Content(mediaType = "application/json", schema = @Schema(implementation = DocumentationPageInfo.class))),
        @ApiResponse(responseCode = "400", description = "Некорректный запрос", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "409", description = "Страница уже существует", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.POST, value = PATH_DOCUMENTATION_PAGES_POST, produces = { "application/json" },
        consumes = { "application/json" })
    default ResponseEntity<DocumentationPageInfo> documentationPagesPost(
        @Parameter(name = "CreateDocumentPageRequest", description = "Данные новой страницы", required = true) @Valid @RequestBody CreateDocumentPageRequest createDocumentPageRequest
    ) {
        // Spring parses the JSON body into CreateDocumentPageRequest and validates it because of
        // @Valid before this method runs, so by default a constraint failure ends in 400 without
        // reaching the body. The real status comes from an override, and the documented 201 also
        // promises a Location header that only the override can set.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    @Operation(operationId = "documentationPagesRenamePost", summary = "Переименовать страницу документации", tags = { "Documentation" }, responses = {
        @ApiResponse(responseCode = "200", description = "Страница переименована; заголовок Content-Location содержит новый путь",
            content = @Content(mediaType = "application/json", schema = @Schema(implementation = RenameDocumentPageResponse.class))),
        @ApiResponse(responseCode = "400", description = "Некорректный запрос", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "404", description = "Страница не найдена", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "409", description = "Конфликт имён", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.POST, value = PATH_DOCUMENTATION_PAGES_RENAME_POST, produces = { "application/json" },
        consumes = { "application/json" })
    default ResponseEntity<RenameDocumentPageResponse> documentationPagesRenamePost(
        @Parameter(name = "RenameDocumentPageRequest", description = "Страница и новое имя", required = true) @Valid @RequestBody RenameDocumentPageRequest renameDocumentPageRequest
    ) {
        // The page and its new name arrive in one JSON body. Because consumes is application/json,
        // a request with another Content-Type is rejected with 415 before dispatch. The documented
        // Content-Location header with the new path, and the 404 and 409 answers, exist only if an
        // override produces them.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    @Operation(operationId = "documentationPagesMovePost", summary = "Переместить страницу или изменить её порядок", tags = { "Documentation" }, responses = {
        @ApiResponse(responseCode = "200", description = "Страница перемещена; заголовок Content-Location содержит новый путь",
            content = @Content(mediaType = "application/json", schema = @Schema(implementation = MoveDocumentPageResponse.class))),
        @ApiResponse(responseCode = "400", description = "Некорректный запрос", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "404", description = "Страница не найдена", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "409", description = "Конфликт имён", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.POST, value = PATH_DOCUMENTATION_PAGES_MOVE_POST, produces = { "application/json" },
        consumes = { "application/json" })
    default ResponseEntity<MoveDocumentPageResponse> documentationPagesMovePost(
        @Parameter(name = "MoveDocumentPageRequest", description = "Страница, каталог назначения и порядок", required = true) @Valid @RequestBody MoveDocumentPageRequest moveDocumentPageRequest
    ) {
        // Judging by the request description, one route covers both moving a page to another
        // directory and changing its order. The declared responses list no 500, so an override
        // that returns one still works but that answer is absent from the published spec.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    @Operation(operationId = "documentationPagesDelete", summary = "Удалить страницу документации", tags = { "Documentation" }, responses = {
        @ApiResponse(responseCode = "200", description = "Страница удалена; заголовок X-Parent-Has-Children",
            content = @Content(mediaType = "application/json", schema = @Schema(implementation = DeleteDocumentPageResponse.class))),
        @ApiResponse(responseCode = "400", description = "Некорректный запрос", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "404", description = "Страница не найдена", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.DELETE, value = PATH_DOCUMENTATION_PAGES_DELETE, produces = { "application/json" },
        consumes = { "application/json" })
    default ResponseEntity<DeleteDocumentPageResponse> documentationPagesDelete(
        @Parameter(name = "DeleteDocumentPageRequest", description = "Удаляемая страница", required = true) @Valid @RequestBody DeleteDocumentPageRequest deleteDocumentPageRequest
    ) {
        // Deletion sends its payload as a JSON body on DELETE, so a client must supply both the
        // body and an application/json Content-Type. A missing required body fails with 400 before
        // the method is entered. The documented X-Parent-Has-Children header on 200 can only come
        // from an override.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    @Operation(operationId = "documentationPagesLinkPost", summary = "Связать страницу с элементом графа или снять связь", tags = { "Documentation" }, responses = {
        @ApiResponse(responseCode = "200", description = "Обновлённый граф событий", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = EventGraphDTO.class))),
        @ApiResponse(responseCode = "400", description = "Некорректный запрос или граф не передан", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "404", description = "Страница не найдена", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.POST, value = PATH_DOCUMENTATION_PAGES_LINK_POST, produces = { "application/json" },
        consumes = { "application/json" })
    default ResponseEntity<EventGraphDTO> documentationPagesLinkPost(
        @Parameter(name = "AddPageLinkRequest", description = "Страница, элемент графа и граф", required = true) @Valid @RequestBody AddPageLinkRequest addPageLinkRequest
    ) {
        // Linking and unlinking share this route, per the summary. The request carries the page,
        // the graph element and the event graph itself, and the documented success body is the
        // updated graph rather than a bare status. The 400 description also covers a request whose
        // graph is missing.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    @Operation(operationId = "documentationPagesLinksValidatePost", summary = "Проверить связи страниц с графом", tags = { "Documentation" }, responses = {
        @ApiResponse(responseCode = "200", description = "Результат проверки", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = ValidateLinksResponse.class))),
        @ApiResponse(responseCode = "400", description = "Некорректный запрос", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.POST, value = PATH_DOCUMENTATION_PAGES_LINKS_VALIDATE_POST, produces = { "application/json" })
    default ResponseEntity<ValidateLinksResponse> documentationPagesLinksValidatePost(
        @Parameter(name = "body", description = "Не используется") @Valid @RequestBody(required = false) Object body
    ) {
        // The body is optional and typed as Object, so any JSON value is accepted and null is
        // bound when no body is sent. The body is documented as unused. No consumes is declared,
        // so the mapping itself does not filter requests by Content-Type.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    @Operation(operationId = "documentationPagesFilePost", summary = "Добавить файл на страницу документации", tags = { "Documentation" }, responses = {
        @ApiResponse(responseCode = "201", description = "Файл добавлен", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = AddFileDocumentPageResponse.class))),
        @ApiResponse(responseCode = "400", description = "Некорректный запрос", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.POST, value = PATH_DOCUMENTATION_PAGES_FILE_POST, produces = { "application/json" },
        consumes = { "multipart/form-data" })
    default ResponseEntity<AddFileDocumentPageResponse> documentationPagesFilePost(
        @Parameter(name = "targetFileDirectory", description = "Относительный путь к каталогу страницы", required = true) @RequestParam(value = "targetFileDirectory", required = true) String targetFileDirectory,
        @Parameter(name = "file", description = "Загружаемый файл", required = true) @RequestPart(value = "file", required = true) MultipartFile file
    ) {
        // This is a multipart upload. targetFileDirectory binds from a form field or query
        // parameter, and file binds the multipart part of that name. If either is missing, Spring
        // answers 400 before the method runs. The directory is a path relative to the page's
        // directory, and 201 returns a description of the added file.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    @Operation(operationId = "documentationPagesFileDelete", summary = "Удалить файл со страницы документации", tags = { "Documentation" }, responses = {
        @ApiResponse(responseCode = "200", description = "Файл удалён"),
        @ApiResponse(responseCode = "400", description = "Некорректный запрос", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.DELETE, value = PATH_DOCUMENTATION_PAGES_FILE_DELETE, produces = { "application/json" },
        consumes = { "application/json" })
    default ResponseEntity<Void> documentationPagesFileDelete(
        @Parameter(name = "DeleteFileDocumentPageRequest", description = "Путь к удаляемому файлу", required = true) @Valid @RequestBody DeleteFileDocumentPageRequest deleteFileDocumentPageRequest
    ) {
        // Removes a file named in the JSON body. Like page deletion, it sends its payload on
        // DELETE, and success is documented as a 200 with no body.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    @Operation(operationId = "documentationSynchronizePost", summary = "Перестроить индекс документации по файлам на диске", tags = { "Documentation" }, responses = {
        @ApiResponse(responseCode = "204", description = "Индекс перестроен"),
        @ApiResponse(responseCode = "500", description = "Внутренняя ошибка", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.POST, value = PATH_DOCUMENTATION_SYNCHRONIZE_POST, produces = { "application/json" })
    default ResponseEntity<Void> documentationSynchronizePost() {
        // Takes no input at all. Per the summary, the documentation index is rebuilt from the
        // files already on disk, and success is documented as 204 with no body.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    @Operation(operationId = "generateSpecPost", summary = "Сгенерировать спецификации OpenAPI по графу событий", tags = { "Documentation" }, responses = {
        @ApiResponse(responseCode = "200", description = "Спецификации по именам сервисов", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = GenerateSpecPost200Response.class))),
        @ApiResponse(responseCode = "400", description = "Граф некорректен или генерация не удалась", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = GenerateSpecPost200Response.class)))
    })
    @RequestMapping(method = RequestMethod.POST, value = PATH_GENERATE_SPEC_POST, produces = { "application/json" },
        consumes = { "application/json" })
    default ResponseEntity<GenerateSpecPost200Response> generateSpecPost(
        @Parameter(name = "EventGraphDTO", description = "Граф событий", required = true) @Valid @RequestBody EventGraphDTO eventGraphDTO,
        @Parameter(name = "format", description = "Формат спецификаций: json или yaml", in = ParameterIn.QUERY) @RequestParam(value = "format", required = false, defaultValue = "json") String format
    ) {
        // format falls back to json when the query parameter is absent. The interface does not
        // restrict its value, so something like xml reaches the override unchanged, and any check
        // belongs there. The 200 and 400 answers share one body type keyed by service name, so a
        // failed generation still returns that shape.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    @Operation(operationId = "generateCodePost", summary = "Сгенерировать код сервисов по графу событий", tags = { "Documentation" }, responses = {
        @ApiResponse(responseCode = "200", description = "ZIP-архив с проектами сервисов", content = @Content(mediaType = "application/octet-stream",
            schema = @Schema(implementation = Resource.class))),
        @ApiResponse(responseCode = "204", description = "Архив пуст")
    })
    @RequestMapping(method = RequestMethod.POST, value = PATH_GENERATE_CODE_POST, produces = { "application/octet-stream", "application/json" },
        consumes = { "application/json" })
    default ResponseEntity<Resource> generateCodePost(
        @Parameter(name = "GenerateCodeRequest", description = "Граф, сервисы и адреса брокеров", required = true) @Valid @RequestBody GenerateCodeRequest generateCodeRequest
    ) {
        // produces lists both application/octet-stream and application/json, so the mapping
        // matches a client that accepts either. A client whose Accept header allows neither gets
        // 406 before dispatch. Success is documented as a ZIP archive of service projects, and 204
        // stands for an empty archive.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    @Operation(operationId = "generateMarkdownPost", summary = "Сгенерировать документацию в Markdown", tags = { "Documentation" }, responses = {
        @ApiResponse(responseCode = "200", description = "Ссылка для скачивания или код ошибки", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = GenerateMarkdownPost200Response.class)))
    })
    @RequestMapping(method = RequestMethod.POST, value = PATH_GENERATE_MARKDOWN_POST, produces = { "application/json" },
        consumes = { "application/json" })
    default ResponseEntity<GenerateMarkdownPost200Response> generateMarkdownPost(
        @Parameter(name = "EventGraphDTO", description = "Граф событий", required = true) @Valid @RequestBody EventGraphDTO eventGraphDTO,
        @Parameter(name = "serviceIds", description = "Идентификаторы сервисов; по умолчанию все", in = ParameterIn.QUERY) @RequestParam(value = "serviceIds", required = false) List<UUID> serviceIds
    ) {
        // serviceIds is optional and binds to null when omitted, which the description treats as
        // all services. Repeated parameters or a comma-separated value bind as several UUIDs, and
        // any element that is not a valid UUID fails conversion with 400. Only 200 is documented,
        // with a body holding either a download link or an error code, so failures travel inside
        // the body.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    @Operation(operationId = "generateDocxPost", summary = "Сгенерировать документацию в DOCX", tags = { "Documentation" }, responses = {
        @ApiResponse(responseCode = "200", description = "Ссылка для скачивания или код ошибки", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = GenerateDocxPost200Response.class)))
    })
    @RequestMapping(method = RequestMethod.POST, value = PATH_GENERATE_DOCX_POST, produces = { "application/json" },
        consumes = { "application/json" })
    default ResponseEntity<GenerateDocxPost200Response> generateDocxPost(
        @Parameter(name = "EventGraphDTO", description = "Граф событий", required = true) @Valid @RequestBody EventGraphDTO eventGraphDTO,
        @Parameter(name = "serviceIds", description = "Идентификаторы сервисов; по умолчанию все", in = ParameterIn.QUERY) @RequestParam(value = "serviceIds", required = false) List<UUID> serviceIds
    ) {
        // Uses the same graph body and serviceIds rules as the Markdown export; only the response
        // type differs. The link it documents is served by the download route with exportType
        // docx.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    @Operation(operationId = "generatePdfPost", summary = "Сгенерировать документацию в PDF", tags = { "Documentation" }, responses = {
        @ApiResponse(responseCode = "200", description = "Ссылка для скачивания или код ошибки", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = GeneratePdfPost200Response.class)))
    })
    @RequestMapping(method = RequestMethod.POST, value = PATH_GENERATE_PDF_POST, produces = { "application/json" },
        consumes = { "application/json" })
    default ResponseEntity<GeneratePdfPost200Response> generatePdfPost(
        @Parameter(name = "EventGraphDTO", description = "Граф событий", required = true) @Valid @RequestBody EventGraphDTO eventGraphDTO,
        @Parameter(name = "serviceIds", description = "Идентификаторы сервисов; по умолчанию все", in = ParameterIn.QUERY) @RequestParam(value = "serviceIds", required = false) List<UUID> serviceIds
    ) {
        // Per-service PDF export with the same graph body and optional serviceIds as the other
        // exports. Its link is served by the download route with exportType pdf.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    @Operation(operationId = "generateAllServicePdfPost", summary = "Сгенерировать общий PDF по всем сервисам графа", tags = { "Documentation" }, responses = {
        @ApiResponse(responseCode = "200", description = "PDF-документ", content = @Content(mediaType = "application/octet-stream",
            schema = @Schema(implementation = Resource.class))),
        @ApiResponse(responseCode = "500", description = "Ошибка генерации", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.POST, value = PATH_GENERATE_ALL_SERVICE_PDF_POST, produces = { "application/octet-stream", "application/json" },
        consumes = { "application/json" })
    default ResponseEntity<Resource> generateAllServicePdfPost(
        @Parameter(name = "EventGraphDTO", description = "Граф событий", required = true) @Valid @RequestBody EventGraphDTO eventGraphDTO
    ) {
        // Unlike the per-service exports, this route has no serviceIds filter, and its 200 body is
        // the PDF itself rather than a link. Failures are documented as 500 with a JSON body,
        // which is why application/json is also listed in produces.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    @Operation(operationId = "downloadExportTypeTaskIdGet", summary = "Скачать сформированную документацию", tags = { "Documentation" }, responses = {
        @ApiResponse(responseCode = "200", description = "Файл документации", content = @Content(mediaType = "application/octet-stream",
            schema = @Schema(implementation = Resource.class))),
        @ApiResponse(responseCode = "400", description = "Неизвестный формат или задача", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.GET, value = PATH_DOWNLOAD_EXPORT_TYPE_TASK_ID_GET,
        produces = { "application/octet-stream", "text/markdown", "application/pdf", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/json" })
    default ResponseEntity<Resource> downloadExportTypeTaskIdGet(
        @Parameter(name = "exportType", description = "Формат: markdown, pdf или docx", required = true, in = ParameterIn.PATH) @PathVariable("exportType") String exportType,
        @Parameter(name = "taskId", description = "Идентификатор задачи из ссылки на скачивание", required = true, in = ParameterIn.PATH) @PathVariable("taskId") String taskId
    ) {
        // Both path segments arrive as plain strings. The documented exportType values are
        // markdown, pdf and docx, and an unknown format or task is documented as 400. produces
        // covers each export's media type plus JSON for error bodies, so a client must accept at
        // least one of them or it gets 406.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }
}
