/*
 * Limits feedback submissions per client IP with a sliding one-minute window kept in memory,
 * mapping each IP to a deque of accepted-request timestamps. checkLimit drops timestamps older
 * than 60 seconds. When the remaining count has reached the configured per-minute limit, it throws
 * a 429 FeedbackException; otherwise it records the current time.
 */
package pro.drarinia.axenapi.web.service.feedback;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;

import pro.drarinia.axenapi.web.config.FeedbackProperties;
import pro.drarinia.axenapi.web.exception.ErrorMessageKeys;
import pro.drarinia.axenapi.web.exception.feedback.FeedbackException;
import pro.drarinia.axenapi.web.model.FeedbackError;

/**
 * Простейший in-memory лимитер feedback по IP.
 */
@Component
@RequiredArgsConstructor
public class FeedbackRateLimiter {

    private final FeedbackProperties feedbackProperties;
    /**
     * Timestamps are appended in time order, so the oldest is always at the head and pruning can
     * stop at the first recent one.
     */
    private final Map<String, Deque<Long>> requestsByIp = new ConcurrentHashMap<>();

    public void checkLimit(String clientIp) {
        int limit = feedbackProperties.getRateLimit().getRequestsPerMinute();
        long windowStart = System.currentTimeMillis() - 60_000L;

        Deque<Long> timestamps = requestsByIp.computeIfAbsent(clientIp, key -> new ArrayDeque<>());
        // ArrayDeque is not thread-safe. computeIfAbsent gives all requests from one IP the same
        // deque, so locking it serializes prune, check and append for that IP only.
        synchronized (timestamps) {
            while (!timestamps.isEmpty() && timestamps.peekFirst() < windowStart) {
                timestamps.pollFirst();
            }
            // With a limit of 5 and five stamps in the last minute, the sixth request is rejected.
            // Rejected requests are not recorded, so they do not extend the block, and a limit of
            // 0 rejects every request.
            if (timestamps.size() >= limit) {
                throw new FeedbackException(
                        FeedbackError.CodeEnum.RATE_LIMIT_EXCEEDED,
                        HttpStatus.TOO_MANY_REQUESTS,
                        ErrorMessageKeys.FEEDBACK_RATE_LIMIT_EXCEEDED,
                        null);
            }
            timestamps.addLast(System.currentTimeMillis());
        }
    }
}
