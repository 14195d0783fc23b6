/*
 * Holds the result of a branch deletion for JSON responses: the branch name, the delete mode,
 * flags for local and remote deletion and for a switch away from the deleted branch, an optional
 * checkout branch and a message. Jackson reads and writes each field through the @JsonProperty
 * getters and setters, @NotNull and @Valid mark what Bean Validation checks, and @Schema describes
 * each field for OpenAPI. The checkout branch sits in a JsonNullable so that an unset value stays
 * apart from an explicit null, and equals and hashCode use the helpers below to cope with that
 * wrapper. The nested Builder fills one instance through the fluent setters and hands it over
 * once.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.Arrays;
import java.util.Objects;

import org.openapitools.jackson.nullable.JsonNullable;
import org.springframework.lang.Nullable;

public class DeleteBranchResponse {

  private String branchName;

  private DeleteBranchMode deleteMode;

  private Boolean localDeleted;

  private Boolean remoteDeleted;

  private Boolean switchedFromDeletedBranch;

  /**
   * Starts undefined, so an instance made by the no-arg or six-argument constructor, or never
   * given a checkout branch, holds no value at all rather than a null one.
   */
  private JsonNullable<String> checkoutBranch = JsonNullable.undefined();

  private String message;

  public DeleteBranchResponse() {
    super();
  }

  /**
   * Constructor with only required parameters
   */
  public DeleteBranchResponse(String branchName, DeleteBranchMode deleteMode, Boolean localDeleted, Boolean remoteDeleted, Boolean switchedFromDeletedBranch, String message) {
    this.branchName = branchName;
    this.deleteMode = deleteMode;
    this.localDeleted = localDeleted;
    this.remoteDeleted = remoteDeleted;
    this.switchedFromDeletedBranch = switchedFromDeletedBranch;
    this.message = message;
  }

  /**
   * Unlike the shorter constructor, this one always wraps checkoutBranch with JsonNullable.of, so
   * passing null leaves a present wrapper holding null instead of the undefined default.
   */
  public DeleteBranchResponse(String branchName, DeleteBranchMode deleteMode, Boolean localDeleted, Boolean remoteDeleted, Boolean switchedFromDeletedBranch, String checkoutBranch, String message) {
    this.branchName = branchName;
    this.deleteMode = deleteMode;
    this.localDeleted = localDeleted;
    this.remoteDeleted = remoteDeleted;
    this.switchedFromDeletedBranch = switchedFromDeletedBranch;
    this.checkoutBranch = JsonNullable.of(checkoutBranch);
    this.message = message;
  }

  /**
   * Fluent setters like this one assign the field and return this, so calls can chain; the Builder
   * below relies on them.
   */
  public DeleteBranchResponse branchName(String branchName) {
    this.branchName = branchName;
    return this;
  }

  /**
   * Get branchName
   * @return branchName
  */
  @NotNull 
  @Schema(name = "branchName", example = "release-5.5.0", description = "Название удалённой ветки", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("branchName")
  public String getBranchName() {
    return branchName;
  }

  @JsonProperty("branchName")
  public void setBranchName(String branchName) {
    this.branchName = branchName;
  }

  public DeleteBranchResponse deleteMode(DeleteBranchMode deleteMode) {
    this.deleteMode = deleteMode;
    return this;
  }

  /**
   * Get deleteMode
   * @return deleteMode
  */
  @NotNull @Valid 
  @Schema(name = "deleteMode", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("deleteMode")
  public DeleteBranchMode getDeleteMode() {
    return deleteMode;
  }

  @JsonProperty("deleteMode")
  public void setDeleteMode(DeleteBranchMode deleteMode) {
    this.deleteMode = deleteMode;
  }

  public DeleteBranchResponse localDeleted(Boolean localDeleted) {
    this.localDeleted = localDeleted;
    return this;
  }

  /**
   * Признак удаления локальной ветки
   * @return localDeleted
  */
  @NotNull 
  @Schema(name = "localDeleted", description = "Признак удаления локальной ветки", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("localDeleted")
  public Boolean getLocalDeleted() {
    return localDeleted;
  }

  @JsonProperty("localDeleted")
  public void setLocalDeleted(Boolean localDeleted) {
    this.localDeleted = localDeleted;
  }

  public DeleteBranchResponse remoteDeleted(Boolean remoteDeleted) {
    this.remoteDeleted = remoteDeleted;
    return this;
  }

  /**
   * Признак удаления remote-ветки
   * @return remoteDeleted
  */
  @NotNull 
  @Schema(name = "remoteDeleted", description = "Признак удаления remote-ветки", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("remoteDeleted")
  public Boolean getRemoteDeleted() {
    return remoteDeleted;
  }

  @JsonProperty("remoteDeleted")
  public void setRemoteDeleted(Boolean remoteDeleted) {
    this.remoteDeleted = remoteDeleted;
  }

  public DeleteBranchResponse switchedFromDeletedBranch(Boolean switchedFromDeletedBranch) {
    this.switchedFromDeletedBranch = switchedFromDeletedBranch;
    return this;
  }

  /**
   * Было ли переключение с удаляемой текущей ветки
   * @return switchedFromDeletedBranch
  */
  @NotNull 
  @Schema(name = "switchedFromDeletedBranch", description = "Было ли переключение с удаляемой текущей ветки", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("switchedFromDeletedBranch")
  public Boolean getSwitchedFromDeletedBranch() {
    return switchedFromDeletedBranch;
  }

  @JsonProperty("switchedFromDeletedBranch")
  public void setSwitchedFromDeletedBranch(Boolean switchedFromDeletedBranch) {
    this.switchedFromDeletedBranch = switchedFromDeletedBranch;
  }

  /**
   * Wraps even a null argument as present; the only ways back to undefined are setCheckoutBranch
   * or the Builder overload that takes the wrapper.
   */
  public DeleteBranchResponse checkoutBranch(String checkoutBranch) {
    this.checkoutBranch = JsonNullable.of(checkoutBranch);
    return this;
  }

  /**
   * Ветка, на которую переключился Backend
   * @return checkoutBranch
  */
  
  @Schema(name = "checkoutBranch", description = "Ветка, на которую переключился Backend", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("checkoutBranch")
  public JsonNullable<String> getCheckoutBranch() {
    // Returns the wrapper itself, so callers check isPresent before get to tell an unset branch
    // from a set one.
    return checkoutBranch;
  }

  /**
   * Stores the given wrapper unchanged, whether undefined, present or a null reference;
   * equalsNullable and hashCodeNullable accept all three.
   */
  public void setCheckoutBranch(JsonNullable<String> checkoutBranch) {
    this.checkoutBranch = checkoutBranch;
  }

  public DeleteBranchResponse message(String message) {
    this.message = message;
    return this;
  }

  /**
   * Описание результата
   * @return message
  */
  @NotNull 
  @Schema(name = "message", example = "Branch deleted successfully", description = "Описание результата", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("message")
  public String getMessage() {
    return message;
  }

  @JsonProperty("message")
  public void setMessage(String message) {
    this.message = message;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DeleteBranchResponse deleteBranchResponse = (DeleteBranchResponse) o;
    // Compares every field; checkoutBranch goes through equalsNullable because the wrapper needs
    // its own rule for present and undefined values.
    return Objects.equals(this.branchName, deleteBranchResponse.branchName) &&
        Objects.equals(this.deleteMode, deleteBranchResponse.deleteMode) &&
        Objects.equals(this.localDeleted, deleteBranchResponse.localDeleted) &&
        Objects.equals(this.remoteDeleted, deleteBranchResponse.remoteDeleted) &&
        Objects.equals(this.switchedFromDeletedBranch, deleteBranchResponse.switchedFromDeletedBranch) &&
        equalsNullable(this.checkoutBranch, deleteBranchResponse.checkoutBranch) &&
        Objects.equals(this.message, deleteBranchResponse.message);
  }

  private static <T> boolean equalsNullable(JsonNullable<T> a, JsonNullable<T> b) {
    // Equal when both are the same reference, including two null references, or when both are
    // present and their values are deepEquals, so of("main") and a separate of("main") match, and
    // two present nulls match too. An undefined wrapper matches only the very same object, so
    // undefined against of(null) gives false.
    return a == b || (a != null && b != null && a.isPresent() && b.isPresent() && Objects.deepEquals(a.get(), b.get()));
  }

  @Override
  public int hashCode() {
    // Hashes checkoutBranch through hashCodeNullable so the result stays consistent with
    // equalsNullable.
    return Objects.hash(branchName, deleteMode, localDeleted, remoteDeleted, switchedFromDeletedBranch, hashCodeNullable(checkoutBranch), message);
  }

  private static <T> int hashCodeNullable(JsonNullable<T> a) {
    // A null wrapper hashes to 1 and an undefined one to 31.
    if (a == null) {
      return 1;
    }
    // For a present value the one-element array gives 31 plus the value's hash, e.g. a value
    // hashing to 5 gives 36; a present null gives 31 + 0 = 31, the same as undefined, which is
    // only a collision since equals still tells them apart.
    return a.isPresent() ? Arrays.deepHashCode(new Object[]{a.get()}) : 31;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DeleteBranchResponse {\n");
    sb.append("    branchName: ").append(toIndentedString(branchName)).append("\n");
    sb.append("    deleteMode: ").append(toIndentedString(deleteMode)).append("\n");
    sb.append("    localDeleted: ").append(toIndentedString(localDeleted)).append("\n");
    sb.append("    remoteDeleted: ").append(toIndentedString(remoteDeleted)).append("\n");
    sb.append("    switchedFromDeletedBranch: ").append(toIndentedString(switchedFromDeletedBranch)).append("\n");
    // Prints the wrapper through its own toString, not the unwrapped value.
    sb.append("    checkoutBranch: ").append(toIndentedString(checkoutBranch)).append("\n");
    sb.append("    message: ").append(toIndentedString(message)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // Null prints as the word null; each line break inside a nested value's text is followed by
    // four extra spaces so it lines up under its field label.
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }


  /**
   * Wraps a single instance that each setter changes in place; build hands out that same object
   * rather than a copy.
   */
  public static class Builder {

    private DeleteBranchResponse instance;

    public Builder() {
      // Starts from an empty response whose checkoutBranch is undefined.
      this(new DeleteBranchResponse());
    }

    /**
     * Protected so a subclass can start the builder from an instance it already made.
     */
    protected Builder(DeleteBranchResponse instance) {
      this.instance = instance;
    }

    protected Builder copyOf(DeleteBranchResponse value) { 
      // Copies field by field through the setters; checkoutBranch is passed as the same wrapper,
      // not rewrapped, so an undefined value stays undefined.
      this.instance.setBranchName(value.branchName);
      this.instance.setDeleteMode(value.deleteMode);
      this.instance.setLocalDeleted(value.localDeleted);
      this.instance.setRemoteDeleted(value.remoteDeleted);
      this.instance.setSwitchedFromDeletedBranch(value.switchedFromDeletedBranch);
      this.instance.setCheckoutBranch(value.checkoutBranch);
      this.instance.setMessage(value.message);
      return this;
    }

    public Builder branchName(String branchName) {
      this.instance.branchName(branchName);
      return this;
    }
    
    public Builder deleteMode(DeleteBranchMode deleteMode) {
      this.instance.deleteMode(deleteMode);
      return this;
    }
    
    public Builder localDeleted(Boolean localDeleted) {
      this.instance.localDeleted(localDeleted);
      return this;
    }
    
    public Builder remoteDeleted(Boolean remoteDeleted) {
      this.instance.remoteDeleted(remoteDeleted);
      return this;
    }
    
    public Builder switchedFromDeletedBranch(Boolean switchedFromDeletedBranch) {
      this.instance.switchedFromDeletedBranch(switchedFromDeletedBranch);
      return this;
    }
    
    public Builder checkoutBranch(String checkoutBranch) {
      // Goes through the fluent setter, so even null becomes a present wrapper.
      this.instance.checkoutBranch(checkoutBranch);
      return this;
    }

    /**
    * Sets the <code>checkoutBranch</code> field to the given wrapped value as is.
    * @param checkoutBranch the wrapped value; can be null.
    */    
    public Builder checkoutBranch(JsonNullable<String> checkoutBranch) {
      // Assigns the field directly, skipping the wrapping, so this is how a builder sets undefined
      // or a null reference.
      this.instance.checkoutBranch = checkoutBranch;
      return this;
    }
    
    public Builder message(String message) {
      this.instance.message(message);
      return this;
    }
    
    /**
    * returns a built DeleteBranchResponse instance.
    *
    * The builder is not reusable (NullPointerException)
    */
    public DeleteBranchResponse build() {
      try {
        // The finally block runs after the return value is taken, so the caller gets the instance
        // while the builder drops it; afterwards a setter throws NullPointerException and a second
        // build returns null.
        return this.instance;
      } finally {
        // ensure that this.instance is not reused
        this.instance = null;
      }
    }

    @Override
    public String toString() {
      // After build the instance field is null, so this prints the class followed by =(null).
      return getClass() + "=(" + instance + ")";
    }
  }

   /**
    * Creates a builder to build {@link DeleteBranchResponse}.
    * @return created builder
    */
    public static Builder builder() {
        // Each call makes a new builder over a fresh empty instance.
        return new Builder();
    }

    /**
    * Creates a builder to build {@link DeleteBranchResponse} initialized
    * with the values of this instance.
    * @return created builder
    */
    public Builder toBuilder() {
      // The new builder holds its own fresh instance filled by copyOf, so changes through it leave
      // this object's fields alone, though both share the same checkoutBranch wrapper.
      Builder builder = new Builder();
      return builder.copyOf(this);
    }

}
