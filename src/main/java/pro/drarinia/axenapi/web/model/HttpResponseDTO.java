/*
 * Describes one HTTP response with four fields: a status code that the schema and @NotNull mark as
 * required, an optional free-text description, a list of header parameters, and a list of content
 * entries, one per media type. Headers and content start as empty lists and can be set whole or
 * filled one item at a time, while statusCode and description stay null until set. Instances are
 * made through the constructors, the chained setters or the one-shot Builder, and Jackson maps
 * them to and from the JSON keys named in @JsonProperty. equals, hashCode and toString all cover
 * the same four fields.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * HttpResponseDTO
 */


@Schema(name = "HttpResponseDTO", description = "Описание HTTP ответа")
public class HttpResponseDTO   {

  private HttpStatusCodeEnum statusCode;

  @Nullable
  private String description;

  @Valid
  private List<@Valid HttpParameterDTO> headers = new ArrayList<>();

  @Valid
  private List<@Valid HttpContentDTO> content = new ArrayList<>();

  public HttpResponseDTO() {
  }

  /**
   * Minimal form that takes only the required field; description stays null and both lists keep
   * their empty defaults.
   */
  public HttpResponseDTO(HttpStatusCodeEnum statusCode) {
    this.statusCode = statusCode;
  }

  /**
   * Takes the lists as given without copying; a null list stays null until the matching add...Item
   * call replaces it.
   */
  public HttpResponseDTO(HttpStatusCodeEnum statusCode, @Nullable String description, List<@Valid HttpParameterDTO> headers, List<@Valid HttpContentDTO> content) {
    this.statusCode = statusCode;
    this.description = description;
    this.headers = headers;
    this.content = content;
  }

  public HttpResponseDTO statusCode(HttpStatusCodeEnum statusCode) {
    this.statusCode = statusCode;
    return this;
  }

  /**
   * Get statusCode
   * @return statusCode
   */
  @NotNull @Valid 
  @Schema(name = "statusCode", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("statusCode")
  public HttpStatusCodeEnum getStatusCode() {
    return statusCode;
  }

  @JsonProperty("statusCode")
  public void setStatusCode(HttpStatusCodeEnum statusCode) {
    this.statusCode = statusCode;
  }

  public HttpResponseDTO description(@Nullable String description) {
    this.description = description;
    return this;
  }

  /**
   * Описание ответа
   * @return description
   */
  
  @Schema(name = "description", example = "Успешное создание пользователя", description = "Описание ответа", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("description")
  @Nullable
  public String getDescription() {
    return description;
  }

  @JsonProperty("description")
  public void setDescription(@Nullable String description) {
    this.description = description;
  }

  public HttpResponseDTO headers(List<@Valid HttpParameterDTO> headers) {
    this.headers = headers;
    return this;
  }

  /**
   * Replaces a null header list with a new ArrayList before appending, so items can be added even
   * after setHeaders(null).
   */
  public HttpResponseDTO addHeadersItem(HttpParameterDTO headersItem) {
    if (this.headers == null) {
      this.headers = new ArrayList<>();
    }
    this.headers.add(headersItem);
    return this;
  }

  /**
   * Заголовки ответа
   * @return headers
   */
  @Valid 
  @Schema(name = "headers", description = "Заголовки ответа", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("headers")
  public List<@Valid HttpParameterDTO> getHeaders() {
    return headers;
  }

  @JsonProperty("headers")
  public void setHeaders(List<@Valid HttpParameterDTO> headers) {
    this.headers = headers;
  }

  public HttpResponseDTO content(List<@Valid HttpContentDTO> content) {
    this.content = content;
    return this;
  }

  /**
   * Applies the same null handling as addHeadersItem to the content list.
   */
  public HttpResponseDTO addContentItem(HttpContentDTO contentItem) {
    if (this.content == null) {
      this.content = new ArrayList<>();
    }
    this.content.add(contentItem);
    return this;
  }

  /**
   * Содержимое ответа для различных media types
   * @return content
   */
  @Valid 
  @Schema(name = "content", description = "Содержимое ответа для различных media types", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("content")
  public List<@Valid HttpContentDTO> getContent() {
    return content;
  }

  @JsonProperty("content")
  public void setContent(List<@Valid HttpContentDTO> content) {
    this.content = content;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    HttpResponseDTO httpResponseDTO = (HttpResponseDTO) o;
    // Objects.equals treats two null descriptions as equal, so a response with no description
    // matches another with none, provided the other three fields match.
    return Objects.equals(this.statusCode, httpResponseDTO.statusCode) &&
        Objects.equals(this.description, httpResponseDTO.description) &&
        Objects.equals(this.headers, httpResponseDTO.headers) &&
        Objects.equals(this.content, httpResponseDTO.content);
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields that equals compares, so equal objects get equal hash codes;
    // list hashes depend on element order.
    return Objects.hash(statusCode, description, headers, content);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class HttpResponseDTO {\n");
    sb.append("    statusCode: ").append(toIndentedString(statusCode)).append("\n");
    // A null description is printed as the word null by toIndentedString rather than being
    // skipped.
    sb.append("    description: ").append(toIndentedString(description)).append("\n");
    sb.append("    headers: ").append(toIndentedString(headers)).append("\n");
    sb.append("    content: ").append(toIndentedString(content)).append("\n");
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
    return o.toString().replace("\n", "\n    ");
  }


  /**
   * Create a builder with no initialized field.
   */
  public static class Builder {
      private HttpResponseDTO instance;

      public Builder() {
          this(new HttpResponseDTO());
      }

      protected Builder(HttpResponseDTO instance) {
          this.instance = instance;
      }

      /**
       * Assigns field by field through the setters; the lists are shared by reference with the
       * source, not duplicated.
       */
      protected Builder copyOf(HttpResponseDTO value) {
          this.instance.setStatusCode(value.statusCode);
          this.instance.setDescription(value.description);
          this.instance.setHeaders(value.headers);
          this.instance.setContent(value.content);
          return this;
      }

      public HttpResponseDTO.Builder statusCode(HttpStatusCodeEnum statusCode) {
          this.instance.statusCode(statusCode);
          return this;
      }
      /**
       * Each builder setter delegates to the chained method of the held instance, so it fails with
       * NullPointerException once build has run.
       */
      public HttpResponseDTO.Builder description(String description) {
          this.instance.description(description);
          return this;
      }
      public HttpResponseDTO.Builder headers(List<HttpParameterDTO> headers) {
          this.instance.headers(headers);
          return this;
      }
      public HttpResponseDTO.Builder content(List<HttpContentDTO> content) {
          this.instance.content(content);
          return this;
      }

      /**
      * returns a built HttpResponseDTO instance.
      *
      * The builder is not reusable (NullPointerException)
      */
      public HttpResponseDTO build() {
          // The finally block clears the reference after the return value is taken, so the caller
          // keeps the object and the builder keeps nothing.
          try {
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
  public static HttpResponseDTO.Builder builder() {
      return new HttpResponseDTO.Builder();
  }

  /**
   * Create a builder with a shallow copy of this instance.
   */
  public HttpResponseDTO.Builder toBuilder() {
      // Scalar fields set on this builder change only the copy, but the header and content lists
      // remain the same list objects as this instance's.
      HttpResponseDTO.Builder builder = new HttpResponseDTO.Builder();
      return builder.copyOf(this);
  }


}
