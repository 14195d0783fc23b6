/*
 * Holds the body of a request to resolve one conflicting file: a strategy marked required for
 * validation and an optional final file content. Jackson reads and writes it through the getters
 * and setters annotated with @JsonProperty, and the schema annotations feed the OpenAPI
 * description. An instance can be filled through the constructors, the chaining methods, the bean
 * setters or the nested Builder, which all write the same two fields. equals, hashCode and
 * toString all use both fields, so two requests with the same strategy and content count as the
 * same value.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Запрос разрешения одного конфликтующего файла
 */

@Schema(name = "ConflictResolutionRequest", description = "Запрос разрешения одного конфликтующего файла")
public class ConflictResolutionRequest {

  private ConflictResolutionStrategy strategy;

  /**
   * The schema text says this is needed for the CUSTOM strategy, but no code in this class links
   * content to strategy.
   */
  @Nullable
  private String content;

  /**
   * Leaves both fields null; Jackson and the Builder both start from an instance made this way.
   */
  public ConflictResolutionRequest() {
    super();
  }

  /**
   * Constructor with only required parameters
   */
  public ConflictResolutionRequest(ConflictResolutionStrategy strategy) {
    this.strategy = strategy;
  }

  public ConflictResolutionRequest(ConflictResolutionStrategy strategy, @Nullable String content) {
    this.strategy = strategy;
    this.content = content;
  }

  /**
   * Returns this so calls can be chained, for example new
   * ConflictResolutionRequest().strategy(s).content(text); the Builder calls this method.
   */
  public ConflictResolutionRequest strategy(ConflictResolutionStrategy strategy) {
    this.strategy = strategy;
    return this;
  }

  /**
   * Get strategy
   * @return strategy
  */
  @NotNull @Valid 
  @Schema(name = "strategy", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("strategy")
  public ConflictResolutionStrategy getStrategy() {
    return strategy;
  }

  @JsonProperty("strategy")
  public void setStrategy(ConflictResolutionStrategy strategy) {
    this.strategy = strategy;
  }

  public ConflictResolutionRequest content(@Nullable String content) {
    this.content = content;
    return this;
  }

  /**
   * Итоговое содержимое файла (обязательно при strategy=CUSTOM)
   * @return content
  */
  
  @Schema(name = "content", example = "merged line one merged line two ", description = "Итоговое содержимое файла (обязательно при strategy=CUSTOM)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("content")
  @Nullable
  public String getContent() {
    return content;
  }

  @JsonProperty("content")
  public void setContent(@Nullable String content) {
    this.content = content;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Compares exact runtime classes, so an instance of a subclass never equals an instance of
    // this class, even with the same field values.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ConflictResolutionRequest conflictResolutionRequest = (ConflictResolutionRequest) o;
    return Objects.equals(this.strategy, conflictResolutionRequest.strategy) &&
        Objects.equals(this.content, conflictResolutionRequest.content);
  }

  @Override
  public int hashCode() {
    // Uses the same two fields as equals, so equal requests give the same hash and can be used as
    // keys in hash-based sets or maps.
    return Objects.hash(strategy, content);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ConflictResolutionRequest {\n");
    sb.append("    strategy: ").append(toIndentedString(strategy)).append("\n");
    sb.append("    content: ").append(toIndentedString(content)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // A null field prints as the text "null"; otherwise each line break is followed by four
    // spaces, so "a\nb" becomes "a\n    b" inside the block.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }


  /**
   * Wraps one mutable instance that is created up front; each setter writes into it directly
   * rather than storing values until build.
   */
  public static class Builder {

    private ConflictResolutionRequest instance;

    public Builder() {
      this(new ConflictResolutionRequest());
    }

    protected Builder(ConflictResolutionRequest instance) {
      this.instance = instance;
    }

    /**
     * Copies field references only, so the new request shares the same strategy object and content
     * string as the source.
     */
    protected Builder copyOf(ConflictResolutionRequest value) {
      this.instance.setStrategy(value.strategy);
      this.instance.setContent(value.content);
      return this;
    }

    public ConflictResolutionRequest.Builder strategy(ConflictResolutionStrategy strategy) {
      this.instance.strategy(strategy);
      return this;
    }


    public ConflictResolutionRequest.Builder content(String content) {
      this.instance.content(content);
      return this;
    }
    
    /**
    * returns a built ConflictResolutionRequest instance.
    *
    * The builder is not reusable (NullPointerException)
    */
    public ConflictResolutionRequest build() {
      // The finally block clears the field after the return value is taken, so any later setter or
      // build call on this builder throws NullPointerException.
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
  public static ConflictResolutionRequest.Builder builder() {
    return new ConflictResolutionRequest.Builder();
  }

  /**
   * Create a builder with a shallow copy of this instance.
   */
  public ConflictResolutionRequest.Builder toBuilder() {
    // Starts from an empty instance and copies both fields into it, so changes made through the
    // builder do not touch this request.
    ConflictResolutionRequest.Builder builder = new ConflictResolutionRequest.Builder();
    return builder.copyOf(this);
  }

}
