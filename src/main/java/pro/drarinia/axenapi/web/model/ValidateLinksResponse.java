/*
 * Carries the result of a link check: an optional total count, an optional broken count and a list
 * of issue entries. Jackson reads and writes it through the annotated accessors. The two counts
 * are nullable and not required in the schema, and the issue list starts empty. Fluent setters,
 * addIssuesItem and the nested Builder all write the same fields, and the Builder hands out its
 * one instance once. equals, hashCode and toString use all three fields, comparing the list by
 * content.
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
 * Результаты проверки связей
 */

public class ValidateLinksResponse {

  /**
   * Null means the count was not set, which is distinct from zero; equals treats null and 0 as
   * different.
   */
  private @Nullable Integer totalLinks;

  private @Nullable Integer brokenLinks;

  /**
   * Starts as an empty mutable list so addIssuesItem can append straight away; the constructor,
   * issues and setIssues can still replace it with null or with the caller's list.
   */
  @Valid
  private List<@Valid ValidateLinksResponseIssuesInner> issues = new ArrayList<>();

  public ValidateLinksResponse() {
  }

  public ValidateLinksResponse(@Nullable Integer totalLinks, @Nullable Integer brokenLinks, List<@Valid ValidateLinksResponseIssuesInner> issues) {
    this.totalLinks = totalLinks;
    this.brokenLinks = brokenLinks;
    // Keeps the caller's list itself, so later appends through addIssuesItem change that list too,
    // and an unmodifiable list makes addIssuesItem throw UnsupportedOperationException.
    this.issues = issues;
  }

  public ValidateLinksResponse totalLinks(@Nullable Integer totalLinks) {
    this.totalLinks = totalLinks;
    return this;
  }

  /**
   * Общее количество проверенных связей
   * @return totalLinks
   */
  
  @Schema(name = "totalLinks", description = "Общее количество проверенных связей", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("totalLinks")
  public @Nullable Integer getTotalLinks() {
    return totalLinks;
  }

  @JsonProperty("totalLinks")
  public void setTotalLinks(@Nullable Integer totalLinks) {
    this.totalLinks = totalLinks;
  }

  public ValidateLinksResponse brokenLinks(@Nullable Integer brokenLinks) {
    this.brokenLinks = brokenLinks;
    return this;
  }

  /**
   * Количество сломанных связей
   * @return brokenLinks
   */
  
  @Schema(name = "brokenLinks", description = "Количество сломанных связей", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("brokenLinks")
  public @Nullable Integer getBrokenLinks() {
    return brokenLinks;
  }

  @JsonProperty("brokenLinks")
  public void setBrokenLinks(@Nullable Integer brokenLinks) {
    this.brokenLinks = brokenLinks;
  }

  public ValidateLinksResponse issues(List<@Valid ValidateLinksResponseIssuesInner> issues) {
    this.issues = issues;
    return this;
  }

  public ValidateLinksResponse addIssuesItem(ValidateLinksResponseIssuesInner issuesItem) {
    // Recreates an empty list when issues was set to null, so the first add after setIssues(null)
    // still succeeds; the item itself may be null and is added as is.
    if (this.issues == null) {
      this.issues = new ArrayList<>();
    }
    this.issues.add(issuesItem);
    return this;
  }

  /**
   * Список проблемных связей
   * @return issues
   */
  @Valid 
  @Schema(name = "issues", description = "Список проблемных связей", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("issues")
  public List<@Valid ValidateLinksResponseIssuesInner> getIssues() {
    return issues;
  }

  @JsonProperty("issues")
  public void setIssues(List<@Valid ValidateLinksResponseIssuesInner> issues) {
    this.issues = issues;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ValidateLinksResponse validateLinksResponse = (ValidateLinksResponse) o;
    // Compares issues with List.equals, so two responses match only if their issue lists hold
    // equal items in the same order.
    return Objects.equals(this.totalLinks, validateLinksResponse.totalLinks) &&
        Objects.equals(this.brokenLinks, validateLinksResponse.brokenLinks) &&
        Objects.equals(this.issues, validateLinksResponse.issues);
  }

  @Override
  public int hashCode() {
    return Objects.hash(totalLinks, brokenLinks, issues);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ValidateLinksResponse {\n");
    sb.append("    totalLinks: ").append(toIndentedString(totalLinks)).append("\n");
    sb.append("    brokenLinks: ").append(toIndentedString(brokenLinks)).append("\n");
    sb.append("    issues: ").append(toIndentedString(issues)).append("\n");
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
    // Indents each nested line of a field by four spaces, e.g. an issue printing "class X {\n
    // pageId: p\n}" becomes "class X {\n        pageId: p\n    }" inside this output.
    return o.toString().replace("\n", "\n    ");
  }


  public static class Builder {

    /**
     * The response under construction; build sets it to null, so the builder can't be reused.
     */
    private ValidateLinksResponse instance;

    public Builder() {
      this(new ValidateLinksResponse());
    }

    protected Builder(ValidateLinksResponse instance) {
      this.instance = instance;
    }

    protected Builder copyOf(ValidateLinksResponse value) { 
      this.instance.setTotalLinks(value.totalLinks);
      this.instance.setBrokenLinks(value.brokenLinks);
      // Shares the list reference: adding an issue to the copy's list through addIssuesItem also
      // adds it to the original response.
      this.instance.setIssues(value.issues);
      return this;
    }

    public ValidateLinksResponse.Builder totalLinks(Integer totalLinks) {
      this.instance.totalLinks(totalLinks);
      return this;
    }
    
    public ValidateLinksResponse.Builder brokenLinks(Integer brokenLinks) {
      this.instance.brokenLinks(brokenLinks);
      return this;
    }
    
    public ValidateLinksResponse.Builder issues(List<ValidateLinksResponseIssuesInner> issues) {
      this.instance.issues(issues);
      return this;
    }
    
    /**
    * returns a built ValidateLinksResponse instance.
    *
    * The builder is not reusable (NullPointerException)
    */
    public ValidateLinksResponse build() {
      // The return value is fixed before the finally block clears the field, so this call returns
      // the instance and any later call returns null.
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
  public static ValidateLinksResponse.Builder builder() {
    return new ValidateLinksResponse.Builder();
  }

  /**
  * Create a builder with a shallow copy of this instance.
  */
  public ValidateLinksResponse.Builder toBuilder() {
    // Builds a new response holding the same count values and the very same issues list as this
    // one.
    ValidateLinksResponse.Builder builder = new ValidateLinksResponse.Builder();
    return builder.copyOf(this);
  }

}
