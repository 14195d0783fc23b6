package pro.drarinia.axenapi.web.exception.git;

import java.util.Map;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.exception.NotFoundException;

/**
 * Ветка не найдена ни локально, ни в удалённом репозитории.
 */
public class BranchNotFoundException extends NotFoundException {

    public BranchNotFoundException(String branch) {
        // String.valueOf keeps Map.of from throwing on a null branch name.
        super(AppCodeMessageKey.BRANCHES_ERROR_NOT_FOUND, Map.of("0", String.valueOf(branch)));
    }
}
