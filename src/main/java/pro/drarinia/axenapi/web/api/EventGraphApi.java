/*
 * Declares the HTTP contract for an event-graph service as ten Spring MVC handler methods, each
 * bound to one fixed route with a JSON, multipart or query-parameter input and documented for
 * OpenAPI through Swagger annotations. Every handler is a default method with the same flow. If
 * getRequest yields a request, the handler walks the client's Accept header and passes a canned
 * JSON example to ApiUtil.setExampleResponse for the first entry compatible with application/json.
 * It then answers 501 Not Implemented with no body. getRequest is the single hook all handlers
 * share, and here it returns empty, so by default no example is passed on. A controller that
 * implements this interface replaces the handlers it serves.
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
import java.util.Optional;
import java.util.UUID;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.lang.Nullable;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.multipart.MultipartFile;

import pro.drarinia.axenapi.web.model.AddServiceToGraphFromPathPost400Response;
import pro.drarinia.axenapi.web.model.AddServiceToGraphFromPathRequest;
import pro.drarinia.axenapi.web.model.AddServiceToGraphPost400Response;
import pro.drarinia.axenapi.web.model.AnalyzeDependenciesRequest;
import pro.drarinia.axenapi.web.model.BaseResponse;
import pro.drarinia.axenapi.web.model.CalculateAllPathsPost200Response;
import pro.drarinia.axenapi.web.model.CalculateAllPathsPostRequest;
import pro.drarinia.axenapi.web.model.EventGraphDTO;
import pro.drarinia.axenapi.web.model.GetEventGraphResponse;
import pro.drarinia.axenapi.web.model.GetServiceSpecificationPost200Response;
import pro.drarinia.axenapi.web.model.GetServiceSpecificationPostRequest;
import pro.drarinia.axenapi.web.model.SaveEventGraphToRepoResponse;
import pro.drarinia.axenapi.web.model.SaveSpecificationsToRepoRequest;
import pro.drarinia.axenapi.web.model.SaveSpecificationsToRepoResponse;
import pro.drarinia.axenapi.web.model.SpecificationDependencyAnalysis;
import pro.drarinia.axenapi.web.model.UpdateServiceSpecificationPostRequest;

@Validated
@Tag(name = "EventGraph", description = "the EventGraph API")
public interface EventGraphApi {

    String PATH_ADD_SERVICE_TO_GRAPH_FROM_PATH_POST = "/addServiceToGraphFromPath";
    /**
     * Route of the multipart handler that receives uploaded specification files together with a
     * graph part. It differs from the route above, which receives a JSON body naming a file on the
     * server.
     */
    String PATH_ADD_SERVICE_TO_GRAPH_POST = "/addServiceToGraph";
    /**
     * This is the only constant with two path segments. Its mapping uses the same nested literal,
     * so the handler answers at /specifications/analyzeDependencies and not at a top-level name.
     */
    String PATH_ANALYZE_DEPENDENCIES_POST = "/specifications/analyzeDependencies";
    /**
     * Route of the handler whose JSON body carries a graph and two node ids and whose reply lists
     * paths as arrays of links.
     */
    String PATH_CALCULATE_ALL_PATHS_POST = "/calculateAllPaths";
    /**
     * This route is mapped with GET, so its two inputs arrive as query parameters and the handler
     * takes no request body.
     */
    String PATH_GET_EVENT_GRAPH = "/getEventGraph";
    /**
     * POST route whose JSON body names a service node and whose reply carries that node's
     * specification as a string.
     */
    String PATH_GET_SERVICE_SPECIFICATION_POST = "/getServiceSpecification";
    /**
     * Second GET route, also driven only by optional query parameters. Its reply is the bare graph
     * object rather than an envelope around it.
     */
    String PATH_IMPORT_EVENT_GRAPH_FROM_REPOSITORY = "/importEventGraphFromRepository";
    /**
     * POST route combining a JSON graph body with three optional query flags. It is the only
     * handler that mixes a body with query parameters.
     */
    String PATH_SAVE_EVENT_GRAPH = "/saveEventGraph";
    /**
     * POST route whose body may be left out entirely; see the handler's null rule below.
     */
    String PATH_SAVE_SPECIFICATIONS_TO_REPOSITORY = "/saveSpecificationsToRepository";
    /**
     * POST route taking a JSON body with a service node id and a new specification string and
     * replying with a whole graph.
     */
    String PATH_UPDATE_SERVICE_SPECIFICATION_POST = "/updateServiceSpecification";

    /**
     * This is the shared hook through which every handler reaches the current web request. Each
     * handler wraps its example-selection loop in ifPresent on this Optional, so the value
     * returned here decides whether any example text is produced. An implementation that wants the
     * examples passed on must override this method to return the request. Without that override,
     * each handler goes straight to its 501 reply.
     */
    default Optional<NativeWebRequest> getRequest() {
        // Returning Optional.empty() rather than null lets every handler chain ifPresent without a
        // null check. It also means the example strings below stay unused unless this method is
        // overridden.
        return Optional.empty();
    }

    /**
     * POST /addServiceToGraphFromPath : Добавить сервис в граф по пути к OpenAPI на сервере
     * Принимает путь к главному файлу OpenAPI 3.x на хосте, где работает AxenAPI. Текущий EventGraph берётся из памяти сервера (актуальное состояние после загрузки из репозитория или предыдущих операций). Файл читается с диска; относительные ссылки file `$ref` разрешаются через файловую систему рядом с этим корневым файлом. Граф автоматически сохраняется в памяти после успешного импорта. 
     *
     * @param addServiceToGraphFromPathRequest  (required)
     * @return Сервис успешно добавлен в граф, граф сохранён в памяти (status code 201)
     *         or Ошибочный запрос (некорректный путь, файл не найден, ошибки разбора или валидации графа) (status code 400)
     *         or Конфликт имен при сохранении импортируемой спецификации (status code 409)
     *         or Внутренняя ошибка сервера (status code 500)
     */
    @Operation(
        operationId = "addServiceToGraphFromPathPost",
        summary = "Добавить сервис в граф по пути к OpenAPI на сервере",
        tags = { "EventGraph" },
        responses = {
            @ApiResponse(responseCode = "201", description = "Сервис успешно добавлен в граф, граф сохранён в памяти"),
            @ApiResponse(responseCode = "400", description = "Ошибочный запрос (некорректный путь, файл не найден, ошибки разбора или валидации графа)", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = AddServiceToGraphFromPathPost400Response.class))
            }),
            @ApiResponse(responseCode = "409", description = "Конфликт имен при сохранении импортируемой спецификации", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = BaseResponse.class))
            }),
            @ApiResponse(responseCode = "500", description = "Внутренняя ошибка сервера", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = BaseResponse.class))
            })
        },
        description = "Принимает путь к главному файлу OpenAPI 3.x на хосте, где работает AxenAPI. Текущий EventGraph берётся из памяти сервера (актуальное состояние после загрузки из репозитория или предыдущих операций). Файл читается с диска; относительные ссылки file `$ref` разрешаются через файловую систему рядом с этим корневым файлом. Граф автоматически сохраняется в памяти после успешного импорта. "
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/addServiceToGraphFromPath",
        produces = { "application/json" },
        consumes = { "application/json" }
    )
    
    default ResponseEntity<Void> addServiceToGraphFromPathPost(
        @Parameter(name = "AddServiceToGraphFromPathRequest", description = "", required = true) @Valid @RequestBody AddServiceToGraphFromPathRequest addServiceToGraphFromPathRequest
    ) {
        // This whole block is a side effect. It runs only when getRequest supplies a request, and
        // the status returned at the end does not depend on anything it does. By this point the
        // required JSON AddServiceToGraphFromPathRequest body has already been bound and
        // validated, because @Valid and @RequestBody are processed before the method body runs.
        getRequest().ifPresent(request -> {
            // MediaType.parseMediaTypes splits the Accept header into media types in the order the
            // client listed them, and the loop tries each one in turn. For example, with Accept:
            // text/html, application/json the first entry matches no branch and the loop goes on
            // to the second, which selects the JSON example.
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // The example is an errors array of two entries, each with fileName, code,
                    // errorMessage, message and status. This is the per-file error form this route
                    // documents for its 400 reply. The route's success reply is 201 with an empty
                    // body, so there is no success example to choose.
                    String exampleString = "{ \"errors\" : [ { \"fileName\" : \"fileName\", \"code\" : 50001, \"errorMessage\" : \"errorMessage\", \"message\" : \"Empty response from specification generator\", \"status\" : \"ERROR\" }, { \"fileName\" : \"fileName\", \"code\" : 50001, \"errorMessage\" : \"errorMessage\", \"message\" : \"Empty response from specification generator\", \"status\" : \"ERROR\" } ] }";
                    // Hands the request, the content type to report and the example text to
                    // ApiUtil.setExampleResponse. The type is given as the literal
                    // application/json, not the matched Accept entry, so a wildcard match still
                    // reports JSON.
                    ApiUtil.setExampleResponse(request, "application/json", exampleString);
                    // Leaves the Accept loop at the first compatible entry. At most one example is
                    // passed on per request, even when several listed types would match.
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // Single-object text with only code, message and status. This is the
                    // BaseResponse form the annotation declares for the 409 and 500 replies of
                    // this route.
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
        // This line is reached whether or not an example was handed over. The response has status
        // 501 and no body for every input, so the 201 documented above can only come from an
        // implementation that overrides this method.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);

    }

    /**
     * POST /addServiceToGraph : Add services to an existing EventGraph from specification files
     * Accepts EventGraph and a list of specification files to add services. Returns the updated EventGraph and a list of errors if any. 
     *
     * @param files  (required)
     * @param eventGraph  (required)
     * @return Updated EventGraph with added services (status code 200)
     *         or Bad request with errors (status code 400)
     *         or Internal server error (status code 500)
     */
    @Operation(
        operationId = "addServiceToGraphPost",
        summary = "Add services to an existing EventGraph from specification files",
        tags = { "EventGraph" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Updated EventGraph with added services", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = EventGraphDTO.class))
            }),
            @ApiResponse(responseCode = "400", description = "Bad request with errors", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = AddServiceToGraphPost400Response.class))
            }),
            @ApiResponse(responseCode = "500", description = "Internal server error", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = BaseResponse.class))
            })
        },
        description = "Accepts EventGraph and a list of specification files to add services. Returns the updated EventGraph and a list of errors if any. "
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/addServiceToGraph",
        produces = { "application/json" },
        consumes = { "multipart/form-data" }
    )
    
    default ResponseEntity<EventGraphDTO> addServiceToGraphPost(
        @Parameter(name = "files", description = "", required = true) @RequestPart(value = "files", required = true)  List<MultipartFile> files,
        @Parameter(name = "eventGraph", description = "", required = true) @Valid @RequestPart(value = "eventGraph", required = true) EventGraphDTO eventGraph
    ) {
        // Both inputs come from one multipart/form-data request. The files part binds to a list of
        // uploaded files, and the eventGraph part is converted from its content into an
        // EventGraphDTO and validated. Both parts are marked required, so a request missing either
        // one is refused by the framework before this block runs.
        getRequest().ifPresent(request -> {
            // Accept negotiation here looks only at the header. The multipart content type of the
            // request has no part in choosing which example is used.
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // The success example is a whole graph. It has four nodes of type SERVICE or
                    // TOPIC, each listing in belongsToGraph the names of graphs it belongs to. It
                    // has two links, each joining a service node id to a topic node id through
                    // fromId and toId and naming an eventId. It also has two events with schema,
                    // usage context, tags and documentation links, plus an errors list pairing a
                    // file name with a message. Added services and per-file failures can therefore
                    // travel back in one reply.
                    String exampleString = "{ \"nodes\" : [ { \"id\" : \"123e4567-e89b-12d3-a456-426614174000\", \"name\" : \"ServiceNode1\", \"type\" : \"SERVICE\", \"belongsToGraph\" : [ \"ServiceNode1\" ] }, { \"id\" : \"223e4567-e89b-12d3-a456-426614174003\", \"name\" : \"ServiceNode2\", \"type\" : \"SERVICE\", \"belongsToGraph\" : [ \"ServiceNode2\" ] }, { \"id\" : \"323e4567-e89b-12d3-a456-426614174006\", \"name\" : \"TopicNode1\", \"type\" : \"TOPIC\", \"belongsToGraph\" : [ \"ServiceNode1\" ] }, { \"id\" : \"323e4567-e89b-12d3-a456-426614174008\", \"name\" : \"TopicNode2\", \"type\" : \"TOPIC\", \"belongsToGraph\" : [ \"ServiceNode2\" ] } ], \"name\" : \"SampleEventGraph\", \"externalRefs\" : [ \"externalRefs\", \"externalRefs\" ], \"links\" : [ { \"fromId\" : \"123e4567-e89b-12d3-a456-426614174000\", \"toId\" : \"323e4567-e89b-12d3-a456-426614174006\", \"eventId\" : \"123e4567-e89b-12d3-a456-426614174001\" }, { \"fromId\" : \"223e4567-e89b-12d3-a456-426614174003\", \"toId\" : \"323e4567-e89b-12d3-a456-426614174008\", \"eventId\" : \"223e4567-e89b-12d3-a456-426614174004\" } ], \"events\" : [ { \"schema\" : \"schema\", \"usageContext\" : [ \"HTTP\", \"HTTP\" ], \"name\" : \"name\", \"eventDescription\" : \"eventDescription\", \"documentationFileLinks\" : [ \"documentationFileLinks\", \"documentationFileLinks\" ], \"id\" : \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\", \"eventType\" : \"eventType\", \"relatedPages\" : [ \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\", \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\" ], \"tags\" : [ \"tags\", \"tags\" ] }, { \"schema\" : \"schema\", \"usageContext\" : [ \"HTTP\", \"HTTP\" ], \"name\" : \"name\", \"eventDescription\" : \"eventDescription\", \"documentationFileLinks\" : [ \"documentationFileLinks\", \"documentationFileLinks\" ], \"id\" : \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\", \"eventType\" : \"eventType\", \"relatedPages\" : [ \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\", \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\" ], \"tags\" : [ \"tags\", \"tags\" ] } ], \"errors\" : [ { \"fileName\" : \"service1.yaml\", \"errorMessage\" : \"Invalid service definition\" } ], \"tags\" : [ \"tags\", \"tags\" ] }";
                    // Only this graph text is handed over for a compatible Accept entry, because
                    // the break that follows ends the loop before the error texts are considered.
                    ApiUtil.setExampleResponse(request, "application/json", exampleString);
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // This errors-array text has the same per-file shape as the 400 example of the
                    // path-based route, the form this route also declares for its 400 reply
                    // through AddServiceToGraphPost400Response.
                    String exampleString = "{ \"errors\" : [ { \"fileName\" : \"fileName\", \"code\" : 50001, \"errorMessage\" : \"errorMessage\", \"message\" : \"Empty response from specification generator\", \"status\" : \"ERROR\" }, { \"fileName\" : \"fileName\", \"code\" : 50001, \"errorMessage\" : \"errorMessage\", \"message\" : \"Empty response from specification generator\", \"status\" : \"ERROR\" } ] }";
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
        // The reply is 501 for any combination of files and graph. The updated graph documented
        // for the 200 reply is produced only where this method is overridden.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);

    }


    /**
     * POST /specifications/analyzeDependencies : Анализ $ref-зависимостей спецификации перед импортом
     * Read-only обход file `$ref` от главного файла OpenAPI/JSON Schema на диске. Не копирует файлы и не изменяет граф. Используется FE-диалогами выбора зависимостей. 
     *
     * @param analyzeDependenciesRequest  (required)
     * @return Результат анализа зависимостей (status code 200)
     *         or Некорректный путь или entry-файл не найден (status code 400)
     *         or Внутренняя ошибка сервера (status code 500)
     */
    @Operation(
        operationId = "analyzeDependenciesPost",
        summary = "Анализ $ref-зависимостей спецификации перед импортом",
        tags = { "EventGraph" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Результат анализа зависимостей", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = SpecificationDependencyAnalysis.class))
            }),
            @ApiResponse(responseCode = "400", description = "Некорректный путь или entry-файл не найден", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = BaseResponse.class))
            }),
            @ApiResponse(responseCode = "500", description = "Внутренняя ошибка сервера", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = BaseResponse.class))
            })
        },
        description = "Read-only обход file `$ref` от главного файла OpenAPI/JSON Schema на диске. Не копирует файлы и не изменяет граф. Используется FE-диалогами выбора зависимостей. "
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/specifications/analyzeDependencies",
        produces = { "application/json" },
        consumes = { "application/json" }
    )
    
    default ResponseEntity<SpecificationDependencyAnalysis> analyzeDependenciesPost(
        @Parameter(name = "AnalyzeDependenciesRequest", description = "", required = true) @Valid @RequestBody AnalyzeDependenciesRequest analyzeDependenciesRequest
    ) {
        // The body is a required JSON AnalyzeDependenciesRequest, bound and validated before this
        // point. As in the other handlers, the example block below only selects text from the
        // Accept header and reads nothing from the request body.
        getRequest().ifPresent(request -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // The example analysis names the entry file and lists found files, each with a
                    // path and a status such as OK. It lists unresolved references, each with the
                    // reference, a type such as BROKEN_REF and a message. It also gives a count of
                    // external references and a flag for cyclic references. Values such as 0 and
                    // true show each field's JSON type.
                    String exampleString = "{ \"hasCyclicRefs\" : true, \"foundFiles\" : [ { \"path\" : \"path\", \"status\" : \"OK\" }, { \"path\" : \"path\", \"status\" : \"OK\" } ], \"externalRefsCount\" : 0, \"entryFile\" : \"entryFile\", \"missingRefs\" : [ { \"ref\" : \"ref\", \"type\" : \"BROKEN_REF\", \"message\" : \"message\" }, { \"ref\" : \"ref\", \"type\" : \"BROKEN_REF\", \"message\" : \"message\" } ] }";
                    ApiUtil.setExampleResponse(request, "application/json", exampleString);
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // Error text in the BaseResponse form, which this route declares for both its
                    // 400 and its 500 replies.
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
        // Status 501 is returned even for a well-formed request. The
        // SpecificationDependencyAnalysis body declared for the 200 reply appears only in the
        // annotation metadata unless an override supplies it.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);

    }


    /**
     * POST /calculateAllPaths : Calculate all paths in the EventGraph
     * Accepts an EventGraph object and two node UUIDs (`from`, `to`).  Returns all found paths between these nodes as arrays of LinkDTOs and a list of unique tags used in the paths. 
     *
     * @param calculateAllPathsPostRequest  (required)
     * @return Successfully calculated paths (status code 200)
     *         or Invalid input (status code 400)
     *         or Internal server error (status code 500)
     */
    @Operation(
        operationId = "calculateAllPathsPost",
        summary = "Calculate all paths in the EventGraph",
        tags = { "EventGraph" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Successfully calculated paths", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = CalculateAllPathsPost200Response.class))
            }),
            @ApiResponse(responseCode = "400", description = "Invalid input", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = BaseResponse.class))
            }),
            @ApiResponse(responseCode = "500", description = "Internal server error", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = BaseResponse.class))
            })
        },
        description = "Accepts an EventGraph object and two node UUIDs (`from`, `to`).  Returns all found paths between these nodes as arrays of LinkDTOs and a list of unique tags used in the paths. "
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/calculateAllPaths",
        produces = { "application/json" },
        consumes = { "application/json" }
    )
    
    default ResponseEntity<CalculateAllPathsPost200Response> calculateAllPathsPost(
        @Parameter(name = "CalculateAllPathsPostRequest", description = "", required = true) @Valid @RequestBody CalculateAllPathsPostRequest calculateAllPathsPostRequest
    ) {
        // The required body is one JSON object, CalculateAllPathsPostRequest, validated on
        // arrival. Per the annotation text, it carries the graph and the from and to node ids
        // together, so the graph is not taken from any stored state by this signature.
        getRequest().ifPresent(request -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // The example nests arrays. paths is a list of paths, and each path is an
                    // ordered list of link objects with id, fromId, toId, eventId, group and tags,
                    // so this text shows two paths of two links each. uniqueTags sits beside them
                    // with code, message and status, so one object carries both the computed
                    // result and a status envelope.
                    String exampleString = "{ \"code\" : 50001, \"paths\" : [ [ { \"toId\" : \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\", \"eventId\" : \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\", \"id\" : \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\", \"fromId\" : \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\", \"group\" : \"group\", \"tags\" : [ \"tags\", \"tags\" ] }, { \"toId\" : \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\", \"eventId\" : \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\", \"id\" : \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\", \"fromId\" : \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\", \"group\" : \"group\", \"tags\" : [ \"tags\", \"tags\" ] } ], [ { \"toId\" : \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\", \"eventId\" : \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\", \"id\" : \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\", \"fromId\" : \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\", \"group\" : \"group\", \"tags\" : [ \"tags\", \"tags\" ] }, { \"toId\" : \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\", \"eventId\" : \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\", \"id\" : \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\", \"fromId\" : \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\", \"group\" : \"group\", \"tags\" : [ \"tags\", \"tags\" ] } ] ], \"uniqueTags\" : [ \"uniqueTags\", \"uniqueTags\" ], \"message\" : \"Empty response from specification generator\", \"status\" : \"ERROR\" }";
                    // The content type passed along is the fixed application/json string. It is
                    // never derived from the request, so any compatible Accept entry leads to the
                    // same reported type.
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
        // Returns 501 without a body regardless of the node ids. The status envelope seen in the
        // example is never filled in by this default.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);

    }


    /**
     * GET /getEventGraph : Get current EventGraphDTO from memory or repository
     * Returns the current EventGraphDTO. Priority: 1. If repositoryUuid is provided - loads from specified repository and saves to memory. 2. If repositoryUuid is not provided - returns graph from memory if exists. 3. If graph not found - returns empty graph. Use loadFromRepository=true to force reload from repository. 
     *
     * @param repositoryUuid UUID репозитория для загрузки графа. Если указан, граф загружается из репозитория и сохраняется в память (optional)
     * @param loadFromRepository Если true, всегда загружать граф из репозитория, игнорируя память. Требует указания repositoryUuid (optional, default to false)
     * @return EventGraphDTO successfully retrieved (status code 200)
     *         or Invalid request parameters or repository not found (status code 400)
     *         or Internal error loading EventGraph from repository (status code 500)
     */
    @Operation(
        operationId = "getEventGraph",
        summary = "Get current EventGraphDTO from memory or repository",
        tags = { "EventGraph" },
        responses = {
            @ApiResponse(responseCode = "200", description = "EventGraphDTO successfully retrieved", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = GetEventGraphResponse.class))
            }),
            @ApiResponse(responseCode = "400", description = "Invalid request parameters or repository not found", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = BaseResponse.class))
            }),
            @ApiResponse(responseCode = "500", description = "Internal error loading EventGraph from repository", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = BaseResponse.class))
            })
        },
        description = "Returns the current EventGraphDTO. Priority: 1. If repositoryUuid is provided - loads from specified repository and saves to memory. 2. If repositoryUuid is not provided - returns graph from memory if exists. 3. If graph not found - returns empty graph. Use loadFromRepository=true to force reload from repository. "
    )
    @RequestMapping(
        method = RequestMethod.GET,
        value = "/getEventGraph",
        produces = { "application/json" }
    )
    
    default ResponseEntity<GetEventGraphResponse> getEventGraph(
        @Parameter(name = "repositoryUuid", description = "UUID репозитория для загрузки графа. Если указан, граф загружается из репозитория и сохраняется в память", in = ParameterIn.QUERY) @Valid @RequestParam(value = "repositoryUuid", required = false) @Nullable UUID repositoryUuid,
        @Parameter(name = "loadFromRepository", description = "Если true, всегда загружать граф из репозитория, игнорируя память. Требует указания repositoryUuid", in = ParameterIn.QUERY) @Valid @RequestParam(value = "loadFromRepository", required = false, defaultValue = "false") Boolean loadFromRepository
    ) {
        // Both inputs are query parameters of a GET request. A missing repositoryUuid binds as
        // null, and a missing loadFromRepository binds as false through its defaultValue. A bare
        // GET /getEventGraph therefore arrives as (null, false), while a repositoryUuid that is
        // not a valid UUID fails type conversion before this block runs.
        getRequest().ifPresent(request -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // The example wraps the graph in an envelope with code, source, message and
                    // status, with source shown as memory. The eventGraph field holds the same
                    // nodes, links, events, errors and tags shape used by the graph examples
                    // elsewhere in this interface, nested one level down.
                    String exampleString = "{ \"code\" : 70063, \"source\" : \"memory\", \"message\" : \"EventGraph loaded from repository\", \"eventGraph\" : { \"nodes\" : [ { \"id\" : \"123e4567-e89b-12d3-a456-426614174000\", \"name\" : \"ServiceNode1\", \"type\" : \"SERVICE\", \"belongsToGraph\" : [ \"ServiceNode1\" ] }, { \"id\" : \"223e4567-e89b-12d3-a456-426614174003\", \"name\" : \"ServiceNode2\", \"type\" : \"SERVICE\", \"belongsToGraph\" : [ \"ServiceNode2\" ] }, { \"id\" : \"323e4567-e89b-12d3-a456-426614174006\", \"name\" : \"TopicNode1\", \"type\" : \"TOPIC\", \"belongsToGraph\" : [ \"ServiceNode1\" ] }, { \"id\" : \"323e4567-e89b-12d3-a456-426614174008\", \"name\" : \"TopicNode2\", \"type\" : \"TOPIC\", \"belongsToGraph\" : [ \"ServiceNode2\" ] } ], \"name\" : \"SampleEventGraph\", \"externalRefs\" : [ \"externalRefs\", \"externalRefs\" ], \"links\" : [ { \"fromId\" : \"123e4567-e89b-12d3-a456-426614174000\", \"toId\" : \"323e4567-e89b-12d3-a456-426614174006\", \"eventId\" : \"123e4567-e89b-12d3-a456-426614174001\" }, { \"fromId\" : \"223e4567-e89b-12d3-a456-426614174003\", \"toId\" : \"323e4567-e89b-12d3-a456-426614174008\", \"eventId\" : \"223e4567-e89b-12d3-a456-426614174004\" } ], \"events\" : [ { \"schema\" : \"schema\", \"usageContext\" : [ \"HTTP\", \"HTTP\" ], \"name\" : \"name\", \"eventDescription\" : \"eventDescription\", \"documentationFileLinks\" : [ \"documentationFileLinks\", \"documentationFileLinks\" ], \"id\" : \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\", \"eventType\" : \"eventType\", \"relatedPages\" : [ \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\", \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\" ], \"tags\" : [ \"tags\", \"tags\" ] }, { \"schema\" : \"schema\", \"usageContext\" : [ \"HTTP\", \"HTTP\" ], \"name\" : \"name\", \"eventDescription\" : \"eventDescription\", \"documentationFileLinks\" : [ \"documentationFileLinks\", \"documentationFileLinks\" ], \"id\" : \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\", \"eventType\" : \"eventType\", \"relatedPages\" : [ \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\", \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\" ], \"tags\" : [ \"tags\", \"tags\" ] } ], \"errors\" : [ { \"fileName\" : \"service1.yaml\", \"errorMessage\" : \"Invalid service definition\" } ], \"tags\" : [ \"tags\", \"tags\" ] }, \"status\" : \"OK\" }";
                    // Registration happens inside the lambda, so for a GET without a getRequest
                    // override there is simply no example and the method still completes normally.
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
        // The 501 reply ignores both query values. Whether a graph comes from memory or a
        // repository is decided only in an overriding implementation.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);

    }


    /**
     * POST /getServiceSpecification : Get specification for a service node
     * Accepts a service node UUID and returns the OpenAPI specification as a string. 
     *
     * @param getServiceSpecificationPostRequest  (required)
     * @return Successfully retrieved service specification (status code 200)
     *         or Invalid input or service node not found (status code 400)
     *         or Internal server error (status code 500)
     */
    @Operation(
        operationId = "getServiceSpecificationPost",
        summary = "Get specification for a service node",
        tags = { "EventGraph" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Successfully retrieved service specification", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = GetServiceSpecificationPost200Response.class))
            }),
            @ApiResponse(responseCode = "400", description = "Invalid input or service node not found", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = BaseResponse.class))
            }),
            @ApiResponse(responseCode = "500", description = "Internal server error", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = BaseResponse.class))
            })
        },
        description = "Accepts a service node UUID and returns the OpenAPI specification as a string. "
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/getServiceSpecification",
        produces = { "application/json" },
        consumes = { "application/json" }
    )
    
    default ResponseEntity<GetServiceSpecificationPost200Response> getServiceSpecificationPost(
        @Parameter(name = "GetServiceSpecificationPostRequest", description = "", required = true) @Valid @RequestBody GetServiceSpecificationPostRequest getServiceSpecificationPostRequest
    ) {
        // The body is a required GetServiceSpecificationPostRequest validated before this block.
        // The reply type declared for 200 pairs a serviceNodeId with the specification text.
        getRequest().ifPresent(request -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // The example places the whole specification in one string field,
                    // specification, next to serviceNodeId and the code, message and status
                    // envelope. The text itself, not a parsed structure, is what the reply
                    // carries.
                    String exampleString = "{ \"code\" : 50001, \"serviceNodeId\" : \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\", \"specification\" : \"openapi: 3.0.1\ninfo:\n title: Service API\n version: 1.0.0\n...\", \"message\" : \"Empty response from specification generator\", \"status\" : \"ERROR\" }";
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
        // Answers 501 for any node id, so no specification lookup happens in this default.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);

    }


    /**
     * GET /importEventGraphFromRepository : Импорт графа событий из репозитория документации
     * Получает сохраненный граф событий (EventGraph) из указанного репозитория документации и импортирует его в приложение. Граф загружается из файла eventgraph.json. Если repositoryUuid не указан, используется активный репозиторий. 
     *
     * @param repositoryUuid UUID репозитория для импорта. Если не указан, используется активный репозиторий (optional)
     * @param merge Если true - объединить с текущим графом, если false - заменить (optional, default to false)
     * @return Граф событий успешно импортирован из репозитория документации (status code 200)
     *         or Граф событий не найден в репозитории или репозиторий не склонирован (status code 400)
     *         or Внутренняя ошибка при импорте графа событий из репозитория документации (status code 500)
     */
    @Operation(
        operationId = "importEventGraphFromRepository",
        summary = "Импорт графа событий из репозитория документации",
        tags = { "EventGraph" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Граф событий успешно импортирован из репозитория документации", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = EventGraphDTO.class))
            }),
            @ApiResponse(responseCode = "400", description = "Граф событий не найден в репозитории или репозиторий не склонирован", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = BaseResponse.class))
            }),
            @ApiResponse(responseCode = "500", description = "Внутренняя ошибка при импорте графа событий из репозитория документации", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = BaseResponse.class))
            })
        },
        description = "Получает сохраненный граф событий (EventGraph) из указанного репозитория документации и импортирует его в приложение. Граф загружается из файла eventgraph.json. Если repositoryUuid не указан, используется активный репозиторий. "
    )
    @RequestMapping(
        method = RequestMethod.GET,
        value = "/importEventGraphFromRepository",
        produces = { "application/json" }
    )
    
    default ResponseEntity<EventGraphDTO> importEventGraphFromRepository(
        @Parameter(name = "repositoryUuid", description = "UUID репозитория для импорта. Если не указан, используется активный репозиторий", in = ParameterIn.QUERY) @Valid @RequestParam(value = "repositoryUuid", required = false) @Nullable UUID repositoryUuid,
        @Parameter(name = "merge", description = "Если true - объединить с текущим графом, если false - заменить", in = ParameterIn.QUERY) @Valid @RequestParam(value = "merge", required = false, defaultValue = "false") Boolean merge
    ) {
        // This is a GET with two optional query parameters. A missing repositoryUuid binds as null
        // and a missing merge binds as false, so GET /importEventGraphFromRepository?merge=true
        // arrives as (null, true) and merge=false is the same as leaving it out.
        getRequest().ifPresent(request -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // The success example is the graph object itself rather than an envelope. This
                    // differs from the getEventGraph example, which nests the same shape under an
                    // eventGraph field beside code and status.
                    String exampleString = "{ \"nodes\" : [ { \"id\" : \"123e4567-e89b-12d3-a456-426614174000\", \"name\" : \"ServiceNode1\", \"type\" : \"SERVICE\", \"belongsToGraph\" : [ \"ServiceNode1\" ] }, { \"id\" : \"223e4567-e89b-12d3-a456-426614174003\", \"name\" : \"ServiceNode2\", \"type\" : \"SERVICE\", \"belongsToGraph\" : [ \"ServiceNode2\" ] }, { \"id\" : \"323e4567-e89b-12d3-a456-426614174006\", \"name\" : \"TopicNode1\", \"type\" : \"TOPIC\", \"belongsToGraph\" : [ \"ServiceNode1\" ] }, { \"id\" : \"323e4567-e89b-12d3-a456-426614174008\", \"name\" : \"TopicNode2\", \"type\" : \"TOPIC\", \"belongsToGraph\" : [ \"ServiceNode2\" ] } ], \"name\" : \"SampleEventGraph\", \"externalRefs\" : [ \"externalRefs\", \"externalRefs\" ], \"links\" : [ { \"fromId\" : \"123e4567-e89b-12d3-a456-426614174000\", \"toId\" : \"323e4567-e89b-12d3-a456-426614174006\", \"eventId\" : \"123e4567-e89b-12d3-a456-426614174001\" }, { \"fromId\" : \"223e4567-e89b-12d3-a456-426614174003\", \"toId\" : \"323e4567-e89b-12d3-a456-426614174008\", \"eventId\" : \"223e4567-e89b-12d3-a456-426614174004\" } ], \"events\" : [ { \"schema\" : \"schema\", \"usageContext\" : [ \"HTTP\", \"HTTP\" ], \"name\" : \"name\", \"eventDescription\" : \"eventDescription\", \"documentationFileLinks\" : [ \"documentationFileLinks\", \"documentationFileLinks\" ], \"id\" : \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\", \"eventType\" : \"eventType\", \"relatedPages\" : [ \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\", \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\" ], \"tags\" : [ \"tags\", \"tags\" ] }, { \"schema\" : \"schema\", \"usageContext\" : [ \"HTTP\", \"HTTP\" ], \"name\" : \"name\", \"eventDescription\" : \"eventDescription\", \"documentationFileLinks\" : [ \"documentationFileLinks\", \"documentationFileLinks\" ], \"id\" : \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\", \"eventType\" : \"eventType\", \"relatedPages\" : [ \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\", \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\" ], \"tags\" : [ \"tags\", \"tags\" ] } ], \"errors\" : [ { \"fileName\" : \"service1.yaml\", \"errorMessage\" : \"Invalid service definition\" } ], \"tags\" : [ \"tags\", \"tags\" ] }";
                    ApiUtil.setExampleResponse(request, "application/json", exampleString);
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // BaseResponse-shaped error text, the form declared for both the 400 and the
                    // 500 replies of this route.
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
        // Returns 501 whatever merge says. Replacing or merging graph state is left entirely to an
        // override.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);

    }


    /**
     * POST /saveEventGraph : Save EventGraphDTO in memory and optionally to repository
     * Accepts an EventGraphDTO object and stores it in memory. If repositoryUuid query parameter is provided, saves the EventGraph to the specified repository. Otherwise, saves only in memory. Use saveToRepository=true to trigger background save to file. Use autoGenerateSpecs=true to trigger background specifications generation. 
     *
     * @param eventGraphDTO  (required)
     * @param repositoryUuid UUID репозитория для сохранения. Если не указан, граф сохраняется только в памяти (optional)
     * @param saveToRepository Если true, запускает фоновое сохранение графа в файл _eventgraph/eventgraph.json (optional, default to false)
     * @param autoGenerateSpecs Если true, после сохранения графа запускается фоновая генерация спецификаций (optional, default to true)
     * @return EventGraphDTO successfully saved in memory and optionally to repository (status code 201)
     *         or Invalid EventGraphDTO input or repository not found (status code 400)
     *         or Internal error saving EventGraph to repository (status code 500)
     */
    @Operation(
        operationId = "saveEventGraph",
        summary = "Save EventGraphDTO in memory and optionally to repository",
        tags = { "EventGraph" },
        responses = {
            @ApiResponse(responseCode = "201", description = "EventGraphDTO successfully saved in memory and optionally to repository", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = SaveEventGraphToRepoResponse.class))
            }),
            @ApiResponse(responseCode = "400", description = "Invalid EventGraphDTO input or repository not found", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = BaseResponse.class))
            }),
            @ApiResponse(responseCode = "500", description = "Internal error saving EventGraph to repository", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = BaseResponse.class))
            })
        },
        description = "Accepts an EventGraphDTO object and stores it in memory. If repositoryUuid query parameter is provided, saves the EventGraph to the specified repository. Otherwise, saves only in memory. Use saveToRepository=true to trigger background save to file. Use autoGenerateSpecs=true to trigger background specifications generation. "
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/saveEventGraph",
        produces = { "application/json" },
        consumes = { "application/json" }
    )
    
    default ResponseEntity<SaveEventGraphToRepoResponse> saveEventGraph(
        @Parameter(name = "EventGraphDTO", description = "", required = true) @Valid @RequestBody EventGraphDTO eventGraphDTO,
        @Parameter(name = "repositoryUuid", description = "UUID репозитория для сохранения. Если не указан, граф сохраняется только в памяти", in = ParameterIn.QUERY) @Valid @RequestParam(value = "repositoryUuid", required = false) @Nullable UUID repositoryUuid,
        @Parameter(name = "saveToRepository", description = "Если true, запускает фоновое сохранение графа в файл _eventgraph/eventgraph.json", in = ParameterIn.QUERY) @Valid @RequestParam(value = "saveToRepository", required = false, defaultValue = "false") Boolean saveToRepository,
        @Parameter(name = "autoGenerateSpecs", description = "Если true, после сохранения графа запускается фоновая генерация спецификаций", in = ParameterIn.QUERY) @Valid @RequestParam(value = "autoGenerateSpecs", required = false, defaultValue = "true") Boolean autoGenerateSpecs
    ) {
        // A required JSON body is combined with three query parameters whose defaults differ.
        // repositoryUuid falls back to null, saveToRepository to false and autoGenerateSpecs to
        // true. A POST with only a body therefore binds as (graph, null, false, true), and a
        // caller must pass autoGenerateSpecs=false explicitly to opt out of that flag.
        getRequest().ifPresent(request -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // The example reply carries status ACCEPTED, a message and a relativeFilePath,
                    // with no graph echoed back. The documented success code for this route is
                    // 201, not 200.
                    String exampleString = "{ \"message\" : \"Graph saved to memory. Background tasks started.\", \"relativeFilePath\" : \"relativeFilePath\", \"status\" : \"ACCEPTED\" }";
                    ApiUtil.setExampleResponse(request, "application/json", exampleString);
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // The same BaseResponse error text is used here for the 400 and 500 replies
                    // declared above.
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
        // The reply is 501 no matter how the three flags are set, so no in-memory or repository
        // save is started by this default.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);

    }


    /**
     * POST /saveSpecificationsToRepository : Сохранение сгенерированных OpenAPI спецификаций в репозиторий документации
     * Получает сгенерированные OpenAPI спецификации из памяти и сохраняет их в формате JSON в каталог '_specifications' в репозитории документации. Если передан serviceNodeId - сохраняется только спецификация этого сервиса. Если не передан - сохраняются спецификации всех сервисов. Спецификации должны быть предварительно сгенерированы через /addServiceToGraph. Если указан repositoryUuid, граф импортируется из указанного репозитория перед сохранением спецификаций. Если repositoryUuid не указан и графа нет в памяти, импортируется из активного репозитория. 
     *
     * @param saveSpecificationsToRepoRequest  (optional)
     * @return Спецификации успешно сохранены в репозиторий документации (status code 200)
     *         or Спецификации не найдены в памяти или репозиторий не склонирован (status code 400)
     *         or Внутренняя ошибка при сохранении спецификаций в репозиторий документации (status code 500)
     */
    @Operation(
        operationId = "saveSpecificationsToRepository",
        summary = "Сохранение сгенерированных OpenAPI спецификаций в репозиторий документации",
        tags = { "EventGraph" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Спецификации успешно сохранены в репозиторий документации", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = SaveSpecificationsToRepoResponse.class))
            }),
            @ApiResponse(responseCode = "400", description = "Спецификации не найдены в памяти или репозиторий не склонирован", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = BaseResponse.class))
            }),
            @ApiResponse(responseCode = "500", description = "Внутренняя ошибка при сохранении спецификаций в репозиторий документации", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = BaseResponse.class))
            })
        },
        description = "Получает сгенерированные OpenAPI спецификации из памяти и сохраняет их в формате JSON в каталог '_specifications' в репозитории документации. Если передан serviceNodeId - сохраняется только спецификация этого сервиса. Если не передан - сохраняются спецификации всех сервисов. Спецификации должны быть предварительно сгенерированы через /addServiceToGraph. Если указан repositoryUuid, граф импортируется из указанного репозитория перед сохранением спецификаций. Если repositoryUuid не указан и графа нет в памяти, импортируется из активного репозитория. "
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/saveSpecificationsToRepository",
        produces = { "application/json" },
        consumes = { "application/json" }
    )
    
    default ResponseEntity<SaveSpecificationsToRepoResponse> saveSpecificationsToRepository(
        @Parameter(name = "SaveSpecificationsToRepoRequest", description = "") @Valid @RequestBody(required = false) @Nullable SaveSpecificationsToRepoRequest saveSpecificationsToRepoRequest
    ) {
        // The body is optional. required = false together with @Nullable means a POST with no body
        // binds this parameter as null instead of being rejected, which makes this the only
        // handler here that accepts a missing body. Validation is skipped for a null value, so an
        // override must check for null before reading any field.
        getRequest().ifPresent(request -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // The success example is just a filePaths list of strings, with no code,
                    // message or status fields around it.
                    String exampleString = "{ \"filePaths\" : [ \"filePaths\", \"filePaths\" ] }";
                    ApiUtil.setExampleResponse(request, "application/json", exampleString);
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // Error text in the BaseResponse form; it is the body documented for both
                    // failure codes of this route.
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
        // Returns 501 even when the body is absent, since this default never looks at the
        // parameter.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);

    }


    /**
     * POST /updateServiceSpecification : Update a service node with new specification
     * Accepts a service node UUID and a new specification string. Updates the service in the EventGraph and returns the updated EventGraph. 
     *
     * @param updateServiceSpecificationPostRequest  (required)
     * @return Successfully updated service specification (status code 200)
     *         or Invalid input, service node not found, or invalid specification (status code 400)
     *         or Internal server error (status code 500)
     */
    @Operation(
        operationId = "updateServiceSpecificationPost",
        summary = "Update a service node with new specification",
        tags = { "EventGraph" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Successfully updated service specification", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = EventGraphDTO.class))
            }),
            @ApiResponse(responseCode = "400", description = "Invalid input, service node not found, or invalid specification", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = BaseResponse.class))
            }),
            @ApiResponse(responseCode = "500", description = "Internal server error", content = {
                @Content(mediaType = "application/json", schema = @Schema(implementation = BaseResponse.class))
            })
        },
        description = "Accepts a service node UUID and a new specification string. Updates the service in the EventGraph and returns the updated EventGraph. "
    )
    @RequestMapping(
        method = RequestMethod.POST,
        value = "/updateServiceSpecification",
        produces = { "application/json" },
        consumes = { "application/json" }
    )
    
    default ResponseEntity<EventGraphDTO> updateServiceSpecificationPost(
        @Parameter(name = "UpdateServiceSpecificationPostRequest", description = "", required = true) @Valid @RequestBody UpdateServiceSpecificationPostRequest updateServiceSpecificationPostRequest
    ) {
        // Takes a required JSON UpdateServiceSpecificationPostRequest validated before this block.
        // Like addServiceToGraphPost and importEventGraphFromRepository, it declares the bare
        // EventGraphDTO as its success body.
        getRequest().ifPresent(request -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // This graph example matches, field for field, the texts used for added
                    // services and imported graphs. An override that changes the graph reply
                    // format for one of these three routes should keep the others in step or
                    // update their examples too.
                    String exampleString = "{ \"nodes\" : [ { \"id\" : \"123e4567-e89b-12d3-a456-426614174000\", \"name\" : \"ServiceNode1\", \"type\" : \"SERVICE\", \"belongsToGraph\" : [ \"ServiceNode1\" ] }, { \"id\" : \"223e4567-e89b-12d3-a456-426614174003\", \"name\" : \"ServiceNode2\", \"type\" : \"SERVICE\", \"belongsToGraph\" : [ \"ServiceNode2\" ] }, { \"id\" : \"323e4567-e89b-12d3-a456-426614174006\", \"name\" : \"TopicNode1\", \"type\" : \"TOPIC\", \"belongsToGraph\" : [ \"ServiceNode1\" ] }, { \"id\" : \"323e4567-e89b-12d3-a456-426614174008\", \"name\" : \"TopicNode2\", \"type\" : \"TOPIC\", \"belongsToGraph\" : [ \"ServiceNode2\" ] } ], \"name\" : \"SampleEventGraph\", \"externalRefs\" : [ \"externalRefs\", \"externalRefs\" ], \"links\" : [ { \"fromId\" : \"123e4567-e89b-12d3-a456-426614174000\", \"toId\" : \"323e4567-e89b-12d3-a456-426614174006\", \"eventId\" : \"123e4567-e89b-12d3-a456-426614174001\" }, { \"fromId\" : \"223e4567-e89b-12d3-a456-426614174003\", \"toId\" : \"323e4567-e89b-12d3-a456-426614174008\", \"eventId\" : \"223e4567-e89b-12d3-a456-426614174004\" } ], \"events\" : [ { \"schema\" : \"schema\", \"usageContext\" : [ \"HTTP\", \"HTTP\" ], \"name\" : \"name\", \"eventDescription\" : \"eventDescription\", \"documentationFileLinks\" : [ \"documentationFileLinks\", \"documentationFileLinks\" ], \"id\" : \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\", \"eventType\" : \"eventType\", \"relatedPages\" : [ \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\", \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\" ], \"tags\" : [ \"tags\", \"tags\" ] }, { \"schema\" : \"schema\", \"usageContext\" : [ \"HTTP\", \"HTTP\" ], \"name\" : \"name\", \"eventDescription\" : \"eventDescription\", \"documentationFileLinks\" : [ \"documentationFileLinks\", \"documentationFileLinks\" ], \"id\" : \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\", \"eventType\" : \"eventType\", \"relatedPages\" : [ \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\", \"046b6c7f-0b8a-43b9-b35d-6489e6daee91\" ], \"tags\" : [ \"tags\", \"tags\" ] } ], \"errors\" : [ { \"fileName\" : \"service1.yaml\", \"errorMessage\" : \"Invalid service definition\" } ], \"tags\" : [ \"tags\", \"tags\" ] }";
                    ApiUtil.setExampleResponse(request, "application/json", exampleString);
                    break;
                }
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    // BaseResponse-shaped text covering the 400 reply for a missing node or
                    // invalid specification, and the 500 reply.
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
        // Ends every call with 501 and no body. An update to a service node happens only in an
        // implementation that overrides this method.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);

    }

}
