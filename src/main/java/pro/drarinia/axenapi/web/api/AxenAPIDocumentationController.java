package pro.drarinia.axenapi.web.api;

import jakarta.validation.Valid;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;
import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import pro.drarinia.axenapi.web.annotation.NonCloudProfile;
import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.exception.AxenApiException;
import pro.drarinia.axenapi.web.exception.BadRequestException;
import pro.drarinia.axenapi.web.exception.InvalidRequestException;
import pro.drarinia.axenapi.web.exception.PageConflictException;
import pro.drarinia.axenapi.web.exception.PageNotFoundException;
import pro.drarinia.axenapi.web.exception.git.GitExceptionNoChanges;
import pro.drarinia.axenapi.web.graph.EventGraphFacade;
import pro.drarinia.axenapi.web.model.AddFileDocumentPageResponse;
import pro.drarinia.axenapi.web.model.AddPageLinkRequest;
import pro.drarinia.axenapi.web.model.BaseResponse;
import pro.drarinia.axenapi.web.model.CreateDocumentPageRequest;
import pro.drarinia.axenapi.web.model.CreateDocumentPageResponse;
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
import pro.drarinia.axenapi.web.model.NodeDTO;
import pro.drarinia.axenapi.web.model.RenameDocumentPageRequest;
import pro.drarinia.axenapi.web.model.RenameDocumentPageResponse;
import pro.drarinia.axenapi.web.model.ValidateLinksResponse;
import pro.drarinia.axenapi.web.service.AllServicePdf;
import pro.drarinia.axenapi.web.service.CodeService;
import pro.drarinia.axenapi.web.service.DocumentationGraphLinkService;
import pro.drarinia.axenapi.web.service.EventGraphService;
import pro.drarinia.axenapi.web.service.FileDocumentService;
import pro.drarinia.axenapi.web.service.LocalDocumentationProvider;
import pro.drarinia.axenapi.web.service.MessageHelper;
import pro.drarinia.axenapi.web.service.docs.AllServicePdfGenerationService;
import pro.drarinia.axenapi.web.service.docs.ExportService;
import pro.drarinia.axenapi.web.service.docs.SpecService;
import pro.drarinia.axenapi.web.service.git.GitCommandService;

/**
 * REST-контроллер для управления документацией AxenAPI.
 * 
 * <p>Этот контроллер предоставляет следующие возможности:
 * <ul>
 *     <li>Создание, переименование, перемещение и удаление страниц документации</li>
 *     <li>Генерация спецификаций API по графу событий</li>
 *     <li>Генерация кода по графу событий</li>
 *     <li>Экспорт документации в форматы MD, DOCX, PDF</li>
 *     <li>Генерация общего PDF по всем сервисам</li>
 *     <li>Привязка страниц документации к графу событий и проверка связей</li>
 *     <li>Добавление и удаление вложенных файлов на страницах документации</li>
 *     <li>Синхронизация документации</li>
 * </ul>
 * 
 * <p>Основная работа со страницами документации осуществляется через {@link LocalDocumentationProvider}.
 * 
 * @see LocalDocumentationProvider
 * @see DocumentationGraphLinkService
 * @see FileDocumentService
 * @see EventGraphService
 */
@Slf4j
@Validated
@RestController
@NonCloudProfile
@RequiredArgsConstructor
public class AxenAPIDocumentationController implements DocumentationApi {

    private final MessageHelper messageHelper;
    private final SpecService specService;
    private final CodeService codeService;
    private final AllServicePdfGenerationService allServicePdfGenerationService;
    private final LocalDocumentationProvider localDocumentationProvider;
    private final DocumentationGraphLinkService documentationGraphLinkService;
    private final FileDocumentService fileDocumentService;
    private final GitCommandService gitCommandService;
    private final EventGraphService eventGraphService;
    private final ExportService exportService;


    /**
     * Создание новой страницы документации.
     *
     * @param createDocumentPageRequest запрос с данными для создания страницы
     * @return HTTP 201 и ссылка на созданную страницу в заголовке Location
     * HTTP 409 при конфликте (страница уже существует)
     * HTTP 400 при некорректном запросе или ошибке создания
     * HTTP 500 при внутренней ошибке сервера
     */
    @Override
    public ResponseEntity documentationPagesPost(@Valid @RequestBody CreateDocumentPageRequest createDocumentPageRequest) {
        // The catch clauses below are tried in order and the first match wins, so the specific
        // page exceptions must stay above AxenApiException, and that above Exception, or their
        // status codes would be lost.
        try {
            CreateDocumentPageResponse response = localDocumentationProvider.createPage(createDocumentPageRequest);

            HttpHeaders headers = new HttpHeaders();
            // The Location header carries the page's relative path as returned by the provider,
            // not an absolute URL.
            headers.add("Location", response.getRelativePath());

            // Формирование ответа в формате DocumentationPageInfo
            DocumentationPageInfo pageInfo = localDocumentationProvider.getPageInfoByContentPath(response.getRelativePath());

            return ResponseEntity
                    .status(HttpStatus.CREATED)
                    .headers(headers)
                    .body(pageInfo);
        } catch (PageConflictException e) {
            // Here the message field holds the raw message key from AppCodeMessageKey, unlike the
            // rename and delete handlers, which resolve text through messageHelper.
            BaseResponse error = new BaseResponse(
                    e.getAppCodeMessageKey().getCode(),
                    e.getAppCodeMessageKey().getMessageKey(),
                    "ERROR");
            return ResponseEntity
                    .status(HttpStatus.CONFLICT)
                    .body(error);
        } catch (PageNotFoundException e) {
            return ResponseEntity.status(HttpStatus.NOT_FOUND)
                    .body(BaseResponse.builder()
                            .status("ERROR")
                            .code(e.getAppCodeMessageKey().getCode())
                            .message(messageHelper.getMessage(e))
                            .build());
        } catch (InvalidRequestException e) {
            BaseResponse error = new BaseResponse(
                    e.getAppCodeMessageKey().getCode(),
                    e.getAppCodeMessageKey().getMessageKey(),
                    "ERROR");
            return ResponseEntity
                    .status(HttpStatus.BAD_REQUEST)
                    .body(error);
        } catch (BadRequestException e) {
            BaseResponse error = new BaseResponse(
                    e.getAppCodeMessageKey().getCode(),
                    e.getAppCodeMessageKey().getMessageKey(),
                    "ERROR");
            return ResponseEntity
                    .status(HttpStatus.BAD_REQUEST)
                    .body(error);
        } catch (AxenApiException e) {
            BaseResponse error = new BaseResponse(
                    e.getAppCodeMessageKey().getCode(),
                    e.getAppCodeMessageKey().getMessageKey(),
                    "ERROR");
            return ResponseEntity
                    .status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(error);
        } catch (Exception e) {
            // Unexpected errors get the fixed code 500 and a fixed message; the exception itself
            // is neither logged nor exposed to the client.
            BaseResponse error = new BaseResponse(
                    500,
                    "Внутренняя ошибка при создании страницы",
                    "ERROR");
            return ResponseEntity
                    .status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(error);
        }
    }

    /**
     * Генерация спецификации API по графу событий.
     *
     * @param eventGraphDTO DTO с графом событий (узлы и связи сервисов)
     * @param format        формат спецификации (по умолчанию "json")
     * @return HTTP 200 и сгенерированная спецификация в body
     */
    @Override
    public ResponseEntity generateSpecPost(
            @Valid @RequestBody EventGraphDTO eventGraphDTO,
            @RequestParam(value = "format", required = false, defaultValue = "json") String format) {
        // The format defaults to "json" when the query parameter is absent; other values are
        // passed to specService unchanged.
        GenerateSpecPost200Response response = specService.generateSpec(eventGraphDTO, format);
        return ResponseEntity.ok(response);
    }

    /**
     * Генерация кода по графу событий (ZIP-архив).
     *
     * @param request запрос с графом событий, идентификаторами сервисов и URL брокеров сообщений
     * @return ZIP-архив как Resource с заголовками для скачивания
     * HTTP 204 (No Content), если архив оказался пустым
     */
    @Override
    public ResponseEntity<Resource> generateCodePost(@Valid @RequestBody GenerateCodeRequest request) {
        EventGraphDTO eventGraph = request.getEventGraph();
        List<UUID> serviceIds = request.getServiceIds();
        Map<String, String> brokerUrls = request.getBrokerUrls();

        // Node names are collected only for the log line below; they do not affect generation.
        List<String> nodeNames = eventGraph.getNodes().stream()
                .map(NodeDTO::getName)
                .toList();
        // This reads getNodes() and getLinks() directly, so a graph with either list null fails
        // here before any code is generated.
        log.info(messageHelper.getMessage("axenapi.info.obtain.graph.node.link", eventGraph.getNodes().size(), eventGraph.getLinks().size(), nodeNames));

        byte[] generatedCode = codeService.generateCode(eventGraph, serviceIds, brokerUrls);
        
        // Both a null and a zero-length result count as an empty archive and produce 204 with no
        // body rather than an empty ZIP download.
        if (generatedCode == null || generatedCode.length == 0) {
            log.warn(messageHelper.getMessage(AppCodeMessageKey.WARN_EMPTY_ARCHIVE_GEN));
            return ResponseEntity.noContent().build();
        }
        
        log.info(messageHelper.getMessage("axenapi.info.method.generate.code.return.archive", generatedCode.length));
        ByteArrayResource resource = new ByteArrayResource(generatedCode);

        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_OCTET_STREAM);
        // The download name is always "archive.zip", whatever services were selected.
        httpHeaders.setContentDispositionFormData("attachment", "archive.zip");
        return ResponseEntity.ok()
                .headers(httpHeaders)
                .body(resource);
    }

    /**
     * Генерация документации в формате Markdown по графу событий.
     *
     * @param graph      граф событий как DTO
     * @param serviceIds список выбранных идентификаторов сервисов (опционально)
     * @return HTTP 200 и содержимое Markdown-документации в body
     */
    @Override
    public ResponseEntity<GenerateMarkdownPost200Response> generateMarkdownPost(@Valid @RequestBody EventGraphDTO graph,
            @RequestParam(value = "serviceIds", required = false) List<UUID> serviceIds) {

        // When serviceIds is omitted it arrives as null and is passed to the export service as is;
        // the same holds for the DOCX and PDF handlers.
        GenerateMarkdownPost200Response result = exportService.generateMd(new EventGraphFacade(graph), serviceIds);
        return ResponseEntity.ok(result);
    }

    /**
     * Генерация документации в формате DOCX по графу событий.
     *
     * @param graph      граф событий как DTO
     * @param serviceIds список выбранных идентификаторов сервисов (опционально)
     * @return HTTP 200 и DOCX документ, представленный в {@link GenerateDocxPost200Response}
     */
    @Override
    public ResponseEntity<GenerateDocxPost200Response> generateDocxPost(
            @Valid @RequestBody EventGraphDTO graph,
            @RequestParam(value = "serviceIds", required = false)
            List<UUID> serviceIds) {

        GenerateDocxPost200Response response =
                exportService.generateDocx(new EventGraphFacade(graph), serviceIds);

        return ResponseEntity.ok(response);
    }

    /**
     * Генерация документации в формате PDF по графу событий.
     *
     * @param graph      граф событий как DTO
     * @param serviceIds список выбранных идентификаторов сервисов (опционально)
     * @return HTTP 200 и PDF документ в body
     */
    @Override
    public ResponseEntity<GeneratePdfPost200Response> generatePdfPost(@Valid @RequestBody EventGraphDTO graph,
            @RequestParam(value = "serviceIds", required = false) List<UUID> serviceIds) {

        return ResponseEntity.ok(exportService.generatePdf(new EventGraphFacade(graph), serviceIds));
    }

    /**
     * Генерация общего PDF-документа по всем сервисам графа.
     *
     * @param eventGraphDTO DTO с графом событий
     * @return PDF-файл как Resource с заголовками для скачивания
     */
    @Override
    public ResponseEntity<Resource> generateAllServicePdfPost(@Valid @RequestBody EventGraphDTO eventGraphDTO) {
        // Генерация PDF из графа
        AllServicePdf allPdf = allServicePdfGenerationService.generateAllServicesPDF(eventGraphDTO);
        // Whatever bytes the combined PDF holds are sent as is; this handler does no empty check,
        // unlike code generation.
        byte[] pdfBytes = allPdf.getCombinedPdfBytes();
        // A random UUID makes each download name unique, for example "documentation_<uuid>.pdf",
        // so repeated exports do not collide on the client.
        String filename = "documentation_" + java.util.UUID.randomUUID() + ".pdf";

        ByteArrayResource resource = new ByteArrayResource(pdfBytes);

        return ResponseEntity.ok()
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"" + filename + "\"")
                .contentType(MediaType.APPLICATION_OCTET_STREAM)
                .body(resource);
    }

    /**
     * Скачивание документации, сформированной generateMarkdown/generatePdf/generateDocx.
     *
     * @param exportType формат: markdown, pdf или docx
     * @param taskId     идентификатор задачи из ссылки на скачивание
     * @return файл документации; неизвестный формат или задача - HTTP 400
     */
    @Override
    public ResponseEntity<Resource> downloadExportTypeTaskIdGet(String exportType, String taskId) {
        // неизвестный формат передаётся как null: export отвечает IllegalArgumentException, то есть 400
        ExportService.ExportType type = Arrays.stream(ExportService.ExportType.values())
                .filter(t -> t.name().equals(exportType))
                .findFirst()
                .orElse(null);
        Resource resource = exportService.export(type, taskId);
        MediaType contentType = switch (type) {
            case markdown -> new MediaType("text", "markdown", StandardCharsets.UTF_8);
            case pdf -> MediaType.APPLICATION_PDF;
            case docx -> MediaType.parseMediaType("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        };
        return ResponseEntity.ok()
                .contentType(contentType)
                .header(HttpHeaders.CONTENT_DISPOSITION, ContentDisposition.attachment()
                        .filename(resource.getFilename() == null ? "documentation" : resource.getFilename()).build().toString())
                .body(resource);
    }

    /**
     * Переименование страницы документации.
     *
     * @param renameDocumentPageRequest запрос на переименование страницы
     * @return HTTP 200 с информацией о переименованной странице и заголовком Content-Location
     * HTTP 404 если страница не найдена
     * HTTP 409 при конфликте имён
     * HTTP 400 при некорректном запросе
     * HTTP 500 при внутренней ошибке
     */
    @Override
    public ResponseEntity documentationPagesRenamePost(@Valid @RequestBody RenameDocumentPageRequest renameDocumentPageRequest) {
        // The rename handler maps exceptions the same way as page creation, but resolves the
        // message text through messageHelper.
        try {
            RenameDocumentPageResponse response = localDocumentationProvider.renamePage(renameDocumentPageRequest);
            HttpHeaders headers = new HttpHeaders();
            // Content-Location points to the page's new relative path, so clients can follow the
            // rename without a second lookup.
            headers.add("Content-Location", response.getRelativePath());
            return ResponseEntity.ok()
                    .headers(headers)
                    .body(response);
        } catch (PageNotFoundException e) {
            return ResponseEntity.status(HttpStatus.NOT_FOUND)
                    .body(BaseResponse.builder()
                            .status("ERROR")
                            .code(e.getAppCodeMessageKey().getCode())
                            .message(messageHelper.getMessage(e))
                            .build());
        } catch (PageConflictException e) {
            return ResponseEntity.status(HttpStatus.CONFLICT)
                    .body(BaseResponse.builder()
                            .status("ERROR")
                            .code(e.getAppCodeMessageKey().getCode())
                            .message(messageHelper.getMessage(e))
                            .build());
        } catch (InvalidRequestException e) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(BaseResponse.builder()
                            .status("ERROR")
                            .code(e.getAppCodeMessageKey().getCode())
                            .message(messageHelper.getMessage(e))
                            .build());
        } catch (AxenApiException e) {
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(BaseResponse.builder()
                            .status("ERROR")
                            .code(e.getAppCodeMessageKey().getCode())
                            .message(messageHelper.getMessage(e))
                            .build());
        } catch (Exception e) {
            // For unexpected errors the exception message is put into the localized text, so
            // internal details can reach the client.
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(BaseResponse.builder()
                            .status("ERROR")
                            .code(AppCodeMessageKey.RESP_ERROR_SERVER_RENAME_PAGE.getCode())
                            .message(messageHelper.getMessage(AppCodeMessageKey.RESP_ERROR_SERVER_RENAME_PAGE.getMessageKey(), e.getMessage()))
                            .build());
        }
    }

    /**
     * Перемещение страницы документации.
     *
     * @param request запрос на перемещение страницы
     * @return HTTP 200 с информацией о перемещённой странице и заголовком Content-Location
     */
    @Override
    public ResponseEntity documentationPagesMovePost(@Valid @RequestBody MoveDocumentPageRequest request) {
        // Move has no exception mapping here; any failure leaves this method and is handled
        // outside the controller.
        MoveDocumentPageResponse response = localDocumentationProvider.movePage(request);
        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Location", response.getRelativePath());
        return ResponseEntity.ok()
                .headers(headers)
                .body(response);
    }

    /**
     * Удаление страницы документации.
     *
     * @param request запрос на удаление страницы
     * @return HTTP 200 с информацией об удалённой странице и заголовком X-Parent-Has-Children
     * HTTP 404 если страница не найдена
     * HTTP 400 при некорректном запросе
     * HTTP 500 при внутренней ошибке
     */
    @Override
    public ResponseEntity documentationPagesDelete(@Valid @RequestBody DeleteDocumentPageRequest request) {
        // Unlike rename, delete has no separate AxenApiException clause, so every other failure
        // falls to the generic 500 below.
        try {
            DeleteDocumentPageResponse response = localDocumentationProvider.deletePage(request);
            HttpHeaders headers = new HttpHeaders();
            // String.valueOf turns a null flag into the text "null", so clients may see "true",
            // "false" or "null" in this header.
            headers.add("X-Parent-Has-Children", String.valueOf(response.getParentHasChildren()));
            return ResponseEntity.ok()
                    .headers(headers)
                    .body(response);
        } catch (PageNotFoundException e) {
            return ResponseEntity.status(HttpStatus.NOT_FOUND)
                    .body(BaseResponse.builder()
                            .status("ERROR")
                            .code(e.getAppCodeMessageKey().getCode())
                            .message(messageHelper.getMessage(e))
                            .build());
        } catch (InvalidRequestException e) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(BaseResponse.builder()
                            .status("ERROR")
                            .code(e.getAppCodeMessageKey().getCode())
                            .message(messageHelper.getMessage(e))
                            .build());
        } catch (Exception e) {
            // Only this generic branch logs the stack trace; the mapped 404 and 400 cases return
            // without logging.
            log.error("Ошибка при удалении страницы", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(BaseResponse.builder()
                            .status("ERROR")
                            .code(AppCodeMessageKey.RESP_ERROR_SERVER_DELETE_PAGE.getCode())
                            .message(messageHelper.getMessage(AppCodeMessageKey.RESP_ERROR_SERVER_DELETE_PAGE.getMessageKey(), e.getMessage()))
                            .build());
        }
    }

    /**
     * Создание связи между страницей документации и графом событий.
     *
     * @param addPageLinkRequest запрос с данными для создания связи (включая граф событий)
     * @return HTTP 200 и обновлённый граф событий в body
     * HTTP 400 если граф не передан или запрос некорректен
     * HTTP 404 если страница не найдена
     * HTTP 500 при внутренней ошибке
     */
    @Override
    public ResponseEntity documentationPagesLinkPost(@Valid @RequestBody AddPageLinkRequest addPageLinkRequest) {
        try {
            // A missing graph is rejected before the link service runs, so nothing is written for
            // such a request.
            if (addPageLinkRequest.getEventGraph() == null) {
                return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                        .body(BaseResponse.builder()
                                .status("ERROR")
                                .code(AppCodeMessageKey.RESP_ERROR_VALID_EVENT_GRAPH_NULL.getCode())
                                .message(messageHelper.getMessage(AppCodeMessageKey.RESP_ERROR_VALID_EVENT_GRAPH_NULL.getMessageKey()))
                                .build());
            }

            // The link service returns the updated graph, which becomes the response body.
            EventGraphDTO updatedGraph = documentationGraphLinkService.linkPageFromApi(addPageLinkRequest);

            // The log text states that the graph, _page_links.json and the repository are all
            // saved by the service call above.
            log.info("Связь страницы с графом сохранена (граф, _page_links.json, репозиторий)");
            return ResponseEntity.ok(updatedGraph);
        } catch (PageNotFoundException e) {
            return ResponseEntity.status(HttpStatus.NOT_FOUND)
                    .body(BaseResponse.builder()
                            .status("ERROR")
                            .code(e.getAppCodeMessageKey().getCode())
                            .message(messageHelper.getMessage(e))
                            .build());
        } catch (InvalidRequestException e) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(BaseResponse.builder()
                            .status("ERROR")
                            .code(e.getAppCodeMessageKey().getCode())
                            .message(messageHelper.getMessage(e))
                            .build());
        } catch (BadRequestException e) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(BaseResponse.builder()
                            .status("ERROR")
                            .code(e.getAppCodeMessageKey().getCode())
                            .message(messageHelper.getMessage(e))
                            .build());
        } catch (AxenApiException e) {
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(BaseResponse.builder()
                            .status("ERROR")
                            .code(e.getAppCodeMessageKey().getCode())
                            .message(messageHelper.getMessage(e))
                            .build());
        } catch (Exception e) {
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(BaseResponse.builder()
                            .status("ERROR")
                            .code(AppCodeMessageKey.RESP_UNEXPECTED_ERROR.getCode())
                            .message(messageHelper.getMessage(AppCodeMessageKey.RESP_UNEXPECTED_ERROR.getMessageKey(), e.getMessage()))
                            .build());
        }
    }

    /**
     * Валидация связей между страницами документации и графом событий.
     *
     * @param body тело запроса (не используется)
     * @return HTTP 200 и результат валидации
     * HTTP 400 при некорректном запросе
     * HTTP 500 при внутренней ошибке
     */
    @Override
    public ResponseEntity documentationPagesLinksValidatePost(Object body) {

        // Validation takes no input; it works only on state already held by the link service.
        try {
            // Содержимое тела запроса игнорируется
            ValidateLinksResponse resp = documentationGraphLinkService.validateLinks();
            // The same exception mapping is used here as for linking, without a 404 branch.
            return ResponseEntity.ok(resp);
        } catch (BadRequestException e) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(BaseResponse.builder()
                            .status("ERROR")
                            .code(e.getAppCodeMessageKey().getCode())
                            .message(messageHelper.getMessage(e))
                            .build());
        } catch (AxenApiException e) {
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(BaseResponse.builder()
                            .status("ERROR")
                            .code(e.getAppCodeMessageKey().getCode())
                            .message(messageHelper.getMessage(e))
                            .build());
        } catch (Exception e) {
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(BaseResponse.builder()
                            .status("ERROR")
                            .code(AppCodeMessageKey.RESP_UNEXPECTED_ERROR.getCode())
                            .message(messageHelper.getMessage(AppCodeMessageKey.RESP_UNEXPECTED_ERROR.getMessageKey(), e.getMessage()))
                            .build());
        }
    }

    /**
     * Добавление файла на страницу документации.
     *
     * @param targetFileDirectory относительный путь к целевой директории страницы документации
     * @param file                загруженный файл (MultipartFile)
     * @return HTTP 201 и относительный путь к добавленному файлу
     */
    @Override
    public ResponseEntity<AddFileDocumentPageResponse> documentationPagesFilePost(String targetFileDirectory, MultipartFile file) {
        // The file is written to the page directory before Git is involved, so if staging throws
        // anything other than GitExceptionNoChanges the file stays on disk and the request fails.
        log.info(messageHelper.getMessage("axenapi.info.add.doc.file.start", targetFileDirectory));

        // The service returns the stored file's relative path, which is then used both for Git
        // staging and in the response.
        String relativeFilePath = fileDocumentService.addFileToDocumentPage(file, targetFileDirectory);

        try {
            // If there is nothing to stage, the outcome is logged exactly as a success.
            gitCommandService.addFile(relativeFilePath);
            log.info(messageHelper.getMessage("axenapi.info.add.doc.file.success", relativeFilePath));
        } catch (GitExceptionNoChanges e) {
            // Отсутствие изменений для Git не считается ошибкой
            log.info(messageHelper.getMessage("axenapi.info.add.doc.file.success", relativeFilePath));
        }

        // 201 is returned whether or not Git recorded a change.
        return ResponseEntity.status(HttpStatus.CREATED)
                .body(AddFileDocumentPageResponse.builder()
                        .relativeFilePath(relativeFilePath)
                        .build());
    }

    /**
     * Удаление вложенного файла со страницы документации.
     *
     * @param request запрос с полем relativeFilePath (относительный путь к файлу)
     * @return HTTP 200 при успешном удалении
     */
    @Override
    public ResponseEntity documentationPagesFileDelete(@Valid @RequestBody DeleteFileDocumentPageRequest request) {
        // The same relative path is used for deletion and for Git staging, so both refer to one
        // file.
        String relativeFilePath = request.getRelativeFilePath();
        log.info(messageHelper.getMessage("axenapi.info.delete.doc.file.start", relativeFilePath));

        // The file is removed first; the following addFile call then stages that path after the
        // removal.
        fileDocumentService.deleteFileFromDocumentPage(relativeFilePath);

        try {
            // As with upload, only GitExceptionNoChanges is tolerated; other Git failures leave
            // the file deleted but fail the request.
            gitCommandService.addFile(relativeFilePath);
            log.info(messageHelper.getMessage("axenapi.info.delete.doc.file.success", relativeFilePath));
        } catch (GitExceptionNoChanges e) {
            // Отсутствие изменений для Git не считается ошибкой
            log.info(messageHelper.getMessage("axenapi.info.delete.doc.file.success", relativeFilePath));
        }

        // Success returns 200 with an empty body.
        return ResponseEntity.ok().build();
    }

    /**
     * Синхронизация документации.
     *
     * @return HTTP 204 No Content при успешной синхронизации
     */
    @Override
    public ResponseEntity<Void> documentationSynchronizePost() {
        // Synchronization returns nothing, so any failure can only surface as an exception from
        // the provider.
        localDocumentationProvider.synchronize();
        // A successful run always answers 204 with no body.
        return ResponseEntity.noContent().build();
    }
}
