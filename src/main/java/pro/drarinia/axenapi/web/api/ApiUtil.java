/*
 * Writes a literal example body straight into the servlet response behind a Spring web request,
 * after setting UTF-8 and the given Content-Type.
 */
package pro.drarinia.axenapi.web.api;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.springframework.web.context.request.NativeWebRequest;

/**
 * Запись примера ответа для методов API по умолчанию.
 */
public class ApiUtil {

    private ApiUtil() {
    }

    public static void setExampleResponse(NativeWebRequest req, String contentType, String example) {
        try {
            HttpServletResponse res = req.getNativeResponse(HttpServletResponse.class);
            // The charset is set before getWriter is called, because a writer obtained earlier
            // keeps the default encoding.
            res.setCharacterEncoding(StandardCharsets.UTF_8.name());
            res.addHeader("Content-Type", contentType);
            res.getWriter().print(example);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
