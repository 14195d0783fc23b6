/*
 * Exception for a conflict when deleting a branch; both constructors pass the message key, and
 * optionally its arguments, straight to the PageConflictException constructors.
 */
package pro.drarinia.axenapi.web.exception.git;

import java.util.Map;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.exception.PageConflictException;

public class BranchDeleteConflictException  extends PageConflictException {
    public BranchDeleteConflictException(AppCodeMessageKey appCodeMessageKey) {
        super(appCodeMessageKey);
    }

    public BranchDeleteConflictException(AppCodeMessageKey appCodeMessageKey, Map<String, String> args) {
        super(appCodeMessageKey, args);
    }
}
