package pro.drarinia.axenapi.web.entity;

import java.time.Instant;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

/**
 * Запись о вложении к отзыву: путь к файлу и его метаданные.
 */
@Getter
@Setter
public class FeedbackAttachmentEntity {

  private UUID id;

  private UUID feedbackId;

  private String originalName;

  /**
   * Location of the stored file; the record holds no file content itself.
   */
  private String storagePath;

  /**
   * A primitive long, so an unset size reads as 0 rather than null.
   */
  private long sizeBytes;

  private String contentType;

  private Instant createdAt;
}
