package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Запрос на перемещение или переупорядочивание страницы.
 */
public class MoveDocumentPageRequest {

  /**
   * Null means the page stays in its current directory and only order may change; it is also
   * omitted from validation.
   */
  @Nullable
  private String destinationDirectory;

  /**
   * Required by the NotNull and Valid annotations on getPage, but only when bean validation runs;
   * no constructor or setter checks it.
   */
  private DocumentPageRef page;

  /**
   * Null leaves the position among siblings as it is; no range is enforced here.
   */
  @Nullable
  private Integer order;

  /** Create an instance of MoveDocumentPageRequest. */
  public MoveDocumentPageRequest() {}

  /** Create an instance of MoveDocumentPageRequest with only the required page. */
  public MoveDocumentPageRequest(DocumentPageRef page) {
    // Only page is set; destinationDirectory and order stay null, which means a request with no
    // move and no reorder.
    this.page = page;
  }

  /** Create an instance of MoveDocumentPageRequest with all args. */
  public MoveDocumentPageRequest(
      @Nullable String destinationDirectory, DocumentPageRef page, @Nullable Integer order) {
    this.destinationDirectory = destinationDirectory;
    this.page = page;
    this.order = order;
  }

  /**
   * Fluent setter returning this, so calls chain; it mutates this instance rather than copying it.
   */
  public MoveDocumentPageRequest destinationDirectory(@Nullable String destinationDirectory) {
    this.destinationDirectory = destinationDirectory;
    return this;
  }

  /**
   * Относительный путь родительского каталога, куда переносится страница. Необязателен: если не
   * указан, страница остаётся в текущем каталоге и меняется только `order`.
   *
   * @return destinationDirectory
   */
  @Schema(
      name = "destinationDirectory",
      example = "/02-modeler-rabota-s-grafom",
      description =
          "Относительный путь родительского каталога, куда переносится страница. Необязателен:"
              + " если не указан, страница остаётся в текущем каталоге и меняется только `order`. ",
      requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("destinationDirectory")
  @Nullable
  public String getDestinationDirectory() {
    return destinationDirectory;
  }

  @JsonProperty("destinationDirectory")
  public void setDestinationDirectory(@Nullable String destinationDirectory) {
    this.destinationDirectory = destinationDirectory;
  }

  public MoveDocumentPageRequest page(DocumentPageRef page) {
    this.page = page;
    return this;
  }

  /**
   * Get page
   *
   * @return page
   */
  @NotNull
  @Valid
  @Schema(name = "page", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("page")
  public DocumentPageRef getPage() {
    return page;
  }

  @JsonProperty("page")
  public void setPage(DocumentPageRef page) {
    this.page = page;
  }

  public MoveDocumentPageRequest order(@Nullable Integer order) {
    this.order = order;
    return this;
  }

  /**
   * Порядковый номер страницы среди соседей в целевом (или текущем) каталоге. Можно передать без
   * `destinationDirectory` для изменения порядка на том же уровне.
   *
   * @return order
   */
  @Schema(
      name = "order",
      example = "2",
      description =
          "Порядковый номер страницы среди соседей в целевом (или текущем) каталоге. Можно"
              + " передать без `destinationDirectory` для изменения порядка на том же уровне. ",
      requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("order")
  @Nullable
  public Integer getOrder() {
    return order;
  }

  @JsonProperty("order")
  public void setOrder(@Nullable Integer order) {
    this.order = order;
  }

  /** Return true if this MoveDocumentPageRequest object is equal to o. */
  @Override
  public boolean equals(Object o) {
    // equals compares all three fields with Objects.equals, so two null values count as equal.
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    MoveDocumentPageRequest moveDocumentPageRequest = (MoveDocumentPageRequest) o;
    return Objects.equals(this.destinationDirectory, moveDocumentPageRequest.destinationDirectory)
        && Objects.equals(this.page, moveDocumentPageRequest.page)
        && Objects.equals(this.order, moveDocumentPageRequest.order);
  }

  @Override
  public int hashCode() {
    // Uses the same three fields as equals, keeping equal objects' hash codes equal.
    return Objects.hash(destinationDirectory, page, order);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class MoveDocumentPageRequest {\n");
    sb.append("    destinationDirectory: ").append(toIndentedString(destinationDirectory)).append("\n");
    sb.append("    page: ").append(toIndentedString(page)).append("\n");
    sb.append("    order: ").append(toIndentedString(order)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces (except the first
   * line).
   */
  private String toIndentedString(@Nullable Object o) {
    // Nested multi-line values get each following line indented by four spaces, so a page shows
    // nested under its field.
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }

  /** Create a builder with no args */
  public static class Builder {

    private MoveDocumentPageRequest instance;

    public Builder() {
      // Each Builder starts from a fresh empty instance, so page stays null until set.
      this(new MoveDocumentPageRequest());
    }

    protected Builder(MoveDocumentPageRequest instance) {
      this.instance = instance;
    }

    /**
     * Copies references only: the same page object ends up shared by both instances.
     */
    protected Builder copyOf(MoveDocumentPageRequest value) {
      this.instance.setDestinationDirectory(value.destinationDirectory);
      this.instance.setPage(value.page);
      this.instance.setOrder(value.order);
      return this;
    }

    /** setter for destinationDirectory */
    public MoveDocumentPageRequest.Builder destinationDirectory(String destinationDirectory) {
      this.instance.destinationDirectory(destinationDirectory);
      return this;
    }

    /** setter for page */
    public MoveDocumentPageRequest.Builder page(DocumentPageRef page) {
      this.instance.page(page);
      return this;
    }

    /** setter for order */
    public MoveDocumentPageRequest.Builder order(Integer order) {
      this.instance.order(order);
      return this;
    }

    /** returns a built MoveDocumentPageRequest instance. */
    public MoveDocumentPageRequest build() {
      // Returns the instance and then clears it, so a second build returns null and any further
      // setter call throws NullPointerException.
      try {
        return this.instance;
      } finally {
        // ensure that this.instance is not reused
        this.instance = null;
      }
    }

    @Override
    public String toString() {
      // After build the instance is null, which prints as "null" here rather than throwing.
      return getClass() + "=(" + instance + ")";
    }
  }

  /** Create a builder with no initialized fields. */
  public static MoveDocumentPageRequest.Builder builder() {
    return new MoveDocumentPageRequest.Builder();
  }

  /** Create a builder with a shallow copy of this instance. */
  public MoveDocumentPageRequest.Builder toBuilder() {
    // The copy shares page with this object, so mutating that page affects both.
    MoveDocumentPageRequest.Builder builder = new MoveDocumentPageRequest.Builder();
    return builder.copyOf(this);
  }
}
