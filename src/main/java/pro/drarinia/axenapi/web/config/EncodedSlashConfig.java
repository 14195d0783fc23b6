package pro.drarinia.axenapi.web.config;

import org.apache.tomcat.util.buf.EncodedSolidusHandling;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.web.firewall.HttpFirewall;
import org.springframework.security.web.firewall.StrictHttpFirewall;

/**
 * Путь файла со слэшами приходит одной переменной пути ({@code docs%2Fapi-spec.md} в {@code {filePath}} API
 * конфликтов): Tomcat пропускает {@code %2F} без декодирования, файрвол Spring Security его не отклоняет.
 */
@Configuration
public class EncodedSlashConfig {

    @Bean
    public WebServerFactoryCustomizer<TomcatServletWebServerFactory> encodedSlashCustomizer() {
        // PASS_THROUGH keeps %2F undecoded, so a whole file path such as docs%2Fapi-spec.md binds
        // to one {filePath} variable instead of splitting into several segments that match no
        // mapping.
        return factory -> factory.addConnectorCustomizers(connector ->
                connector.setEncodedSolidusHandling(EncodedSolidusHandling.PASS_THROUGH.getValue()));
    }

    @Bean
    public HttpFirewall httpFirewall() {
        StrictHttpFirewall firewall = new StrictHttpFirewall();
        // Without this, StrictHttpFirewall rejects any URL that contains %2F, and the Tomcat
        // setting never takes effect.
        firewall.setAllowUrlEncodedSlash(true);
        // при passthrough servletPath содержит "%2F" как есть, а "%" в декодированном пути файрвол иначе отклоняет
        firewall.setAllowUrlEncodedPercent(true);
        return firewall;
    }
}
