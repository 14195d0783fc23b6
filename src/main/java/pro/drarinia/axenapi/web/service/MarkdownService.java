/*
 * Validates a caller-supplied relative path, writes the Markdown text as UTF-8 under the local
 * documentation repository root, then stages the file with Git. The repository must already exist
 * locally, or the request is refused with CONFLICT before any path handling. Path checks run
 * before any write, so a rejected path leaves the disk untouched.
 */
package pro.drarinia.axenapi.web.service;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

import pro.drarinia.axenapi.web.exception.git.GitExceptionNoChanges;
import pro.drarinia.axenapi.web.exception.git.MarkdownException;
import pro.drarinia.axenapi.web.model.SaveMarkdownPost201Response;
import pro.drarinia.axenapi.web.service.git.GitCommandService;
import pro.drarinia.axenapi.web.service.git.LocalGitRepositoryService;

/**
 * Сохранение Markdown-файла в локальную копию репозитория документации с добавлением в индекс Git.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class MarkdownService {

    private final LocalGitRepositoryService localGitRepositoryService;
    private final GitCommandService gitCommandService;

    /**
     * Записывает текст в файл по пути относительно корня репозитория (каталоги создаются, файл перезаписывается).
     *
     * @param markdown текст файла
     * @param filePath путь относительно корня репозитория
     * @return относительный путь сохранённого файла
     */
    public SaveMarkdownPost201Response saveMarkdownToFile(String markdown, String filePath) {
        if (markdown == null) {
            throw new MarkdownException("Markdown content must not be null", HttpStatus.BAD_REQUEST);
        }
        if (StringUtils.isBlank(filePath)) {
            throw new MarkdownException("File path must not be empty", HttpStatus.BAD_REQUEST);
        }
        if (!localGitRepositoryService.isRepositoryExists()) {
            throw new MarkdownException("Documentation repository is not cloned", HttpStatus.CONFLICT);
        }
        // Root is used as returned, not normalized; only the target is normalized below.
        Path root = Paths.get(localGitRepositoryService.getRepositoryLocalPath());
        Path target;
        try {
            // Backslashes become forward slashes so Windows-style input such as "docs\api.md"
            // still splits into directories on any platform.
            Path relative = Paths.get(filePath.trim().replace('\\', '/'));
            if (relative.isAbsolute()) {
                throw new MarkdownException("File path must be relative: " + filePath, HttpStatus.BAD_REQUEST);
            }
            // Normalizing collapses "." and ".." segments, so the containment test below compares
            // the real location.
            target = root.resolve(relative).normalize();
        } catch (InvalidPathException e) {
            throw new MarkdownException("Invalid file path: " + filePath, HttpStatus.BAD_REQUEST);
        }
        // A path equal to the root, such as ".", is refused, and any path containing ".." is
        // refused even when it would normalize to a location inside the root.
        if (!target.startsWith(root) || target.equals(root) || filePath.contains("..")) {
            throw new MarkdownException("File path is outside the repository: " + filePath, HttpStatus.BAD_REQUEST);
        }
        // For input "docs\api.md" this yields "docs/api.md", which is the form passed to Git and
        // returned to the caller.
        String relativePath = root.relativize(target).toString().replace('\\', '/');
        try {
            // The parent is never null here because the target lies strictly below the root.
            Files.createDirectories(target.getParent());
            Files.writeString(target, markdown, StandardCharsets.UTF_8);
        } catch (IOException e) {
            log.error("Не удалось сохранить Markdown-файл {}: {}", target, e.getMessage(), e);
            throw new MarkdownException("Failed to save file: " + e.getMessage(), HttpStatus.INTERNAL_SERVER_ERROR);
        }
        // The file is already written when staging runs, so a Git failure other than no-changes
        // propagates with the new content left on disk.
        try {
            gitCommandService.addFile(relativePath);
        } catch (GitExceptionNoChanges e) {
            log.info("Файл {} не изменился", relativePath);
        }
        log.info("Markdown-файл сохранён: {}", relativePath);
        return new SaveMarkdownPost201Response()
                .filePath(relativePath)
                .message("File saved");
    }
}
