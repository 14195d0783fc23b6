/*
 * Wraps the per-file errors reported when adding services to the graph fails, exposed as the JSON
 * property errors. The annotation sets the logical type name Jackson uses whenever type
 * information is written. Equality, hashing and the text form all derive from the one list.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Ошибки добавления сервисов в граф.
 */
@JsonTypeName("_addServiceToGraph_post_400_response")
public class AddServiceToGraphPost400Response {

    /**
     * Defaults to an empty ArrayList, so a fresh response serializes an empty array rather than
     * null.
     */
    @Valid
    private List<@Valid ErrorDTO> errors = new ArrayList<>();

    public AddServiceToGraphPost400Response() {
    }

    /**
     * Keeps the passed list by reference. Passing null replaces the default empty list, and
     * getErrors then returns null.
     */
    public AddServiceToGraphPost400Response errors(List<@Valid ErrorDTO> errors) {
        this.errors = errors;
        return this;
    }

    /**
     * Ошибки по файлам
     * @return errors
     */
    @Valid
    @Schema(name = "errors", description = "Ошибки по файлам", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("errors")
    public List<@Valid ErrorDTO> getErrors() {
        return errors;
    }

    @JsonProperty("errors")
    public void setErrors(List<@Valid ErrorDTO> errors) {
        this.errors = errors;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AddServiceToGraphPost400Response addServiceToGraphPost400Response = (AddServiceToGraphPost400Response) o;
        // The lists are equal when they hold equal ErrorDTO elements in the same order, as
        // List.equals defines.
        return Objects.equals(this.errors, addServiceToGraphPost400Response.errors);
    }

    @Override
    public int hashCode() {
        return Objects.hash(errors);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class AddServiceToGraphPost400Response {\n");
        sb.append("    errors: ").append(toIndentedString(errors)).append("\n");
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
}
