/*
 * Describes the content for one HTTP media type: the media type itself, an optional single example
 * string, a list of HttpExampleDTO examples, an optional polymorphic body, and a deprecated event
 * id kept alongside body. Jackson reads and writes it through the @JsonProperty getters and
 * setters, decoding body into whichever HttpContentBody class its "type" value selects. Bean
 * Validation requires mediaType and cascades into examples and body. Instances come from the
 * constructors, the fluent setters or a single-use Builder, and every list or body passed in is
 * stored by reference.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.springframework.lang.Nullable;

/**
 * Содержимое для конкретного media type
 */
@Schema(name = "HttpContentDTO", description = "Содержимое для конкретного media type")

public class HttpContentDTO {

  private HttpContentTypeEnum mediaType;

  /**
   * Held as raw text and not parsed here, even when it contains JSON as in the schema example.
   */
  @Nullable
  private String example;

  @Valid
  private List<@Valid HttpExampleDTO> examples = new ArrayList<>();

  /**
   * When read from JSON, the "type" field inside body decides the concrete class; for example,
   * application/json yields HttpContentBodyEventReference.
   */
  @Nullable
  private HttpContentBody body;

  /**
   * @deprecated use body
   */
  @Deprecated
  @Nullable
  private UUID eventId;

  public HttpContentDTO() {
  }

  /**
   * Sets only mediaType. examples keeps its empty-list default, and the other fields stay null.
   */
  public HttpContentDTO(HttpContentTypeEnum mediaType) {
    this.mediaType = mediaType;
  }

  /**
   * Assigns every argument as given, so passing null examples leaves the list null until
   * addExamplesItem creates a new one.
   */
  public HttpContentDTO(HttpContentTypeEnum mediaType, @Nullable String example, List<@Valid HttpExampleDTO> examples, @Nullable HttpContentBody body, @Nullable UUID eventId) {
    this.mediaType = mediaType;
    this.example = example;
    this.examples = examples;
    this.body = body;
    this.eventId = eventId;
  }

  public HttpContentDTO mediaType(HttpContentTypeEnum mediaType) {
    this.mediaType = mediaType;
    return this;
  }

  /**
   * Get mediaType
   *
   * @return mediaType
   */
  @NotNull
  @Valid
  @Schema(name = "mediaType", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("mediaType")
  public HttpContentTypeEnum getMediaType() {
    return mediaType;
  }

@JsonProperty("mediaType")
  public void setMediaType(HttpContentTypeEnum mediaType) {
    this.mediaType = mediaType;
  }

  public HttpContentDTO example(@Nullable String example) {
    this.example = example;
    return this;
  }

  /**
   * Пример данных для данного media type
   *
   * @return example
   */

  @Schema(name = "example", example = "{\"name\": \"Иван Иванов\", \"email\": \"ivan@example.com\"}", description = "Пример данных для данного media type", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("example")
  @Nullable
  public String getExample() {
    return example;
  }

@JsonProperty("example")
  public void setExample(@Nullable String example) {
    this.example = example;
  }

  public HttpContentDTO examples(List<@Valid HttpExampleDTO> examples) {
    this.examples = examples;
    return this;
  }

  /**
   * Creates the list on first use if it was set to null, then appends. Duplicates are kept, so
   * adding the same example twice yields a list of size two.
   */
  public HttpContentDTO addExamplesItem(HttpExampleDTO examplesItem) {
    if (this.examples == null) {
      this.examples = new ArrayList<>();
    }

    this.examples.add(examplesItem);
    return this;
  }

  /**
   * Множественные примеры данных
   *
   * @return examples
   */
  @Valid
  @Schema(name = "examples", description = "Множественные примеры данных", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("examples")
  public List<@Valid HttpExampleDTO> getExamples() {
    return examples;
  }

@JsonProperty("examples")
  public void setExamples(List<@Valid HttpExampleDTO> examples) {
    this.examples = examples;
  }

  /**
   * body and the deprecated eventId are independent fields, and neither setter clears the other.
   */
  public HttpContentDTO body(@Nullable HttpContentBody body) {
    this.body = body;
    return this;
  }

  /**
   * Get body
   *
   * @return body
   */
  @Valid
  @Schema(name = "body", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("body")
  @Nullable
  public HttpContentBody getBody() {
    return body;
  }

@JsonProperty("body")
  public void setBody(@Nullable HttpContentBody body) {
    this.body = body;
  }

  public HttpContentDTO eventId(@Nullable UUID eventId) {
    this.eventId = eventId;
    return this;
  }

  /**
   * DEPRECATED: используйте body для application/json
   *
   * @return eventId
   * @deprecated use body
   */
  @Deprecated
  @Valid
  @Schema(name = "eventId", description = "DEPRECATED: используйте body для application/json", deprecated = true, requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("eventId")
  @Nullable
  public UUID getEventId() {
    return eventId;
  }

@Deprecated
  @JsonProperty("eventId")
  public void setEventId(@Nullable UUID eventId) {
    this.eventId = eventId;
  }

  /**
   * Compares all five fields on exactly this class, including the deprecated eventId, so two
   * objects that differ only there are unequal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    HttpContentDTO httpContentDTO = (HttpContentDTO) o;
    return Objects.equals(this.mediaType, httpContentDTO.mediaType) &&
        Objects.equals(this.example, httpContentDTO.example) &&
        Objects.equals(this.examples, httpContentDTO.examples) &&
        Objects.equals(this.body, httpContentDTO.body) &&
        Objects.equals(this.eventId, httpContentDTO.eventId);
  }

  @Override
  public int hashCode() {
    // Uses the same five fields as equals. List order matters, so examples [a, b] and [b, a] make
    // otherwise identical objects unequal.
    return Objects.hash(mediaType, example, examples, body, eventId);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class HttpContentDTO {\n");
    sb.append("    mediaType: ").append(toIndentedString(mediaType)).append("\n");
    sb.append("    example: ").append(toIndentedString(example)).append("\n");
    sb.append("    examples: ").append(toIndentedString(examples)).append("\n");
    sb.append("    body: ").append(toIndentedString(body)).append("\n");
    sb.append("    eventId: ").append(toIndentedString(eventId)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Indents continuation lines of nested toString output, such as a multi-line body, by four
   * spaces.
   */
  private String toIndentedString(@Nullable Object o) {
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }

  /**
   * Single-use builder over one HttpContentDTO, whose setters delegate to the fluent setters of
   * the wrapped instance.
   */
  public static class Builder {

    private HttpContentDTO instance;

    public Builder() {
      this(new HttpContentDTO());
    }

    protected Builder(HttpContentDTO instance) {
      this.instance = instance;
    }

    /**
     * Shallow copy: the examples list and the body object are shared with the source, so adding an
     * example through either object shows up in both.
     */
    protected Builder copyOf(HttpContentDTO value) { 
      this.instance.setMediaType(value.mediaType);
      this.instance.setExample(value.example);
      this.instance.setExamples(value.examples);
      this.instance.setBody(value.body);
      this.instance.setEventId(value.eventId);
      return this;
    }

    public HttpContentDTO.Builder mediaType(HttpContentTypeEnum mediaType) {
      this.instance.mediaType(mediaType);
      return this;
    }
    
    public HttpContentDTO.Builder example(String example) {
      this.instance.example(example);
      return this;
    }
    
    public HttpContentDTO.Builder examples(List<HttpExampleDTO> examples) {
      this.instance.examples(examples);
      return this;
    }
    
    public HttpContentDTO.Builder body(HttpContentBody body) {
      this.instance.body(body);
      return this;
    }
    
    /**
     * @deprecated use body
     */
    @Deprecated
    public HttpContentDTO.Builder eventId(UUID eventId) {
      this.instance.eventId(eventId);
      return this;
    }
    
    /**
    * returns a built HttpContentDTO instance.
    *
    * The builder is not reusable.
    */
    public HttpContentDTO build() {
      // Hands out the instance and then nulls the field, so a repeat call returns null and further
      // builder setters throw NullPointerException.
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
  public static HttpContentDTO.Builder builder() {
    // Starts from the no-arg constructor, so the built object has an empty examples list unless
    // examples is set.
    return new HttpContentDTO.Builder();
  }

  /**
  * Create a builder with a shallow copy of this instance.
  */
  public HttpContentDTO.Builder toBuilder() {
    // Copies this object's references into a new builder, so the original and the built object
    // then share examples and body.
    HttpContentDTO.Builder builder = new HttpContentDTO.Builder();
    return builder.copyOf(this);
  }
}
