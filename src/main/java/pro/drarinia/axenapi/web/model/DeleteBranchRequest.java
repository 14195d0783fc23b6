/*
 * Carries the parameters for deleting a Git branch. The branch name and a DeleteBranchMode are
 * required; the remote name defaults to origin and the force flag defaults to false. Bean
 * validation constraints sit on the getters, and @Valid cascades validation into the mode object.
 * Jackson reads and writes each property through its @JsonProperty getter and setter. The object
 * can be filled through constructors, fluent setters, plain setters or the nested Builder, which
 * edits one instance in place and hands it over once.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Параметры удаления Git-ветки
 */

public class DeleteBranchRequest {

  private String branchName;

  private DeleteBranchMode deleteMode;

  /**
   * Every constructor except the all-args one keeps this default, which that constructor
   * overwrites; a JSON body without remoteName keeps origin because its setter is never called.
   */
  private String remoteName = "origin";

  /**
   * Boxed Boolean defaulting to false with no constraint, so an explicit null from the JSON body
   * or a setter is stored as is.
   */
  private Boolean force = false;

  public DeleteBranchRequest() {
    super();
  }

  /**
   * Constructor with only required parameters
   */
  public DeleteBranchRequest(String branchName, DeleteBranchMode deleteMode) {
    // Sets only the two required fields, leaving remoteName as origin and force as false.
    this.branchName = branchName;
    this.deleteMode = deleteMode;
  }

  /**
   * All args constructor
   */
  public DeleteBranchRequest(String branchName, DeleteBranchMode deleteMode, String remoteName, Boolean force) {
    // Assigns all four fields, so passing null here replaces the origin and false defaults with
    // null.
    this.branchName = branchName;
    this.deleteMode = deleteMode;
    this.remoteName = remoteName;
    this.force = force;
  }

  public DeleteBranchRequest branchName(String branchName) {
    this.branchName = branchName;
    return this;
  }

  /**
   * Название удаляемой ветки
   * @return branchName
  */
  @NotNull 
  @Schema(name = "branchName", example = "release-5.5.0", description = "Название удаляемой ветки", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("branchName")
  public String getBranchName() {
    return branchName;
  }

  @JsonProperty("branchName")
  public void setBranchName(String branchName) {
    this.branchName = branchName;
  }

  public DeleteBranchRequest deleteMode(DeleteBranchMode deleteMode) {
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

  public DeleteBranchRequest remoteName(String remoteName) {
    this.remoteName = remoteName;
    return this;
  }

  /**
   * Имя remote-репозитория
   * @return remoteName
  */
  
  @Schema(name = "remoteName", example = "origin", description = "Имя remote-репозитория", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("remoteName")
  public String getRemoteName() {
    return remoteName;
  }

  @JsonProperty("remoteName")
  public void setRemoteName(String remoteName) {
    this.remoteName = remoteName;
  }

  public DeleteBranchRequest force(Boolean force) {
    this.force = force;
    return this;
  }

  /**
   * Принудительное удаление локальной ветки с неслитыми коммитами
   * @return force
  */
  
  @Schema(name = "force", description = "Принудительное удаление локальной ветки с неслитыми коммитами", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("force")
  public Boolean getForce() {
    return force;
  }

  @JsonProperty("force")
  public void setForce(Boolean force) {
    this.force = force;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The getClass check makes a subclass instance unequal to this class even when all fields
    // match.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DeleteBranchRequest deleteBranchRequest = (DeleteBranchRequest) o;
    // Compares all four fields, including the defaulted ones, so a request whose remoteName is
    // origin differs from one whose remoteName was set to null.
    return Objects.equals(this.branchName, deleteBranchRequest.branchName) &&
        Objects.equals(this.deleteMode, deleteBranchRequest.deleteMode) &&
        Objects.equals(this.remoteName, deleteBranchRequest.remoteName) &&
        Objects.equals(this.force, deleteBranchRequest.force);
  }

  @Override
  public int hashCode() {
    return Objects.hash(branchName, deleteMode, remoteName, force);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DeleteBranchRequest {\n");
    sb.append("    branchName: ").append(toIndentedString(branchName)).append("\n");
    sb.append("    deleteMode: ").append(toIndentedString(deleteMode)).append("\n");
    sb.append("    remoteName: ").append(toIndentedString(remoteName)).append("\n");
    sb.append("    force: ").append(toIndentedString(force)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // A value whose toString is "x\ny" is rendered as "x\n    y"; a null value is rendered as the
    // text null.
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }

  /**
   * Wraps a single mutable request; each builder call writes straight into it.
   */
  public static class Builder {

    private DeleteBranchRequest instance;

    public Builder() {
      // Starts from a new request, so the origin and false defaults are already in place before
      // any builder call.
      this(new DeleteBranchRequest());
    }

    protected Builder(DeleteBranchRequest instance) {
      this.instance = instance;
    }

    /**
     * Copies the four field references from value without cloning them, so a DeleteBranchMode
     * object is shared between source and copy.
     */
    protected Builder copyOf(DeleteBranchRequest value) {
      this.instance.setBranchName(value.branchName);
      this.instance.setDeleteMode(value.deleteMode);
      this.instance.setRemoteName(value.remoteName);
      this.instance.setForce(value.force);
      return this;
    }

    public DeleteBranchRequest.Builder branchName(String branchName) {
      this.instance.branchName(branchName);
      return this;
    }

    public DeleteBranchRequest.Builder deleteMode(DeleteBranchMode deleteMode) {
      this.instance.deleteMode(deleteMode);
      return this;
    }

    public DeleteBranchRequest.Builder remoteName(String remoteName) {
      this.instance.remoteName(remoteName);
      return this;
    }

    public DeleteBranchRequest.Builder force(Boolean force) {
      this.instance.force(force);
      return this;
    }

    /**
    * returns a built DeleteBranchRequest instance.
    *
    * The builder is not reusable.
    */
    public DeleteBranchRequest build() {
      // The finally block clears the reference after the instance has been picked up for return,
      // so build hands it out once; later builds return null, and setter calls after build throw
      // NullPointerException.
      try {
        return this.instance;
      } finally {
        // ensure that this.instance is not reused
        this.instance = null;
      }
    }

    @Override
    public String toString() {
      return getClass() + "=(" + instance + ")";
    }
  }

  /**
  * Create a builder with no initialized field.
  */
  public static DeleteBranchRequest.Builder builder() {
    return new DeleteBranchRequest.Builder();
  }

  /**
  * Create a builder with a shallow copy of this instance.
  */
  public DeleteBranchRequest.Builder toBuilder() {
    // Builds on a new default instance and overwrites all four fields from this object, so the
    // defaults never survive the copy.
    DeleteBranchRequest.Builder builder = new DeleteBranchRequest.Builder();
    return builder.copyOf(this);
  }

}
