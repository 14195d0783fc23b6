/*
 * Links a page to a task through a composite identifier holding both UUIDs, read back by shortcut
 * getters.
 */
package pro.drarinia.axenapi.web.entity;

import java.util.UUID;

public class DocumentationPageTask {

  private DocumentationPageTaskId id;

  public DocumentationPageTask() {}

  public DocumentationPageTask(UUID pageId, UUID taskId) {
    this.id = new DocumentationPageTaskId(pageId, taskId);
  }

  public DocumentationPageTaskId getId() {
    return id;
  }

  public void setId(DocumentationPageTaskId id) {
    this.id = id;
  }

  public UUID getPageId() {
    // Returns null instead of throwing when the no-argument constructor left the identifier unset.
    return id != null ? id.getPageId() : null;
  }

  public UUID getTaskId() {
    return id != null ? id.getTaskId() : null;
  }
}
