/*
 * Holds one content type together with a flag saying whether the system supports it. Jackson maps
 * it to the keys type and isSupport, and the OpenAPI schema marks both as required. Values are set
 * through the constructors, the chained setters that return this, the plain setters, or the nested
 * Builder, which fills a single instance and hands it over once. equals, hashCode and toString all
 * read the same two fields, so two items with the same type and flag behave as the same key in
 * sets and maps.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * HttpContentTypeItem
 */


@Schema(name = "HttpContentTypeItem", description = "Информация по типу содержимого (Content-Type), для дальнейшего использования в системе")
public class HttpContentTypeItem   {

  private HttpContentTypeEnum type;

  private Boolean isSupport;

  public HttpContentTypeItem() {
  }

  public HttpContentTypeItem(HttpContentTypeEnum type, Boolean isSupport) {
    this.type = type;
    this.isSupport = isSupport;
  }

  /**
   * Chained form of setType that returns this, so calls can be combined, e.g. new
   * HttpContentTypeItem().type(t).isSupport(true).
   */
  public HttpContentTypeItem type(HttpContentTypeEnum type) {
    this.type = type;
    return this;
  }

  /**
   * @return type
   */
  @NotNull @Valid 
  @Schema(name = "type", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("type")
  public HttpContentTypeEnum getType() {
    return type;
  }

  @JsonProperty("type")
  public void setType(HttpContentTypeEnum type) {
    this.type = type;
  }

  public HttpContentTypeItem isSupport(Boolean isSupport) {
    this.isSupport = isSupport;
    return this;
  }

  /**
   * Признак поддержки работы с данным типом в рамках системы
   * @return isSupport
   */
  @NotNull 
  @Schema(name = "isSupport", description = "Признак поддержки работы с данным типом в рамках системы", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("isSupport")
  public Boolean getIsSupport() {
    return isSupport;
  }

  @JsonProperty("isSupport")
  public void setIsSupport(Boolean isSupport) {
    this.isSupport = isSupport;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing with getClass instead of instanceof means an instance of a subclass never equals
    // an instance of this class, even when its fields are identical.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    HttpContentTypeItem httpContentTypeItem = (HttpContentTypeItem) o;
    return Objects.equals(this.type, httpContentTypeItem.type) &&
        Objects.equals(this.isSupport, httpContentTypeItem.isSupport);
  }

  @Override
  public int hashCode() {
    return Objects.hash(type, isSupport);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class HttpContentTypeItem {\n");
    sb.append("    type: ").append(toIndentedString(type)).append("\n");
    sb.append("    isSupport: ").append(toIndentedString(isSupport)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    if (o == null) {
      return "null";
    }
    // Indents nested lines so multi-line values line up under their field label, e.g. "a\nb"
    // becomes "a\n    b"; the first line is left alone because the caller already placed it after
    // the label.
    return o.toString().replace("\n", "\n    ");
  }


  /**
   * Create a builder with no initialized field.
   */
  public static class Builder {
      /**
       * The single object the builder writes into; build clears it, after which any further setter
       * call throws NullPointerException.
       */
      private HttpContentTypeItem instance;

      public Builder() {
          this(new HttpContentTypeItem());
      }

      protected Builder(HttpContentTypeItem instance) {
          this.instance = instance;
      }

      protected Builder copyOf(HttpContentTypeItem value) {
          this.instance.setType(value.type);
          this.instance.setIsSupport(value.isSupport);
          return this;
      }

      public HttpContentTypeItem.Builder type(HttpContentTypeEnum type) {
          this.instance.type(type);
          return this;
      }
      public HttpContentTypeItem.Builder isSupport(Boolean isSupport) {
          this.instance.isSupport(isSupport);
          return this;
      }

      /**
      * returns a built HttpContentTypeItem instance.
      *
      * The builder is not reusable (NullPointerException)
      */
      public HttpContentTypeItem build() {
          try {
              // The return value is captured before the finally block runs, so the caller receives
              // the filled instance while the builder drops its reference; a second build returns
              // null.
              return this.instance;
          } finally {
              this.instance = null;
          }
      }

    @Override
    public String toString() {
        return getClass() + "=(" + instance + ")";
    }
  }

  /**
   * Create a builder with no initialized field (except for the default values, if any).
   */
  public static HttpContentTypeItem.Builder builder() {
      return new HttpContentTypeItem.Builder();
  }

  /**
   * Create a builder with a shallow copy of this instance.
   */
  public HttpContentTypeItem.Builder toBuilder() {
      HttpContentTypeItem.Builder builder = new HttpContentTypeItem.Builder();
      // The builder starts from a fresh item and copyOf assigns both fields onto it, so the result
      // is a separate object holding the same type and isSupport values as this one.
      return builder.copyOf(this);
  }


}
