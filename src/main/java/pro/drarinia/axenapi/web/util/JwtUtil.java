package pro.drarinia.axenapi.web.util;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.extern.slf4j.Slf4j;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.jwt.Jwt;
import org.springframework.util.CollectionUtils;

/**
 * Единый компонент для работы с JWT токенами.
 * Предоставляет методы для извлечения информации о пользователе из JWT.
 */
@Slf4j
public final class JwtUtil {

    private JwtUtil() {
        throw new UnsupportedOperationException("Utility class");
    }

    /**
     * Получает текущий JWT токен из SecurityContext.
     * 
     * @return JWT токен текущего пользователя
     * @throws IllegalStateException если пользователь не аутентифицирован или Principal не является JWT
     */
    public static Jwt getCurrentJwt() {
        // Reads the authentication bound to the current thread's SecurityContext, so these helpers
        // only work on a request thread where the JWT filter has already run.
        Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        // A present but unauthenticated Authentication is treated the same as none; callers always
        // get either a Jwt or an IllegalStateException, never null.
        if (auth == null || !auth.isAuthenticated()) {
            throw new IllegalStateException("Пользователь не аутентифицирован");
        }

        // Only a Jwt principal is accepted; any other principal type, such as an opaque token or
        // form login user, ends in the exception below.
        if (auth.getPrincipal() instanceof Jwt jwt) {
            return jwt;
        }

        throw new IllegalStateException(
            "Principal не является JWT: %s".formatted(auth.getPrincipal().getClass())
        );
    }

    /**
     * Извлекает username (preferred_username) из JWT токена.
     * 
     * @return username пользователя или email, если username отсутствует
     */
    public static String getCurrentUserLogin() {
        Jwt jwt = getCurrentJwt();
        String login = jwt.getClaimAsString("preferred_username");
        
        // A blank preferred_username is treated as absent, so the email claim is used instead; the
        // result can still be null if neither claim is present.
        if (login == null || login.isBlank()) {
            login = jwt.getClaimAsString("email");
        }
        
        // The resolved login is written to the info log on every call.
        log.info("Login пользователя из JWT: {}", login);
        return login;
    }

    /**
     * Извлекает email из JWT токена.
     * 
     * @return email пользователя
     */
    public static String getCurrentUserEmail() {
        Jwt jwt = getCurrentJwt();
        return jwt.getClaimAsString("email");
    }

    /**
     * Проверяет, подтвержден ли email пользователя (claim "email_verified").
     * 
     * @return true если email подтвержден, false в противном случае
     */
    public static Boolean isEmailVerified() {
        // Returns a boxed Boolean, which is null when the email_verified claim is missing, so
        // unboxing it into a boolean can throw.
        Jwt jwt = getCurrentJwt();
        return jwt.getClaimAsBoolean("email_verified");
    }

    /**
     * Извлекает Keycloak ID (subject) из JWT токена.
     * 
     * @return Keycloak ID (subject) пользователя
     */
    public static String getCurrentUserKeycloakId() {
        Jwt jwt = getCurrentJwt();
        return jwt.getSubject();
    }

    /**
     * Извлекает ID пользователя из claim sub JWT токена.
     *
     * @return ID пользователя
     */
    public static UUID getCurrentUserId() {
        Jwt jwt = getCurrentJwt();
        // Requires sub to be in UUID form; any other subject makes UUID.fromString throw
        // IllegalArgumentException.
        return UUID.fromString(jwt.getSubject());
    }

    /**
     * Извлекает роли пользователя из JWT токена.
     * Ищет роли в realm_access.roles или resource_access.*.roles.
     * 
     * @return список ролей пользователя
     */
    public static List<String> getCurrentUserRoles() {
        Jwt jwt = getCurrentJwt();

        // Пробуем извлечь роли из realm_access
        List<String> roles = extractRolesFromRealmAccess(jwt);
        // realm_access wins over resource_access: client roles are consulted only when the realm
        // list is missing or empty, and the two are never merged.
        if (!CollectionUtils.isEmpty(roles)) {
            return roles;
        }

        // Пробуем извлечь роли из resource_access
        roles = extractRolesFromResourceAccess(jwt);
        if (!CollectionUtils.isEmpty(roles)) {
            return roles;
        }

        // Never returns null; no roles anywhere gives an immutable empty list.
        return Collections.emptyList();
    }

    /**
     * Извлекает роли из claim realm_access.
     * 
     * @param jwt JWT токен
     * @return список ролей из realm_access
     */
    private static List<String> extractRolesFromRealmAccess(Jwt jwt) {
        try {
            Map<String, Object> realmAccess = jwt.getClaimAsMap("realm_access");
            if (realmAccess != null) {
                // The cast is unchecked, so a roles value of another type is caught as a
                // ClassCastException here, but a list holding non-string items may fail later when
                // it is used.
                List<String> roles = (List<String>) realmAccess.get("roles");
                if (roles != null && !roles.isEmpty()) {
                    log.info("Роли из realm_access: {}", String.join(", ", roles));
                    return roles;
                }
            }
        } catch (ClassCastException e) {
            log.error("Ошибка при извлечении роли из realm_access", e);
        }
        return Collections.emptyList();
    }

    /**
     * Извлекает роли из claim resource_access.
     * 
     * @param jwt JWT токен
     * @return список ролей из resource_access
     */
    private static List<String> extractRolesFromResourceAccess(Jwt jwt) {
        try {
            Map<String, Object> resourceAccess = jwt.getClaimAsMap("resource_access");
            if (resourceAccess != null) {
                // Ищем роли во всех клиентах
                for (Map.Entry<String, Object> entry : resourceAccess.entrySet()) {
                    // A client entry that is not a map throws ClassCastException, which stops the
                    // whole scan and yields an empty list even if later clients hold roles.
                    Map<String, Object> clientAccess = (Map<String, Object>) entry.getValue();
                    List<String> roles = (List<String>) clientAccess.get("roles");
                    if (roles != null && !roles.isEmpty()) {
                        log.info("Роль из resource_access ({}): {}", entry.getKey(), String.join(", ", roles));
                        return roles;
                    }
                }
            }
        } catch (ClassCastException e) {
            log.error("Ошибка при извлечении роли из resource_access", e);
        }
        return Collections.emptyList();
    }

    /**
     * Извлекает произвольный claim из JWT токена.
     * 
     * @param claimName имя claim
     * @return значение claim или null
     */
    public static Object getClaim(String claimName) {
        Jwt jwt = getCurrentJwt();
        // Reads the raw claims map, so the value comes back with its original type and is null for
        // an absent claim.
        return jwt.getClaims().get(claimName);
    }
}
