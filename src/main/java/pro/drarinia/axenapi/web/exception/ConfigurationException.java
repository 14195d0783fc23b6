package pro.drarinia.axenapi.web.exception;

import java.util.Map;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;

/**
 * Ошибка конфигурации интеграций: git-провайдеров, трекера и т.п.
 */
public class ConfigurationException extends AxenApiException {

    /**
     * Конструктор с переданным кодом ошибки.
     *
     * @param appCodeMessageKey код ошибки
     */
    public ConfigurationException(AppCodeMessageKey appCodeMessageKey) {
        // Without args, the message template is formatted with an empty argument array.
        super(appCodeMessageKey);
    }

    /**
     * Конструктор для статических кодов ошибок.
     *
     * @param appCodeMessageKey код ошибки
     * @param args              аргументы ошибки для формирования сообщений на основе AppCodeMessageKey, переданы
     *                          строками для простоты
     */
    public ConfigurationException(AppCodeMessageKey appCodeMessageKey, Map<String, String> args) {
        // Map keys are placeholder indexes as strings, e.g. "0", "1"; values are sorted by that
        // number before formatting.
        super(appCodeMessageKey, args);
    }

    /**
     * Конструктор с кастомным текстом ошибки.
     *
     * @param appCodeMessageKey код ошибки
     * @param message Текст ошибки
     */
    public ConfigurationException(AppCodeMessageKey appCodeMessageKey, String message) {
        // This text is returned as is by getMessage(), without the "Code: [N]" prefix, unless it
        // is blank.
        super(appCodeMessageKey, message);
    }
}
