/*
 * Bad-request error built from the branch name alone, using a fixed message key.
 */
package pro.drarinia.axenapi.web.exception.git;

import java.util.Map;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.exception.BadRequestException;

/**
 * Ветка с таким именем уже существует.
 */
public class BranchAlreadyExistsException extends BadRequestException {

    public BranchAlreadyExistsException(String branch) {
        // String.valueOf turns a null branch into "null", because Map.of rejects null values.
        super(AppCodeMessageKey.BRANCHES_ERROR_BAD_REQUEST, Map.of("0", String.valueOf(branch)));
    }
}
