package pro.drarinia.axenapi.web.api;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RestController;

import pro.drarinia.axenapi.web.annotation.CloudProfile;
import pro.drarinia.axenapi.web.model.UserInfo;
import pro.drarinia.axenapi.web.service.UserInfoService;

/**
 * REST-контроллер для работы с информацией о пользователях.
 * <p>
 * Реализует интерфейс {@link UserApi}.
 * Доступен только в cloud-профиле приложения.
 * </p>
 *
 */
@Slf4j
@Validated
@RestController
@RequiredArgsConstructor
@CloudProfile
public class UserApiController implements UserApi {

    private final UserInfoService userInfoService;

    /**
     * Обрабатывает запрос на получение информации о текущем пользователе.
     *
     * @return информация о текущем пользователе с HTTP 200 OK
     */
    @Override
    public ResponseEntity<UserInfo> userMeGet() {
        log.info("Начало получения информации о пользователе");

        UserInfo userInfo = userInfoService.getCurrentUserInfo();

        // The login is read right after the service call, so a null result from the service would
        // fail here with a NullPointerException rather than return an empty body.
        log.info("Информация о пользователе успешно получена: login={}", userInfo.getLogin());

        return new ResponseEntity<>(userInfo, HttpStatus.OK);
    }
}
