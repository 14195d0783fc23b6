/*
 * Checks how MessageHelper turns message keys and exceptions into text from the "messages"
 * resource bundle. messageSource() is public and static so other tests, such as
 * ControllerExceptionHandlerTest, build the same source. The cases cover placeholder filling, text
 * that is not a key, a null key, arguments given by number, and a custom message that takes over
 * from the bundle.
 */
package pro.drarinia.axenapi.web.service;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.ResourceBundleMessageSource;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.exception.BadRequestException;
import pro.drarinia.axenapi.web.exception.git.GitRevNotFoundException;

public class MessageHelperTest {

    private final MessageHelper messageHelper = new MessageHelper(messageSource());

    /**
     * Builds a new source on every call, so tests that use it share no cached state.
     */
    public static ResourceBundleMessageSource messageSource() {
        ResourceBundleMessageSource source = new ResourceBundleMessageSource();
        source.setBasename("messages");
        // The bundle text is read as UTF-8 so Cyrillic messages come through intact.
        source.setDefaultEncoding("UTF-8");
        // With no fallback to the system locale, a lookup falls back to the base bundle, so
        // results do not depend on the machine's default locale.
        source.setFallbackToSystemLocale(false);
        return source;
    }

    @Test
    void resolvesKeysAndKeepsUnknownTextAsIs() {
        assertThat(messageHelper.getMessage(AppCodeMessageKey.BRANCHES_ERROR_NOT_FOUND, "dev"))
                .isEqualTo("Ветка dev не найдена");
        // unfilled placeholders are dropped, prose passed as a key comes back unchanged
        assertThat(messageHelper.getMessage(AppCodeMessageKey.REPOSITORY_NOT_CLONED))
                .isEqualTo("Репозиторий документации не склонирован");
        // Text that is not a bundle key, even with an unclosed brace, is returned unchanged rather
        // than failing.
        assertThat(messageHelper.getMessage("Code: [40001], message: {broken")).isEqualTo("Code: [40001], message: {broken");
        // With a null key the first argument is returned as the message.
        assertThat(messageHelper.getMessage((String) null, "first")).isEqualTo("first");
    }

    @Test
    void formatsExceptionsByArgumentNumberWithoutCodePrefix() {
        // The exception's two constructor values fill the message placeholders.
        assertThat(messageHelper.getMessage(new GitRevNotFoundException("target", "abc123")))
                .isEqualTo("Ревизия abc123 (параметр target) не найдена");
        // Arguments are keyed by their number, so "0" fills the first placeholder whatever order
        // the map uses; this message uses only argument 0.
        BadRequestException e = new BadRequestException(AppCodeMessageKey.RESP_BAD_REQUEST, Map.of("1", "b", "0", "a"));
        // The exception's own message carries a code prefix, which the helper's text leaves out.
        assertThat(e.getMessage()).startsWith("Code: [40001], message: ");
        assertThat(messageHelper.getMessage(e)).isEqualTo("Некорректный запрос: a");
        e.setCustomMessage("своё сообщение");
        // Once set, the custom message is returned in place of the bundle text.
        assertThat(messageHelper.getMessage(e)).isEqualTo("своё сообщение");
    }
}
