package pro.drarinia.axenapi.web.exception.git;

/**
 * Репозиторий для клонирования не найден.
 */
public class CloneRepositoryNotFoundException extends RuntimeException {

    /**
     * Plain RuntimeException, so catches for NotFoundException miss it.
     */
    public CloneRepositoryNotFoundException(String message) {
        super(message);
    }
}
