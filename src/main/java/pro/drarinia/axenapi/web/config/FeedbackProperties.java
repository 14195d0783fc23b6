/*
 * Holds the app.feedback settings: attachment count, size and MIME-type limits, the storage
 * directory, and the retry, rate-limit, retention and ClamAV options. Each has a default that
 * applies when its key is absent. Nested groups bind from sub-keys such as
 * app.feedback.rate-limit.requests-per-minute, using getters and setters generated by Lombok.
 */
package pro.drarinia.axenapi.web.config;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.util.unit.DataSize;

@Data
@ConfigurationProperties(prefix = "app.feedback")
public class FeedbackProperties {

    // --- Вложения ---
    private int maxFiles = 10;
    private DataSize maxFileSize = DataSize.ofMegabytes(20);
    private DataSize maxTotalSize = DataSize.ofMegabytes(50);
    private DataSize maxContextSize = DataSize.ofMegabytes(1);
    /**
     * The list is built by a method, so each instance gets its own mutable list. A configured list
     * replaces these defaults rather than adding to them.
     */
    private List<String> allowedTypes = defaultAllowedTypes();

    private static List<String> defaultAllowedTypes() {
        List<String> types = new ArrayList<>();
        types.add("image/png");
        types.add("image/jpeg");
        types.add("image/gif");
        types.add("image/bmp");
        types.add("image/svg+xml");
        types.add("text/plain");
        types.add("application/zip");
        types.add("application/x-rar-compressed");
        types.add("application/vnd.rar");
        types.add("application/pdf");
        types.add("video/mp4");
        types.add("video/quicktime");
        return types;
    }

    // --- Файловое хранилище ---
    private String storagePath = "./data/feedback";

    // --- Очередь и повторные попытки ---
    private Queue queue = new Queue();

    // --- Rate limiting ---
    private RateLimit rateLimit = new RateLimit();

    // --- Хранилище и очистка ---
    private Storage storage = new Storage();

    // --- Антивирус ClamAV ---
    private ClamAv clamav = new ClamAv();

    @Data
    public static class Queue {
        private int maxRetries = 3;
        private int retryIntervalMinutes = 5;
    }

    @Data
    public static class RateLimit {
        private int requestsPerMinute = 10;
    }

    @Data
    public static class Storage {
        private int ttlDays = 7;
        /**
         * This is a Spring six-field cron with seconds first, so the default fires every day at
         * 03:00:00.
         */
        private String cleanupCron = "0 0 3 * * *";
    }

    @Data
    public static class ClamAv {
        private boolean enabled = false;
        private String host = "localhost";
        private int port = 3310;
        private int timeoutMs = 5000;
    }
}
