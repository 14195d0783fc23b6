package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

public class AddServiceToGraphFromPathRequest {

    private String mainSpecPath;

    /**
     * Default constructor
     */
    public AddServiceToGraphFromPathRequest() {
        super();
    }

    /**
     * Constructor with only required parameters
     */
    public AddServiceToGraphFromPathRequest(String mainSpecPath) {
        this.mainSpecPath = mainSpecPath;
    }

    /**
     * Fluent setter returning this so calls can be chained; it has the same effect as
     * setMainSpecPath.
     */
    public AddServiceToGraphFromPathRequest mainSpecPath(String mainSpecPath) {
        this.mainSpecPath = mainSpecPath;
        return this;
    }

    /**
     * Абсолютный или нормализуемый на сервере путь к корневому документу OpenAPI 3.x (YAML или JSON) на машине, где запущен AxenAPI. Файл должен существовать; относительные file $ref разрешаются по соседним файлам на диске рядом с этим корневым файлом. 
     * @return mainSpecPath
     */
    @NotNull 
    @Schema(name = "mainSpecPath", example = "/data/contracts/orders/openapi.yaml", description = "Абсолютный или нормализуемый на сервере путь к корневому документу OpenAPI 3.x (YAML или JSON) на машине, где запущен AxenAPI. Файл должен существовать; относительные file $ref разрешаются по соседним файлам на диске рядом с этим корневым файлом. ", requiredMode = Schema.RequiredMode.REQUIRED)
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
        AddServiceToGraphFromPathRequest addServiceToGraphFromPathRequest = (AddServiceToGraphFromPathRequest) o;
        // Equality rests on the path string alone, so two requests naming the same file by
        // different spellings are not equal.
        return Objects.equals(this.mainSpecPath, addServiceToGraphFromPathRequest.mainSpecPath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mainSpecPath);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class AddServiceToGraphFromPathRequest {\n");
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
        // Every newline in the value gets four spaces after it, so a multi-line value stays
        // indented under its label.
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
        return builder.copyOf(this);
    }

    /**
     * Builder class
     */
    public static class Builder {

        private AddServiceToGraphFromPathRequest instance;

        public Builder() {
            this(new AddServiceToGraphFromPathRequest());
        }

        protected Builder(AddServiceToGraphFromPathRequest instance) {
            this.instance = instance;
        }

        protected Builder copyOf(AddServiceToGraphFromPathRequest value) { 
            this.instance.setMainSpecPath(value.mainSpecPath);
            return this;
        }

        public Builder mainSpecPath(String mainSpecPath) {
            this.instance.mainSpecPath(mainSpecPath);
            return this;
        }
        
        /**
        * returns a built AddServiceToGraphFromPathRequest instance.
        *
        * The builder is not reusable (NullPointerException)
        */
        public AddServiceToGraphFromPathRequest build() {
            try {
                return this.instance;
            } finally {
                // ensure that this.instance is not reused
                this.instance = null;
            }
        }

        @Override
        public String toString() {
            // After build this prints "null" for the instance, because the field has been cleared.
            return getClass() + "=(" + instance + ")";
        }
    }

}
