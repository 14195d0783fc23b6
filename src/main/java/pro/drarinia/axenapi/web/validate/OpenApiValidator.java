/*
 * Accepts text, or an uploaded file read as UTF-8, only when the swagger parser returns a model
 * whose openapi version starts with "3.". Empty input, unreadable files and parser exceptions all
 * yield false with a logged warning. Parser messages are only logged and never reject a document
 * on their own. References are not resolved, so files a spec points to are not read here.
 */
package pro.drarinia.axenapi.web.validate;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.parser.OpenAPIV3Parser;
import io.swagger.v3.parser.core.models.ParseOptions;
import io.swagger.v3.parser.core.models.SwaggerParseResult;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.multipart.MultipartFile;

/**
 * Проверка, что текст - спецификация OpenAPI 3.x.
 */
@Slf4j
public final class OpenApiValidator {

    private OpenApiValidator() {
    }

    /**
     * The file's bytes are decoded as UTF-8, and the original file name is used only in log lines.
     */
    public static boolean validateOpenApiSpec(MultipartFile file) {
        try {
            return validateOpenApiSpec(new String(file.getBytes(), StandardCharsets.UTF_8), file.getOriginalFilename());
        } catch (IOException e) {
            log.warn("Не удалось прочитать файл {}: {}", file.getOriginalFilename(), e.getMessage());
            return false;
        }
    }

    /**
     * Заголовок не обязателен: его отсутствие сообщается позже как "Service name is missing".
     * Ссылки не разрешаются.
     */
    public static boolean validateOpenApiSpec(String content, String fileName) {
        // Null or blank text is rejected before the parser runs.
        if (content == null || content.isBlank()) {
            log.warn("Файл {} пуст", fileName);
            return false;
        }
        try {
            ParseOptions options = new ParseOptions();
            // With resolve off, $ref targets, including other files, are left unread.
            options.setResolve(false);
            SwaggerParseResult result = new OpenAPIV3Parser().readContents(content, null, options);
            OpenAPI openAPI = result.getOpenAPI();
            // Messages are logged but do not decide the result; a document with warnings still
            // passes if its version is 3.x.
            if (result.getMessages() != null && !result.getMessages().isEmpty()) {
                log.warn("Файл {}: {}", fileName, result.getMessages());
            }
            // "3.0.1" passes, while a document without an openapi field or with any other major
            // version fails.
            return openAPI != null && openAPI.getOpenapi() != null && openAPI.getOpenapi().startsWith("3.");
        } catch (RuntimeException e) {
            log.warn("Файл {} не разобран как OpenAPI: {}", fileName, e.getMessage());
            return false;
        }
    }
}
