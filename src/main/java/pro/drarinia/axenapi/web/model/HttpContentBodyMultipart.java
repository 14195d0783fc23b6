/*
 * Models a multipart/form-data body made of a discriminator string, the id of a related event, and
 * a map from multipart field name to an InnerEnum marking that field single or list. Jackson fills
 * it through the annotated setters after HttpContentBody has chosen this class from the "type"
 * value, and it writes enum values as their lowercase text. Objects can be built with the
 * constructors, the fluent setters or the one-shot Builder, whose build hands out its instance and
 * then drops it. Maps are stored by reference everywhere and never copied.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.springframework.lang.Nullable;

public class HttpContentBodyMultipart implements HttpContentBody {

  private String type;

  private UUID eventId;

  /**
   * Gets or Sets inner
   */
  public enum InnerEnum {
    /**
     * Each constant carries its wire text, which getValue exposes to Jackson, so JSON uses
     * "single" and "list" rather than the constant names.
     */
    SINGLE("single"),
    
    LIST("list");

    private final String value;

    InnerEnum(String value) {
      this.value = value;
    }

    @JsonValue
    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Matching is exact and case-sensitive: "list" gives LIST, while "LIST" or null throws
     * IllegalArgumentException with a message such as Unexpected value 'LIST'.
     */
    @JsonCreator
    public static InnerEnum fromValue(String value) {
      for (InnerEnum b : InnerEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
  }

  @Valid
  private Map<String, InnerEnum> files = new HashMap<>();

  public HttpContentBodyMultipart() {
  }

  /**
   * Stores the given map itself, so later changes through the caller's reference show up here and
   * also affect equals and hashCode.
   */
  public HttpContentBodyMultipart(String type, UUID eventId, Map<String, InnerEnum> files) {
    this.type = type;
    this.eventId = eventId;
    this.files = files;
  }

  /**
   * Returns this so calls chain, for example new
   * HttpContentBodyMultipart().type("multipart/form-data").eventId(id).
   */
  public HttpContentBodyMultipart type(String type) {
    this.type = type;
    return this;
  }

  /**
   * Дискриминатор; соответствует mediaType
   *
   * @return type
   */

  @Override
  @NotNull
  @Schema(name = "type", description = "Дискриминатор; соответствует mediaType", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("type")
  public String getType() {
    return type;
  }

/**
 * Дискриминатор; соответствует mediaType
 */
@JsonProperty("type")
  public void setType(String type) {
    this.type = type;
  }

  public HttpContentBodyMultipart eventId(UUID eventId) {
    this.eventId = eventId;
    return this;
  }

  /**
   * ID EventDTO, связанного с JSON-схемой
   *
   * @return eventId
   */
  @NotNull
  @Valid
  @Schema(name = "eventId", description = "ID EventDTO, связанного с JSON-схемой", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("eventId")
  public UUID getEventId() {
    return eventId;
  }

/**
 * ID EventDTO, связанного с JSON-схемой
 */
@JsonProperty("eventId")
  public void setEventId(UUID eventId) {
    this.eventId = eventId;
  }

  public HttpContentBodyMultipart files(Map<String, InnerEnum> files) {
    this.files = files;
    return this;
  }

  /**
   * Recreates the map first if it was set to null. A repeated key replaces its old value, so
   * putFilesItem("doc", SINGLE) followed by putFilesItem("doc", LIST) leaves one entry, doc=LIST.
   */
  public HttpContentBodyMultipart putFilesItem(String key, InnerEnum filesItem) {
    if (this.files == null) {
      this.files = new HashMap<>();
    }

    this.files.put(key, filesItem);
    return this;
  }

  /**
   * Список ожидаемых файлов в виде ключ -> значение. Ключ - название поля в multipart запросе. Ключ event зарезервирован, содержит ссылку на часть с объектом (Event)
   *
   * @return files
   */

  @NotNull
  @Schema(name = "files", description = "Список ожидаемых файлов в виде ключ -> значение. Ключ - название поля в multipart запросе. Ключ event зарезервирован, содержит ссылку на часть с объектом (Event)", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("files")
  public Map<String, InnerEnum> getFiles() {
    return files;
  }

/**
 * Список ожидаемых файлов в виде ключ -> значение. Ключ - название поля в multipart запросе. Ключ event зарезервирован, содержит ссылку на часть с объектом (Event)
 */
@JsonProperty("files")
  public void setFiles(Map<String, InnerEnum> files) {
    this.files = files;
  }

  /**
   * Compares all three fields and checks getClass, so only objects of exactly this class can be
   * equal, never subclass instances.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    HttpContentBodyMultipart httpContentBodyMultipart = (HttpContentBodyMultipart) o;
    return Objects.equals(this.type, httpContentBodyMultipart.type) &&
        Objects.equals(this.eventId, httpContentBodyMultipart.eventId) &&
        Objects.equals(this.files, httpContentBodyMultipart.files);
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares, which keeps the two consistent. Mutating
    // the files map after the object is placed in a hash set changes its hash.
    return Objects.hash(type, eventId, files);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class HttpContentBodyMultipart {\n");
    sb.append("    type: ").append(toIndentedString(type)).append("\n");
    sb.append("    eventId: ").append(toIndentedString(eventId)).append("\n");
    sb.append("    files: ").append(toIndentedString(files)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Indents every line after the first of a nested value's toString by four spaces, so multi-line
   * values stay aligned under their field label.
   */
  private String toIndentedString(@Nullable Object o) {
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }

  /**
   * Wraps one instance that each builder setter mutates directly. builder() creates it fresh, and
   * toBuilder() preloads it.
   */
  public static class Builder {

    private HttpContentBodyMultipart instance;

    public Builder() {
      this(new HttpContentBodyMultipart());
    }

    protected Builder(HttpContentBodyMultipart instance) {
      this.instance = instance;
    }

    /**
     * Copies field references, not contents, so the built object shares the same files map with
     * the source.
     */
    protected Builder copyOf(HttpContentBodyMultipart value) { 
      this.instance.setType(value.type);
      this.instance.setEventId(value.eventId);
      this.instance.setFiles(value.files);
      return this;
    }

    public HttpContentBodyMultipart.Builder type(String type) {
      this.instance.type(type);
      return this;
    }
    
    public HttpContentBodyMultipart.Builder eventId(UUID eventId) {
      this.instance.eventId(eventId);
      return this;
    }
    
    public HttpContentBodyMultipart.Builder files(Map<String, InnerEnum> files) {
      this.instance.files(files);
      return this;
    }
    
    /**
    * returns a built HttpContentBodyMultipart instance.
    *
    * The builder is not reusable.
    */
    public HttpContentBodyMultipart build() {
      // Returns the instance and then clears the field in finally. A second build therefore
      // returns null, and any builder setter called afterwards throws NullPointerException.
      try {
        return this.instance;
      } finally {
        // ensure that this.instance is not reused
        this.instance = null;
      }
    }

    @Override
    public String toString() {
      // Prints the builder class followed by the wrapped instance, or null once build has run.
      return getClass() + "=(" + instance + ")";
    }
  }

  /**
  * Create a builder with no initialized field.
  */
  public static HttpContentBodyMultipart.Builder builder() {
    return new HttpContentBodyMultipart.Builder();
  }

  /**
  * Create a builder with a shallow copy of this instance.
  */
  public HttpContentBodyMultipart.Builder toBuilder() {
    HttpContentBodyMultipart.Builder builder = new HttpContentBodyMultipart.Builder();
    return builder.copyOf(this);
  }
}
