/*
 * Periodically resends queued feedback. At a fixed rate it fetches the entries the repository
 * returns as pending for retry under the configured maximum retries. It hands each one to
 * FeedbackService.processQueued, one after another on the scheduler thread.
 */
package pro.drarinia.axenapi.web.service.feedback;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

import pro.drarinia.axenapi.web.config.FeedbackProperties;
import pro.drarinia.axenapi.web.entity.FeedbackQueueEntity;
import pro.drarinia.axenapi.web.repository.FeedbackQueueRepository;

/**
 * Периодическая повторная отправка feedback из очереди.
 */
@Component
@RequiredArgsConstructor
@Slf4j
public class FeedbackRetryScheduler {

    private final FeedbackProperties feedbackProperties;
    private final FeedbackQueueRepository feedbackQueueRepository;
    private final FeedbackService feedbackService;

    /**
     * The SpEL expression turns the interval in minutes into milliseconds; the default 5 gives
     * 300000 ms.
     */
    @Scheduled(fixedRateString = "#{${app.feedback.queue.retry-interval-minutes:5} * 60 * 1000}")
    public void retryPendingFeedback() {
        List<FeedbackQueueEntity> pending = feedbackQueueRepository.findPendingForRetry(feedbackProperties.getQueue().getMaxRetries());
        // Returns early so idle ticks write no log line.
        if (pending.isEmpty()) {
            return;
        }
        log.info("Начало повторной отправки feedback из очереди, записей: {}", pending.size());
        for (FeedbackQueueEntity entity : pending) {
            feedbackService.processQueued(entity);
        }
    }
}
