/*
 * Decodes a multipart part's bytes as UTF-8 text so the context part can later be parsed as JSON.
 * A null or empty part yields null, and a read failure becomes an IllegalStateException.
 */
package pro.drarinia.axenapi.web.service.feedback;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * Конвертер части multipart с именем {@code context} в строку для дальнейшего разбора JSON.
 */
@Component
public class FeedbackMultipartFileToStringConverter implements Converter<MultipartFile, String> {

    @Override
    public String convert(MultipartFile source) {
        if (source == null || source.isEmpty()) {
            return null;
        }
        try {
            // The whole part is read into memory at once, and byte sequences invalid in UTF-8 are
            // replaced rather than causing an error.
            return new String(source.getBytes(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new IllegalStateException("Не удалось прочитать multipart-часть context", ex);
        }
    }
}
