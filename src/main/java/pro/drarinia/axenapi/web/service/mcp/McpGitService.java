/*
 * Exposes Git repository listing, lookup of the active documentation repository and local cloning
 * as MCP tools. Listing tools read every configured GitRepo from GitRepositoryService and map each
 * into an McpGitRepoView, turning the auth and repository type enums into their names. The clone
 * tool checks the configured documentation repository from GitRepositoryService and then drives
 * local state through LocalGitRepositoryService. The tool descriptions prescribe an order for
 * clients: check isRepositoryCloned, obtain user confirmation, then call
 * cloneDocumentationRepository.
 */
package pro.drarinia.axenapi.web.service.mcp;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springaicommunity.mcp.annotation.McpTool;
import org.springframework.stereotype.Service;

import pro.drarinia.axenapi.web.annotation.NonCloudProfile;
import pro.drarinia.axenapi.web.entity.GitRepo;
import pro.drarinia.axenapi.web.entity.GitRepoType;
import pro.drarinia.axenapi.web.entity.McpGitRepoView;
import pro.drarinia.axenapi.web.service.git.GitRepositoryService;
import pro.drarinia.axenapi.web.service.git.LocalGitRepositoryService;

@Service
@NonCloudProfile
@Slf4j
@RequiredArgsConstructor
public class McpGitService implements McpToolService {

    private final GitRepositoryService gitRepositoryService;
    private final LocalGitRepositoryService localGitRepositoryService;

    @McpTool(description = """
            Returns a list of all configured Git repositories.
            Returns: List of repositories with id, url, localPath, enabled, status, authType, type.
            Use this tool to see available repositories before cloning.
            """)
    public List<McpGitRepoView> getAllRepositories() {
        // authType and type may be null on a GitRepo; they are mapped to null rather than calling
        // name() on them, which would throw NullPointerException.
        return gitRepositoryService.getList().stream()
                .map(repo -> new McpGitRepoView(
                        repo.getId(),
                        repo.getUrl(),
                        repo.getLocalPath(),
                        repo.getEnabled(),
                        repo.getStatus(),
                        repo.getAuthType() != null ? repo.getAuthType().name() : null,
                        repo.getType() != null ? repo.getType().name() : null
                ))
                .collect(Collectors.toList());
    }

    @McpTool(description = """
            Returns the active documentation repository.
            Only repositories with type=DOCUMENTATION, status=OK, and enabled=true are considered.
            Returns: Repository details or throws an error if no active repository found.
            """)
    public McpGitRepoView getActiveDocumentationRepository() {
        // Constant-first equals checks make a null status or null enabled flag count as not
        // matching instead of throwing. If several repositories pass all three filters, findFirst
        // returns the first in getList order. If none pass, callers get an IllegalStateException
        // rather than an empty value.
        return gitRepositoryService.getList().stream()
                .filter(repo -> repo.getType() == GitRepoType.DOCUMENTATION)
                .filter(repo -> "OK".equals(repo.getStatus()))
                .filter(repo -> Boolean.TRUE.equals(repo.getEnabled()))
                .findFirst()
                .map(repo -> new McpGitRepoView(
                        repo.getId(),
                        repo.getUrl(),
                        repo.getLocalPath(),
                        repo.getEnabled(),
                        repo.getStatus(),
                        repo.getAuthType() != null ? repo.getAuthType().name() : null,
                        repo.getType() != null ? repo.getType().name() : null
                ))
                .orElseThrow(() -> new IllegalStateException(
                        "No active documentation repository found."
                ));
    }

    @McpTool(description = """
            Checks if the documentation repository is cloned locally.
            Returns: true if repository is cloned, false otherwise.
            Use this tool before performing operations that require local repository access.
            """)
    public boolean isRepositoryCloned() {
        // Only the local service is asked here; the answer does not depend on which repository is
        // currently configured or enabled.
        return localGitRepositoryService.isRepositoryExists();
    }

    @McpTool(description = """
            CLONES the documentation repository to local storage.
            WARNING: This operation will download the entire repository. Make sure you have enough disk space.
            This tool requires user confirmation before execution.
            Returns: Confirmation message with local path after successful cloning.

            IMPORTANT: Only call this tool after the user has explicitly confirmed they want to clone the repository.
            Example workflow:
            1. Check if repository is cloned using 'isRepositoryCloned'
            2. If not cloned, inform user: "Repository is not cloned. Would you like to clone it now?"
            3. Wait for user confirmation
            4. Call this tool only after user confirms
            """)
    public String cloneDocumentationRepository() {
        log.info("Cloning documentation repository...");

        // Unlike getActiveDocumentationRepository, this path checks only presence and the enabled
        // flag; repository status is not consulted before cloning.
        GitRepo activeRepo = gitRepositoryService.getDocumentationGitRepository();

        // These two checks sit outside the try block, so they reach the caller as
        // IllegalStateException, not wrapped in RuntimeException.
        if (activeRepo == null) {
            throw new IllegalStateException(
                    "No active documentation repository configured. Please configure a repository first."
            );
        }

        // A null enabled flag is treated as disabled.
        if (!Boolean.TRUE.equals(activeRepo.getEnabled())) {
            throw new IllegalStateException(
                    "Documentation repository is disabled. Please enable it first."
            );
        }

        try {
            // When a local copy already exists, the tool returns a message instead of failing, so
            // calling it twice does not clone again.
            if (localGitRepositoryService.isRepositoryExists()) {
                return "Repository is already cloned at: " + localGitRepositoryService.getRepositoryLocalPath();
            }

            // The reclone operation is used for the first clone as well; the local path is read
            // only afterwards, once the clone has completed.
            localGitRepositoryService.recloneRepository();

            String localPath = localGitRepositoryService.getRepositoryLocalPath();
            String successMessage = "Repository successfully cloned to: " + localPath;
            log.info(successMessage);

            return successMessage;

        } catch (Exception e) {
            // Any failure, including one from isRepositoryExists or reading the path, is logged
            // with its stack trace. It is rethrown as RuntimeException with the original kept as
            // cause, so the tool caller sees the prefixed message.
            log.error("Failed to clone repository: {}", e.getMessage(), e);
            throw new RuntimeException("Failed to clone repository: " + e.getMessage(), e);
        }
    }
}
