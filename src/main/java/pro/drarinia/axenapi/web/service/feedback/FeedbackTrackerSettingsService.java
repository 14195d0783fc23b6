/*
 * Supplies the Kanboard connection settings for the feedback tracker: a base URL, an auth map with
 * "username" and "apiToken" keys, and a project id. All of them are decoded from base64 literals
 * once, when the class loads. getKanboardSettings returns that shared object unless the
 * Environment property app.feedback.kanboard-base-url is set. In that case only the base URL is
 * replaced, and the auth map and project id are reused.
 */
package pro.drarinia.axenapi.web.service.feedback;

import java.util.Base64;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.Value;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

/**
 * Предоставляет настройки подключения к Kanboard для трекера обратной связи.
 */
@Service
@Slf4j
@RequiredArgsConstructor
public class FeedbackTrackerSettingsService {

    /**
     * Built once per class load and shared by every instance and call, so the decoded values are
     * never re-read from configuration.
     */
    private static final KanboardSettings SETTINGS = loadSettings();

    /**
     * Загружает настройки Kanboard из закодированных значений.
     */
    private static KanboardSettings loadSettings() {
        return new KanboardSettings(
                decode("aHR0cHM6Ly9rYW5ib2FyZC5heGVuYXBpLmRpbWxpZ2h0Lm9ubGluZQ=="),
                Map.of(
                        "username", decode("YXhlbmFwaV9idWdfcmVwb3J0X3RlY2hfdXNlcg=="),
                        "apiToken", decode("ZjExZTk5ODJhYjljN2YwOTlkZmY5ZTZjNzRjY2Y1NjY4NjRiMTk5OWIyMmYzYzdlMTkwYTQxZmQzNmU5")
                ),
                decode("NQ==")
        );
    }

    /**
     * Расшифровывает строку, закодированную по base64.
     */
    private static String decode(String encoded) {
        // new String(byte[]) decodes the bytes with the platform default charset.
        return new String(Base64.getDecoder().decode(encoded));
    }

    private final Environment environment;

    /**
     * The setting app.feedback.kanboard-base-url, when set, replaces only the base URL.
     */
    public KanboardSettings getKanboardSettings() {
        String baseUrl = environment.getProperty("app.feedback.kanboard-base-url");
        // A null or blank property, such as "   ", falls back to the shared SETTINGS object itself
        // rather than to a copy.
        return baseUrl == null || baseUrl.isBlank() ? SETTINGS
                : new KanboardSettings(baseUrl, SETTINGS.getAuth(), SETTINGS.getProjectId());
    }

    /**
     * Контейнер для настроек Kanboard API.
     */
    @Value
    public static class KanboardSettings {
        String baseUrl;
        Map<String, String> auth;
        String projectId;
    }
}
