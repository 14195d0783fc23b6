/*
 * Keeps feedback archives and attachments on the local disk, one directory per bundle id inside a
 * bundles folder under the configured storage path. storeBundle writes the files and the archive
 * and returns their metadata, which formatStorageLinks turns into text for a task description;
 * loadArchive reads the archive back by bundle id. Bundles are removed either directly through
 * deleteBundle or by cleanupExpiredBundles once their directory is older than the configured TTL
 * in days.
 */
package pro.drarinia.axenapi.web.service.feedback;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

import pro.drarinia.axenapi.web.config.FeedbackProperties;

/**
 * Хранение вложений feedback в локальной файловой системе с TTL.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class FeedbackStorageService {

    /**
     * The archive is always saved under this fixed name, whatever name the payload carries, so
     * loadArchive needs the original filename passed back in.
     */
    private static final String ARCHIVE_FILE_NAME = "feedback-archive.zip";

    private final FeedbackProperties feedbackProperties;

    /**
     * Сохраняет вложения и архив для последующей загрузки или fallback в Kanboard.
     */
    public StorageBundle storeBundle(UUID bundleId, FeedbackArchiveBuilder.ArchivePayload archive, List<FeedbackArchiveBuilder.FileEntry> files) {
        try {
            // Layout: storagePath/bundles/bundleId/files holds the attachments, and
            // feedback-archive.zip sits in the bundle root.
            Path root = bundleRoot(bundleId);
            Files.createDirectories(root);
            Path filesDir = root.resolve("files");
            Files.createDirectories(filesDir);

            List<FeedbackStoredFileMetadata> storedFiles = new ArrayList<>();
            Set<String> usedNames = new HashSet<>();
            for (FeedbackArchiveBuilder.FileEntry file : files) {
                // usedNames is shared over the whole loop and passed to allocateUniqueFileName
                // with each base name; the metadata keeps the name as uploaded, while the disk
                // file uses the allocated name.
                String fileName = FeedbackArchiveBuilder.allocateUniqueFileName(
                        FeedbackArchiveBuilder.toBaseFileName(file.name()), usedNames);
                Path target = filesDir.resolve(fileName);
                Files.write(target, file.content());
                storedFiles.add(new FeedbackStoredFileMetadata(
                        file.name(),
                        file.content().length,
                        file.contentType(),
                        target.toAbsolutePath().toString()));
            }

            Path archivePath = root.resolve(ARCHIVE_FILE_NAME);
            Files.write(archivePath, archive.content());
            FeedbackStoredFileMetadata archiveMeta = new FeedbackStoredFileMetadata(
                    archive.filename(),
                    archive.content().length,
                    "application/zip",
                    archivePath.toAbsolutePath().toString());

            return new StorageBundle(bundleId, root, storedFiles, archiveMeta);
        } catch (IOException e) {
            // Any IOException becomes an unchecked IllegalStateException, so callers such as
            // FeedbackService see it as a runtime error.
            throw new IllegalStateException("Не удалось сохранить файлы feedback в хранилище", e);
        }
    }

    public FeedbackArchiveBuilder.ArchivePayload loadArchive(UUID bundleId, String archiveFilename) {
        try {
            Path archivePath = bundleRoot(bundleId).resolve(ARCHIVE_FILE_NAME);
            byte[] content = Files.readAllBytes(archivePath);
            return new FeedbackArchiveBuilder.ArchivePayload(archiveFilename, content);
        } catch (IOException e) {
            throw new IllegalStateException("Не удалось загрузить архив feedback из хранилища", e);
        }
    }

    public String formatStorageLinks(StorageBundle bundle) {
        StringBuilder builder = new StringBuilder();
        builder.append("Идентификатор хранилища: ").append(bundle.bundleId()).append('\n');
        builder.append("Архив: ").append(bundle.archive().storagePath()).append('\n');
        for (FeedbackStoredFileMetadata file : bundle.files()) {
            builder.append("Файл ").append(file.filename()).append(": ").append(file.storagePath()).append('\n');
        }
        // trim drops the final newline, so the text ends with the last path.
        return builder.toString().trim();
    }

    public void deleteBundle(UUID bundleId) {
        Path root = bundleRoot(bundleId);
        if (!Files.exists(root)) {
            return;
        }
        try (Stream<Path> walk = Files.walk(root)) {
            // Reverse path order puts each file before the directory holding it, so directories
            // are already empty when deleted; a path that fails is logged and the walk goes on.
            walk.sorted(Comparator.reverseOrder()).forEach(path -> {
                try {
                    Files.deleteIfExists(path);
                } catch (IOException e) {
                    log.warn("Не удалось удалить файл хранилища feedback {}: {}", path, e.getMessage());
                }
            });
        } catch (IOException e) {
            log.warn("Не удалось очистить хранилище feedback {}: {}", bundleId, e.getMessage());
        }
    }

    public void cleanupExpiredBundles() {
        Path bundlesDir = Path.of(feedbackProperties.getStoragePath(), "bundles");
        if (!Files.isDirectory(bundlesDir)) {
            return;
        }
        // With ttlDays 7, a run removes bundle directories whose last-modified time is more than
        // seven days before the run.
        Instant threshold = Instant.now().minus(feedbackProperties.getStorage().getTtlDays(), ChronoUnit.DAYS);
        try (Stream<Path> children = Files.list(bundlesDir)) {
            children.filter(Files::isDirectory).forEach(dir -> {
                try {
                    Instant lastModified = Files.getLastModifiedTime(dir).toInstant();
                    if (lastModified.isBefore(threshold)) {
                        // The directory name must parse as a UUID; any other name throws
                        // IllegalArgumentException, which is logged, and that directory is left in
                        // place.
                        deleteBundle(UUID.fromString(dir.getFileName().toString()));
                        log.info("Удалён просроченный bundle feedback: {}", dir.getFileName());
                    }
                } catch (Exception e) {
                    log.warn("Ошибка проверки TTL bundle {}: {}", dir, e.getMessage());
                }
            });
        } catch (IOException e) {
            log.warn("Не удалось выполнить очистку хранилища feedback: {}", e.getMessage());
        }
    }

    private Path bundleRoot(UUID bundleId) {
        return Path.of(feedbackProperties.getStoragePath(), "bundles", bundleId.toString());
    }

    public record StorageBundle(
            UUID bundleId,
            Path rootPath,
            List<FeedbackStoredFileMetadata> files,
            FeedbackStoredFileMetadata archive) {
    }

}
