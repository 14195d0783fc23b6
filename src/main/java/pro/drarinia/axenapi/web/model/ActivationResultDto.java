/*
 * Carries the outcome of enabling a repository as three optional fields, exchanged as JSON through
 * Jackson-annotated getters and setters and described for OpenAPI by @Schema. Values can be set
 * through the constructors, the fluent methods that return this, the plain setters, or the nested
 * Builder, which fills one instance and hands it over on build. equals, hashCode and toString all
 * cover the same three fields.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

public class ActivationResultDto {

    private @Nullable String repositoryId;

    private @Nullable Boolean wasCloned;

    private @Nullable String previousActiveRepository;

    /**
     * Leaves every field null. Jackson uses this constructor to create the object before calling
     * the setters.
     */
    public ActivationResultDto() {
        super();
    }

    /**
     * All args constructor
     */
    public ActivationResultDto(
            @Nullable String repositoryId, @Nullable Boolean wasCloned, @Nullable String previousActiveRepository) {
        this.repositoryId = repositoryId;
        this.wasCloned = wasCloned;
        this.previousActiveRepository = previousActiveRepository;
    }

    /**
     * Fluent setter: it assigns the value and returns this so calls chain, as in new
     * ActivationResultDto().repositoryId(id).wasCloned(true).
     */
    public ActivationResultDto repositoryId(@Nullable String repositoryId) {
        this.repositoryId = repositoryId;
        return this;
    }

    /**
     * Идентификатор включенного репозитория
     * @return repositoryId
     */
    @Schema(
            name = "repositoryId",
            description = "Идентификатор включенного репозитория",
            requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("repositoryId")
    public @Nullable String getRepositoryId() {
        return repositoryId;
    }

    /**
     * Jackson binds the repositoryId JSON property through this setter.
     */
    @JsonProperty("repositoryId")
    public void setRepositoryId(@Nullable String repositoryId) {
        this.repositoryId = repositoryId;
    }

    public ActivationResultDto wasCloned(@Nullable Boolean wasCloned) {
        this.wasCloned = wasCloned;
        return this;
    }

    /**
     * Признак показывает был ли клонирован репозиторий ранее
     * @return wasCloned
     */
    @Schema(
            name = "wasCloned",
            description = "Признак показывает был ли клонирован репозиторий ранее",
            requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("wasCloned")
    public @Nullable Boolean getWasCloned() {
        return wasCloned;
    }

    @JsonProperty("wasCloned")
    public void setWasCloned(@Nullable Boolean wasCloned) {
        this.wasCloned = wasCloned;
    }

    public ActivationResultDto previousActiveRepository(@Nullable String previousActiveRepository) {
        this.previousActiveRepository = previousActiveRepository;
        return this;
    }

    /**
     * Идентификатор предыдущего активного репозитория, который был выключен
     * @return previousActiveRepository
     */
    @Schema(
            name = "previousActiveRepository",
            description = "Идентификатор предыдущего активного репозитория, который был выключен",
            requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("previousActiveRepository")
    public @Nullable String getPreviousActiveRepository() {
        return previousActiveRepository;
    }

    @JsonProperty("previousActiveRepository")
    public void setPreviousActiveRepository(@Nullable String previousActiveRepository) {
        this.previousActiveRepository = previousActiveRepository;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass() rather than using instanceof means a subclass instance never equals
        // an ActivationResultDto, even when its fields match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ActivationResultDto activationResultDto = (ActivationResultDto) o;
        // Objects.equals treats two nulls as equal, so two empty DTOs compare equal.
        return Objects.equals(this.repositoryId, activationResultDto.repositoryId)
                && Objects.equals(this.wasCloned, activationResultDto.wasCloned)
                && Objects.equals(this.previousActiveRepository, activationResultDto.previousActiveRepository);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal objects get equal hash
        // codes.
        return Objects.hash(repositoryId, wasCloned, previousActiveRepository);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The output spans several lines, one field per line indented four spaces, and null fields
        // print as the word null.
        sb.append("class ActivationResultDto {\n");
        sb.append("    repositoryId: ").append(toIndentedString(repositoryId)).append("\n");
        sb.append("    wasCloned: ").append(toIndentedString(wasCloned)).append("\n");
        sb.append("    previousActiveRepository: ")
                .append(toIndentedString(previousActiveRepository))
                .append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces (except the first line).
     */
    private String toIndentedString(@Nullable Object o) {
        // For example, a value whose text is a, newline, b prints as a, newline, four spaces, b,
        // so a nested object's own lines stay under its field.
        return o == null ? "null" : o.toString().replace("\n", "\n    ");
    }

    /**
     * Create a builder with no initialized field (except for the default values).
     */
    public static Builder builder() {
        return new Builder();
    }

    public Builder toBuilder() {
        // Starts a fresh instance and copies the three field references into it, so later builder
        // calls do not change this object.
        Builder builder = new Builder();
        return builder.copyOf(this);
    }

    /**
     * Builder class for ActivationResultDto object.
     */
    public static class Builder {

        /**
         * The single object every builder method writes into; build returns this same object, not
         * a copy.
         */
        private ActivationResultDto instance;

        public Builder() {
            this(new ActivationResultDto());
        }

        /**
         * Wraps the given instance directly; the public constructor passes in a fresh empty one.
         */
        protected Builder(ActivationResultDto instance) {
            this.instance = instance;
        }

        protected Builder copyOf(ActivationResultDto value) {
            // Copies through the plain setters, overwriting whatever the wrapped instance held,
            // nulls included.
            this.instance.setRepositoryId(value.repositoryId);
            this.instance.setWasCloned(value.wasCloned);
            this.instance.setPreviousActiveRepository(value.previousActiveRepository);
            return this;
        }

        public Builder repositoryId(String repositoryId) {
            // Each builder method delegates to the instance's fluent setter and returns the
            // builder for chaining.
            this.instance.repositoryId(repositoryId);
            return this;
        }

        public Builder wasCloned(Boolean wasCloned) {
            this.instance.wasCloned(wasCloned);
            return this;
        }

        public Builder previousActiveRepository(String previousActiveRepository) {
            this.instance.previousActiveRepository(previousActiveRepository);
            return this;
        }

        /**
         * returns a built ActivationResultDto instance.
         *
         * The builder is not reusable (NullPointerException)
         */
        public ActivationResultDto build() {
            try {
                // The finally block clears the reference after the return value is fixed, so the
                // caller receives the filled instance and the builder keeps no reference to it.
                return this.instance;
            } finally {
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // getClass() prints as "class" followed by the builder's qualified name, and after
            // build the instance part shows null.
            return getClass() + "=(" + instance + ")";
        }
    }
}
