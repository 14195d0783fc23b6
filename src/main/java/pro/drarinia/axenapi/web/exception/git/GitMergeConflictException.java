/*
 * Takes the conflicting branch name and exposes it as placeholder "0"; String.valueOf keeps a null
 * branch from failing in Map.of.
 */
package pro.drarinia.axenapi.web.exception.git;

import java.util.Map;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.exception.AxenApiException;

/**
 * Слияние ветки остановлено конфликтами.
 */
public class GitMergeConflictException extends AxenApiException {

    public GitMergeConflictException(AppCodeMessageKey appCodeMessageKey, String branch) {
        super(appCodeMessageKey, Map.of("0", String.valueOf(branch)));
    }
}
