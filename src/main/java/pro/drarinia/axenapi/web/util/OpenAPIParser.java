/*
 * Turns OpenAPI text, or a spec file on disk, into a swagger-parser OpenAPI model. Parser messages
 * are logged as warnings, and null is returned rather than a model on blank input, a missing file
 * or a parse failure. The two static methods share no state. The string variant hands the text
 * straight to the parser. The disk variant enables full $ref resolution against the file's own
 * URI.
 */
package pro.drarinia.axenapi.web.util;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.parser.OpenAPIV3Parser;
import io.swagger.v3.parser.core.models.ParseOptions;
import io.swagger.v3.parser.core.models.SwaggerParseResult;

import java.nio.file.Files;
import java.nio.file.Path;

import lombok.extern.slf4j.Slf4j;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.service.MessageHelper;

/**
 * Обертка для swagger parser.
 */
@Slf4j
public final class OpenAPIParser {

    private OpenAPIParser() {
    }

    /**
     * Метод парсит строку спецификации, логирует результат, возвращает модель.
     *
     * @param specification спецификация.
     * @return модель OpenAPI.
     */
    public static OpenAPI parseSpecification(String specification, MessageHelper messageHelper) {
        // Whitespace-only text counts as empty, so "   " returns null without reaching the parser.
        if (specification == null || specification.trim().isEmpty()) {
            log.warn(messageHelper.getMessage(AppCodeMessageKey.WARN_EMPTY_NULL_SPEC));
            return null;
        }

        try {
            SwaggerParseResult result = new OpenAPIV3Parser().readContents(specification);

            // Parser messages are only logged; a model can still be returned alongside them.
            if (result.getMessages() != null && !result.getMessages().isEmpty()) {
                log.warn(messageHelper.getMessage(AppCodeMessageKey.WARN_DURING_OPEN_API_PARSE, result.getMessages()));
            }
            // This may be null when the parser could not build a model.
            return result.getOpenAPI();
        } catch (IllegalArgumentException e) {
            log.error(messageHelper.getMessage(AppCodeMessageKey.ERROR_PARSING_OPEN_API_SPEC), e);
            return null;
        }
    }

    /**
     * Парсит корневой JSON/YAML с {@code $ref} на другие
     * файлы, конвертируя абсолютный путь в {@code file:} URI (как при загрузке по URL у Swagger).
     * Метод безопасно возвращает null при null пути/файле, или ошибке парсинга.
     */
    public static OpenAPI resolveOpenApiModelFromDisk(Path mainSpecAbsolute) {
        // Directories and nonexistent paths return null before any parsing.
        if (mainSpecAbsolute == null || !Files.isRegularFile(mainSpecAbsolute)) {
            return null;
        }
        // A file: URI lets relative $ref targets resolve against the spec's directory.
        String location = mainSpecAbsolute.toUri().toString();
        ParseOptions parseOptions = new ParseOptions();
        parseOptions.setResolve(true);
        // Referenced schemas are inlined into the model, while combinators such as allOf stay
        // unmerged.
        parseOptions.setResolveFully(true);
        parseOptions.setResolveCombinators(false);
        try {
            SwaggerParseResult parseResult = new OpenAPIV3Parser().readLocation(location, null, parseOptions);
            if (parseResult != null && parseResult.getMessages() != null && !parseResult.getMessages().isEmpty()) {
                log.warn("Сообщения парсера OpenAPI при resolve с диска ({}): {}", mainSpecAbsolute, parseResult.getMessages());
            }
            OpenAPI openAPI = parseResult != null ? parseResult.getOpenAPI() : null;
            if (openAPI == null) {
                log.error("OpenAPI resolve с диска вернул пустую модель: {}", mainSpecAbsolute);
            }
            return openAPI;
        } catch (Exception e) {
            log.error("Исключение при resolve OpenAPI с диска: {}", mainSpecAbsolute, e);
            return null;
        }
    }
}
