package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.Objects;
import java.util.UUID;

import org.springframework.lang.Nullable;

/**
 * Запрос на сохранение текущих спецификаций загруженного графа в активный репозиторий.
 */
public class SaveSpecificationsToRepoRequest   {
  /**
   * Null means no single service was chosen, and the schema describes that case as saving every
   * specification.
   */
  @Nullable
  private UUID serviceNodeId;

  /**
   * Null means no repository import happens first, and the schema describes the graph as coming
   * from memory or the active repository.
   */
  @Nullable
  private UUID repositoryUuid;

  public SaveSpecificationsToRepoRequest() {
  }

  public SaveSpecificationsToRepoRequest(@Nullable UUID serviceNodeId, @Nullable UUID repositoryUuid) {
    this.serviceNodeId = serviceNodeId;
    this.repositoryUuid = repositoryUuid;
  }

  public SaveSpecificationsToRepoRequest serviceNodeId(@Nullable UUID serviceNodeId) {
    this.serviceNodeId = serviceNodeId;
    return this;
  }

  /**
   * UUID сервиса для сохранения спецификации (опционально). Если не указан - сохраняются все спецификации.
   * @return serviceNodeId
   */
  @Valid 
  @Schema(name = "serviceNodeId", description = "UUID сервиса для сохранения спецификации (опционально). Если не указан - сохраняются все спецификации.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("serviceNodeId")
  @Nullable
  public UUID getServiceNodeId() {
    return serviceNodeId;
  }

  @JsonProperty("serviceNodeId")
  public void setServiceNodeId(@Nullable UUID serviceNodeId) {
    this.serviceNodeId = serviceNodeId;
  }

  public SaveSpecificationsToRepoRequest repositoryUuid(@Nullable UUID repositoryUuid) {
    this.repositoryUuid = repositoryUuid;
    return this;
  }

  /**
   * UUID репозитория для импорта графа перед сохранением спецификаций (опционально). Если не указан, используется граф из памяти или активного репозитория.
   * @return repositoryUuid
   */
  @Valid 
  @Schema(name = "repositoryUuid", description = "UUID репозитория для импорта графа перед сохранением спецификаций (опционально). Если не указан, используется граф из памяти или активного репозитория.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("repositoryUuid")
  @Nullable
  public UUID getRepositoryUuid() {
    return repositoryUuid;
  }

  @JsonProperty("repositoryUuid")
  public void setRepositoryUuid(@Nullable UUID repositoryUuid) {
    this.repositoryUuid = repositoryUuid;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // getClass() rather than instanceof keeps equality symmetric if a subclass is ever compared
    // with this class.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SaveSpecificationsToRepoRequest saveSpecificationsToRepoRequest = (SaveSpecificationsToRepoRequest) o;
    return Objects.equals(this.serviceNodeId, saveSpecificationsToRepoRequest.serviceNodeId) &&
        Objects.equals(this.repositoryUuid, saveSpecificationsToRepoRequest.repositoryUuid);
  }

  @Override
  public int hashCode() {
    // Both fields may be null; Objects.hash accepts nulls, so two empty requests hash equally and
    // compare equal.
    return Objects.hash(serviceNodeId, repositoryUuid);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SaveSpecificationsToRepoRequest {\n");
    sb.append("    serviceNodeId: ").append(toIndentedString(serviceNodeId)).append("\n");
    sb.append("    repositoryUuid: ").append(toIndentedString(repositoryUuid)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // Indents continuation lines so nested multi-line toString output stays aligned under its
    // field label; a null field prints as the text "null".
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }

  public static class Builder {

    private SaveSpecificationsToRepoRequest instance;

    public Builder() {
      this(new SaveSpecificationsToRepoRequest());
    }

    protected Builder(SaveSpecificationsToRepoRequest instance) {
      this.instance = instance;
    }

    protected Builder copyOf(SaveSpecificationsToRepoRequest value) {
      this.instance.setServiceNodeId(value.serviceNodeId);
      this.instance.setRepositoryUuid(value.repositoryUuid);
      return this;
    }

    /**
     * Passing null here is allowed and clears the field, same as the fluent setter on the model.
     */
    public Builder serviceNodeId(UUID serviceNodeId) {
      this.instance.serviceNodeId(serviceNodeId);
      return this;
    }
    
    public Builder repositoryUuid(UUID repositoryUuid) {
      this.instance.repositoryUuid(repositoryUuid);
      return this;
    }
    
    /**
    * returns a built SaveSpecificationsToRepoRequest instance.
    *
    * The builder is not reusable (NullPointerException)
    */
    public SaveSpecificationsToRepoRequest build() {
      try {
        // build() hands out the same instance the builder mutated and then drops its reference, so
        // any later setter call on this builder throws NullPointerException; create a new builder
        // per object.
        return this.instance;
      } finally {
        // Instance is shared between builder and build
        this.instance = null;
      }
    }

    @Override
    public String toString() {
      return getClass() + "=(" + instance + ")";
    }

  }

  /**
  * Creates a builder to build {@link SaveSpecificationsToRepoRequest}.
  * @return created builder
  */
  public static Builder builder() {
    return new Builder();
  }

  /**
  * Creates a builder to build {@link SaveSpecificationsToRepoRequest} and initialize it with this object.
  * @return created builder
  */
  public Builder toBuilder() {
    Builder builder = new Builder();
    // copyOf assigns field values into a fresh instance, so the new builder never mutates this
    // object; UUID fields are immutable, so the copy is fully independent.
    return builder.copyOf(this);
  }

}
