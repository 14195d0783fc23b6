/*
 * Mutable JSON model for one page of documentation search results: the found items in content plus
 * paging data (total count, page count, page size, zero-based page number, items on this page, and
 * first and last flags). Values arrive through the fluent setters, through the plain setters
 * Jackson uses, or through the nested Builder. The Builder writes into a single instance and hands
 * it over from build. toBuilder copies the current field values into a new builder over a fresh
 * instance. equals, hashCode and toString work over all eight fields.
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
 * Страница результатов поиска по документации.
 */
public class PageDocumentationSearchResult {

    @Valid
    private List<@Valid DocumentationSearchResult> content = new ArrayList<>();

    /**
     * Long rather than Integer, so the total match count can exceed Integer.MAX_VALUE while the
     * per-page fields stay Integer.
     */
    @Nullable
    private Long totalElements;

    @Nullable
    private Integer totalPages;

    @Nullable
    private Integer size;

    /**
     * Zero-based per the schema text, so the first page is number 0; with size 10, page number 2
     * holds items 21 to 30 of the total.
     */
    @Nullable
    private Integer number;

    @Nullable
    private Integer numberOfElements;

    @Nullable
    private Boolean first;

    @Nullable
    private Boolean last;

    public PageDocumentationSearchResult() {
    }

    /**
     * Stores the caller's list reference itself, not a copy, so later changes to that list show up
     * here. Passing null replaces the empty default with null.
     */
    public PageDocumentationSearchResult content(List<@Valid DocumentationSearchResult> content) {
        this.content = content;
        return this;
    }

    /**
     * Найденные страницы
     * @return content
     */
    @Valid
    @Schema(name = "content", description = "Найденные страницы", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("content")
    public List<@Valid DocumentationSearchResult> getContent() {
        return content;
    }

    /**
     * When the JSON has no content key, Jackson never calls this setter and the empty default
     * stays. An explicit JSON null is stored as null.
     */
    @JsonProperty("content")
    public void setContent(List<@Valid DocumentationSearchResult> content) {
        this.content = content;
    }

    public PageDocumentationSearchResult totalElements(Long totalElements) {
        this.totalElements = totalElements;
        return this;
    }

    /**
     * Всего найдено
     * @return totalElements
     */
    @Schema(name = "totalElements", description = "Всего найдено", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("totalElements")
    public @Nullable Long getTotalElements() {
        return totalElements;
    }

    @JsonProperty("totalElements")
    public void setTotalElements(@Nullable Long totalElements) {
        this.totalElements = totalElements;
    }

    public PageDocumentationSearchResult totalPages(Integer totalPages) {
        this.totalPages = totalPages;
        return this;
    }

    /**
     * Всего страниц результата
     * @return totalPages
     */
    @Schema(name = "totalPages", description = "Всего страниц результата", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("totalPages")
    public @Nullable Integer getTotalPages() {
        return totalPages;
    }

    @JsonProperty("totalPages")
    public void setTotalPages(@Nullable Integer totalPages) {
        this.totalPages = totalPages;
    }

    public PageDocumentationSearchResult size(Integer size) {
        this.size = size;
        return this;
    }

    /**
     * Размер страницы результата
     * @return size
     */
    @Schema(name = "size", description = "Размер страницы результата", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("size")
    public @Nullable Integer getSize() {
        return size;
    }

    @JsonProperty("size")
    public void setSize(@Nullable Integer size) {
        this.size = size;
    }

    public PageDocumentationSearchResult number(Integer number) {
        this.number = number;
        return this;
    }

    /**
     * Номер страницы результата (с 0)
     * @return number
     */
    @Schema(name = "number", description = "Номер страницы результата (с 0)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("number")
    public @Nullable Integer getNumber() {
        return number;
    }

    @JsonProperty("number")
    public void setNumber(@Nullable Integer number) {
        this.number = number;
    }

    public PageDocumentationSearchResult numberOfElements(Integer numberOfElements) {
        this.numberOfElements = numberOfElements;
        return this;
    }

    /**
     * Число элементов на этой странице результата
     * @return numberOfElements
     */
    @Schema(name = "numberOfElements", description = "Число элементов на этой странице результата", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("numberOfElements")
    public @Nullable Integer getNumberOfElements() {
        return numberOfElements;
    }

    @JsonProperty("numberOfElements")
    public void setNumberOfElements(@Nullable Integer numberOfElements) {
        this.numberOfElements = numberOfElements;
    }

    public PageDocumentationSearchResult first(Boolean first) {
        this.first = first;
        return this;
    }

    /**
     * Первая ли это страница результата
     * @return first
     */
    @Schema(name = "first", description = "Первая ли это страница результата", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("first")
    public @Nullable Boolean getFirst() {
        return first;
    }

    @JsonProperty("first")
    public void setFirst(@Nullable Boolean first) {
        this.first = first;
    }

    public PageDocumentationSearchResult last(Boolean last) {
        this.last = last;
        return this;
    }

    /**
     * Последняя ли это страница результата
     * @return last
     */
    @Schema(name = "last", description = "Последняя ли это страница результата", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("last")
    public @Nullable Boolean getLast() {
        return last;
    }

    @JsonProperty("last")
    public void setLast(@Nullable Boolean last) {
        this.last = last;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass comparison means a subclass instance never equals this class, even when
        // every field matches.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PageDocumentationSearchResult pageDocumentationSearchResult = (PageDocumentationSearchResult) o;
        return Objects.equals(this.content, pageDocumentationSearchResult.content) &&
                Objects.equals(this.totalElements, pageDocumentationSearchResult.totalElements) &&
                Objects.equals(this.totalPages, pageDocumentationSearchResult.totalPages) &&
                Objects.equals(this.size, pageDocumentationSearchResult.size) &&
                Objects.equals(this.number, pageDocumentationSearchResult.number) &&
                Objects.equals(this.numberOfElements, pageDocumentationSearchResult.numberOfElements) &&
                Objects.equals(this.first, pageDocumentationSearchResult.first) &&
                Objects.equals(this.last, pageDocumentationSearchResult.last);
    }

    @Override
    public int hashCode() {
        // Uses the same eight fields as equals, so equal results always hash alike.
        return Objects.hash(content, totalElements, totalPages, size, number, numberOfElements, first, last);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class PageDocumentationSearchResult {\n");
        // content is rendered through List.toString, and toIndentedString then indents any line
        // breaks inside it by four spaces.
        sb.append("    content: ").append(toIndentedString(content)).append("\n");
        sb.append("    totalElements: ").append(toIndentedString(totalElements)).append("\n");
        sb.append("    totalPages: ").append(toIndentedString(totalPages)).append("\n");
        sb.append("    size: ").append(toIndentedString(size)).append("\n");
        sb.append("    number: ").append(toIndentedString(number)).append("\n");
        sb.append("    numberOfElements: ").append(toIndentedString(numberOfElements)).append("\n");
        sb.append("    first: ").append(toIndentedString(first)).append("\n");
        sb.append("    last: ").append(toIndentedString(last)).append("\n");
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
        // Example: "x\ny" becomes "x\n    y", keeping nested output under its label.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Create a builder with no initialized field.
     */
    public static Builder builder() {
        // The new builder wraps a fresh default instance, so content starts as the empty list and
        // every other field starts as null.
        return new Builder();
    }

    /**
     * Create a builder from an existing instance.
     */
    public Builder toBuilder() {
        // The builder gets its own new instance, and copyOf fills it. Changing scalar fields
        // through the builder leaves this object untouched, but both objects share the same
        // content list.
        Builder builder = new Builder();
        return builder.copyOf(this);
    }

    /**
     * Builder class
     */
    public static class Builder {

        /**
         * The object under construction. Every builder method writes straight into it, and build
         * sets it to null afterwards.
         */
        private PageDocumentationSearchResult instance;

        public Builder() {
            this(new PageDocumentationSearchResult());
        }

        /**
         * Adopts the given instance as it is, so builder methods mutate that object directly
         * rather than a copy.
         */
        protected Builder(PageDocumentationSearchResult instance) {
            this.instance = instance;
        }

        /**
         * Reads value's fields directly and passes them to the plain setters, overwriting whatever
         * the builder held. Only the content list reference is copied, not its elements.
         */
        protected Builder copyOf(PageDocumentationSearchResult value) {
            this.instance.setContent(value.content);
            this.instance.setTotalElements(value.totalElements);
            this.instance.setTotalPages(value.totalPages);
            this.instance.setSize(value.size);
            this.instance.setNumber(value.number);
            this.instance.setNumberOfElements(value.numberOfElements);
            this.instance.setFirst(value.first);
            this.instance.setLast(value.last);
            return this;
        }

        /**
         * Each builder method delegates to the matching fluent setter on the instance and returns
         * the builder, so calls chain as builder().number(0).size(20).build().
         */
        public Builder content(List<@Valid DocumentationSearchResult> content) {
            this.instance.content(content);
            return this;
        }

        public Builder totalElements(Long totalElements) {
            this.instance.totalElements(totalElements);
            return this;
        }

        public Builder totalPages(Integer totalPages) {
            this.instance.totalPages(totalPages);
            return this;
        }

        public Builder size(Integer size) {
            this.instance.size(size);
            return this;
        }

        public Builder number(Integer number) {
            this.instance.number(number);
            return this;
        }

        public Builder numberOfElements(Integer numberOfElements) {
            this.instance.numberOfElements(numberOfElements);
            return this;
        }

        public Builder first(Boolean first) {
            this.instance.first(first);
            return this;
        }

        public Builder last(Boolean last) {
            this.instance.last(last);
            return this;
        }

        /**
         * returns a built PageDocumentationSearchResult instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public PageDocumentationSearchResult build() {
            // The finally block runs after the return value is taken, so the caller receives the
            // instance and the field is cleared. Any later builder setter then dereferences null
            // and throws NullPointerException.
            try {
                return this.instance;
            } finally {
                // ensure that this.instance is not reused
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // After build the instance is null, so this prints the builder's class followed by
            // =(null).
            return getClass() + "=(" + instance + ")";
        }
    }
}
