package pro.drarinia.axenapi.web.entity;

import java.time.Instant;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

/**
 * Отзыв в очереди на обработку; хранит статус и счётчик повторных попыток.
 */
@Getter
@Setter
public class FeedbackQueueEntity {

  private UUID id;

  private String description;

  /**
   * Context and file metadata are kept as raw JSON strings and parsed elsewhere.
   */
  private String contextJson;

  private String filesMetadataJson;

  private Instant createdAt;

  private FeedbackQueueStatus status;

  /**
   * Primitive ints default to 0, so an unset limit allows no retries if compared directly.
   */
  private int retryCount;

  private int maxRetries;

  private String lastError;

  private String taskId;

  private String pageUrl;
}
