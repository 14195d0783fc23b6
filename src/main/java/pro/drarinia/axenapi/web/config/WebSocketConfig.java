/*
 * Sets up STOMP messaging on Spring's in-memory simple broker. Frames sent to /topic destinations
 * are relayed to their subscribers. Frames sent to /app destinations go to the application's
 * message-handling methods.
 */
package pro.drarinia.axenapi.web.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.messaging.simp.config.MessageBrokerRegistry;
import org.springframework.web.socket.config.annotation.EnableWebSocketMessageBroker;
import org.springframework.web.socket.config.annotation.StompEndpointRegistry;
import org.springframework.web.socket.config.annotation.WebSocketMessageBrokerConfigurer;

/**
 * STOMP поверх WebSocket: сервер рассылает уведомления в топики {@code /topic/...}, клиенты подключаются к {@code /ws}.
 */
@Configuration
@EnableWebSocketMessageBroker
public class WebSocketConfig implements WebSocketMessageBrokerConfigurer {

    public static final String ENDPOINT = "/ws";

    @Override
    public void configureMessageBroker(MessageBrokerRegistry registry) {
        registry.enableSimpleBroker("/topic");
        registry.setApplicationDestinationPrefixes("/app");
    }

    @Override
    public void registerStompEndpoints(StompEndpointRegistry registry) {
        // The * origin pattern accepts a handshake from any origin.
        registry.addEndpoint(ENDPOINT).setAllowedOriginPatterns("*");
    }
}
