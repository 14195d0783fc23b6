package pro.drarinia.axenapi.web.service.feedback;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * Заглушка антивирусного сканера, используемая когда ClamAV отключён или не настроен.
 */
@Component
@ConditionalOnProperty(name = "app.feedback.clamav.enabled", havingValue = "false", matchIfMissing = true)
public class NoOpFeedbackVirusScanner implements FeedbackVirusScanner {

    /**
     * Active when app.feedback.clamav.enabled is false or absent. It accepts every file.
     */
    @Override
    public void scan(byte[] content, String filename) {
        // no-op
    }
}
