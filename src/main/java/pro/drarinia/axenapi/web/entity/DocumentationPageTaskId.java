/*
 * Composite key pairing a page UUID with a task UUID; Lombok derives equals and hashCode from both
 * fields, so two keys match only when both UUIDs are equal.
 */
package pro.drarinia.axenapi.web.entity;

import java.io.Serializable;
import java.util.UUID;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode
public class DocumentationPageTaskId implements Serializable {

  private UUID pageId;

  private UUID taskId;

  public DocumentationPageTaskId() {}

  public DocumentationPageTaskId(UUID pageId, UUID taskId) {
    this.pageId = pageId;
    this.taskId = taskId;
  }

  public UUID getPageId() {
    return pageId;
  }

  public void setPageId(UUID pageId) {
    this.pageId = pageId;
  }

  public UUID getTaskId() {
    return taskId;
  }

  public void setTaskId(UUID taskId) {
    this.taskId = taskId;
  }
}
