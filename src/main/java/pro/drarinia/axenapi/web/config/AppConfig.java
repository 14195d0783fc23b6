package pro.drarinia.axenapi.web.config;

import java.time.Duration;

import com.fasterxml.jackson.databind.Module;

import org.openapitools.jackson.nullable.JsonNullableModule;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

/**
 * Общие бины: HTTP-клиент трекеров и поддержка {@code JsonNullable} в JSON.
 */
@Configuration
public class AppConfig {

    /**
     * Клиент строится через {@link RestTemplateBuilder}: выбранная им фабрика запросов умеет PATCH.
     */
    @Bean
    public RestTemplate restTemplate(RestTemplateBuilder builder) {
        // The connect timeout of 10 s bounds the wait for a tracker to accept a connection. The
        // read timeout of 60 s bounds the wait for response data. Past either limit the call
        // throws instead of holding the request thread.
        return builder
                .connectTimeout(Duration.ofSeconds(10))
                .readTimeout(Duration.ofSeconds(60))
                .build();
    }

    /**
     * With this module, a field left out of the JSON is told apart from one sent as an explicit
     * null.
     */
    @Bean
    public Module jsonNullableModule() {
        return new JsonNullableModule();
    }
}
