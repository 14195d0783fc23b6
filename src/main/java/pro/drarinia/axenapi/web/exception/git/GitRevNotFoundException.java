/*
 * Bad-request exception for a git revision that cannot be found, with the request parameter name
 * and the revision as message arguments.
 */
package pro.drarinia.axenapi.web.exception.git;

import java.util.Map;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.exception.BadRequestException;

/**
 * Ошибка, когда не найден git rev (SHA коммита).
 */
public class GitRevNotFoundException extends BadRequestException {

    /**
     * Map.of throws NullPointerException if paramName or rev is null.
     */
    public GitRevNotFoundException(String paramName, String rev) {
        super(AppCodeMessageKey.ERROR_GIT_REV_NOT_FOUND,
                Map.of("0", paramName, "1", rev));
    }
}
