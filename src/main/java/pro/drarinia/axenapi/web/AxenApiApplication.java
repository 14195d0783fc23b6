/*
 * Boots the Spring Boot web service. Component scanning covers this package and
 * org.openapitools.configuration, scheduled tasks are enabled, and configuration-properties
 * classes are registered from the config subpackage.
 */
package pro.drarinia.axenapi.web;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.ConfigurationPropertiesScan;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Запуск веб-сервиса документации API.
 */
@SpringBootApplication(scanBasePackages = {"pro.drarinia.axenapi.web", "org.openapitools.configuration"})
@EnableScheduling
@ConfigurationPropertiesScan("pro.drarinia.axenapi.web.config")
public class AxenApiApplication {

    public static void main(String[] args) {
        SpringApplication.run(AxenApiApplication.class, args);
    }
}
