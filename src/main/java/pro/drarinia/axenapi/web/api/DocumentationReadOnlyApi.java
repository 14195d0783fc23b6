/*
 * Declares five read-only documentation HTTP endpoints for Spring: fetch a page by UUID, download
 * a file by relative path, build the tree of levels down to a page, list one level, and search
 * pages by title with paging. Each endpoint is a default method that an implementing controller
 * overrides. The default body consults only getRequest: when a request is present, it scans the
 * Accept header and passes a canned JSON example to ApiUtil.setExampleResponse for the first
 * JSON-compatible media type. Every default body then returns 501 Not Implemented with no body,
 * whether or not an example was written. Because getRequest itself defaults to empty, an
 * implementer must override it before any example is produced.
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
import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.Optional;
import java.util.UUID;

import org.springframework.core.io.Resource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.context.request.NativeWebRequest;

import pro.drarinia.axenapi.web.model.BaseResponse;
import pro.drarinia.axenapi.web.model.DocumentationPageByUuidResponse;
import pro.drarinia.axenapi.web.model.DocumentationPageUuid404Response;
import pro.drarinia.axenapi.web.model.DocumentationTreeByPathPostRequest;
import pro.drarinia.axenapi.web.model.DocumentationTreeLevel;
import pro.drarinia.axenapi.web.model.DocumentationTreeLevelPostRequest;
import pro.drarinia.axenapi.web.model.DocumentationTreeResponse;
import pro.drarinia.axenapi.web.model.PageDocumentationSearchResult;

/**
 * API для чтения документации AxenAPI.
 * <p>
 * Предоставляет методы для получения информации о страницах документации,
 * файлах, иерархии страниц и поиска контента.
 * <p>
 * Все эндпоинты работают только на чтение (read-only).
 */
@Validated
@Tag(name = "DocumentationReadOnly", description = "the DocumentationReadOnly API")
public interface DocumentationReadOnlyApi {

    String PATH_DOCUMENTATION_PAGE_UUID_GET = "/documentation/page/{uuid}";
    String PATH_DOCUMENTATION_PAGES_FILE_GET = "/documentation/pages/file";
    String PATH_DOCUMENTATION_TREE_BY_PATH_POST = "/documentation/tree/byPath";
    String PATH_DOCUMENTATION_TREE_LEVEL_POST = "/documentation/tree/level";
    String PATH_SEARCH_DOCUMENTATION_PAGES = "/documentation/search";

    /**
     * Gives every default endpoint body its access to the current request. With this default, each
     * ifPresent block below is skipped and the endpoint returns a bare 501. An implementer that
     * returns its injected NativeWebRequest turns on the example bodies for all five endpoints at
     * once.
     */
    default Optional<NativeWebRequest> getRequest() {
        return Optional.empty();
    }

    /**
     * GET /documentation/page/{uuid} : Получение страницы документации по UUID
     * Возвращает информацию о странице документации по её UUID. Включает относительное расположение файла и UUID страницы. 
     *
     * @param uuid UUID страницы документации (required)
     * @return Информация о странице успешно получена (status code 200)
     *         or Страница с указанным UUID не найдена (status code 404)
     *         or Внутренняя ошибка при получении страницы (status code 500)
     */
    @Operation(
        operationId = "documentationPageUuidGet",
        summary = "Получение страницы документации по UUID",
        description = "Возвращает информацию о странице документации по её UUID. Включает относительное расположение файла и UUID страницы. ",
        tags = {  "DocumentationReadOnly" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Информация о странице успешно получена", content = @Content(mediaType = "application/json", schema = @Schema(implementation = DocumentationPageByUuidResponse.class))),
            @ApiResponse(responseCode = "404", description = "Страница с указанным UUID не найдена", content = @Content(mediaType = "application/json", schema = @Schema(implementation = DocumentationPageUuid404Response.class))),
            @ApiResponse(responseCode = "500", description = "Внутренняя ошибка при получении страницы", content = @Content(mediaType = "application/json", schema = @Schema(implementation = BaseResponse.class)))
        }
    )
    @RequestMapping(
        method = RequestMethod.GET,
        value = "/documentation/page/{uuid}",
        produces = { "application/json" }
    )
    default ResponseEntity<DocumentationPageByUuidResponse> documentationPageUuidGet(
@Parameter(name = "uuid", description = "UUID страницы документации", required = true, in = ParameterIn.PATH) @PathVariable("uuid") UUID uuid
    ) {
        // Runs only when getRequest yields a request. parseMediaTypes splits the Accept header
        // into media types in header order. A missing or empty header gives an empty list, so no
        // example is written. A malformed header makes parseMediaTypes throw
        // InvalidMediaTypeException before anything is written.
        getRequest().ifPresent(request -> {
            for (MediaType mediaType : MediaType.parseMediaTypes(request.getHeader(HttpHeaders.ACCEPT))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"filePath\" : \"API/Authentication/OAuth.md\", \"linkedObjects\" : [ { \"id\" : \"f1be6154-8da8-442f-a02f-3cd940ebe351\", \"type\" : \"SERVICE\" }, { \"id\" : \"f1be6154-8da8-442f-a02f-3cd940ebe351\", \"type\" : \"SERVICE\" } ], \"title\" : \"OAuth Authentication\", \"uuid\" : \"48f44905-8dfc-42dc-a214-f82d13ff7aaf\", \"content\" : \"content\", \"tags\" : [ \"api\", \"authentication\", \"oauth\" ] }";
                    // The example describes a page with its relative filePath, title, content,
                    // tags and linked objects. Every endpoint makes this same call with the
                    // request, the content type string and the example text; only the text
                    // differs.
                    ApiUtil.setExampleResponse(request, "application/json", exampleString);
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"code\" : 40401, \"message\" : \"Страница с указанным UUID не найдена\", \"uuid\" : \"48f44905-8dfc-42dc-a214-f82d13ff7aaf\", \"status\" : \"ERROR\" }";
                    ApiUtil.setExampleResponse(request, "application/json", exampleString);
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"code\" : 50001, \"message\" : \"Empty response from specification generator\", \"status\" : \"ERROR\" }";
                    ApiUtil.setExampleResponse(request, "application/json", exampleString);
                    break;
                }
            }
        });
        // The status stays 501 whatever the Accept header held, and the default body never reads
        // uuid. Serving real pages, and the 404 and 500 bodies listed in the annotations, requires
        // overriding the whole method.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);

    }

    /**
     * GET /documentation/pages/file : Получение файла со страницы документации
     * Возвращает файл из каталога документации по относительному пути. Поддерживает скачивание и предпросмотр в браузере. 
     *
     * @param filePath Относительный путь к файлу от корня документации (required)
     * @return Файл успешно получен (status code 200)
     *         or Файл не найден (status code 404)
     *         or Внутренняя ошибка при получении файла (status code 500)
     */
    @Operation(
        operationId = "documentationPagesFileGet",
        summary = "Получение файла со страницы документации",
        description = "Возвращает файл из каталога документации по относительному пути. Поддерживает скачивание и предпросмотр в браузере. ",
        tags = {  "DocumentationReadOnly" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Файл успешно получен", content = {
                @Content(mediaType = "application/octet-stream", schema = @Schema(implementation = Resource.class)),
                @Content(mediaType = "image/png", schema = @Schema(implementation = Resource.class)),
                @Content(mediaType = "image/jpeg", schema = @Schema(implementation = Resource.class)),
                @Content(mediaType = "application/json", schema = @Schema(implementation = Resource.class))
            }),
            @ApiResponse(responseCode = "404", description = "Файл не найден", content = {
                @Content(mediaType = "application/octet-stream", schema = @Schema(implementation = BaseResponse.class)),
                @Content(mediaType = "image/png", schema = @Schema(implementation = BaseResponse.class)),
                @Content(mediaType = "image/jpeg", schema = @Schema(implementation = BaseResponse.class)),
                @Content(mediaType = "application/json", schema = @Schema(implementation = BaseResponse.class))
            }),
            @ApiResponse(responseCode = "500", description = "Внутренняя ошибка при получении файла", content = {
                @Content(mediaType = "application/octet-stream", schema = @Schema(implementation = BaseResponse.class)),
                @Content(mediaType = "image/png", schema = @Schema(implementation = BaseResponse.class)),
                @Content(mediaType = "image/jpeg", schema = @Schema(implementation = BaseResponse.class)),
                @Content(mediaType = "application/json", schema = @Schema(implementation = BaseResponse.class))
            })
        }
    )
    @RequestMapping(
        method = RequestMethod.GET,
        value = "/documentation/pages/file",
        produces = { "application/octet-stream", "image/png", "image/jpeg", "application/json" }
    )
    default ResponseEntity<Resource> documentationPagesFileGet(
@NotNull @Parameter(name = "filePath", description = "Относительный путь к файлу от корня документации", required = true, in = ParameterIn.QUERY) @Valid @RequestParam(value = "filePath", required = true) String filePath
    ) {
        getRequest().ifPresent(request -> {
            for (MediaType mediaType : MediaType.parseMediaTypes(request.getHeader(HttpHeaders.ACCEPT))) {
                // Unlike the other endpoints, the first matching branch here writes the
                // error-shaped example (code 50001, status ERROR), not a description of file
                // content.
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"code\" : 50001, \"message\" : \"Empty response from specification generator\", \"status\" : \"ERROR\" }";
                    ApiUtil.setExampleResponse(request, "application/json", exampleString);
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"code\" : 50001, \"message\" : \"Empty response from specification generator\", \"status\" : \"ERROR\" }";
                    ApiUtil.setExampleResponse(request, "application/json", exampleString);
                    break;
                }
            }
        });
        // Returns 501 with no Resource body. filePath is declared @NotNull and required, so a
        // request without it fails parameter binding before this body runs. The default body never
        // reads filePath, so any check on the path is left to the overriding method.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);

    }

    /**
     * POST /documentation/tree/byPath : Построение дерева документации по пути к странице
     * Принимает путь к странице документации и возвращает информацию о всех уровнях дерева от корня до указанной страницы. Для каждого уровня возвращается информация о всех страницах на этом уровне (имя, тег, связанные объекты, путь до страницы, наличие детей). 
     *
     * @param documentationTreeByPathPostRequest  (required)
     * @return Информация о дереве документации до указанной страницы (status code 200)
     *         or Некорректный путь к странице (status code 400)
     *         or Страница не найдена (status code 404)
     *         or Внутренняя ошибка при построении дерева (status code 500)
     */
    @Operation(
        operationId = "documentationTreeByPathPost",
        summary = "Построение дерева документации по пути к странице",
        description = "Принимает путь к странице документации и возвращает информацию о всех уровнях дерева от корня до указанной страницы. Для каждого уровня возвращается информация о всех страницах на этом уровне (имя, тег, связанные объекты, путь до страницы, наличие детей). ",
        tags = {  "DocumentationReadOnly" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Информация о дереве документации до указанной страницы", content = @Content(mediaType = "application/json", schema = @Schema(implementation = DocumentationTreeResponse.class))),
            @ApiResponse(responseCode = "400", description = "Некорректный путь к странице", content = @Content(mediaType = "application/json", schema = @Schema(implementation = BaseResponse.class))),
            @ApiResponse(responseCode = "404", description = "Страница не найдена", content = @Content(mediaType = "application/json", schema = @Schema(implementation = BaseResponse.class))),
            @ApiResponse(responseCode = "500", description = "Внутренняя ошибка при построении дерева", content = @Content(mediaType = "application/json", schema = @Schema(implementation = BaseResponse.class)))
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/documentation/tree/byPath",
        produces = { "application/json" },
        consumes = { "application/json" }
    )
    default ResponseEntity<DocumentationTreeResponse> documentationTreeByPathPost(
@Parameter(name = "DocumentationTreeByPathPostRequest", description = "", required = true) @Valid @RequestBody DocumentationTreeByPathPostRequest documentationTreeByPathPostRequest
    ) {
        // Same Accept scan as the other endpoints. The request body carries @Valid, so Spring MVC
        // validates DocumentationTreeByPathPostRequest during argument resolution, before this
        // lambda runs.
        getRequest().ifPresent(request -> {
            for (MediaType mediaType : MediaType.parseMediaTypes(request.getHeader(HttpHeaders.ACCEPT))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // The tree example holds a levels array. Each level has its levelPath, the
                    // parentPageUUID and the pages on that level, each page with order, tags,
                    // linked_objects, has_children and gitStatus. Keys mix snake_case
                    // (has_children, linked_objects) with camelCase (pagePath, parentPageUUID),
                    // and every quote inside the Java literal must stay escaped when editing it.
                    String exampleString = "{ \"levels\" : [ { \"pages\" : [ { \"has_children\" : true, \"absolutePath\" : \"C:\\Users\\sample_user\\documentation\\articles\\API\\Заказы\\Заказы.md\", \"id\" : \"48f44905-8dfc-42dc-a214-f82d13ff7aaf\", \"title\" : \"API\", \"linked_objects\" : [ { \"id\" : \"f1be6154-8da8-442f-a02f-3cd940ebe351\", \"type\" : \"SERVICE\" }, { \"id\" : \"f1be6154-8da8-442f-a02f-3cd940ebe351\", \"type\" : \"SERVICE\" } ], \"pagePath\" : \"API/API.md\", \"gitStatus\" : \"modified\", \"tags\" : [ \"api\", \"http\", \"rest\" ], \"order\" : 1 }, { \"has_children\" : true, \"absolutePath\" : \"C:\\Users\\sample_user\\documentation\\articles\\API\\Заказы\\Заказы.md\", \"id\" : \"48f44905-8dfc-42dc-a214-f82d13ff7aaf\", \"title\" : \"API\", \"linked_objects\" : [ { \"id\" : \"f1be6154-8da8-442f-a02f-3cd940ebe351\", \"type\" : \"SERVICE\" }, { \"id\" : \"f1be6154-8da8-442f-a02f-3cd940ebe351\", \"type\" : \"SERVICE\" } ], \"pagePath\" : \"API/API.md\", \"gitStatus\" : \"modified\", \"tags\" : [ \"api\", \"http\", \"rest\" ], \"order\" : 1 } ], \"parentPageUUID\" : \"48f44905-8dfc-42dc-a214-f82d13ff7aaf\", \"levelPath\" : \"API/Аутентификация\" }, { \"pages\" : [ { \"has_children\" : true, \"absolutePath\" : \"C:\\Users\\sample_user\\documentation\\articles\\API\\Заказы\\Заказы.md\", \"id\" : \"48f44905-8dfc-42dc-a214-f82d13ff7aaf\", \"title\" : \"API\", \"linked_objects\" : [ { \"id\" : \"f1be6154-8da8-442f-a02f-3cd940ebe351\", \"type\" : \"SERVICE\" }, { \"id\" : \"f1be6154-8da8-442f-a02f-3cd940ebe351\", \"type\" : \"SERVICE\" } ], \"pagePath\" : \"API/API.md\", \"gitStatus\" : \"modified\", \"tags\" : [ \"api\", \"http\", \"rest\" ], \"order\" : 1 }, { \"has_children\" : true, \"absolutePath\" : \"C:\\Users\\sample_user\\documentation\\articles\\API\\Заказы\\Заказы.md\", \"id\" : \"48f44905-8dfc-42dc-a214-f82d13ff7aaf\", \"title\" : \"API\", \"linked_objects\" : [ { \"id\" : \"f1be6154-8da8-442f-a02f-3cd940ebe351\", \"type\" : \"SERVICE\" }, { \"id\" : \"f1be6154-8da8-442f-a02f-3cd940ebe351\", \"type\" : \"SERVICE\" } ], \"pagePath\" : \"API/API.md\", \"gitStatus\" : \"modified\", \"tags\" : [ \"api\", \"http\", \"rest\" ], \"order\" : 1 } ], \"parentPageUUID\" : \"48f44905-8dfc-42dc-a214-f82d13ff7aaf\", \"levelPath\" : \"API/Аутентификация\" } ] }";
                    ApiUtil.setExampleResponse(request, "application/json", exampleString);
                    // break after the first JSON-compatible entry means the tree example is the
                    // only one written for a request that accepts JSON.
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"code\" : 50001, \"message\" : \"Empty response from specification generator\", \"status\" : \"ERROR\" }";
                    ApiUtil.setExampleResponse(request, "application/json", exampleString);
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"code\" : 50001, \"message\" : \"Empty response from specification generator\", \"status\" : \"ERROR\" }";
                    ApiUtil.setExampleResponse(request, "application/json", exampleString);
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"code\" : 50001, \"message\" : \"Empty response from specification generator\", \"status\" : \"ERROR\" }";
                    ApiUtil.setExampleResponse(request, "application/json", exampleString);
                    break;
                }
            }
        });
        // Returns 501 however the request body was filled. Walking from the root to the requested
        // page is left entirely to the overriding implementation.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);

    }

    /**
     * POST /documentation/tree/level : Получение информации об уровне документации
     * Принимает путь до уровня (каталога) документации и возвращает информацию о каждой странице на этом уровне. Для каждой страницы возвращается вся информация из _index.json плюс относительный путь до страницы (заканчивается на имя_файла.md). 
     *
     * @param documentationTreeLevelPostRequest  (required)
     * @return Информация о страницах на указанном уровне (status code 200)
     *         or Некорректный путь к уровню (status code 400)
     *         or Уровень не найден (status code 404)
     *         or Внутренняя ошибка при получении информации об уровне (status code 500)
     */
    @Operation(
        operationId = "documentationTreeLevelPost",
        summary = "Получение информации об уровне документации",
        description = "Принимает путь до уровня (каталога) документации и возвращает информацию о каждой странице на этом уровне. Для каждой страницы возвращается вся информация из _index.json плюс относительный путь до страницы (заканчивается на имя_файла.md). ",
        tags = {  "DocumentationReadOnly" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Информация о страницах на указанном уровне", content = @Content(mediaType = "application/json", schema = @Schema(implementation = DocumentationTreeLevel.class))),
            @ApiResponse(responseCode = "400", description = "Некорректный путь к уровню", content = @Content(mediaType = "application/json", schema = @Schema(implementation = BaseResponse.class))),
            @ApiResponse(responseCode = "404", description = "Уровень не найден", content = @Content(mediaType = "application/json", schema = @Schema(implementation = BaseResponse.class))),
            @ApiResponse(responseCode = "500", description = "Внутренняя ошибка при получении информации об уровне", content = @Content(mediaType = "application/json", schema = @Schema(implementation = BaseResponse.class)))
        }
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/documentation/tree/level",
        produces = { "application/json" },
        consumes = { "application/json" }
    )
    default ResponseEntity<DocumentationTreeLevel> documentationTreeLevelPost(
@Parameter(name = "DocumentationTreeLevelPostRequest", description = "", required = true) @Valid @RequestBody DocumentationTreeLevelPostRequest documentationTreeLevelPostRequest
    ) {
        // Same Accept scan as the other endpoints. DocumentationTreeLevelPostRequest is validated
        // through @Valid before this body runs, just as in the byPath endpoint.
        getRequest().ifPresent(request -> {
            for (MediaType mediaType : MediaType.parseMediaTypes(request.getHeader(HttpHeaders.ACCEPT))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // This level example has the same shape as one element of the levels array in
                    // the byPath example: pages, parentPageUUID and levelPath. The single-level
                    // response and each level of the tree response therefore share the
                    // DocumentationTreeLevel structure, and changing that model affects both
                    // endpoints.
                    String exampleString = "{ \"pages\" : [ { \"has_children\" : true, \"absolutePath\" : \"C:\\Users\\sample_user\\documentation\\articles\\API\\Заказы\\Заказы.md\", \"id\" : \"48f44905-8dfc-42dc-a214-f82d13ff7aaf\", \"title\" : \"API\", \"linked_objects\" : [ { \"id\" : \"f1be6154-8da8-442f-a02f-3cd940ebe351\", \"type\" : \"SERVICE\" }, { \"id\" : \"f1be6154-8da8-442f-a02f-3cd940ebe351\", \"type\" : \"SERVICE\" } ], \"pagePath\" : \"API/API.md\", \"gitStatus\" : \"modified\", \"tags\" : [ \"api\", \"http\", \"rest\" ], \"order\" : 1 }, { \"has_children\" : true, \"absolutePath\" : \"C:\\Users\\sample_user\\documentation\\articles\\API\\Заказы\\Заказы.md\", \"id\" : \"48f44905-8dfc-42dc-a214-f82d13ff7aaf\", \"title\" : \"API\", \"linked_objects\" : [ { \"id\" : \"f1be6154-8da8-442f-a02f-3cd940ebe351\", \"type\" : \"SERVICE\" }, { \"id\" : \"f1be6154-8da8-442f-a02f-3cd940ebe351\", \"type\" : \"SERVICE\" } ], \"pagePath\" : \"API/API.md\", \"gitStatus\" : \"modified\", \"tags\" : [ \"api\", \"http\", \"rest\" ], \"order\" : 1 } ], \"parentPageUUID\" : \"48f44905-8dfc-42dc-a214-f82d13ff7aaf\", \"levelPath\" : \"API/Аутентификация\" }";
                    ApiUtil.setExampleResponse(request, "application/json", exampleString);
                    // Ends the scan once the level example is written, so later Accept entries are
                    // not examined.
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"code\" : 50001, \"message\" : \"Empty response from specification generator\", \"status\" : \"ERROR\" }";
                    ApiUtil.setExampleResponse(request, "application/json", exampleString);
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"code\" : 50001, \"message\" : \"Empty response from specification generator\", \"status\" : \"ERROR\" }";
                    ApiUtil.setExampleResponse(request, "application/json", exampleString);
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"code\" : 50001, \"message\" : \"Empty response from specification generator\", \"status\" : \"ERROR\" }";
                    ApiUtil.setExampleResponse(request, "application/json", exampleString);
                    break;
                }
            }
        });
        // Returns 501 without a DocumentationTreeLevel body. The requested level path is never
        // read here.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);

    }

    /**
     * GET /documentation/search : Поиск страниц по названию
     * Выполняет регистронезависимый частичный поиск по названиям страниц в документации 
     *
     * @param query Строка поиска (минимум 1 символ, максимум 100 символов) (required)
     * @param page Номер страницы (начиная с 0) (optional, default to 0)
     * @param size Размер страницы (по умолчанию 10 элементов) (optional, default to 10)
     * @return Успешно найдены результаты поиска (status code 200)
     *         or Неверный запрос (пустой или слишком длинный query) (status code 400)
     *         or Внутренняя ошибка сервера (status code 500)
     */
    @Operation(
        operationId = "searchDocumentationPages",
        summary = "Поиск страниц по названию",
        description = "Выполняет регистронезависимый частичный поиск по названиям страниц в документации ",
        tags = {  "DocumentationReadOnly" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Успешно найдены результаты поиска", content = @Content(mediaType = "application/json", schema = @Schema(implementation = PageDocumentationSearchResult.class))),
            @ApiResponse(responseCode = "400", description = "Неверный запрос (пустой или слишком длинный query)", content = @Content(mediaType = "application/json", schema = @Schema(implementation = BaseResponse.class))),
            @ApiResponse(responseCode = "500", description = "Внутренняя ошибка сервера", content = @Content(mediaType = "application/json", schema = @Schema(implementation = BaseResponse.class)))
        }
    )
    @RequestMapping(
        method = RequestMethod.GET,
        value = "/documentation/search",
        produces = { "application/json" }
    )
    default ResponseEntity<PageDocumentationSearchResult> searchDocumentationPages(
@NotNull @Size(min=1,max=100) @Parameter(name = "query", description = "Строка поиска (минимум 1 символ, максимум 100 символов)", required = true, in = ParameterIn.QUERY) @Valid @RequestParam(value = "query", required = true) String query,
@Min(0)  @Parameter(name = "page", description = "Номер страницы (начиная с 0)", in = ParameterIn.QUERY) @Valid @RequestParam(value = "page", required = false, defaultValue="0") Integer page,
@Min(1) @Max(100)  @Parameter(name = "size", description = "Размер страницы (по умолчанию 10 элементов)", in = ParameterIn.QUERY) @Valid @RequestParam(value = "size", required = false, defaultValue="10") Integer size
    ) {
        // Same Accept scan as the other endpoints. The parameters declare query at 1 to 100
        // characters, page at 0 or more and size from 1 to 100. An omitted page or size is filled
        // from defaultValue as 0 and 10 before the call. An absent query fails binding because it
        // is required.
        getRequest().ifPresent(request -> {
            for (MediaType mediaType : MediaType.parseMediaTypes(request.getHeader(HttpHeaders.ACCEPT))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // The paging example follows zero-based numbering. Number 2 is the third page
                    // and holds elements 20 through 29 of the 42 in totalElements, so
                    // numberOfElements is 10. With size 10, totalPages is ceil(42 / 10) = 5. Page
                    // 2 is neither 0 nor 4, so first and last are both false. Each content entry
                    // carries id, title, pagePath, parentPath and isDirectory.
                    String exampleString = "{ \"number\" : 2, \"size\" : 10, \"last\" : false, \"numberOfElements\" : 10, \"totalPages\" : 5, \"content\" : [ { \"parentPath\" : \"/axenapi-ui\", \"id\" : \"b4362788-ba34-46a5-b13f-6bf5e8fc2569\", \"title\" : \"Тестовая страница\", \"pagePath\" : \"/axenapi-ui/test-page\", \"isDirectory\" : false }, { \"parentPath\" : \"/axenapi-ui\", \"id\" : \"b4362788-ba34-46a5-b13f-6bf5e8fc2569\", \"title\" : \"Тестовая страница\", \"pagePath\" : \"/axenapi-ui/test-page\", \"isDirectory\" : false } ], \"first\" : false, \"totalElements\" : 42 }";
                    ApiUtil.setExampleResponse(request, "application/json", exampleString);
                    // Stops at the first JSON-compatible entry, so only the search example is
                    // written.
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"code\" : 50001, \"message\" : \"Empty response from specification generator\", \"status\" : \"ERROR\" }";
                    ApiUtil.setExampleResponse(request, "application/json", exampleString);
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"code\" : 50001, \"message\" : \"Empty response from specification generator\", \"status\" : \"ERROR\" }";
                    ApiUtil.setExampleResponse(request, "application/json", exampleString);
                    break;
                }
            }
        });
        // Returns 501 whatever query, page and size hold. None of the three is read here, so title
        // matching and page slicing are both left to the overriding method.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);

    }

}
