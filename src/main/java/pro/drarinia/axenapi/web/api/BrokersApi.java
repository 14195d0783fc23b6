/*
 * Declares the HTTP contract for managing brokers as a Spring MVC interface with OpenAPI
 * annotations: add, delete, list all, and get one by id. An implementing controller overrides
 * these default methods, and every default shown returns 501 Not Implemented. Three of the
 * defaults first look for the current request through getRequest. When it is present and the
 * Accept header allows JSON, they pass a fixed JSON example to ApiUtil.setExampleResponse before
 * returning.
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
import java.util.Optional;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.context.request.NativeWebRequest;

import pro.drarinia.axenapi.web.model.Broker;

@Validated
@Tag(name = "Brokers", description = "the Brokers API")
public interface BrokersApi {

    /**
     * Adding and listing share "/brokers", and delete and get-by-id share "/brokers/{id}". Spring
     * tells each pair apart only by HTTP method, so changing one path without its partner splits
     * the routes.
     */
    String PATH_ADD_BROKER = "/brokers";
    String PATH_DELETE_BROKER = "/brokers/{id}";
    String PATH_GET_ALL_BROKERS = "/brokers";
    String PATH_GET_BROKER_BY_ID = "/brokers/{id}";

    /**
     * Returns empty by default, so the example-writing blocks below are skipped unless an
     * implementer overrides this to supply the current request.
     */
    default Optional<NativeWebRequest> getRequest() {
        return Optional.empty();
    }

    /**
     * POST /brokers : Add a new broker
     *
     * @param broker Broker object to be added (required)
     * @return Broker successfully added (status code 201)
     */
    @Operation(
            operationId = "addBroker",
            summary = "Add a new broker",
            tags = {"Brokers"},
            responses = {
                    @ApiResponse(responseCode = "201", description = "Broker successfully added", content = {
                            @Content(mediaType = "application/json", schema = @Schema(implementation = Broker.class))
                    })
            }
    )
    @RequestMapping(
            method = RequestMethod.POST,
            value = PATH_ADD_BROKER,
            produces = { "application/json" },
            consumes = { "application/json" }
    )

    default ResponseEntity<Broker> addBroker(
            @Parameter(name = "Broker", description = "", required = true) @Valid @RequestBody Broker broker
    ) {
        // Runs only when a request is available, and checks each media type parsed from the Accept
        // header in the order given.
        getRequest().ifPresent(request -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"name\" : \"Kafka\", \"id\" : \"123e4567-e89b-12d3-a456-426614174000\", \"type\" : \"KAFKA\", \"url\" : \"http://broker1.example.com:9092\" }";
                    ApiUtil.setExampleResponse(request, "application/json", exampleString);
                    // Stops after the first match, so the example is handed over at most once per
                    // call even when several Accept types are compatible.
                    break;
                }
            }
        });
        // The 501 status is returned whether or not an example was set. An implementation must
        // override this method to report the documented 201 with the stored broker.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);

    }


    /**
     * DELETE /brokers/{id} : Delete a broker by ID
     *
     * @param id Unique identifier of the broker (required)
     * @return Broker successfully deleted (status code 204)
     * or Broker not found (status code 404)
     */
    @Operation(
            operationId = "deleteBroker",
            summary = "Delete a broker by ID",
            tags = {"Brokers"},
            responses = {
                    @ApiResponse(responseCode = "204", description = "Broker successfully deleted"),
                    @ApiResponse(responseCode = "404", description = "Broker not found")
            }
    )
    @RequestMapping(
            method = RequestMethod.DELETE,
            value = PATH_DELETE_BROKER
    )

    default ResponseEntity<Void> deleteBroker(
            @Parameter(name = "id", description = "Unique identifier of the broker", required = true, in = ParameterIn.PATH) @PathVariable("id") String id
    ) {
        // Has no example step because the documented responses carry no body, so the default is a
        // bare 501.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);

    }


    /**
     * GET /brokers : Get a list of all brokers
     *
     * @return List of brokers (status code 200)
     */
    @Operation(
            operationId = "getAllBrokers",
            summary = "Get a list of all brokers",
            tags = {"Brokers"},
            responses = {
                    @ApiResponse(responseCode = "200", description = "List of brokers", content = {
                            @Content(mediaType = "application/json", array = @ArraySchema(schema = @Schema(implementation = Broker.class)))
                    })
            }
    )
    @RequestMapping(
            method = RequestMethod.GET,
            value = PATH_GET_ALL_BROKERS,
            produces = { "application/json" }
    )

    default ResponseEntity<List<Broker>> getAllBrokers(
            
    ) {
        // Follows the same Accept check as addBroker, but the example here is a JSON array holding
        // two identical broker objects, matching the array schema documented above.
        getRequest().ifPresent(request -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "[ { \"name\" : \"Kafka\", \"id\" : \"123e4567-e89b-12d3-a456-426614174000\", \"type\" : \"KAFKA\", \"url\" : \"http://broker1.example.com:9092\" }, { \"name\" : \"Kafka\", \"id\" : \"123e4567-e89b-12d3-a456-426614174000\", \"type\" : \"KAFKA\", \"url\" : \"http://broker1.example.com:9092\" } ]";
                    ApiUtil.setExampleResponse(request, "application/json", exampleString);
                    break;
                }
            }
        });
        // Returns 501 even after setting the example; the documented 200 with a list requires an
        // override.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);

    }


    /**
     * GET /brokers/{id} : Get a broker by ID
     *
     * @param id Unique identifier of the broker (required)
     * @return Broker found (status code 200)
     * or Broker not found (status code 404)
     */
    @Operation(
            operationId = "getBrokerById",
            summary = "Get a broker by ID",
            tags = {"Brokers"},
            responses = {
                    @ApiResponse(responseCode = "200", description = "Broker found", content = {
                            @Content(mediaType = "application/json", schema = @Schema(implementation = Broker.class))
                    }),
                    @ApiResponse(responseCode = "404", description = "Broker not found")
            }
    )
    @RequestMapping(
            method = RequestMethod.GET,
            value = PATH_GET_BROKER_BY_ID,
            produces = { "application/json" }
    )

    default ResponseEntity<Broker> getBrokerById(
            @Parameter(name = "id", description = "Unique identifier of the broker", required = true, in = ParameterIn.PATH) @PathVariable("id") String id
    ) {
        // The id path variable is not read here, so any id receives the same fixed example object.
        getRequest().ifPresent(request -> {
            for (MediaType mediaType: MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                    String exampleString = "{ \"name\" : \"Kafka\", \"id\" : \"123e4567-e89b-12d3-a456-426614174000\", \"type\" : \"KAFKA\", \"url\" : \"http://broker1.example.com:9092\" }";
                    ApiUtil.setExampleResponse(request, "application/json", exampleString);
                    break;
                }
            }
        });
        // Returns 501 without ever producing the documented 404; not-found handling exists only in
        // an overriding implementation.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);

    }

}
