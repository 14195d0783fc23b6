/*
 * Static guard checks run before file storage work. Each one rejects null or blank input by
 * throwing FileStorageException with an application message key, and otherwise returns without
 * effect. The upload and target-directory checks report under the add-file key, and the path check
 * uses the delete-file key.
 */
package pro.drarinia.axenapi.web.validate;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.multipart.MultipartFile;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.exception.file.FileStorageException;

/**
 * Класс для валидации файла документа.
 */
@Slf4j
public final class FileDocumentValidator {
    /**
     * The private constructor stops instantiation, since every member is static.
     */
    private FileDocumentValidator() {

    }

    public static void validateFile(final MultipartFile file) {
        // The null test comes first, so isEmpty is never called on null; a zero-byte upload counts
        // as empty.
        if (file == null || file.isEmpty()) {
            throw new FileStorageException(AppCodeMessageKey.RESP_ERROR_ADD_FILE,
                    "Empty file");
        }

        String originalFilename = file.getOriginalFilename();
        // Trimming makes a name of only spaces, such as "   ", fail as empty.
        if (originalFilename == null || originalFilename.trim().isEmpty()) {
            throw new FileStorageException(AppCodeMessageKey.RESP_ERROR_ADD_FILE,
                    "File name is empty");
        }
    }

    public static void validateTargetDirectory(final String targetFileDirectory) {
        if ((targetFileDirectory == null) || targetFileDirectory.trim().isEmpty()) {
            throw new FileStorageException(AppCodeMessageKey.RESP_ERROR_ADD_FILE,
                    "Target directory is empty");
        }
    }

    public static void validateRelativeFilePath(final String relativeFilePath) {
        if ((relativeFilePath == null) || relativeFilePath.trim().isEmpty()) {
            // Unlike the other checks, this failure is reported under the delete-file key.
            throw new FileStorageException(AppCodeMessageKey.RESP_ERROR_DELETE_FILE,
                    "Relative file path is empty");
        }
    }
}
