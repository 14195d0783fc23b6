/*
 * Binds the keys under the app prefix into an immutable record that holds the admin base URL and
 * the security logout path.
 */
package pro.drarinia.axenapi.web.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

// Spring-bean, который будет содержать эти параметры.
@ConfigurationProperties(prefix = "app")
public record AppProperties(
        Admin admin,
        Security security
) {
    public record Admin(
            String baseUrl
    ) {}

    public record Security(
            String logoutPath
    ) {}
}
