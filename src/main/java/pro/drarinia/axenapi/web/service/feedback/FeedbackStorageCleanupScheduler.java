/*
 * Periodically deletes expired feedback storage bundles by calling FeedbackStorageService; the
 * default Spring cron 0 0 3 * * * fires at 03:00:00 each day, and
 * app.feedback.storage.cleanup-cron replaces it.
 */
package pro.drarinia.axenapi.web.service.feedback;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * Периодическая очистка просроченных файлов feedback из storage.
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class FeedbackStorageCleanupScheduler {

    private final FeedbackStorageService feedbackStorageService;

    @Scheduled(cron = "${app.feedback.storage.cleanup-cron:0 0 3 * * *}")
    public void cleanupExpiredStorage() {
        log.info("Начало очистки просроченных файлов feedback");
        feedbackStorageService.cleanupExpiredBundles();
    }
}
