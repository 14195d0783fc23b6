/*
 * Reports the state of the local documentation copy as one of three string constants. It first
 * checks whether the local repository exists, and only if it does, asks git whether anything has
 * changed.
 */
package pro.drarinia.axenapi.web.service.git.status;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

import pro.drarinia.axenapi.web.service.git.GitCommandService;
import pro.drarinia.axenapi.web.service.git.LocalGitRepositoryService;

/**
 * Состояние локальной копии документации: не склонирована, есть незафиксированные изменения или чистая.
 */
@Service
@RequiredArgsConstructor
public class DocumentationStatusService {

    public static final String NOT_CLONED = "NOT_CLONED";
    public static final String CHANGED = "CHANGED";
    public static final String CLEAN = "CLEAN";

    private final LocalGitRepositoryService localGitRepositoryService;
    private final GitCommandService gitCommandService;

    public String getDocumentationStatus() {
        // The existence check must come first, so change detection is only requested for a
        // repository that is present on disk.
        if (!localGitRepositoryService.isRepositoryExists()) {
            return NOT_CLONED;
        }
        return gitCommandService.hasChanged() ? CHANGED : CLEAN;
    }
}
