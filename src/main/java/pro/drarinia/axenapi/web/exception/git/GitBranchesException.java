package pro.drarinia.axenapi.web.exception.git;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.exception.AxenApiException;

/**
 * Ошибка работы с ветками; текст сообщения задаёт HTTP-статус ответа.
 */
public class GitBranchesException extends AxenApiException {

    /**
     * The message text decides the response status, so keep its wording stable.
     */
    public GitBranchesException(String message, AppCodeMessageKey appCodeMessageKey) {
        super(appCodeMessageKey, message);
    }
}
