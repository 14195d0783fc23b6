package pro.drarinia.axenapi.web.entity;

/** Статус обработки записи в очереди обратной связи. */
public enum FeedbackQueueStatus {
  /** Ожидает обработки. */
  PENDING,
  /** В данный момент обрабатывается. */
  PROCESSING,
  /** Успешно обработан. */
  DONE,
  /** Обработка завершилась ошибкой. */
  FAILED
}
