/*
 * Reports the paths of specification files saved to a repository as a single list, which starts
 * empty rather than null. Each setter, getter and builder step stores or returns that list by
 * reference, so changes a caller makes to a list it passed in or got back show up in this
 * response. Objects are built with chained or Jackson setters, or through the nested Builder,
 * which hands over its one instance once.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Результат сохранения спецификаций в репозиторий.
 */
public class SaveSpecificationsToRepoResponse {

    /**
     * Starting with an empty ArrayList means a fresh response serializes filePaths as [] and
     * getFilePaths returns a list, until a setter replaces it, possibly with null.
     */
    private List<String> filePaths = new ArrayList<>();

    public SaveSpecificationsToRepoResponse() {
    }

    public SaveSpecificationsToRepoResponse filePaths(List<String> filePaths) {
        this.filePaths = filePaths;
        return this;
    }

    /**
     * Пути сохранённых файлов спецификаций
     * @return filePaths
     */
    @Schema(name = "filePaths", description = "Пути сохранённых файлов спецификаций", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("filePaths")
    public List<String> getFilePaths() {
        return filePaths;
    }

    @JsonProperty("filePaths")
    public void setFilePaths(List<String> filePaths) {
        this.filePaths = filePaths;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SaveSpecificationsToRepoResponse saveSpecificationsToRepoResponse = (SaveSpecificationsToRepoResponse) o;
        // List equality depends on order, so [a, b] and [b, a] make different responses.
        return Objects.equals(this.filePaths, saveSpecificationsToRepoResponse.filePaths);
    }

    @Override
    public int hashCode() {
        return Objects.hash(filePaths);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class SaveSpecificationsToRepoResponse {\n");
        // The list prints through its own toString, for example [a.yaml, b.yaml]; indentation
        // changes only if a path contains a line break.
        sb.append("    filePaths: ").append(toIndentedString(filePaths)).append("\n");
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
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Create a builder from an existing instance.
     */
    public Builder toBuilder() {
        Builder builder = new Builder();
        // The copy gets the same list object, so adding a path to the built copy's list also adds
        // it to this response.
        return builder.copyOf(this);
    }

    /**
     * Builder class
     */
    public static class Builder {

        private SaveSpecificationsToRepoResponse instance;

        public Builder() {
            // A new builder wraps a response whose list is already an empty ArrayList.
            this(new SaveSpecificationsToRepoResponse());
        }

        protected Builder(SaveSpecificationsToRepoResponse instance) {
            this.instance = instance;
        }

        /**
         * Copies the list reference, not its elements.
         */
        protected Builder copyOf(SaveSpecificationsToRepoResponse value) {
            this.instance.setFilePaths(value.filePaths);
            return this;
        }

        public Builder filePaths(List<String> filePaths) {
            this.instance.filePaths(filePaths);
            return this;
        }

        /**
         * returns a built SaveSpecificationsToRepoResponse instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public SaveSpecificationsToRepoResponse build() {
            // Hands back the filled instance and then nulls the field, so a second build returns
            // null and a later filePaths call throws NullPointerException.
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
}
