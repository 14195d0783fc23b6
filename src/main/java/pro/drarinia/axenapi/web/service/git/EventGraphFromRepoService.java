/*
 * Validates a remote repository URL and the chosen credentials, then makes a depth-1 clone into a
 * fresh temporary directory. It reads the event graph JSON from the clone, or builds an empty
 * graph named empty-graph when the file is absent. The graph's documentation paths are normalized,
 * and the graph is saved into EventGraphStorage and returned. The finally block deletes the
 * temporary directory whether the import succeeds or fails. An invalid remote becomes
 * IllegalArgumentException, messages that look like an authorization refusal become
 * IllegalStateException, and other clone or read failures become RuntimeException.
 */
package pro.drarinia.axenapi.web.service.git;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.InvalidRemoteException;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.transport.URIish;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;
import org.springframework.stereotype.Service;
import org.springframework.util.FileSystemUtils;

import pro.drarinia.axenapi.web.model.EventGraphDTO;
import pro.drarinia.axenapi.web.model.ImportEventGraphFromRepoPostRequest;
import pro.drarinia.axenapi.web.service.EventGraphService;
import pro.drarinia.axenapi.web.util.DocumentationLinkPaths;
import pro.drarinia.axenapi.web.util.EventGraphStorage;

/**
 * Импорт графа событий из произвольного удалённого репозитория: неглубокий клон во временный каталог,
 * чтение {@code _eventgraph/eventgraph.json} и загрузка графа в память.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class EventGraphFromRepoService {

    /** Расположение файла графа в репозитории (как в EventGraphService). */
    private static final String EVENT_GRAPH_FILE = EventGraphService.EVENT_GRAPH_DIRECTORY + "/" + EventGraphService.EVENT_GRAPH_FILE_NAME;
    private static final String BEARER_PREFIX = "Bearer ";

    private final EventGraphStorage eventGraphStorage;
    private final ObjectMapper objectMapper;

    /**
     * @throws IllegalArgumentException пустой или некорректный адрес репозитория, репозиторий не найден
     * @throws IllegalStateException    не хватает учётных данных или удалённый репозиторий отказал в доступе
     */
    public EventGraphDTO importEventGraphFromRepo(String repository,
                                                  ImportEventGraphFromRepoPostRequest.AuthTypeEnum authType,
                                                  String token,
                                                  String username,
                                                  String password) {
        if (StringUtils.isBlank(repository)) {
            throw new IllegalArgumentException("Repository URL must not be empty");
        }
        try {
            // Only checks that the trimmed string parses as a Git URI. The parsed value is
            // discarded and reachability is left to the clone.
            new URIish(repository.trim());
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Invalid repository URL: " + repository);
        }
        // A leading "Bearer " is stripped case-sensitively, so "Bearer abc" yields abc.
        // Credentials are resolved before any directory is created, so missing credentials fail
        // without touching the disk.
        CredentialsProvider credentials = credentials(authType, StringUtils.removeStart(token, BEARER_PREFIX),
                username, password);

        Path tempDir = null;
        try {
            tempDir = Files.createTempDirectory("eventgraph-import-");
            log.info("Клонирование {} во временный каталог {}", repository, tempDir);
            // Depth 1 fetches only the newest commit. The Git handle is closed at once so its
            // files are released before the directory is deleted.
            try (Git ignored = Git.cloneRepository()
                    .setURI(repository.trim())
                    .setDirectory(tempDir.toFile())
                    .setDepth(1)
                    .setCredentialsProvider(credentials)
                    .call()) {
                log.info("Репозиторий {} склонирован", repository);
            }
            Path graphFile = tempDir.resolve(EVENT_GRAPH_FILE);
            EventGraphDTO graph;
            if (Files.isRegularFile(graphFile)) {
                // Malformed JSON surfaces from readValue as an IOException and is reported below
                // as a read failure.
                graph = objectMapper.readValue(graphFile.toFile(), EventGraphDTO.class);
            } else {
                log.warn("В репозитории {} нет файла {}, используется пустой граф", repository, EVENT_GRAPH_FILE);
                graph = new EventGraphDTO();
                graph.setName("empty-graph");
            }
            DocumentationLinkPaths.normalizeEventGraphDocumentationPaths(graph);
            eventGraphStorage.save(graph);
            return graph;
        } catch (InvalidRemoteException e) {
            throw new IllegalArgumentException("Repository not found: " + repository, e);
        } catch (GitAPIException e) {
            String message = StringUtils.defaultString(e.getMessage()).toLowerCase(Locale.ROOT);
            // The check is a lowercase substring match on the message. A message containing 401 or
            // "not authorized" becomes IllegalStateException carrying the original text; any other
            // becomes a generic clone failure.
            if (message.contains("not authorized") || message.contains("authentication") || message.contains("401")
                    || message.contains("403") || message.contains("forbidden")) {
                throw new IllegalStateException(e.getMessage(), e);
            }
            throw new RuntimeException("Failed to clone repository: " + e.getMessage(), e);
        } catch (IOException e) {
            throw new RuntimeException("Failed to read event graph: " + e.getMessage(), e);
        } finally {
            // tempDir stays null when createTempDirectory itself failed, so there is nothing to
            // delete. A failed deletion is only logged and does not replace the method's outcome.
            if (tempDir != null) {
                try {
                    FileSystemUtils.deleteRecursively(tempDir);
                } catch (IOException e) {
                    log.warn("Не удалось удалить временный каталог {}: {}", tempDir, e.getMessage());
                }
            }
        }
    }

    /**
     * LOGIN requires a non-blank username and turns a null password into an empty one. For any
     * other auth type, including null, a non-blank token is trimmed and used as the password for
     * user oauth2. TOKEN without a token fails; otherwise null is returned and the clone runs
     * without credentials.
     */
    private static CredentialsProvider credentials(ImportEventGraphFromRepoPostRequest.AuthTypeEnum authType,
                                                   String token, String username, String password) {
        if (authType == ImportEventGraphFromRepoPostRequest.AuthTypeEnum.LOGIN) {
            if (StringUtils.isBlank(username)) {
                throw new IllegalStateException("Username is required for LOGIN authorization");
            }
            return new UsernamePasswordCredentialsProvider(username, StringUtils.defaultString(password));
        }
        if (StringUtils.isNotBlank(token)) {
            return new UsernamePasswordCredentialsProvider("oauth2", token.trim());
        }
        if (authType == ImportEventGraphFromRepoPostRequest.AuthTypeEnum.TOKEN) {
            throw new IllegalStateException("Token is required for TOKEN authorization");
        }
        return null;
    }
}
