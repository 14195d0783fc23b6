/*
 * Stores uploaded files in, and deletes files from, the working copy of the local Git repository
 * whose root comes from LocalGitRepositoryService. An upload lands in a "files" folder inside a
 * chosen page directory, and the method returns the repo-relative path with forward slashes;
 * deletion takes such a repo-relative path. Both methods validate input through
 * FileDocumentValidator, look up the repository root on every call, and reject paths that resolve
 * outside it. They turn failures into the application's FileStorageException, FileException or
 * NotFoundException.
 */
package pro.drarinia.axenapi.web.service;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

import pro.drarinia.axenapi.web.exception.NotFoundException;
import pro.drarinia.axenapi.web.exception.file.FileException;
import pro.drarinia.axenapi.web.exception.file.FileStorageException;
import pro.drarinia.axenapi.web.service.git.LocalGitRepositoryService;
import pro.drarinia.axenapi.web.validate.FileDocumentValidator;

import static pro.drarinia.axenapi.web.entity.AppCodeMessageKey.ERROR_FILE_NOT_FOUND;
import static pro.drarinia.axenapi.web.entity.AppCodeMessageKey.RESP_ERROR_ADD_FILE;
import static pro.drarinia.axenapi.web.entity.AppCodeMessageKey.RESP_ERROR_DELETE_FILE;

/**
 * Service for file operations in a document page
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class FileDocumentService {

    /**
     * Name of the folder created inside the target page directory; it is also the middle segment
     * of every path addFileToDocumentPage returns.
     */
    public static final String UPLOAD_SUBDIRECTORY = "files";

    private final MessageHelper messageHelper;
    private final LocalGitRepositoryService localGitRepositoryService;

    /**
     * Copies the upload to <repo>/<targetFileDirectory>/files/<original name> and returns that
     * path relative to the repository. The page directory must already exist; only the files
     * folder is created.
     */
    public String addFileToDocumentPage(MultipartFile file, String targetFileDirectory) {
        // Validate inputs
        FileDocumentValidator.validateFile(file);
        FileDocumentValidator.validateTargetDirectory(targetFileDirectory);

        try {
            // Get local repository path
            String repoPath = localGitRepositoryService.getRepositoryLocalPath();
            if (repoPath == null) {
                throw new FileStorageException(
                        RESP_ERROR_ADD_FILE,
                        "Repository not cloned or local path not configured"
                );
            }

            // Absolute and normalized, so the startsWith containment checks below compare paths in
            // the same form.
            Path baseDir = Paths.get(repoPath).toAbsolutePath().normalize();

            // targetFileDirectory can be "." or relative path
            String normalizedTargetDir = targetFileDirectory;
            // Only one leading slash is removed. For "//a" the remainder "/a" is absolute, so
            // resolve ignores the base and the startsWith check below rejects the result.
            if (normalizedTargetDir.startsWith("/")) {
                normalizedTargetDir = normalizedTargetDir.substring(1);
            }
            // An empty target or a target of "/" means the repository root.
            if (normalizedTargetDir.isEmpty()) {
                normalizedTargetDir = ".";
            }

            // Resolve source directory safely
            Path sourceDir = baseDir;
            // The text scan rejects any ".." that follows or precedes a separator, e.g. "a/../b"
            // or "a/..b". The normalize-and-startsWith test then rejects anything else that
            // resolves outside baseDir.
            if (!".".equals(normalizedTargetDir)) {
                // Check for path traversal attempts
                if (normalizedTargetDir.contains("../") || normalizedTargetDir.startsWith("../") ||
                    normalizedTargetDir.contains("..\\") || normalizedTargetDir.startsWith("..\\") ||
                    normalizedTargetDir.equals("..") || normalizedTargetDir.equals("../") ||
                    normalizedTargetDir.equals("..\\") || normalizedTargetDir.contains("/../") ||
                    normalizedTargetDir.contains("\\..\\") || normalizedTargetDir.contains("/..") ||
                    normalizedTargetDir.contains("\\..")) {
                    throw new FileException("Invalid target directory: path escapes base directory");
                }

                sourceDir = baseDir.resolve(normalizedTargetDir).normalize();
                if (!sourceDir.startsWith(baseDir)) {
                    throw new FileException("Invalid target directory: path escapes base directory");
                }
            }

            // Check if directory exists
            if (!Files.exists(sourceDir) || !Files.isDirectory(sourceDir)) {
                log.info(messageHelper.getMessage("axenapi.error.add.doc.file.error", sourceDir));
                // A missing page directory is logged and fails the upload; it is not created.
                throw new FileStorageException(
                        RESP_ERROR_ADD_FILE,
                        "Directory does not exist"
                );
            }

            // Create "files" subdirectory if it doesn't exist
            Path targetDir = sourceDir.resolve(UPLOAD_SUBDIRECTORY);
            // createDirectories does nothing when the folder already exists.
            Files.createDirectories(targetDir);

            // Save file to target directory
            String fileName = file.getOriginalFilename();
            // Normalizing lets names with separators or dot segments be checked against the
            // folder. The equality test rejects a name such as "." that resolves to the files
            // folder itself.
            Path filePath = targetDir.resolve(fileName).normalize();
            if (!filePath.startsWith(targetDir.normalize()) || filePath.equals(targetDir.normalize())) {
                throw new FileException("Invalid file name: path escapes target directory");
            }
            // REPLACE_EXISTING makes a second upload with the same name overwrite the first. The
            // returned path uses the stripped target, so "/dir_1" yields "dir_1/files/async.yaml"
            // and "." yields "./files/async.yaml".
            Files.copy(file.getInputStream(), filePath, StandardCopyOption.REPLACE_EXISTING);

            // Return relative path to the file (from base to the file itself)
            // e.g., "dir_1/files/async.yaml"
            return Paths.get(normalizedTargetDir, UPLOAD_SUBDIRECTORY, fileName)
                    .toString()
                    .replace("\\", "/");

        } catch (IOException | FileStorageException e) {
            // Any I/O failure, and the FileStorageException raised above, is rebuilt with the
            // add-file key and the original message.
            throw new FileStorageException(RESP_ERROR_ADD_FILE, e.getMessage());
        } catch (Exception e) {
            // Everything else, including the FileException rejections above, is rethrown as a new
            // FileException with the same message.
            throw new FileException(e.getMessage());
        }
    }

    /**
     * Deletes the file, or empty directory, at a path relative to the repository root, such as one
     * returned by addFileToDocumentPage. Files.delete throws an IOException for a non-empty
     * directory, and that ends up as a FileStorageException.
     */
    public void deleteFileFromDocumentPage(String relativeFilePath) {
        // Validate inputs
        FileDocumentValidator.validateRelativeFilePath(relativeFilePath);

        try {
            // Get local repository path
            String repoPath = localGitRepositoryService.getRepositoryLocalPath();
            if (repoPath == null) {
                // Only IOException and NotFoundException are handled separately below. This
                // exception therefore reaches the caller as a FileException carrying its message.
                throw new FileStorageException(
                        RESP_ERROR_DELETE_FILE,
                        "Repository not cloned or local path not configured"
                );
            }

            Path baseDir = Paths.get(repoPath).toAbsolutePath().normalize();

            // Check for path traversal attempts
            if (relativeFilePath.contains("../") || relativeFilePath.startsWith("../") ||
                relativeFilePath.contains("..\\") || relativeFilePath.startsWith("..\\") ||
                relativeFilePath.equals("..") || relativeFilePath.equals("../") ||
                relativeFilePath.equals("..\\") || relativeFilePath.contains("/../") ||
                relativeFilePath.contains("\\..\\") || relativeFilePath.contains("/..") ||
                relativeFilePath.contains("\\..")) {
                throw new FileException("Invalid file path: path escapes base directory");
            }

            // Resolve file path safely
            String normalizedPath = relativeFilePath.startsWith("/") 
                    ? relativeFilePath.substring(1) 
                    : relativeFilePath;
            // Uses the same single-slash stripping and containment test as the upload path;
            // "./files/a.yaml" resolves to <repo>/files/a.yaml.
            Path filePath = baseDir.resolve(normalizedPath).normalize();
            if (!filePath.startsWith(baseDir)) {
                throw new FileException("Invalid file path: path escapes base directory");
            }

            // Check if file exists
            if (!Files.exists(filePath)) {
                // The catch below rethrows this unchanged, so it reaches the caller as a
                // NotFoundException rather than a FileException.
                throw new NotFoundException(
                        ERROR_FILE_NOT_FOUND,
                        filePath.toString()
                );
            }

            // Delete file
            Files.delete(filePath);

        } catch (IOException e) {
            throw new FileStorageException(RESP_ERROR_DELETE_FILE, e.getMessage());
        } catch (NotFoundException e) {
            throw e;
        } catch (Exception e) {
            throw new FileException(e.getMessage());
        }
    }
}
