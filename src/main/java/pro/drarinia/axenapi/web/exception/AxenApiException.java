package pro.drarinia.axenapi.web.exception;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.service.MessageHelper;

/**
 * Базовый класс доменных исключений.
 * <p>
 * Хранит код ошибки, ключ сообщения и аргументы. Итоговый текст собирается здесь же через
 * {@link MessageHelper#getStaticMessage(String, Object[])}, чтобы в сообщение попадали и аргументы ошибки.
 * <p>
 * Позволяет переопределить текст через {@link #setCustomMessage(String)} — тогда {@link #getMessage()} вернёт
 * переданное сообщение без сборки "Code: [N], message: ...".
 */
@Getter
public class AxenApiException extends RuntimeException {

    /**
     * Код и ключ сообщения ошибки.
     */
    private final AppCodeMessageKey appCodeMessageKey;

    /**
     * Аргументы ошибки.
     */
    private Map<String, String> args = new HashMap<>();

    /**
     * Не пустое - сообщение переопределяется.
     */
    private String customMessage;

    /**
     * Создаёт исключение для статического кода/ключа без аргументов.
     *
     * @param appCodeMessageKey код и ключ сообщения ошибки
     */
    protected AxenApiException(AppCodeMessageKey appCodeMessageKey) {
        // The key is passed to the superclass only as a fallback; getMessage() is overridden, so
        // callers never see it directly.
        super(appCodeMessageKey.getMessageKey());
        this.appCodeMessageKey = appCodeMessageKey;
    }

    /**
     * Создаёт исключение для статического кода/ключа с аргументами сообщения.
     *
     * @param appCodeMessageKey код и ключ сообщения ошибки
     * @param args              аргументы сообщения
     */
    protected AxenApiException(AppCodeMessageKey appCodeMessageKey, Map<String, String> args) {
        super(appCodeMessageKey.getMessageKey());
        this.appCodeMessageKey = appCodeMessageKey;
        // Null args become an empty map, keeping the field non-null like the default initializer.
        this.args = args != null ? args : new HashMap<>();
    }

    /**
     * Создаёт исключение с переопределением сообщения.
     * <p>
     * При использовании аргументов текст сообщения нужно предварительно сформировать самостоятельно.
     *
     * @param appCodeMessageKey код ошибки
     * @param customMessage     переопределение сообщения
     */
    protected AxenApiException(AppCodeMessageKey appCodeMessageKey, String customMessage) {
        super(appCodeMessageKey.getMessageKey());
        this.appCodeMessageKey = appCodeMessageKey;
        // A null or blank customMessage here gives the same result as the key-only constructor.
        this.customMessage = customMessage;
    }

    /**
     * Текст ошибки: если задано переопределение, возвращается оно, иначе
     * формируется {@code Code: [N], message: ...} с аргументами, подставленными в шаблон ключа.
     */
    @Override
    public String getMessage() {
        // A blank override counts as absent: "   " falls through to the formatted "Code: [N],
        // message: ..." text.
        if (customMessage != null && !customMessage.isBlank()) {
            return customMessage;
        }

        // Map order is not guaranteed, so values are sorted by numeric key: keys "1", "0", "2"
        // yield args in the order 0, 1, 2. Non-numeric keys all get MAX_VALUE and sort last, in no
        // defined order among themselves.
        Object[] argsArray = args != null && !args.isEmpty()
            ? args.entrySet().stream()
            .sorted(Map.Entry.comparingByKey((a, b) ->
                Integer.compare(parseArgKeyIndex(a), parseArgKeyIndex(b))))
            .map(Map.Entry::getValue)
            .toArray()
            : new Object[0];

        // The static helper is used because an exception has no injected bean; the argument array
        // must match the placeholders of the key's template.
        String formatMessage = MessageHelper.getStaticMessage(appCodeMessageKey.getMessageKey(),  argsArray);
        return String.format("Code: [%s], message: %s", appCodeMessageKey.getCode(), formatMessage);
    }

    /**
     * Заменяет аргументы сообщения об ошибке после создания.
     *
     * @param args аргументы для шаблона ключа
     */
    public void setArgs(Map<String, String> args) {
        // Null is replaced by an empty map, so getMessage() always has a map to read.
        this.args = args != null ? args : new HashMap<>();
    }

    /**
     * Переопределяет текст возвращаемый {@link #getMessage()}.
     *
     * @param customMessage новое сообщение
     */
    public void setCustomMessage(String customMessage) {
        this.customMessage = customMessage;
    }

    /**
     * Возвращает числовой индекс ключа аргумента для сортировки аргументов по возрастанию.
     *
     * @param key ключ аргумента
     * @return индекс ключа или {@link Integer#MAX_VALUE}, если ключ не число
     */
    private static int parseArgKeyIndex(String key) {
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException ex) {
            // Non-numeric keys are not rejected; they go to the end of the argument list.
            return Integer.MAX_VALUE;
        }
    }
}
