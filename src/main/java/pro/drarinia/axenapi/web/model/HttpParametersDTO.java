/*
 * Groups the parameters of an HTTP request into three lists (path, query and header), each holding
 * HttpParameterDTO elements that are validated one by one through @Valid. Every list starts as an
 * empty ArrayList. A list can be replaced whole through the constructors, the chained methods, the
 * setters or the Builder, or it can grow one item at a time through the add...Item methods. The
 * lists are stored and returned by reference, so callers and builders that pass in or read a list
 * share it with this object. equals and hashCode compare the three lists by content and in order,
 * and toString prints them with nested lines indented.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * HttpParametersDTO
 */


@Schema(name = "HttpParametersDTO", description = "Параметры HTTP запроса")
public class HttpParametersDTO   {

  /**
   * Starts empty rather than null, so the getter and serialization produce an empty array when no
   * path parameters are set; the other two lists follow the same rule.
   */
  @Valid
  private List<@Valid HttpParameterDTO> pathParameters = new ArrayList<>();

  @Valid
  private List<@Valid HttpParameterDTO> queryParameters = new ArrayList<>();

  @Valid
  private List<@Valid HttpParameterDTO> headerParameters = new ArrayList<>();

  public HttpParametersDTO() {
  }

  /**
   * Stores the given lists as they are, without copying; passing null leaves that field null until
   * an add...Item call recreates it.
   */
  public HttpParametersDTO(List<@Valid HttpParameterDTO> pathParameters, List<@Valid HttpParameterDTO> queryParameters, List<@Valid HttpParameterDTO> headerParameters) {
    this.pathParameters = pathParameters;
    this.queryParameters = queryParameters;
    this.headerParameters = headerParameters;
  }

  public HttpParametersDTO pathParameters(List<@Valid HttpParameterDTO> pathParameters) {
    this.pathParameters = pathParameters;
    return this;
  }

  /**
   * Recreates the list when a setter or constructor set it to null, so adding after
   * setPathParameters(null) yields a one-element list instead of failing.
   */
  public HttpParametersDTO addPathParametersItem(HttpParameterDTO pathParametersItem) {
    if (this.pathParameters == null) {
      this.pathParameters = new ArrayList<>();
    }
    // Appends to whatever list is held, which may be one the caller supplied; a list from List.of
    // or Arrays.asList rejects the add with UnsupportedOperationException.
    this.pathParameters.add(pathParametersItem);
    return this;
  }

  /**
   * Параметры пути (path parameters)
   * @return pathParameters
   */
  @Valid 
  @Schema(name = "pathParameters", description = "Параметры пути (path parameters)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("pathParameters")
  public List<@Valid HttpParameterDTO> getPathParameters() {
    return pathParameters;
  }

  @JsonProperty("pathParameters")
  public void setPathParameters(List<@Valid HttpParameterDTO> pathParameters) {
    this.pathParameters = pathParameters;
  }

  public HttpParametersDTO queryParameters(List<@Valid HttpParameterDTO> queryParameters) {
    this.queryParameters = queryParameters;
    return this;
  }

  public HttpParametersDTO addQueryParametersItem(HttpParameterDTO queryParametersItem) {
    if (this.queryParameters == null) {
      this.queryParameters = new ArrayList<>();
    }
    this.queryParameters.add(queryParametersItem);
    return this;
  }

  /**
   * Параметры запроса (query parameters)
   * @return queryParameters
   */
  @Valid 
  @Schema(name = "queryParameters", description = "Параметры запроса (query parameters)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("queryParameters")
  public List<@Valid HttpParameterDTO> getQueryParameters() {
    return queryParameters;
  }

  @JsonProperty("queryParameters")
  public void setQueryParameters(List<@Valid HttpParameterDTO> queryParameters) {
    this.queryParameters = queryParameters;
  }

  public HttpParametersDTO headerParameters(List<@Valid HttpParameterDTO> headerParameters) {
    this.headerParameters = headerParameters;
    return this;
  }

  public HttpParametersDTO addHeaderParametersItem(HttpParameterDTO headerParametersItem) {
    if (this.headerParameters == null) {
      this.headerParameters = new ArrayList<>();
    }
    this.headerParameters.add(headerParametersItem);
    return this;
  }

  /**
   * Заголовки запроса (header parameters)
   * @return headerParameters
   */
  @Valid 
  @Schema(name = "headerParameters", description = "Заголовки запроса (header parameters)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("headerParameters")
  public List<@Valid HttpParameterDTO> getHeaderParameters() {
    return headerParameters;
  }

  @JsonProperty("headerParameters")
  public void setHeaderParameters(List<@Valid HttpParameterDTO> headerParameters) {
    this.headerParameters = headerParameters;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    HttpParametersDTO httpParametersDTO = (HttpParametersDTO) o;
    // List.equals compares element by element in order, so the same parameters in a different
    // order make two objects unequal; a null list equals only another null list.
    return Objects.equals(this.pathParameters, httpParametersDTO.pathParameters) &&
        Objects.equals(this.queryParameters, httpParametersDTO.queryParameters) &&
        Objects.equals(this.headerParameters, httpParametersDTO.headerParameters);
  }

  @Override
  public int hashCode() {
    return Objects.hash(pathParameters, queryParameters, headerParameters);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class HttpParametersDTO {\n");
    // Each list goes through toIndentedString, so multi-line element output stays indented under
    // its label.
    sb.append("    pathParameters: ").append(toIndentedString(pathParameters)).append("\n");
    sb.append("    queryParameters: ").append(toIndentedString(queryParameters)).append("\n");
    sb.append("    headerParameters: ").append(toIndentedString(headerParameters)).append("\n");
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
      private HttpParametersDTO instance;

      public Builder() {
          this(new HttpParametersDTO());
      }

      protected Builder(HttpParametersDTO instance) {
          this.instance = instance;
      }

      /**
       * Copies list references, not list contents, so the built copy and the source share the same
       * three lists, and an add...Item call on one shows up in the other.
       */
      protected Builder copyOf(HttpParametersDTO value) {
          this.instance.setPathParameters(value.pathParameters);
          this.instance.setQueryParameters(value.queryParameters);
          this.instance.setHeaderParameters(value.headerParameters);
          return this;
      }

      /**
       * Stores the caller's list directly through the chained setter, so later changes to that
       * list are seen by the built object.
       */
      public HttpParametersDTO.Builder pathParameters(List<HttpParameterDTO> pathParameters) {
          this.instance.pathParameters(pathParameters);
          return this;
      }
      public HttpParametersDTO.Builder queryParameters(List<HttpParameterDTO> queryParameters) {
          this.instance.queryParameters(queryParameters);
          return this;
      }
      public HttpParametersDTO.Builder headerParameters(List<HttpParameterDTO> headerParameters) {
          this.instance.headerParameters(headerParameters);
          return this;
      }

      /**
      * returns a built HttpParametersDTO instance.
      *
      * The builder is not reusable (NullPointerException)
      */
      public HttpParametersDTO build() {
          // After this, the builder holds null: a second build returns null and any setter call
          // throws NullPointerException.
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
  public static HttpParametersDTO.Builder builder() {
      return new HttpParametersDTO.Builder();
  }

  /**
   * Create a builder with a shallow copy of this instance.
   */
  public HttpParametersDTO.Builder toBuilder() {
      // The new builder starts from a fresh object with empty lists, then copyOf overwrites all
      // three lists with this object's references.
      HttpParametersDTO.Builder builder = new HttpParametersDTO.Builder();
      return builder.copyOf(this);
  }


}
