/*
 * Builds a UserInfo for the current caller from the login and roles that JwtUtil reads out of the
 * JWT, plus the logout path from application properties.
 */
package pro.drarinia.axenapi.web.service;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

import pro.drarinia.axenapi.web.annotation.CloudProfile;
import pro.drarinia.axenapi.web.config.AppProperties;
import pro.drarinia.axenapi.web.model.UserInfo;
import pro.drarinia.axenapi.web.util.JwtUtil;

@Slf4j
@Service
@RequiredArgsConstructor
@CloudProfile
public class UserInfoService {

    private final AppProperties appProperties;

    public UserInfo getCurrentUserInfo() {
        log.info("Получение информации о текущем пользователе из JWT токена");

        String login = JwtUtil.getCurrentUserLogin();
        // A null or blank login is an IllegalStateException. Roles are not validated and are
        // passed through as returned.
        if (login == null || login.isBlank()) {
            log.warn("Не удалось получить login из JWT токена");
            throw new IllegalStateException("User not authenticated: login not found in JWT token");
        }

        List<String> roles = JwtUtil.getCurrentUserRoles();

        UserInfo userInfo = new UserInfo();
        userInfo.setLogin(login);
        userInfo.setRoles(roles);
        userInfo.setLogoutPath(appProperties.security().logoutPath());

        // Logs the whole object through its toString.
        log.info("Информация о пользователе получена: {}", userInfo);
        return userInfo;
    }
}
