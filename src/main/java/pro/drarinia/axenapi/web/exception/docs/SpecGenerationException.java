/*
 * Unchecked failure that wraps the spec-generation response whole, so a catcher can read it back
 * through the Lombok getter.
 */
package pro.drarinia.axenapi.web.exception.docs;

import lombok.Getter;

import pro.drarinia.axenapi.web.model.GenerateSpecPost200Response;

/**
 * Спецификации не сгенерированы; несёт ответ с причиной.
 */
@Getter
public class SpecGenerationException extends RuntimeException {

    private final GenerateSpecPost200Response response;

    public SpecGenerationException(GenerateSpecPost200Response response) {
        // The message is taken from the response, so a null response throws NullPointerException
        // here before the field is set.
        super(response.getMessage());
        this.response = response;
    }
}
