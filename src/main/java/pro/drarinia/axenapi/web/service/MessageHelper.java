package pro.drarinia.axenapi.web.service;

import java.text.MessageFormat;
import java.util.Map;

import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.exception.AxenApiException;

/**
 * Тексты сообщений из {@code messages.properties}.
 * <p>
 * Неизвестный ключ возвращается как есть: обработчики ошибок передают сюда и готовый текст.
 * Незаполненные плейсхолдеры {@code {n}} убираются.
 */
@Component
public class MessageHelper {

    /**
     * Static copy for callers without the bean. It stays null until the first instance is built,
     * and the latest constructed instance wins.
     */
    private static MessageSource staticMessageSource;

    private final MessageSource messageSource;

    public MessageHelper(MessageSource messageSource) {
        this.messageSource = messageSource;
        staticMessageSource = messageSource;
    }

    /**
     * Текст по ключу с аргументами; для {@code null}-ключа - первый аргумент или пустая строка.
     */
    public String getMessage(String key, Object... args) {
        if (key == null) {
            // A null key yields its first argument as text, so ready-made messages pass through.
            return args != null && args.length > 0 && args[0] != null ? String.valueOf(args[0]) : "";
        }
        return lookup(messageSource, key, args);
    }

    public String getMessage(AppCodeMessageKey key, Object... args) {
        return getMessage(key.getMessageKey(), args);
    }

    /**
     * Текст исключения: переопределённое сообщение или шаблон его кода с аргументами по порядку номеров.
     */
    public String getMessage(AxenApiException e) {
        if (e.getCustomMessage() != null && !e.getCustomMessage().isBlank()) {
            return e.getCustomMessage();
        }
        // Argument keys are numbers as strings and are sorted numerically, so "10" follows "2".
        // Non-numeric keys sort last.
        Object[] args = e.getArgs() == null ? new Object[0] : e.getArgs().entrySet().stream()
                .sorted(Map.Entry.comparingByKey((a, b) -> Integer.compare(argIndex(a), argIndex(b))))
                .map(Map.Entry::getValue)
                .toArray();
        return getMessage(e.getAppCodeMessageKey().getMessageKey(), args);
    }

    /**
     * Текст для мест без доступа к бину (исключения); до старта контекста - сам шаблон с аргументами.
     */
    public static String getStaticMessage(String key, Object[] args) {
        if (staticMessageSource == null) {
            try {
                // The key is used as its own pattern. Text that is not a valid MessageFormat
                // pattern is returned untouched.
                return stripPlaceholders(MessageFormat.format(key, args));
            } catch (IllegalArgumentException e) {
                return key;
            }
        }
        return lookup(staticMessageSource, key, args);
    }

    private static String lookup(MessageSource source, String key, Object[] args) {
        try {
            // The key doubles as the default message, so an unknown key is returned formatted with
            // the args. The locale is taken from the current thread.
            return stripPlaceholders(source.getMessage(key, args, key, LocaleContextHolder.getLocale()));
        } catch (IllegalArgumentException e) {
            // A prose "key" that is not a valid pattern is returned as it is.
            return key;
        }
    }

    private static int argIndex(String key) {
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException ex) {
            return Integer.MAX_VALUE;
        }
    }

    private static String stripPlaceholders(String text) {
        // Leftover "{n}" placeholders are removed and the ends trimmed. "File {0} not found {1}"
        // with args ["a.md"] gives "File a.md not found".
        return text == null ? null : text.replaceAll("\\{\\d+}", "").trim();
    }
}
