/*
 * Carries the single server-side spec path that a client sends for dependency analysis. The path
 * is bound to the JSON property mainSpecPath and marked required for OpenAPI and Bean Validation.
 * Instances come from the no-arg constructor used by Jackson, the one-arg constructor, fluent or
 * bean setters, or the builder, and they compare by that path alone.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

public class AnalyzeDependenciesRequest {

    private String mainSpecPath;

    /**
     * Default constructor
     */
    public AnalyzeDependenciesRequest() {
        super();
    }

    /**
     * Constructor with only required parameters
     */
    public AnalyzeDependenciesRequest(String mainSpecPath) {
        this.mainSpecPath = mainSpecPath;
    }

    public AnalyzeDependenciesRequest mainSpecPath(String mainSpecPath) {
        this.mainSpecPath = mainSpecPath;
        return this;
    }

    /**
     * Путь к entry-файлу спецификации на диске сервера для read-only анализа file $ref перед импортом. 
     * @return mainSpecPath
     */
    @NotNull 
    @Schema(name = "mainSpecPath", example = "/data/contracts/orders/openapi.yaml", description = "Путь к entry-файлу спецификации на диске сервера для read-only анализа file $ref перед импортом. ", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("mainSpecPath")
    public String getMainSpecPath() {
        return mainSpecPath;
    }

    @JsonProperty("mainSpecPath")
    public void setMainSpecPath(String mainSpecPath) {
        this.mainSpecPath = mainSpecPath;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AnalyzeDependenciesRequest analyzeDependenciesRequest = (AnalyzeDependenciesRequest) o;
        // Objects.equals treats two null paths as equal, so two requests with no path set compare
        // equal and hash alike.
        return Objects.equals(this.mainSpecPath, analyzeDependenciesRequest.mainSpecPath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mainSpecPath);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class AnalyzeDependenciesRequest {\n");
        sb.append("    mainSpecPath: ").append(toIndentedString(mainSpecPath)).append("\n");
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
        // A path containing a newline would have its continuation lines indented by four spaces in
        // the toString output.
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
        // The copy gets its own request object; the path String is shared, which is harmless
        // because strings are immutable.
        Builder builder = new Builder();
        return builder.copyOf(this);
    }

    /**
     * Builder class
     */
    public static class Builder {

        private AnalyzeDependenciesRequest instance;

        public Builder() {
            // The public constructor passes a fresh request to the protected one, which subclasses
            // can use to wrap an existing instance that the builder then mutates in place.
            this(new AnalyzeDependenciesRequest());
        }

        protected Builder(AnalyzeDependenciesRequest instance) {
            this.instance = instance;
        }

        protected Builder copyOf(AnalyzeDependenciesRequest value) { 
            this.instance.setMainSpecPath(value.mainSpecPath);
            return this;
        }

        public Builder mainSpecPath(String mainSpecPath) {
            this.instance.mainSpecPath(mainSpecPath);
            return this;
        }
        
        /**
        * returns a built AnalyzeDependenciesRequest instance.
        *
        * The builder is not reusable (NullPointerException)
        */
        public AnalyzeDependenciesRequest build() {
            try {
                return this.instance;
            } finally {
                // ensure that this.instance is not reused
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // Prints the builder's class followed by the request's toString, or "null" once build
            // has run.
            return getClass() + "=(" + instance + ")";
        }
    }

}
