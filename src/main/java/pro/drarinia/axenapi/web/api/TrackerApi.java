/*
 * Declares the tracker CRUD contract as a Spring MVC interface. An implementing controller
 * inherits its mapping and OpenAPI annotations and overrides the default methods. Each default
 * body answers 501 Not Implemented with no content, so an operation that is not overridden is
 * still routed but does nothing. Bodies marked @Valid are checked against their model constraints
 * before a method body runs, and a failed check ends the request with an error. Path ids bind as
 * UUID, so text that is not a UUID fails conversion before the method is called.
 */
package pro.drarinia.axenapi.web.api;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.enums.ParameterIn;
import io.swagger.v3.oas.annotations.media.ArraySchema;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.util.List;
import java.util.UUID;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

import pro.drarinia.axenapi.web.model.BaseResponse;
import pro.drarinia.axenapi.web.model.TrackerCreateRequest;
import pro.drarinia.axenapi.web.model.TrackerDeleteConflictResponse;
import pro.drarinia.axenapi.web.model.TrackerResponse;
import pro.drarinia.axenapi.web.model.TrackerUpdateRequest;

/**
 * Управление подключёнными трекерами задач. Учётные данные трекера в ответы не попадают.
 */
@Validated
@Tag(name = "Trackers", description = "Подключённые трекеры задач")
public interface TrackerApi {

    /**
     * The five constants hold only two distinct paths, one for the collection and one for an item.
     * Spring tells the operations apart by HTTP method, so editing one item path alone would move
     * its operation to a different URL from the others. As interface fields they are implicitly
     * public, static and final, so other code can reference them.
     */
    String PATH_CREATE_TRACKER = "/api/v1/trackers";
    String PATH_GET_TRACKERS = "/api/v1/trackers";
    String PATH_GET_TRACKER = "/api/v1/trackers/{trackerId}";
    String PATH_UPDATE_TRACKER = "/api/v1/trackers/{trackerId}";
    String PATH_DELETE_TRACKER = "/api/v1/trackers/{trackerId}";

    /**
     * Accepts and produces only JSON. Spring MVC rejects a request with another Content-Type with
     * 415 before the method runs.
     */
    @Operation(operationId = "createTracker", summary = "Создать трекер", tags = { "Trackers" }, responses = {
        @ApiResponse(responseCode = "201", description = "Трекер создан", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = TrackerResponse.class))),
        @ApiResponse(responseCode = "400", description = "Некорректный запрос или трекер с таким типом и URL уже есть",
            content = @Content(mediaType = "application/json", schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.POST, value = PATH_CREATE_TRACKER, produces = { "application/json" },
        consumes = { "application/json" })
    default ResponseEntity<TrackerResponse> createTracker(
        @Parameter(name = "TrackerCreateRequest", description = "Данные трекера", required = true) @Valid @RequestBody TrackerCreateRequest request
    ) {
        // This fallback is shared by all five operations: it returns a status only, with no body.
        // The documented 201 with a TrackerResponse comes only from an override.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * Takes no parameters, so this mapping offers no paging or filtering. The body is documented
     * as a JSON array of TrackerResponse.
     */
    @Operation(operationId = "getTrackers", summary = "Список трекеров", tags = { "Trackers" }, responses = {
        @ApiResponse(responseCode = "200", description = "Трекеры", content = @Content(mediaType = "application/json",
            array = @ArraySchema(schema = @Schema(implementation = TrackerResponse.class))))
    })
    @RequestMapping(method = RequestMethod.GET, value = PATH_GET_TRACKERS, produces = { "application/json" })
    default ResponseEntity<List<TrackerResponse>> getTrackers() {
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    @Operation(operationId = "getTracker", summary = "Получить трекер", tags = { "Trackers" }, responses = {
        @ApiResponse(responseCode = "200", description = "Трекер", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = TrackerResponse.class))),
        @ApiResponse(responseCode = "404", description = "Трекер не найден", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.GET, value = PATH_GET_TRACKER, produces = { "application/json" })
    default ResponseEntity<TrackerResponse> getTracker(
        @Parameter(name = "trackerId", description = "Идентификатор трекера", required = true, in = ParameterIn.PATH) @PathVariable("trackerId") UUID trackerId
    ) {
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * PUT binds both the path id and a validated TrackerUpdateRequest body. A malformed id or a
     * body that fails its checks stops the request before this method.
     */
    @Operation(operationId = "updateTracker", summary = "Изменить трекер", tags = { "Trackers" }, responses = {
        @ApiResponse(responseCode = "200", description = "Трекер изменён", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = TrackerResponse.class))),
        @ApiResponse(responseCode = "400", description = "Некорректный запрос", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "404", description = "Трекер не найден", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class)))
    })
    @RequestMapping(method = RequestMethod.PUT, value = PATH_UPDATE_TRACKER, produces = { "application/json" },
        consumes = { "application/json" })
    default ResponseEntity<TrackerResponse> updateTracker(
        @Parameter(name = "trackerId", description = "Идентификатор трекера", required = true, in = ParameterIn.PATH) @PathVariable("trackerId") UUID trackerId,
        @Parameter(name = "TrackerUpdateRequest", description = "Изменяемые поля трекера", required = true) @Valid @RequestBody TrackerUpdateRequest request
    ) {
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * Success is an empty 204 carried by ResponseEntity<Void>. The documented 404 and 409 have
     * JSON bodies, which is why the mapping still declares JSON in produces. The 409 uses its own
     * schema, TrackerDeleteConflictResponse, instead of BaseResponse.
     */
    @Operation(operationId = "deleteTracker", summary = "Удалить трекер", tags = { "Trackers" }, responses = {
        @ApiResponse(responseCode = "204", description = "Трекер удалён"),
        @ApiResponse(responseCode = "404", description = "Трекер не найден", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = BaseResponse.class))),
        @ApiResponse(responseCode = "409", description = "Трекер используется репозиториями", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = TrackerDeleteConflictResponse.class)))
    })
    @RequestMapping(method = RequestMethod.DELETE, value = PATH_DELETE_TRACKER, produces = { "application/json" })
    default ResponseEntity<Void> deleteTracker(
        @Parameter(name = "trackerId", description = "Идентификатор трекера", required = true, in = ParameterIn.PATH) @PathVariable("trackerId") UUID trackerId
    ) {
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }
}
