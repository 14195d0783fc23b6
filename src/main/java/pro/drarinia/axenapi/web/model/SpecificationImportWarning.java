/*
 * Holds one warning produced by specification import or dependency analysis: a type value, the raw
 * $ref string it concerns, and a message for the user. All three fields are nullable and start
 * null; they are filled through the constructor, the fluent methods, the setters, JSON binding
 * under the @JsonProperty names, or the Builder, which fills a single instance and releases it on
 * build. equals, hashCode and toString all cover the same three fields, so two warnings with equal
 * type, ref and message count as duplicates in a set.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Предупреждение импорта или анализа зависимостей спецификаций.
 */
public class SpecificationImportWarning   {
  @Nullable
  private SpecificationImportWarningType type;

  @Nullable
  private String ref;

  @Nullable
  private String message;

  public SpecificationImportWarning() {
  }

  /**
   * Takes its arguments in the order type, ref, message, and any of them may be null.
   */
  public SpecificationImportWarning(@Nullable SpecificationImportWarningType type, @Nullable String ref, @Nullable String message) {
    this.type = type;
    this.ref = ref;
    this.message = message;
  }

  public SpecificationImportWarning type(@Nullable SpecificationImportWarningType type) {
    this.type = type;
    return this;
  }

  /**
   * Get type
   * @return type
   */
  @Valid 
  @Schema(name = "type", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("type")
  @Nullable
  public SpecificationImportWarningType getType() {
    return type;
  }

  @JsonProperty("type")
  public void setType(@Nullable SpecificationImportWarningType type) {
    this.type = type;
  }

  public SpecificationImportWarning ref(@Nullable String ref) {
    this.ref = ref;
    return this;
  }

  /**
   * Исходная строка $ref
   * @return ref
   */
  
  @Schema(name = "ref", description = "Исходная строка $ref", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("ref")
  @Nullable
  public String getRef() {
    return ref;
  }

  @JsonProperty("ref")
  public void setRef(@Nullable String ref) {
    this.ref = ref;
  }

  public SpecificationImportWarning message(@Nullable String message) {
    this.message = message;
    return this;
  }

  /**
   * Пояснение для пользователя
   * @return message
   */
  
  @Schema(name = "message", description = "Пояснение для пользователя", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("message")
  @Nullable
  public String getMessage() {
    return message;
  }

  @JsonProperty("message")
  public void setMessage(@Nullable String message) {
    this.message = message;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Because the check uses getClass, a warning is never equal to an instance of a subclass with
    // the same fields.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SpecificationImportWarning specificationImportWarning = (SpecificationImportWarning) o;
    // Objects.equals treats two null fields as equal, so two warnings with nothing set are equal
    // to each other.
    return Objects.equals(this.type, specificationImportWarning.type) &&
        Objects.equals(this.ref, specificationImportWarning.ref) &&
        Objects.equals(this.message, specificationImportWarning.message);
  }

  @Override
  public int hashCode() {
    // Objects.hash over the same three fields keeps hashing in line with equals; a warning with
    // all fields null still gets a fixed hash.
    return Objects.hash(type, ref, message);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SpecificationImportWarning {\n");
    sb.append("    type: ").append(toIndentedString(type)).append("\n");
    sb.append("    ref: ").append(toIndentedString(ref)).append("\n");
    sb.append("    message: ").append(toIndentedString(message)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // Only multi-line text changes: a message "a\nb" prints as "a\n    b", so its second line sits
    // under the field labels, while a single-line ref prints unchanged.
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }

  public static class Builder {

    private SpecificationImportWarning instance;

    public Builder() {
      this(new SpecificationImportWarning());
    }

    protected Builder(SpecificationImportWarning instance) {
      this.instance = instance;
    }

    /**
     * Copies the three references, so the builder starts with the same type, ref and message as
     * value; Strings cannot change, so later string edits on either side stay separate.
     */
    protected Builder copyOf(SpecificationImportWarning value) {
      this.instance.setType(value.type);
      this.instance.setRef(value.ref);
      this.instance.setMessage(value.message);
      return this;
    }

    public Builder type(SpecificationImportWarningType type) {
      this.instance.type(type);
      return this;
    }
    
    public Builder ref(String ref) {
      this.instance.ref(ref);
      return this;
    }
    
    public Builder message(String message) {
      this.instance.message(message);
      return this;
    }
    
    /**
    * returns a built SpecificationImportWarning instance.
    *
    * The builder is not reusable (NullPointerException)
    */
    public SpecificationImportWarning build() {
      try {
        // The caller gets the instance before finally clears the field, so the builder keeps no
        // handle on the returned object and cannot change it afterwards.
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
  * Creates a builder to build {@link SpecificationImportWarning}.
  * @return created builder
  */
  public static Builder builder() {
    return new Builder();
  }

  /**
  * Creates a builder to build {@link SpecificationImportWarning} and initialize it with this object.
  * @return created builder
  */
  public Builder toBuilder() {
    Builder builder = new Builder();
    // Builds on a fresh instance rather than on this one, so changes made through the returned
    // builder leave this warning as it is.
    return builder.copyOf(this);
  }

}
