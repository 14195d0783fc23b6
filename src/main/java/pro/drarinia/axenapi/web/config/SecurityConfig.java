/*
 * Defines two alternative SecurityFilterChain beans, one under @NonCloudProfile and one under
 * @CloudProfile, and a JWT subject validator that exists only in the cloud profile. The open chain
 * admits every request. The cloud chain keeps no session and reads a bearer JWT on each request.
 * It lets only error dispatches, POST feedback and the WebSocket endpoint through without a token.
 */
package pro.drarinia.axenapi.web.config;

import jakarta.servlet.DispatcherType;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.oauth2.core.OAuth2TokenValidator;
import org.springframework.security.oauth2.jwt.Jwt;
import org.springframework.security.oauth2.jwt.JwtClaimNames;
import org.springframework.security.oauth2.jwt.JwtClaimValidator;
import org.springframework.security.web.SecurityFilterChain;

import pro.drarinia.axenapi.web.annotation.CloudProfile;
import pro.drarinia.axenapi.web.annotation.NonCloudProfile;
import pro.drarinia.axenapi.web.api.FeedbackApi;

/**
 * Доступ к API: локально открыт весь; в облаке нужен JWT, кроме отправки обратной связи и WebSocket.
 */
@Configuration
public class SecurityConfig {

    @Bean
    @NonCloudProfile
    public SecurityFilterChain openFilterChain(HttpSecurity http) throws Exception {
        // CSRF is off and no authentication mechanism is configured, so requests reach controllers
        // with no identity attached.
        return http
                .csrf(AbstractHttpConfigurer::disable)
                .authorizeHttpRequests(auth -> auth.anyRequest().permitAll())
                .build();
    }

    @Bean
    @CloudProfile
    public SecurityFilterChain jwtFilterChain(HttpSecurity http) throws Exception {
        // Matchers are tried in order and the first match decides, so anyRequest() must stay last.
        // Only POST is opened on the feedback path, so other methods on that path still need a
        // token.
        return http
                .csrf(AbstractHttpConfigurer::disable)
                .sessionManagement(session -> session.sessionCreationPolicy(SessionCreationPolicy.STATELESS))
                .authorizeHttpRequests(auth -> auth
                        // страница ошибки открытых запросов (415, 400 ...) не должна превращаться в 401
                        .dispatcherTypeMatchers(DispatcherType.ERROR).permitAll()
                        .requestMatchers(HttpMethod.POST, FeedbackApi.PATH_SUBMIT_FEEDBACK).permitAll()
                        .requestMatchers(WebSocketConfig.ENDPOINT + "/**").permitAll()
                        .anyRequest().authenticated())
                .oauth2ResourceServer(oauth2 -> oauth2.jwt(Customizer.withDefaults()))
                .build();
    }

    /**
     * В облаке текущая ветка и репозитории привязаны к идентификатору пользователя (claim sub, UUID):
     * токен без него не принимается (401). Spring Boot добавляет этот бин к проверкам JWT.
     */
    @Bean
    @CloudProfile
    public OAuth2TokenValidator<Jwt> userIdTokenValidator() {
        // String.matches requires the whole sub to fit: groups of 8, 4, 4, 4 and 12 hex digits
        // joined by hyphens, in any letter case. For example, 123e4567-e89b-12d3-a456-426614174000
        // passes. user42, a UUID without hyphens, a UUID in braces, or a missing sub all fail.
        return new JwtClaimValidator<String>(JwtClaimNames.SUB,
                sub -> sub != null && sub.matches("[0-9a-fA-F]{8}(-[0-9a-fA-F]{4}){3}-[0-9a-fA-F]{12}"));
    }
}
