/*
 * Holds the state of a merge or rebase that ran into conflicts, as a data object that Jackson
 * serializes and Bean Validation checks through the annotations on its getters. Values enter
 * through the constructors, the chainable setters that return this, the plain setters, or the
 * nested Builder, which fills one private instance and hands it over on build. The three
 * rebase-only fields are wrapped in JsonNullable and start undefined, so a value never set is kept
 * apart from one set to null. equals, hashCode and toString handle those wrappers through their
 * own helpers. toBuilder copies field references, so the conflicts list is shared with the source
 * object.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.openapitools.jackson.nullable.JsonNullable;
import org.springframework.lang.Nullable;

/**
 * Операция merge/rebase с конфликтами или её статус
 */

@Schema(name = "ConflictOperation", description = "Операция merge/rebase с конфликтами или её статус")
public class ConflictOperation {

  private UUID operationId;

  private ConflictOperationType type;

  private String sourceBranch;

  private String targetBranch;

  private ConflictOperationState status;

  private Integer totalFiles;

  private Integer resolvedFiles;

  /**
   * Starts undefined rather than null, so an operation built without rebase details carries no
   * value at all here; the same holds for totalCommits and commitMessage below.
   */
  private JsonNullable<Integer> currentCommit = JsonNullable.undefined();

  private JsonNullable<Integer> totalCommits = JsonNullable.undefined();

  private JsonNullable<String> commitMessage = JsonNullable.undefined();

  @Valid
  private List<@Valid ConflictFile> conflicts = new ArrayList<>();

  public ConflictOperation() {
    super();
  }

  /**
   * Constructor with only required parameters
   */
  public ConflictOperation(UUID operationId, ConflictOperationType type, String sourceBranch, String targetBranch, ConflictOperationState status, Integer totalFiles, Integer resolvedFiles, List<@Valid ConflictFile> conflicts) {
    // The three JsonNullable fields stay undefined with this constructor; the list argument is
    // stored as given, so passing null replaces the empty default list with null.
    this.operationId = operationId;
    this.type = type;
    this.sourceBranch = sourceBranch;
    this.targetBranch = targetBranch;
    this.status = status;
    this.totalFiles = totalFiles;
    this.resolvedFiles = resolvedFiles;
    this.conflicts = conflicts;
  }

  /**
   * All-args constructor
   */
  public ConflictOperation(UUID operationId, ConflictOperationType type, String sourceBranch, String targetBranch, ConflictOperationState status, Integer totalFiles, Integer resolvedFiles, Integer currentCommit, Integer totalCommits, String commitMessage, List<@Valid ConflictFile> conflicts) {
    this.operationId = operationId;
    this.type = type;
    this.sourceBranch = sourceBranch;
    this.targetBranch = targetBranch;
    this.status = status;
    this.totalFiles = totalFiles;
    this.resolvedFiles = resolvedFiles;
    // JsonNullable.of wraps even a null argument as a present value, so passing null for any of
    // these three marks the field as explicitly null instead of leaving it undefined.
    this.currentCommit = JsonNullable.of(currentCommit);
    this.totalCommits = JsonNullable.of(totalCommits);
    this.commitMessage = JsonNullable.of(commitMessage);
    this.conflicts = conflicts;
  }

  public ConflictOperation operationId(UUID operationId) {
    this.operationId = operationId;
    return this;
  }

  /**
   * Идентификатор операции
   * @return operationId
   */
  @NotNull @Valid 
  @Schema(name = "operationId", example = "7e2b1513-bcf5-4a8e-9c1d-2f3a4b5c6d7e", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("operationId")
  public UUID getOperationId() {
    return operationId;
  }

  @JsonProperty("operationId")
  public void setOperationId(UUID operationId) {
    this.operationId = operationId;
  }

  public ConflictOperation type(ConflictOperationType type) {
    this.type = type;
    return this;
  }

  /**
   * Merge или rebase
   * @return type
   */
  @NotNull @Valid 
  @Schema(name = "type", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("type")
  public ConflictOperationType getType() {
    return type;
  }

  @JsonProperty("type")
  public void setType(ConflictOperationType type) {
    this.type = type;
  }

  public ConflictOperation sourceBranch(String sourceBranch) {
    this.sourceBranch = sourceBranch;
    return this;
  }

  /**
   * Вливаемая / upstream ветка (incoming для merge)
   * @return sourceBranch
   */
  @NotNull 
  @Schema(name = "sourceBranch", example = "main", description = "Вливаемая / upstream ветка (incoming для merge)", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("sourceBranch")
  public String getSourceBranch() {
    return sourceBranch;
  }

  @JsonProperty("sourceBranch")
  public void setSourceBranch(String sourceBranch) {
    this.sourceBranch = sourceBranch;
  }

  public ConflictOperation targetBranch(String targetBranch) {
    this.targetBranch = targetBranch;
    return this;
  }

  /**
   * Текущая ветка (куда вливают или которую rebase)
   * @return targetBranch
   */
  @NotNull 
  @Schema(name = "targetBranch", example = "feature/update-docs", description = "Текущая ветка (куда вливают или которую rebase)", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("targetBranch")
  public String getTargetBranch() {
    return targetBranch;
  }

  @JsonProperty("targetBranch")
  public void setTargetBranch(String targetBranch) {
    this.targetBranch = targetBranch;
  }

  public ConflictOperation status(ConflictOperationState status) {
    this.status = status;
    return this;
  }

  @NotNull @Valid 
  @Schema(name = "status", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("status")
  public ConflictOperationState getStatus() {
    return status;
  }

  @JsonProperty("status")
  public void setStatus(ConflictOperationState status) {
    this.status = status;
  }

  public ConflictOperation totalFiles(Integer totalFiles) {
    this.totalFiles = totalFiles;
    return this;
  }

  /**
   * Количество файлов с конфликтами в операции
   * minimum: 0
   * @return totalFiles
   */
  @NotNull @Min(0) 
  @Schema(name = "totalFiles", example = "3", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("totalFiles")
  public Integer getTotalFiles() {
    return totalFiles;
  }

  @JsonProperty("totalFiles")
  public void setTotalFiles(Integer totalFiles) {
    this.totalFiles = totalFiles;
  }

  public ConflictOperation resolvedFiles(Integer resolvedFiles) {
    this.resolvedFiles = resolvedFiles;
    return this;
  }

  /**
   * Количество файлов со статусом RESOLVED
   * minimum: 0
   * @return resolvedFiles
   */
  @NotNull @Min(0) 
  @Schema(name = "resolvedFiles", example = "1", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("resolvedFiles")
  public Integer getResolvedFiles() {
    return resolvedFiles;
  }

  @JsonProperty("resolvedFiles")
  public void setResolvedFiles(Integer resolvedFiles) {
    this.resolvedFiles = resolvedFiles;
  }

  /**
   * Always wraps the argument, so currentCommit(null) yields a present null; putting the field
   * back to undefined takes setCurrentCommit with JsonNullable.undefined().
   */
  public ConflictOperation currentCommit(Integer currentCommit) {
    this.currentCommit = JsonNullable.of(currentCommit);
    return this;
  }

  /**
   * Номер текущего коммита при rebase (1-based)
   * @return currentCommit
   */
  
  @Schema(name = "currentCommit", example = "2", description = "Номер текущего коммита при rebase (1-based)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("currentCommit")
  public JsonNullable<Integer> getCurrentCommit() {
    return currentCommit;
  }

  public void setCurrentCommit(JsonNullable<Integer> currentCommit) {
    this.currentCommit = currentCommit;
  }

  public ConflictOperation totalCommits(Integer totalCommits) {
    this.totalCommits = JsonNullable.of(totalCommits);
    return this;
  }

  /**
   * Общее число коммитов при rebase
   * @return totalCommits
   */
  
  @Schema(name = "totalCommits", example = "5", description = "Общее число коммитов при rebase", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("totalCommits")
  public JsonNullable<Integer> getTotalCommits() {
    return totalCommits;
  }

  public void setTotalCommits(JsonNullable<Integer> totalCommits) {
    this.totalCommits = totalCommits;
  }

  public ConflictOperation commitMessage(String commitMessage) {
    this.commitMessage = JsonNullable.of(commitMessage);
    return this;
  }

  /**
   * Сообщение коммита с конфликтом (rebase)
   * @return commitMessage
   */
  
  @Schema(name = "commitMessage", example = "Update authentication", description = "Сообщение коммита с конфликтом (rebase)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("commitMessage")
  public JsonNullable<String> getCommitMessage() {
    return commitMessage;
  }

  public void setCommitMessage(JsonNullable<String> commitMessage) {
    this.commitMessage = commitMessage;
  }

  /**
   * Stores the caller's list without copying, so later changes to that list show through this
   * object and the other way round.
   */
  public ConflictOperation conflicts(List<@Valid ConflictFile> conflicts) {
    this.conflicts = conflicts;
    return this;
  }

  /**
   * Creates the list on demand when conflicts is null, for example after setConflicts(null) or a
   * constructor given null, so appending does not hit a null list.
   */
  public ConflictOperation addConflictsItem(ConflictFile conflictsItem) {
    if (this.conflicts == null) {
      this.conflicts = new ArrayList<>();
    }
    this.conflicts.add(conflictsItem);
    return this;
  }

  @NotNull @Valid 
  @Schema(name = "conflicts", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("conflicts")
  public List<@Valid ConflictFile> getConflicts() {
    return conflicts;
  }

  @JsonProperty("conflicts")
  public void setConflicts(List<@Valid ConflictFile> conflicts) {
    this.conflicts = conflicts;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ConflictOperation conflictOperation = (ConflictOperation) o;
    // Compares every field; the three wrapped fields go through equalsNullable instead of
    // Objects.equals so that the inner values are compared.
    return Objects.equals(this.operationId, conflictOperation.operationId) &&
        Objects.equals(this.type, conflictOperation.type) &&
        Objects.equals(this.sourceBranch, conflictOperation.sourceBranch) &&
        Objects.equals(this.targetBranch, conflictOperation.targetBranch) &&
        Objects.equals(this.status, conflictOperation.status) &&
        Objects.equals(this.totalFiles, conflictOperation.totalFiles) &&
        Objects.equals(this.resolvedFiles, conflictOperation.resolvedFiles) &&
        equalsNullable(this.currentCommit, conflictOperation.currentCommit) &&
        equalsNullable(this.totalCommits, conflictOperation.totalCommits) &&
        equalsNullable(this.commitMessage, conflictOperation.commitMessage) &&
        Objects.equals(this.conflicts, conflictOperation.conflicts);
  }

  private static <T> boolean equalsNullable(JsonNullable<T> a, JsonNullable<T> b) {
    // Two wrappers count as equal when they are the same reference, or when both are present and
    // their values are deep-equal. A present value against an undefined one, or a null wrapper
    // against a non-null one, gives false.
    return a == b || (a != null && b != null && a.isPresent() && b.isPresent() && Objects.deepEquals(a.get(), b.get()));
  }

  @Override
  public int hashCode() {
    // The wrapped fields contribute the results of hashCodeNullable rather than the wrappers
    // themselves, keeping their share of the hash tied to the inner value as equalsNullable
    // compares it.
    return Objects.hash(operationId, type, sourceBranch, targetBranch, status, totalFiles, resolvedFiles, hashCodeNullable(currentCommit), hashCodeNullable(totalCommits), hashCodeNullable(commitMessage), conflicts);
  }

  /**
   * A null wrapper hashes to 1 and an undefined one to 31. A present one hashes to the deep hash
   * of a one-element array holding its value; for a present 2 that is 31 * 1 + 2 = 33.
   */
  private static <T> int hashCodeNullable(JsonNullable<T> a) {
    if (a == null) {
      return 1;
    }
    return a.isPresent() ? Arrays.deepHashCode(new Object[]{a.get()}) : 31;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ConflictOperation {\n");
    sb.append("    operationId: ").append(toIndentedString(operationId)).append("\n");
    sb.append("    type: ").append(toIndentedString(type)).append("\n");
    sb.append("    sourceBranch: ").append(toIndentedString(sourceBranch)).append("\n");
    sb.append("    targetBranch: ").append(toIndentedString(targetBranch)).append("\n");
    sb.append("    status: ").append(toIndentedString(status)).append("\n");
    sb.append("    totalFiles: ").append(toIndentedString(totalFiles)).append("\n");
    sb.append("    resolvedFiles: ").append(toIndentedString(resolvedFiles)).append("\n");
    // The wrapper's own toString is appended for these three fields, not the bare inner value.
    sb.append("    currentCommit: ").append(toIndentedString(currentCommit)).append("\n");
    sb.append("    totalCommits: ").append(toIndentedString(totalCommits)).append("\n");
    sb.append("    commitMessage: ").append(toIndentedString(commitMessage)).append("\n");
    sb.append("    conflicts: ").append(toIndentedString(conflicts)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // Indents every line after the first, so a nested object's text such as "a\nb" becomes "a\n
    // b" and stays under its field name; a null field prints as the text null.
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }

  /**
   * Create a builder with no initialized field (except for the default values).
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Create a builder with a shallow copy of this instance.
   */
  public Builder toBuilder() {
    // A fresh instance is filled from this one field by field through copyOf, which decides what
    // ends up shared.
    Builder builder = new Builder();
    return builder.copyOf(this);
  }

  /**
   * Builder class.
   */
  public static class Builder {

    /**
     * The object being filled. Every builder method writes straight into it, and build sets it to
     * null after handing it out.
     */
    private ConflictOperation instance;

    public Builder() {
      this(new ConflictOperation());
    }

    protected Builder(ConflictOperation instance) {
      this.instance = instance;
    }

    /**
     * Copies references, not contents: the conflicts list and the three JsonNullable wrappers end
     * up shared between the source and the new instance.
     */
    protected Builder copyOf(ConflictOperation value) { 
      this.instance.setOperationId(value.operationId);
      this.instance.setType(value.type);
      this.instance.setSourceBranch(value.sourceBranch);
      this.instance.setTargetBranch(value.targetBranch);
      this.instance.setStatus(value.status);
      this.instance.setTotalFiles(value.totalFiles);
      this.instance.setResolvedFiles(value.resolvedFiles);
      this.instance.setCurrentCommit(value.currentCommit);
      this.instance.setTotalCommits(value.totalCommits);
      this.instance.setCommitMessage(value.commitMessage);
      this.instance.setConflicts(value.conflicts);
      return this;
    }

    public Builder operationId(UUID operationId) {
      this.instance.operationId(operationId);
      return this;
    }
    
    public Builder type(ConflictOperationType type) {
      this.instance.type(type);
      return this;
    }
    
    public Builder sourceBranch(String sourceBranch) {
      this.instance.sourceBranch(sourceBranch);
      return this;
    }
    
    public Builder targetBranch(String targetBranch) {
      this.instance.targetBranch(targetBranch);
      return this;
    }
    
    public Builder status(ConflictOperationState status) {
      this.instance.status(status);
      return this;
    }
    
    public Builder totalFiles(Integer totalFiles) {
      this.instance.totalFiles(totalFiles);
      return this;
    }
    
    public Builder resolvedFiles(Integer resolvedFiles) {
      this.instance.resolvedFiles(resolvedFiles);
      return this;
    }
    
     /**
     * set the value of currentCommit
     * @param currentCommit currentCommit
     */
    public Builder currentCommit(Integer currentCommit) {
      // Goes through the instance's fluent setter, so the value is always wrapped as present, null
      // included.
      this.instance.currentCommit(currentCommit);
      return this;
    }
    
        /**
     * set the JsonNullable<Integer> of currentCommit
     * @param currentCommit currentCommit
     */
    public Builder currentCommit(JsonNullable<Integer> currentCommit) {
      // Writes the wrapper straight into the field. This is the builder's only way to make the
      // field undefined again or to store a null reference.
      this.instance.currentCommit = currentCommit;
      return this;
    }
    
    
     /**
     * set the value of totalCommits
     * @param totalCommits totalCommits
     */
    public Builder totalCommits(Integer totalCommits) {
      this.instance.totalCommits(totalCommits);
      return this;
    }
    
        /**
     * set the JsonNullable<Integer> of totalCommits
     * @param totalCommits totalCommits
     */
    public Builder totalCommits(JsonNullable<Integer> totalCommits) {
      // As with currentCommit, the wrapper is stored directly, bypassing the wrapping done by the
      // Integer overload.
      this.instance.totalCommits = totalCommits;
      return this;
    }
    
    
     /**
     * set the value of commitMessage
     * @param commitMessage commitMessage
     */
    public Builder commitMessage(String commitMessage) {
      this.instance.commitMessage(commitMessage);
      return this;
    }
    
        /**
     * set the JsonNullable<String> of commitMessage
     * @param commitMessage commitMessage
     */
    public Builder commitMessage(JsonNullable<String> commitMessage) {
      // Stores the wrapper directly, so JsonNullable.undefined() here keeps commitMessage out of
      // the built object's value.
      this.instance.commitMessage = commitMessage;
      return this;
    }
    
    public Builder conflicts(List<ConflictFile> conflicts) {
      // The caller's list is stored uncopied through the instance's fluent setter.
      this.instance.conflicts(conflicts);
      return this;
    }
    
    /**
    * returns a built ConflictOperation instance.
    *
    * The builder is not reusable (NullPointerException)
    */
    public ConflictOperation build() {
      // The finally block clears the field after the return value has been taken, so this builder
      // hands out its instance once. A second build returns null, and any setter called afterwards
      // throws NullPointerException.
      try {
        return this.instance;
      } finally {
        // ensure that this.instance is not reused
        this.instance = null;
      }
    }

    @Override
    public String toString() {
      // After build this prints the instance part as null.
      return getClass() + "=(" + instance + ")";
    }
  }

}
