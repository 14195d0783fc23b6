package pro.drarinia.axenapi.web.config;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Registers FeedbackProperties as a bean so that the app.feedback settings are bound and can be
 * injected.
 */
@Configuration
@EnableConfigurationProperties(FeedbackProperties.class)
public class FeedbackConfig {
}
