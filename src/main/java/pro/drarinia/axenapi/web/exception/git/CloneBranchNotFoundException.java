package pro.drarinia.axenapi.web.exception.git;

/**
 * Ветка для клонирования не найдена.
 */
public class CloneBranchNotFoundException extends RuntimeException {

    /**
     * Plain RuntimeException with no key; it is no NotFoundException.
     */
    public CloneBranchNotFoundException(String message) {
        super(message);
    }
}
