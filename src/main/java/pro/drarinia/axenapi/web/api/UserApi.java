/*
 * Maps GET /user/me to an interface method whose default answers 501 until a controller overrides
 * it. Under the cloud profile this path is not in the JWT chain's open list. Spring Security
 * therefore rejects a call without a valid token before any override runs, which gives the
 * documented 401.
 */
package pro.drarinia.axenapi.web.api;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

import pro.drarinia.axenapi.web.model.UserInfo;

/**
 * API текущего пользователя (cloud-профиль). Метод по умолчанию отвечает 501.
 */
@Validated
@Tag(name = "User", description = "Текущий пользователь")
public interface UserApi {

    /**
     * Unlike the tracker paths, this one has no /api/v1 prefix.
     */
    String PATH_USER_ME_GET = "/user/me";

    /**
     * GET /user/me : Информация о текущем пользователе
     */
    @Operation(operationId = "userMeGet", summary = "Информация о текущем пользователе", tags = { "User" }, responses = {
        @ApiResponse(responseCode = "200", description = "Пользователь", content = @Content(mediaType = "application/json",
            schema = @Schema(implementation = UserInfo.class))),
        @ApiResponse(responseCode = "401", description = "Пользователь не аутентифицирован")
    })
    @RequestMapping(method = RequestMethod.GET, value = PATH_USER_ME_GET, produces = { "application/json" })
    default ResponseEntity<UserInfo> userMeGet() {
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }
}
