/*
 * Maintains a service event graph of nodes, links and events. The graph lives in an in-memory
 * store and in a documentation git clone as _eventgraph/eventgraph.json, with generated specs
 * under _specifications. OpenAPI input arrives as uploaded files, as a path on disk, or as text
 * for one service node. Each input becomes a graph; any service of the same name is removed and
 * the result is merged into the current graph. Saving writes the JSON file, stages it with the
 * index and page-link files, commits, refreshes memory and reports over a websocket with change
 * counts. Reading picks the cloud profile's remote file, a configured repository's local path, or
 * the default clone.
 */
package pro.drarinia.axenapi.web.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import io.swagger.v3.core.util.Json;
import io.swagger.v3.oas.models.OpenAPI;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.core.env.Environment;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

import pro.drarinia.axenapi.web.constant.Profiles;
import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.entity.GitRepo;
import pro.drarinia.axenapi.web.entity.OpenApiImportResult;
import pro.drarinia.axenapi.web.entity.spec.SpecDependencyAnalysisResult;
import pro.drarinia.axenapi.web.exception.BadRequestException;
import pro.drarinia.axenapi.web.exception.PageConflictException;
import pro.drarinia.axenapi.web.exception.eventGraph.NotServiceNodeException;
import pro.drarinia.axenapi.web.exception.eventGraph.OpenAPISpecParseException;
import pro.drarinia.axenapi.web.exception.git.GitException;
import pro.drarinia.axenapi.web.exception.git.GitExceptionNoChanges;
import pro.drarinia.axenapi.web.exception.git.RepositoryNotFoundException;
import pro.drarinia.axenapi.web.graph.EventGraphFacade;
import pro.drarinia.axenapi.web.model.BranchInfo;
import pro.drarinia.axenapi.web.model.ErrorDTO;
import pro.drarinia.axenapi.web.model.EventDTO;
import pro.drarinia.axenapi.web.model.EventGraphDTO;
import pro.drarinia.axenapi.web.model.GetEventGraphResponse;
import pro.drarinia.axenapi.web.model.GraphChangeStats;
import pro.drarinia.axenapi.web.model.HttpContentBodyEventReference;
import pro.drarinia.axenapi.web.model.HttpContentBodyMultipart;
import pro.drarinia.axenapi.web.model.HttpContentDTO;
import pro.drarinia.axenapi.web.model.HttpResponseDTO;
import pro.drarinia.axenapi.web.model.LinkDTO;
import pro.drarinia.axenapi.web.model.NodeDTO;
import pro.drarinia.axenapi.web.model.UpdateServiceSpecificationPostRequest;
import pro.drarinia.axenapi.web.service.admin.AdminService;
import pro.drarinia.axenapi.web.service.docs.SpecService;
import pro.drarinia.axenapi.web.service.git.GitCommandService;
import pro.drarinia.axenapi.web.service.git.GitRepositoryService;
import pro.drarinia.axenapi.web.service.git.LocalGitRepositoryService;
import pro.drarinia.axenapi.web.util.DefaultEventGraphBuilder;
import pro.drarinia.axenapi.web.util.DocumentationLinkPaths;
import pro.drarinia.axenapi.web.util.EventGraphStorage;
import pro.drarinia.axenapi.web.util.OpenAPIParser;
import pro.drarinia.axenapi.web.util.ProcessingFiles;
import pro.drarinia.axenapi.web.util.SolidOpenAPITranslator;
import pro.drarinia.axenapi.web.validate.EventGraphDTOValidator;
import pro.drarinia.axenapi.web.validate.OpenApiValidator;
import pro.drarinia.axenapi.web.websocket.GraphWebSocketSender;

/**
 * Lombok builds a constructor only for the eight final fields that have no initializer. The
 * remaining fields are filled by field injection after construction, so they cannot be used inside
 * the constructor.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class EventGraphService {

    /**
     * Both constants are resolved against a repository root, so the graph file always sits at
     * _eventgraph/eventgraph.json and is staged under that forward-slash relative path.
     */
    public static final String EVENT_GRAPH_DIRECTORY = "_eventgraph";
    public static final String EVENT_GRAPH_FILE_NAME = "eventgraph.json";
    /**
     * Holds the bundles copied by the path import, one subdirectory per source file stem, and the
     * generated <serviceName>.json files. Cleanup looks only at the top-level .json entries here.
     */
    public static final String SPECIFICATIONS_DIRECTORY = "_specifications";

    /**
     * Shared mapper for every read and write of eventgraph.json. Java time values are written as
     * ISO strings rather than numbers, and output is indented, so the committed file is multi-line
     * JSON. Uploaded specs use the separate mappers from getObjectMapperByFilename instead.
     */
    private final ObjectMapper objectMapper = new ObjectMapper()
            .registerModule(new JavaTimeModule())
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
            .enable(SerializationFeature.INDENT_OUTPUT);

    private final LocalGitRepositoryService localGitRepositoryService;
    private final GitRepositoryService gitRepositoryService;
    private final MessageHelper messageHelper;
    private final GraphManipulationService graphManipulationService;
    private final EventGraphStorage eventGraphStorage;
    private final SpecService specService;
    private final SpecBundleService specBundleService;
    private final SpecDependencyAnalyzer specDependencyAnalyzer;

    @Autowired @Lazy
    private GitCommandService gitCommandService;
    @Autowired
    private GraphWebSocketSender graphWebSocketSender;
    @Autowired
    private Environment environment;
    /**
     * Each getObject call asks the container for the bean at that moment. Only the cloud branch of
     * the repository import uses these two factories.
     */
    @Autowired
    private ObjectFactory<AdminService> adminServiceFactory;
    @Autowired
    private ObjectFactory<BranchService> branchServiceFactory;

    /**
     * Merges every uploaded OpenAPI file into the given graph, or a new one when it is null,
     * recording one error per rejected file instead of stopping. An empty file, a failed format
     * check or an IllegalArgumentException becomes an error. A file that processFile turns into
     * null is skipped without one, yet it still counts toward the total. Example: with three files
     * and two rejected, the merged graph is returned plus validator errors; with all three
     * rejected, the original graph carries those three errors. An empty list gives 0 errors of 0
     * items, which takes the all-failed branch.
     */
    public EventGraphDTO addServiceToGraph(List<MultipartFile> files, EventGraphDTO eventGraph) {
        EventGraphDTO updatedGraph = initGraph(eventGraph);
        List<ErrorDTO> errors = new ArrayList<>();

        for (MultipartFile file : files) {
            try {
                if (file.isEmpty()) {
                    errors.add(new ErrorDTO("File: " + file.getOriginalFilename(), "File is empty"));
                    continue;
                }

                if (!OpenApiValidator.validateOpenApiSpec(file)) {
                    errors.add(new ErrorDTO("File: " + file.getOriginalFilename(), "Invalid OpenAPI format"));
                    continue;
                }

                // The mapper is chosen by each file's own suffix, so files in one upload may
                // independently be YAML or JSON.
                ObjectMapper fileObjectMapper = getObjectMapperByFilename(file.getOriginalFilename());
                EventGraphDTO newGraph = ProcessingFiles.processFile(file, fileObjectMapper, messageHelper);
                if (newGraph == null) continue;

                // addGraphToService returns null when the new graph has no service name, having
                // already recorded the error. requireNonNullElse then keeps the graph built from
                // the earlier files.
                updatedGraph = Objects.requireNonNullElse(
                        addGraphToService(updatedGraph, newGraph, errors, file.getOriginalFilename()), updatedGraph);

            } catch (IllegalArgumentException e) {
                errors.add(new ErrorDTO("File: " + file.getOriginalFilename(), "Invalid OpenAPI format"));
                log.warn(messageHelper.getMessage(AppCodeMessageKey.WARN_INVALID_OPEN_API_FORMAT_TITLE, file.getOriginalFilename()), e);
            }
        }

        // The total passed is every file, including skipped ones, so the all-failed branch fires
        // only when each file added an error.
        return handleResult(updatedGraph, errors, files.size(), eventGraph);
    }

    /**
     * Checks and normalizes the path the same way as the path import, then only hands it to the
     * dependency analyzer. Nothing is read into the graph or written to the repository here.
     */
    public SpecDependencyAnalysisResult analyzeSpecificationDependencies(String mainSpecPath) {
        if (mainSpecPath == null || mainSpecPath.isBlank()) {
            throw new BadRequestException(AppCodeMessageKey.RESP_ERROR_EVENT_GRAPH_IMPORT_PATH_EMPTY);
        }
        final Path path;
        try {
            // Relative paths resolve against the process working directory, and normalize drops
            // "." and ".." segments, so "specs/../api.yaml" becomes <cwd>/api.yaml. A malformed
            // string throws InvalidPathException. It is reported with its message or, when that is
            // null, the exception class name.
            path = Paths.get(mainSpecPath.trim()).toAbsolutePath().normalize();
        } catch (Exception e) {
            log.warn("Некорректный mainSpecPath при анализе зависимостей: {}", e.getMessage());
            throw new BadRequestException(AppCodeMessageKey.RESP_ERROR_EVENT_GRAPH_IMPORT_PATH_INVALID,
                    Map.of("0", e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName()));
        }
        return specDependencyAnalyzer.analyze(path);
    }

    public void addServiceToGraphFromPath(String mainSpecPath) {
        if (mainSpecPath == null || mainSpecPath.isBlank()) {
            throw new BadRequestException(AppCodeMessageKey.RESP_ERROR_EVENT_GRAPH_IMPORT_PATH_EMPTY);
        }
        if (!localGitRepositoryService.isRepositoryExists()) {
            throw new BadRequestException(AppCodeMessageKey.REPOSITORY_NOT_CLONED,
                    Map.of("0", documentationRepositoryUnavailableDetail()));
        }
        // Loading with a null repository id reads the default clone. That call also stores the
        // loaded graph in memory, and when the file is absent it yields an empty graph to merge
        // into.
        EventGraphDTO existing = importEventGraphFromRepository(null, false);
        EventGraphDTO eventGraph = initGraph(existing);

        final Path path;
        try {
            path = Paths.get(mainSpecPath.trim()).toAbsolutePath().normalize();
        } catch (Exception e) {
            log.warn("Некорректный mainSpecPath: {}", e.getMessage());
            throw new BadRequestException(AppCodeMessageKey.RESP_ERROR_EVENT_GRAPH_IMPORT_PATH_INVALID,
                    Map.of("0", e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName()));
        }
        if (!Files.isRegularFile(path)) {
            throw new BadRequestException(AppCodeMessageKey.RESP_ERROR_EVENT_GRAPH_IMPORT_FILE_NOT_FOUND,
                    Map.of("0", path.toString()));
        }

        // A null model means the file could not be resolved. That case is reported separately from
        // validation failures raised later in the merge.
        final OpenAPI openAPI = OpenAPIParser.resolveOpenApiModelFromDisk(path);
        if (openAPI == null) {
            throw new BadRequestException(AppCodeMessageKey.RESP_ERROR_EVENT_GRAPH_IMPORT_RESOLVE_FAILED,
                    Map.of("0", path.toString()));
        }

        // Only the bare file name labels errors and logs. A root path has no file name, hence the
        // fallback to the whole path.
        final String logicalFilename = path.getFileName() != null ? path.getFileName().toString() : path.toString();
        final OpenApiImportResult importResult = importOneOpenApiResolvedModelAndHandle(openAPI, logicalFilename, eventGraph);
        EventGraphDTO result = importResult.resultGraph();

        // addGraphToService rejects only null or empty names, so this check is what stops a
        // whitespace-only service name before any file is copied.
        final String serviceNameForFolder = importResult.serviceNameFromSpec();
        if (serviceNameForFolder == null || serviceNameForFolder.isBlank()) {
            throw new BadRequestException(AppCodeMessageKey.RESP_ERROR_EVENT_GRAPH_IMPORT_SERVICE_NAME_MISSING);
        }

        // These flags drive the finally block. stagedFiles lists what must be unstaged when no
        // commit happens. bundleDirExisted is recorded before copying, so a directory that was
        // already there is never deleted.
        Path repoRoot;
        Path bundleDir = null;
        List<String> stagedFiles = new ArrayList<>();
        boolean commitSuccess = false;
        boolean bundleFilesCopied = false;
        boolean bundleDirExisted = false;
        try {
            repoRoot = getRepositoryPath(null);
            final String sourceFileName = path.getFileName() != null ? path.getFileName().toString() : "";
            final int extDotIndex = sourceFileName.lastIndexOf('.');
            // The bundle folder is the file name without its last extension: "orders-api.yaml"
            // gives "orders-api" and "spec" stays "spec". ".hidden" keeps its dot, because a dot
            // at index 0 is not treated as an extension.
            final String serviceDirName = extDotIndex > 0 ? sourceFileName.substring(0, extDotIndex) : sourceFileName;
            // A BadRequestException thrown inside this try is caught below and rethrown as a
            // validation-failed BadRequestException, with its message as the detail.
            if (serviceDirName.isBlank()) {
                throw new BadRequestException(AppCodeMessageKey.RESP_ERROR_EVENT_GRAPH_IMPORT_PATH_INVALID,
                        Map.of("0", "Имя файла спецификации пустое"));
            }
            bundleDir = repoRoot.resolve(SPECIFICATIONS_DIRECTORY).resolve(serviceDirName);
            bundleDirExisted = Files.exists(bundleDir);
            // The returned list is treated as repository-relative paths: each is passed to git
            // add, and its first element is taken as the entry file by updateFilePathsInGraph.
            final List<String> copiedFiles =
                    specBundleService.copySourceTreeToBundle(path, bundleDir, repoRoot);
            bundleFilesCopied = copiedFiles != null && !copiedFiles.isEmpty();

            log.info("Импорт спеки: скопировано {} файлов в {}", copiedFiles.size(), bundleDir);

            // File links are set before the graph is written, so the committed JSON already points
            // at the copied files.
            updateFilePathsInGraph(result, serviceNameForFolder, copiedFiles, repoRoot, bundleDir);

            Path eventGraphDir = repoRoot.resolve(EVENT_GRAPH_DIRECTORY);
            if (!Files.exists(eventGraphDir)) {
                Files.createDirectories(eventGraphDir);
            }
            Path eventGraphPath = eventGraphDir.resolve(EVENT_GRAPH_FILE_NAME);
            objectMapper.writeValue(eventGraphPath.toFile(), result);

            String eventGraphRelativePath = Paths.get(EVENT_GRAPH_DIRECTORY, EVENT_GRAPH_FILE_NAME)
                    .toString().replace("\\", "/");
            // GitExceptionNoChanges means git already holds this exact content. The path is logged
            // and left out of stagedFiles, so an unchanged file is neither committed nor unstaged.
            try {
                gitCommandService.addFile(eventGraphRelativePath);
                stagedFiles.add(eventGraphRelativePath);
            } catch (GitExceptionNoChanges e) {
                log.info("git add: граф без изменений, пропуск: {}", eventGraphRelativePath);
            }

            for (String filePath : copiedFiles) {
                try {
                    gitCommandService.addFile(filePath);
                    stagedFiles.add(filePath);
                } catch (GitExceptionNoChanges e) {
                    log.info("git add: без изменений для файла (как в репозитории), пропуск: {}", filePath);
                }
            }

            // A commit is attempted only when at least one file was actually staged. The message
            // is "import-specification-" followed by the spec's service name, not the folder name.
            if (!stagedFiles.isEmpty()) {
                try {
                    String commitMessage = "import-specification-" + serviceNameForFolder;
                    gitCommandService.createCommit(commitMessage);
                    commitSuccess = true;
                    log.info("Выполнен коммит импорта спецификации: {}", commitMessage);
                } catch (GitExceptionNoChanges e) {
                    log.info("Коммит импорта спецификации пропущен (индекс без изменений): {}", e.getMessage());
                }
            } else {
                log.info("Файлы спецификации не изменились, коммит пропущен");
            }

        } catch (Exception importException) {
            // Every failure in the copy, write or git steps lands here. A message anywhere in the
            // cause chain that signals an existing name becomes a PageConflictException. Anything
            // else becomes a validation-failed BadRequestException. Both carry the first usable
            // message from exceptionDetailForMessage.
            log.error("Ошибка импорта бандла спецификации в клон: {}", importException.getMessage(), importException);
            if (isNameConflictOnSave(importException)) {
                throw new PageConflictException(AppCodeMessageKey.RESP_CONFLICT,
                        Map.of("0", exceptionDetailForMessage(importException)));
            }
            throw new BadRequestException(AppCodeMessageKey.RESP_ERROR_EVENT_GRAPH_IMPORT_VALIDATION_FAILED,
                    Map.of("0", exceptionDetailForMessage(importException)));
        } finally {
            // Runs on success and failure alike. Without a commit, each staged path is reset one
            // by one; a failing reset is only logged, so the rest still run. The bundle directory
            // is deleted only when this call created it and no files were copied into it, so
            // copied files stay on disk.
            if (!commitSuccess) {
                if (!stagedFiles.isEmpty()) {
                    for (String stagedFile : stagedFiles) {
                        try {
                            gitCommandService.resetFile(stagedFile);
                        } catch (Exception resetException) {
                            log.warn("Не удалось сбросить файл из индекса: {}", stagedFile);
                        }
                    }
                }
                if (bundleDir != null && !bundleFilesCopied && !bundleDirExisted) {
                    try {
                        specBundleService.deleteBundleDirectory(bundleDir);
                    } catch (IOException cleanupException) {
                        log.warn("Не удалось удалить незавершённый каталог бандла: {}", cleanupException.getMessage());
                    }
                }
            }
        }

        // The in-memory graph is replaced only after the repository steps succeed, and only when
        // the merged graph has both node and link lists. A storage failure is also reported as a
        // validation-failed request.
        if (result.getNodes() != null && result.getLinks() != null) {
            try {
                eventGraphStorage.save(result);
                log.info("Граф после импорта по пути сохранён в памяти сервера");
            } catch (RuntimeException saveException) {
                log.error("Ошибка сохранения графа в память после импорта: {}", saveException.getMessage(), saveException);
                throw new BadRequestException(AppCodeMessageKey.RESP_ERROR_EVENT_GRAPH_IMPORT_VALIDATION_FAILED,
                        Map.of("0", exceptionDetailForMessage(saveException)));
            }
        }
    }

    /**
     * Returns the first non-blank message found walking down the cause chain, else the innermost
     * exception's simple class name. Example: a RuntimeException with a null message wrapping
     * IOException("disk full") yields "disk full". An empty NullPointerException with no cause
     * yields "NullPointerException".
     */
    private static String exceptionDetailForMessage(Throwable e) {
        if (e == null) {
            return "unknown";
        }
        final String m = e.getMessage();
        if (m != null && !m.isBlank()) {
            return m;
        }
        if (e.getCause() != null) {
            return exceptionDetailForMessage(e.getCause());
        }
        return e.getClass().getSimpleName();
    }

    /**
     * Scans the exception and all its causes, lowercasing each message with Locale.ROOT so the
     * match does not depend on the server locale. An exception built from only a cause takes
     * cause.toString() as its message. So a wrapped FileAlreadyExistsException gives text starting
     * with "java.nio.file.FileAlreadyExistsException", which the third substring catches. Null
     * messages are skipped and the scan moves on to the cause.
     */
    private static boolean isNameConflictOnSave(Throwable t) {
        for (Throwable x = t; x != null; x = x.getCause()) {
            final String m = x.getMessage();
            if (m == null) {
                continue;
            }
            final String lower = m.toLowerCase(Locale.ROOT);
            if (lower.contains("конфликт имени")
                    || lower.contains("already exists")
                    || lower.contains("filealreadyexistsexception")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the detail for the "repository not cloned" error. It tests, in order, the configured
     * repository, its enabled flag, the local path setting, the path on disk and a .git directory.
     * The first failing test names the cause; when all pass, the generic text is returned.
     */
    private String documentationRepositoryUnavailableDetail() {
        final GitRepo rep = gitRepositoryService.getDocumentationGitRepository();
        if (rep == null) {
            return "active documentation repository is not configured";
        }
        if (!Boolean.TRUE.equals(rep.getEnabled())) {
            return "documentation repository is disabled in settings";
        }
        final String root = localGitRepositoryService.getRepositoryLocalPath();
        if (root == null || root.isBlank()) {
            return "local path is not set for the documentation repository";
        }
        final Path repoPath = Paths.get(root);
        if (!Files.exists(repoPath)) {
            return "local path does not exist: " + root;
        }
        final Path gitDir = repoPath.resolve(".git");
        if (!Files.isDirectory(gitDir)) {
            return "not a git clone (no .git directory) at: " + root;
        }
        return "documentation repository is unavailable";
    }

    /**
     * Runs one resolved model through validation, building and merging, then through handleResult
     * with a total of one. Merge errors go into a list local to this call. An
     * IllegalArgumentException anywhere in that chain becomes a validation-failed request naming
     * the file.
     */
    private OpenApiImportResult importOneOpenApiResolvedModelAndHandle(
            OpenAPI resolved,
            String logicalFilename,
            EventGraphDTO eventGraph
    ) {
        List<ErrorDTO> errors = new ArrayList<>();
        if (resolved == null) {
            throw new BadRequestException(AppCodeMessageKey.RESP_ERROR_EVENT_GRAPH_IMPORT_NO_GRAPH_FROM_SPEC);
        }
        try {
            return finishSingleOpenApiImport(
                    eventGraph,
                    errors,
                    addOneOpenApiResolvedModel(
                            resolved,
                            logicalFilename,
                            eventGraph,
                            errors
                    )
            );
        } catch (IllegalArgumentException e) {
            log.warn(
                    "Некорректный формат OpenAPI для файла: {}",
                    logicalFilename,
                    e
            );
            throw new BadRequestException(
                    AppCodeMessageKey.RESP_ERROR_EVENT_GRAPH_IMPORT_VALIDATION_FAILED,
                    Map.of("0", logicalFilename)
            );
        }
    }

    /**
     * The parsed model is serialized back to pretty JSON text only so the text-based validator can
     * check it. A failed check throws before any graph is built.
     */
    private SingleOpenApiAddOutcome addOneOpenApiResolvedModel(
            OpenAPI resolved, String originalFilename, EventGraphDTO updatedGraph, List<ErrorDTO> errors
    ) {
        final String contentForValidation = Json.pretty(resolved);
        if (!OpenApiValidator.validateOpenApiSpec(contentForValidation, originalFilename)) {
            throw new BadRequestException(
                    AppCodeMessageKey.RESP_ERROR_EVENT_GRAPH_IMPORT_VALIDATION_FAILED,
                    Map.of("0", originalFilename)
            );
        }

        final EventGraphDTO newGraph;
        try {
            log.info("Обработка файла: {}", originalFilename);
            final DefaultEventGraphBuilder graphBuilder = new DefaultEventGraphBuilder();
            // The builder is called with a null second argument. A null result is treated like a
            // parse failure and reported as no graph from the spec.
            final EventGraphFacade built = graphBuilder.build(resolved, null);
            newGraph = built != null ? built.eventGraph() : null;
        } catch (OpenAPISpecParseException e) {
            log.warn("Ошибка разбора OpenAPI при импорте с диска: {}", originalFilename, e);
            throw new BadRequestException(AppCodeMessageKey.RESP_ERROR_EVENT_GRAPH_IMPORT_NO_GRAPH_FROM_SPEC);
        }
        if (newGraph == null) {
            throw new BadRequestException(AppCodeMessageKey.RESP_ERROR_EVENT_GRAPH_IMPORT_NO_GRAPH_FROM_SPEC);
        }
        // The name is taken from the freshly built graph, before the merge, and returned alongside
        // the merged graph.
        final String serviceNameFromSpec = newGraph.getName();
        final EventGraphDTO merged = addGraphToService(updatedGraph, newGraph, errors, originalFilename);
        // A null merge result means the new graph had no service name. The error recorded in the
        // list is dropped, because this throws instead.
        if (merged == null) {
            throw new BadRequestException(AppCodeMessageKey.RESP_ERROR_EVENT_GRAPH_IMPORT_NO_GRAPH_FROM_SPEC);
        }
        return new SingleOpenApiAddOutcome(merged, serviceNameFromSpec);
    }

    /**
     * With a total of one, handleResult takes its all-failed branch only if exactly one error is
     * in the list. Otherwise validator errors are appended to the merged graph.
     */
    private OpenApiImportResult finishSingleOpenApiImport(
            EventGraphDTO eventGraph,
            List<ErrorDTO> errors,
            SingleOpenApiAddOutcome outcome
    ) {
        final EventGraphDTO result = handleResult(outcome.mergedGraph(), errors, 1, eventGraph);
        return new OpenApiImportResult(result, outcome.serviceNameFromSpec());
    }

    /**
     * Records where the imported files live in the graph. The first copied file becomes the spec
     * path of the first service node with the given name. When more files were copied, each event
     * tied to that service gets the entry file. It also gets every other copied file that
     * mapFilesToEventNames associates with its name, compared case-insensitively. Example: with
     * files [orders.yaml, schemas/order.yaml] and the second mapped to {"ordercreated"}, event
     * OrderCreated gets both links. Existing links are kept and never duplicated.
     */
    private void updateFilePathsInGraph(
            EventGraphDTO graph,
            String serviceName,
            List<String> copiedFiles,
            Path repoRoot,
            Path bundleDir
    ) {
        if (graph.getNodes() == null || copiedFiles == null || copiedFiles.isEmpty()) {
            return;
        }
        final String entryFilePath = copiedFiles.get(0);
        UUID serviceNodeId = null;
        for (NodeDTO n : graph.getNodes()) {
            if (NodeDTO.TypeEnum.SERVICE.equals(n.getType()) && serviceName.equals(n.getName())) {
                serviceNodeId = n.getId();
                n.setSpecFilePath(entryFilePath);
                break;
            }
        }
        // With a single copied file only the service node is updated; events get no documentation
        // links from this method.
        if (copiedFiles.size() <= 1) {
            return;
        }
        // If no service node matched the name, serviceNodeId is null and the collected set is
        // empty, so event links are left as they were.
        final Set<UUID> serviceEventIds = collectEventIdsLinkedToService(graph, serviceNodeId);
        if (serviceEventIds.isEmpty()) {
            return;
        }
        final Set<String> eventNames = graph.getEvents().stream()
                .filter(e -> e.getId() != null && serviceEventIds.contains(e.getId()) && e.getName() != null)
                .map(EventDTO::getName)
                .collect(Collectors.toSet());
        if (eventNames.isEmpty()) {
            return;
        }
        // subList is a view over copiedFiles and is only read here.
        final List<String> refFiles = copiedFiles.subList(1, copiedFiles.size());
        final Map<String, Set<String>> fileToEvents = specBundleService.mapFilesToEventNames(
                refFiles, repoRoot, bundleDir, eventNames);
        for (EventDTO event : graph.getEvents()) {
            if (event.getId() == null
                    || !serviceEventIds.contains(event.getId())
                    || event.getName() == null) {
                continue;
            }
            if (event.getDocumentationFileLinks() == null) {
                event.setDocumentationFileLinks(new ArrayList<>());
            }
            if (!event.getDocumentationFileLinks().contains(entryFilePath)) {
                event.getDocumentationFileLinks().add(entryFilePath);
            }
            for (String filePath : refFiles) {
                final Set<String> eventsInFile = fileToEvents.getOrDefault(filePath, Set.of());
                final boolean linked = eventsInFile.stream()
                        .anyMatch(n -> n.equalsIgnoreCase(event.getName()));
                if (linked && !event.getDocumentationFileLinks().contains(filePath)) {
                    event.getDocumentationFileLinks().add(filePath);
                }
            }
        }
    }

    /**
     * Linear search returning the first node with that id. It returns null when the id is null,
     * the graph has no node list or nothing matches.
     */
    private static NodeDTO findNodeById(EventGraphDTO graph, UUID id) {
        if (id == null || graph.getNodes() == null) {
            return null;
        }
        return graph.getNodes().stream()
                .filter(n -> id.equals(n.getId()))
                .findFirst()
                .orElse(null);
    }

    /**
     * Gathers the events the service touches. For links ending at the service, it takes the link's
     * event plus any events in the HTTP request and response bodies of the link's source node. For
     * links starting at the service, it takes only the link's event. Each findNodeById call scans
     * all nodes, so the cost grows with links times nodes. The result is a set, so an event
     * reached by several links appears once.
     */
    private static Set<UUID> collectEventIdsLinkedToService(EventGraphDTO graph, UUID serviceNodeId) {
        final Set<UUID> out = new HashSet<>();
        if (graph.getLinks() == null || serviceNodeId == null) {
            return out;
        }
        for (LinkDTO link : graph.getLinks()) {
            final NodeDTO toNode = findNodeById(graph, link.getToId());
            if (toNode != null && NodeDTO.TypeEnum.SERVICE.equals(toNode.getType())
                    && serviceNodeId.equals(toNode.getId())) {
                if (link.getEventId() != null) {
                    out.add(link.getEventId());
                }
                collectEventIdsFromHttpNode(findNodeById(graph, link.getFromId()), out);
            }
            final NodeDTO fromNode = findNodeById(graph, link.getFromId());
            if (fromNode != null && NodeDTO.TypeEnum.SERVICE.equals(fromNode.getType())
                    && serviceNodeId.equals(fromNode.getId())
                    && link.getEventId() != null) {
                out.add(link.getEventId());
            }
        }
        return out;
    }

    /**
     * Only HTTP nodes contribute. Each content entry uses its own event id, but an event-reference
     * or multipart body replaces it with the body's id, even when that id is null. Null ids are
     * not added.
     */
    private static void collectEventIdsFromHttpNode(NodeDTO fromNode, Set<UUID> out) {
        if (fromNode == null || !NodeDTO.TypeEnum.HTTP.equals(fromNode.getType())) {
            return;
        }
        if (fromNode.getHttpRequestBody() != null && fromNode.getHttpRequestBody().getContent() != null) {
            for (HttpContentDTO c : fromNode.getHttpRequestBody().getContent()) {
                UUID eid = c.getEventId();
                if (c.getBody() instanceof HttpContentBodyEventReference ref) {
                    eid = ref.getEventId();
                }
                if (c.getBody() instanceof HttpContentBodyMultipart ref) {
                    eid = ref.getEventId();
                }
                if (eid != null) {
                    out.add(eid);
                }
            }
        }
        if (fromNode.getHttpResponses() != null) {
            for (HttpResponseDTO resp : fromNode.getHttpResponses()) {
                if (resp.getContent() == null) {
                    continue;
                }
                for (HttpContentDTO c : resp.getContent()) {
                    UUID eid = c.getEventId();
                    if (c.getBody() instanceof HttpContentBodyEventReference ref) {
                        eid = ref.getEventId();
                    }
                    if (c.getBody() instanceof HttpContentBodyMultipart ref) {
                        eid = ref.getEventId();
                    }
                    if (eid != null) {
                        out.add(eid);
                    }
                }
            }
        }
    }

    /**
     * A new graph without a service name is rejected with an error entry and a null result. When a
     * service node of the same name exists, it is removed before merging, so re-importing a spec
     * replaces that service rather than adding a second one. Names are compared exactly, and a
     * whitespace-only name is accepted here.
     */
    private EventGraphDTO addGraphToService(EventGraphDTO oldGraph,
                                            EventGraphDTO newGraph,
                                            List<ErrorDTO> errors,
                                            String sourceName) {
        String serviceName = newGraph.getName();

        if (serviceName == null || serviceName.isEmpty()) {
            errors.add(new ErrorDTO("File: " + (sourceName != null ? sourceName : "unknown"), "Service name is missing"));
            return null;
        }

        final boolean serviceExists = oldGraph.getNodes() != null && oldGraph.getNodes().stream()
                .anyMatch(node -> NodeDTO.TypeEnum.SERVICE.equals(node.getType()) && serviceName.equals(node.getName()));

        if (serviceExists) {
            log.info(messageHelper.getMessage("axenapi.info.updating.exist.service", serviceName));
            oldGraph = graphManipulationService.removeServiceByName(oldGraph, serviceName);
        }

        return EventGraphFacade.merge(oldGraph, newGraph, messageHelper);
    }

    /**
     * Replaces one service node's definition with a spec supplied as text. The target id must name
     * a SERVICE node in the request graph, and the text is parsed together with that id. Then the
     * old service is removed, filterUnusedEvents runs and the new graph is merged in.
     * filterUnusedEvents therefore sees the graph without the old service. Errors are recorded
     * against the request's original graph.
     */
    public EventGraphDTO updateServiceSpecification(UpdateServiceSpecificationPostRequest request)
            throws OpenAPISpecParseException, NotServiceNodeException {

        if (request.getSpecification() == null || request.getSpecification().trim().isEmpty()) {
            log.error("Specification is empty");
            throw new OpenAPISpecParseException(
                    "Specification is empty",
                    AppCodeMessageKey.ERROR_PARSE_OPEN_API_SPEC_FAIL);
        }

        EventGraphDTO updatedGraph = initGraph(request.getEventGraph());
        List<ErrorDTO> errors = new ArrayList<>();

        EventGraphFacade graphFacade = new EventGraphFacade(updatedGraph);
        NodeDTO nodeById = graphFacade.getNodeById(request.getServiceNodeId());
        if (nodeById == null || nodeById.getType() != NodeDTO.TypeEnum.SERVICE) {
            throw new NotServiceNodeException(request.getServiceNodeId());
        }

        EventGraphFacade eventGraphFacade = SolidOpenAPITranslator.parseOpenAPI(request.getSpecification(), request.getServiceNodeId(), messageHelper);

        // This name check trims, unlike addGraphToService, so a blank name fails here as a parse
        // error before the graph is changed.
        if (eventGraphFacade == null || eventGraphFacade.eventGraph() == null
                || eventGraphFacade.eventGraph().getName() == null || eventGraphFacade.eventGraph().getName().trim().isEmpty()) {
            log.error("Service name is missing in specification");

            throw new OpenAPISpecParseException(
                    "Service name is missing in specification",
                    AppCodeMessageKey.ERROR_PARSE_OPEN_API_SPEC_FAIL);
        }

        try {
            updatedGraph = graphManipulationService.removeService(updatedGraph, request.getServiceNodeId(), "");
            updatedGraph = graphManipulationService.filterUnusedEvents(updatedGraph);
            final EventGraphDTO result = addGraphToService(updatedGraph, eventGraphFacade.eventGraph(), errors, "updateServiceSpecification");

            // addGraphToService cannot return null here, because the name was checked above. With
            // a total of one, a single recorded error returns the request's original graph
            // carrying that error.
            return  handleResult(result, errors, 1, request.getEventGraph());

        } catch (OpenAPISpecParseException e) {
            // Rethrown carrying the request's original graph rather than the partly edited one.
            throw new OpenAPISpecParseException(e.getMessage(), request.getEventGraph(), null,
                    AppCodeMessageKey.ERROR_PARSE_OPEN_API_SPEC_FAIL);

        } catch (NotServiceNodeException e) {
            throw new NotServiceNodeException(request.getServiceNodeId());
        }
    }

    /**
     * Only nodes and links are required; events may be null. Documentation paths are normalized in
     * place on the caller's object before it is stored.
     */
    public void saveEventGraphToMemory(EventGraphDTO eventGraphDTO) {
        if (eventGraphDTO == null || eventGraphDTO.getNodes() == null || eventGraphDTO.getLinks() == null) {
            throw new IllegalArgumentException("Invalid EventGraphDTO: nodes and links must not be null");
        }

        DocumentationLinkPaths.normalizeEventGraphDocumentationPaths(eventGraphDTO);
        eventGraphStorage.save(eventGraphDTO);

        log.info("EventGraph saved to memory: {}", eventGraphDTO.getName());
    }

    /**
     * Chooses the graph source. Under the cloud profile the caller's arguments are overridden: a
     * repository load is forced, using the id of the active documentation repository. Otherwise a
     * non-null repository id alone triggers a repository load, whatever the flag says; only with
     * no id does the stored in-memory graph apply. Each failure or empty case returns an empty
     * graph with a status and message instead of throwing.
     */
    public GetEventGraphResponse getEventGraph(UUID repositoryUuid, Boolean loadFromRepository) {

        for(String profile: environment.getActiveProfiles()) {
            if(Profiles.CLOUD.equals(profile)) {
                loadFromRepository = true;
                GitRepo currentRepo = gitRepositoryService.getDocumentationGitRepository();
                repositoryUuid = UUID.fromString(currentRepo.getId());
                break;
            }
        }

        // Reachable only outside the cloud profile, since that profile always sets an id.
        if (Boolean.TRUE.equals(loadFromRepository) && repositoryUuid == null) {
            log.error("loadFromRepository=true, но repositoryUuid не указан");
            return GetEventGraphResponse.builder()
                    .status("ERROR")
                    .source("empty")
                    .message(messageHelper.getMessage(AppCodeMessageKey.RESP_ERROR_EVENT_GRAPH_INVALID_PARAMS.getMessageKey()))
                    .code(AppCodeMessageKey.RESP_ERROR_EVENT_GRAPH_INVALID_PARAMS.getCode())
                    .eventGraph(createEmptyGraph())
                    .build();
        }

        if (repositoryUuid != null) {

            try {
                // Importing with merge off still writes the loaded graph into memory. For an
                // enabled configured repository, it also writes the graph back and stages it.
                EventGraphDTO eventGraph = importEventGraphFromRepository(repositoryUuid, false);
                // A graph with no nodes is reported as an OK empty result, not as an error. The
                // caller gets a fresh empty graph rather than the loaded one.
                if (eventGraph == null || eventGraph.getNodes() == null || eventGraph.getNodes().isEmpty()) {
                    log.warn("Граф событий пуст или некорректен в репозитории: {}", repositoryUuid);
                    return GetEventGraphResponse.builder()
                            .status("OK")
                            .source("empty")
                            .message(messageHelper.getMessage(AppCodeMessageKey.RESP_OK_EVENT_GRAPH_EMPTY.getMessageKey()))
                            .code(AppCodeMessageKey.RESP_OK_EVENT_GRAPH_EMPTY.getCode())
                            .eventGraph(createEmptyGraph())
                            .build();
                }

                log.info("Граф событий загружен из репозитория: repositoryUuid={}, name={}, nodes={}",
                        repositoryUuid, eventGraph.getName(), eventGraph.getNodes().size());

                return GetEventGraphResponse.builder()
                        .status("OK")
                        .source("repository")
                        .message(messageHelper.getMessage(AppCodeMessageKey.RESP_OK_EVENT_GRAPH_LOADED_FROM_REPOSITORY.getMessageKey()))
                        .code(AppCodeMessageKey.RESP_OK_EVENT_GRAPH_LOADED_FROM_REPOSITORY.getCode())
                        .eventGraph(eventGraph)
                        .build();
            } catch (RuntimeException e) {
                // Runtime failures become an ERROR response with the message in its text. These
                // include the IllegalStateException raised when the default clone is missing and
                // the IOExceptions that importEventGraphFromRepository wraps.
                log.error("Ошибка загрузки графа из репозитория: {}", e.getMessage(), e);
                return GetEventGraphResponse.builder()
                        .status("ERROR")
                        .source("empty")
                        .message(messageHelper.getMessage(
                                AppCodeMessageKey.RESP_ERROR_EVENT_GRAPH_LOAD_FAILED.getMessageKey(),
                                e.getMessage()))
                        .code(AppCodeMessageKey.RESP_ERROR_EVENT_GRAPH_LOAD_FAILED.getCode())
                        .eventGraph(createEmptyGraph())
                        .build();
            }
        }

        // With no repository id, whatever is stored in memory is returned as is, even if its node
        // list is empty.
        EventGraphDTO eventGraph = eventGraphStorage.getGraph();

        if (eventGraph == null) {
            log.info("Граф событий не найден в памяти, возвращаем пустой граф");
            return GetEventGraphResponse.builder()
                    .status("OK")
                    .source("empty")
                    .message(messageHelper.getMessage(AppCodeMessageKey.RESP_OK_EVENT_GRAPH_EMPTY.getMessageKey()))
                    .code(AppCodeMessageKey.RESP_OK_EVENT_GRAPH_EMPTY.getCode())
                    .eventGraph(createEmptyGraph())
                    .build();
        }

        log.info("Граф событий получен из памяти: name={}, nodes={}",
                eventGraph.getName(), eventGraph.getNodes() != null ? eventGraph.getNodes().size() : 0);
        return GetEventGraphResponse.builder()
                .status("OK")
                .source("memory")
                .message(messageHelper.getMessage(AppCodeMessageKey.RESP_OK_EVENT_GRAPH_LOADED_FROM_MEMORY.getMessageKey()))
                .code(AppCodeMessageKey.RESP_OK_EVENT_GRAPH_LOADED_FROM_MEMORY.getCode())
                .eventGraph(eventGraph)
                .build();
    }

    /**
     * Each call builds new mutable lists, so callers can add to the returned graph without
     * affecting other empty graphs.
     */
    private EventGraphDTO createEmptyGraph() {
        EventGraphDTO emptyGraph = new EventGraphDTO();
        emptyGraph.setName("empty-graph");
        emptyGraph.setNodes(new ArrayList<>());
        emptyGraph.setLinks(new ArrayList<>());
        emptyGraph.setEvents(new ArrayList<>());
        return emptyGraph;
    }

    /**
     * A repository id selects the git-backed save, which also updates memory. Without one, only
     * the in-memory graph changes.
     */
    public void saveEventGraph(EventGraphDTO eventGraphDTO, UUID repositoryUuid) {
        if (repositoryUuid != null) {
            saveEventGraphToFile(repositoryUuid, eventGraphDTO);
        } else {
            saveEventGraphToMemory(eventGraphDTO);
        }
    }


    /**
     * Writes the graph file, stages it with the documentation link files and commits. It then
     * stores the graph in memory and announces the save with branch, latest commit hash and change
     * counts. When nothing changed in git, the save is still announced, with a message saying
     * memory only. Each listed failure sends a failure message first; an IOException is rethrown
     * as IllegalStateException and the other listed types as they are. Other exceptions, such as
     * the IllegalArgumentException from saveEventGraphToMemory, propagate without a failure
     * message.
     */
    public void saveEventGraphToFile(UUID repositoryUuid, EventGraphDTO graph) {
        log.info("Starting save of event graph to repository: {}", repositoryUuid);

        try {
            String relativeFilePath = saveEventGraphToRepository(repositoryUuid, graph);
            boolean committed = stageGraphLinkChangesInGit(relativeFilePath);

            saveEventGraphToMemory(graph);

            String branch = gitCommandService.getCurrentBranch();
            String commitHash = gitCommandService.getLatestCommitHash();

            // Counts are computed after the memory save, against whatever storage returns as its
            // previous graph. An IllegalStateException raised there is reported as a failed save.
            GraphChangeStats changes = calculateGraphChanges(graph);

            log.info("Event graph saved to repository (git commit={}): {}", committed, relativeFilePath);
            graphWebSocketSender.sendGraphSaved(repositoryUuid, relativeFilePath, branch, commitHash,
                    committed ? "Update event graph" : "Update event graph (memory only, no git changes)",
                    changes);

        } catch (IOException e) {
            log.error("Failed to save event graph to repository: {}", e.getMessage(), e);
            graphWebSocketSender.sendGraphSaveFailed(e.getMessage());

            throw new IllegalStateException(e.getMessage(), e);
        } catch (GitException e) {
            log.error("Failed to save event graph to repository: {}", e.getMessage(), e);
            graphWebSocketSender.sendGraphSaveFailed(e.getMessage());
            throw e;
        } catch (IllegalStateException | RepositoryNotFoundException e) {
            log.error("Failed to save event graph to repository: {}", e.getMessage(), e);
            graphWebSocketSender.sendGraphSaveFailed(e.getMessage());
            throw e;
        }
    }

    /**
     * Stages the graph file, then always tries the index and page-link files too. The right-hand
     * side of |= is a method call, so it runs even when the graph was already staged. A commit
     * with a null message is made only if something was staged, and true is returned only when
     * that commit succeeds.
     */
    private boolean stageGraphLinkChangesInGit(String eventGraphRelativePath) throws IOException {
        boolean staged = false;
        try {
            gitCommandService.addFile(eventGraphRelativePath);
            staged = true;
        } catch (GitExceptionNoChanges e) {
            log.info("git add: граф без изменений, пропуск: {}", eventGraphRelativePath);
        }
        staged |= stageDocumentationLinkArtifacts();
        if (!staged) {
            return false;
        }
        try {
            gitCommandService.createCommit(null);
            return true;
        } catch (GitExceptionNoChanges e) {
            log.info("git commit: изменений нет, граф обновлён только в памяти: {}", e.getMessage());
            return false;
        }
    }

    /**
     * Runs on the executor bean named asyncTaskExecutor when called through the Spring proxy; a
     * call from inside this class runs synchronously. A failure while saving the graph ends the
     * task before specification generation. Because the method returns void, that exception goes
     * to Spring's uncaught async exception handler, not to the caller.
     */
    @Async("asyncTaskExecutor")
    public void saveAllAsync(UUID repositoryUuid, EventGraphDTO graph, boolean generateSpecs) {
        log.info("[ASYNC] Запуск фонового сохранения в репозиторий: {}", repositoryUuid);
        saveEventGraphToFile(repositoryUuid, graph);
        if (generateSpecs) {
            // After a successful save, memory already holds this graph, so generation works from
            // the graph just saved.
            generateAndSaveSpecifications(repositoryUuid, graph);
        }
        log.info("[ASYNC] Фоновое сохранение в репозиторий завершено");
    }

    /**
     * A null graph is written as a fresh empty graph, and the file is always overwritten in full.
     * The returned path uses forward slashes on every OS: on Windows, Paths.get yields
     * "_eventgraph\eventgraph.json", which becomes "_eventgraph/eventgraph.json" for git.
     */
    private String saveEventGraphToRepository(UUID repositoryUuid, EventGraphDTO eventGraphDTO) throws IOException {
        EventGraphDTO graphToSave = eventGraphDTO;
        if (graphToSave == null) {
            log.info("EventGraph is null, creating empty graph for save");
            graphToSave = createEmptyGraph();
        }
        Path repoBaseDir = getRepositoryPath(repositoryUuid).resolve(EVENT_GRAPH_DIRECTORY);

        if (!Files.exists(repoBaseDir)) {
            Files.createDirectories(repoBaseDir);
        }

        Path filePath = repoBaseDir.resolve(EVENT_GRAPH_FILE_NAME);
        objectMapper.writeValue(filePath.toFile(), graphToSave);

        return Paths.get(EVENT_GRAPH_DIRECTORY, EVENT_GRAPH_FILE_NAME).toString()
                .replace("\\", "/");
    }

    /**
     * The index file is always offered to git add. _page_links.json is offered only when it exists
     * at the root of the default clone, which is where it is looked for even when a repository id
     * was given. Returns whether either file was staged.
     */
    private boolean stageDocumentationLinkArtifacts() throws IOException {
        boolean staged = false;
        try {
            gitCommandService.addFile(IndexJsonService.INDEX_FILE_NAME);
            staged = true;
        } catch (GitExceptionNoChanges e) {
            log.info("git add: {} без изменений", IndexJsonService.INDEX_FILE_NAME);
        }

        Path repoPath = Paths.get(localGitRepositoryService.getRepositoryLocalPath()).normalize();

        Path pageLinks = repoPath.resolve("_page_links.json");
        if (Files.exists(pageLinks)) {
            try {
                gitCommandService.addFile("_page_links.json");
                staged = true;
            } catch (GitExceptionNoChanges e) {
                log.info("git add: _page_links.json без изменений");
            }
        }

        return staged;
    }

    /**
     * Works only from the graph in memory; an absent or node-less graph gives an empty list. A
     * null service id selects every service, and an IOException from writing is rethrown
     * unchecked.
     */
    public List<String> saveSpecificationsToRepository(UUID repositoryUuid, UUID serviceNodeId) {
        EventGraphDTO graph = eventGraphStorage.getGraph();

        if (graph == null || graph.getNodes() == null || graph.getNodes().isEmpty()) {
            log.info("No event graph found in memory or graph is empty - skipping specifications generation");
            return Collections.emptyList();
        }

        try {
            return saveSpecificationsToRepository(graph, repositoryUuid, serviceNodeId);
        } catch (IOException e) {
            log.error("Ошибка сохранения спецификаций: {}", e.getMessage(), e);
            throw new RuntimeException("Ошибка сохранения спецификаций: " + e.getMessage(), e);
        }
    }

    /**
     * Writes one <name>.json per selected service from specService's output. A blank spec or a
     * parse error is only logged for that service. An IOException stops the whole loop and leaves
     * files already written in place; it comes from a blank name or a name that resolves outside
     * the directory. Example: the name "../x" gives "_specifications/../x.json", which normalizes
     * to the repository root and is rejected.
     */
    private List<String> saveSpecificationsToRepository(EventGraphDTO graph,
                                                        UUID repositoryUuid,
                                                        UUID serviceNodeId) throws IOException {
        if (graph == null || graph.getNodes() == null) {
            log.warn("No event graph found in memory");
            return Collections.emptyList();
        }

        List<NodeDTO> servicesToSave = graph.getNodes().stream()
                .filter(n -> NodeDTO.TypeEnum.SERVICE.equals(n.getType()))
                .filter(n -> serviceNodeId == null || n.getId().equals(serviceNodeId))
                .toList();

        if (servicesToSave.isEmpty()) {
            if (serviceNodeId != null) {
                log.warn("Service with UUID {} not found in graph", serviceNodeId);
            } else {
                log.warn("No services found in graph");
            }
            return Collections.emptyList();
        }

        Path repoBaseDir = getRepositoryPath(repositoryUuid).resolve(SPECIFICATIONS_DIRECTORY);
        if (!Files.exists(repoBaseDir)) {
            Files.createDirectories(repoBaseDir);
        }

        List<String> savedFilePaths = new ArrayList<>();

        for (NodeDTO serviceNode : servicesToSave) {
            try {
                String specJson = specService.getSpecByServiceId(graph, serviceNode.getId());

                if (specJson != null && !specJson.isBlank()) {
                    if (serviceNode.getName() == null || serviceNode.getName().isBlank()) {
                        throw new IOException("Имя сервиса пустое, невозможно сохранить спецификацию");
                    }
                    String fileName = serviceNode.getName() + ".json";
                    Path filePath = repoBaseDir.resolve(fileName).normalize();
                    if (!filePath.startsWith(repoBaseDir) || filePath.equals(repoBaseDir)) {
                        throw new IOException("Недопустимое имя файла спецификации: " + fileName);
                    }
                    Files.writeString(filePath, specJson);
                    // The returned path is repository-relative with forward slashes, the form git
                    // add receives in generateAndSaveSpecifications.
                    String relativePath = Paths.get(SPECIFICATIONS_DIRECTORY, fileName)
                            .toString()
                            .replace("\\", "/");
                    savedFilePaths.add(relativePath);
                    log.info("Saved generated specification for service: {} -> {}",
                            serviceNode.getName(), relativePath);
                } else {
                    log.warn("Failed to get specification for service: {}", serviceNode.getName());
                }
            } catch (OpenAPISpecParseException e) {
                log.error("Failed to parse specification for service: {}. Error: {}",
                        serviceNode.getName(), e.getMessage(), e);
            }
        }

        log.info("Saved {} generated specifications to repository", savedFilePaths.size());
        return savedFilePaths;
    }

    /**
     * Wraps checked IOExceptions from reading or writing the graph file in a RuntimeException. The
     * internal method's fallbacks and side effects apply unchanged.
     */
    public EventGraphDTO importEventGraphFromRepository(UUID repositoryUuid, boolean merge) {
        log.info("Starting import event graph from repository. repositoryUuid: {}, merge: {}", repositoryUuid, merge);

        try {
            return importEventGraphFromRepositoryInternal(repositoryUuid, merge);
        } catch (IOException e) {
            log.error("Ошибка импорта графа: {}", e.getMessage(), e);
            throw new RuntimeException("Ошибка импорта графа: " + e.getMessage(), e);
        }
    }

    /**
     * Reads the graph file without merging or writing it back, fills in missing node, link and
     * event lists, and replaces the in-memory graph. A missing file still succeeds and stores an
     * empty graph.
     */
    public EventGraphDTO loadEventGraphForLinking(UUID repositoryUuid) {
        try {
            final EventGraphDTO graph = readEventGraphFromLocalRepository(repositoryUuid);
            ensureGraphStructure(graph);
            eventGraphStorage.save(graph);
            log.info("Граф загружен в память для связывания: {}", graph.getName());
            return graph;
        } catch (IOException e) {
            log.error("Ошибка загрузки графа для связывания: {}", e.getMessage(), e);
            throw new RuntimeException("Ошибка загрузки графа для связывания: " + e.getMessage(), e);
        }
    }

    /**
     * A missing file yields the empty graph rather than an error. A present file is parsed with
     * the shared mapper, and its documentation paths are normalized before return.
     */
    private EventGraphDTO readEventGraphFromLocalRepository(UUID repositoryUuid) throws IOException {
        final String repoLocalPath = resolveLocalRepositoryPath(repositoryUuid);
        final Path graphFilePath = Paths.get(repoLocalPath).toAbsolutePath().normalize()
                .resolve(EVENT_GRAPH_DIRECTORY)
                .resolve(EVENT_GRAPH_FILE_NAME);
        if (!Files.exists(graphFilePath)) {
            log.warn("Файл графа не найден: {}. Используется пустой граф.", graphFilePath);
            return createEmptyGraph();
        }
        log.info("Чтение графа из файла: {}", graphFilePath);
        final EventGraphDTO graph = objectMapper.readValue(graphFilePath.toFile(), EventGraphDTO.class);
        DocumentationLinkPaths.normalizeEventGraphDocumentationPaths(graph);
        return graph;
    }

    /**
     * Uses the configured repository's local path only when that repository exists, is enabled and
     * has a non-blank path. Any other case falls back to the default clone, which must exist or an
     * IllegalStateException is thrown.
     */
    private String resolveLocalRepositoryPath(UUID repositoryUuid) {
        if (repositoryUuid != null) {
            final GitRepo gitRepo = gitRepositoryService.getById(repositoryUuid.toString());
            if (gitRepo != null && Boolean.TRUE.equals(gitRepo.getEnabled())
                    && gitRepo.getLocalPath() != null && !gitRepo.getLocalPath().isBlank()) {
                return gitRepo.getLocalPath();
            }
        }
        if (!localGitRepositoryService.isRepositoryExists()) {
            throw new IllegalStateException("Репозиторий документации не клонирован");
        }
        return localGitRepositoryService.getRepositoryLocalPath();
    }

    private static void ensureGraphStructure(EventGraphDTO graph) {
        if (graph.getNodes() == null) {
            graph.setNodes(new ArrayList<>());
        }
        if (graph.getLinks() == null) {
            graph.setLinks(new ArrayList<>());
        }
        if (graph.getEvents() == null) {
            graph.setEvents(new ArrayList<>());
        }
    }

    /**
     * Resolves which repository to read, then reads the graph, optionally merges it, and stores
     * it. An unknown, disabled or path-less repository id is reset to null, and the default clone
     * is used. Under the cloud profile the file is fetched through AdminService on the current
     * branch and returned at once, with no merge, memory save or write-back. Locally, a missing
     * file returns an empty graph with events unset, leaving memory untouched. Otherwise the
     * parsed graph, merged when requested, replaces memory; with a valid id it is also rewritten
     * and staged, not committed.
     */
    private EventGraphDTO importEventGraphFromRepositoryInternal(UUID repositoryUuid, boolean merge) throws IOException {
        log.info("=== importEventGraphFromRepositoryInternal: repositoryUuid={}, merge={} ===", repositoryUuid, merge);

        boolean isCloudProfile = false;
        for (String profile : environment.getActiveProfiles()) {
            if (Profiles.CLOUD.equals(profile)) {
                isCloudProfile = true;
                break;
            }
        }

        String repoLocalPath = null;
        if (repositoryUuid != null) {
            GitRepo gitRepo = gitRepositoryService.getById(repositoryUuid.toString());
            if (gitRepo == null) {
                log.warn("Repository with UUID {} not found - using default repository", repositoryUuid);
                repositoryUuid = null;
            } else if (!Boolean.TRUE.equals(gitRepo.getEnabled())) {
                log.warn("Repository with UUID {} is not enabled - using default repository", repositoryUuid);
                repositoryUuid = null;
            } else if (!isCloudProfile) {
                repoLocalPath = gitRepo.getLocalPath();
                if (repoLocalPath == null || repoLocalPath.isBlank()) {
                    log.warn("Repository local path is not configured for UUID {} - using default repository", repositoryUuid);
                    repositoryUuid = null;
                    repoLocalPath = null;
                }
            }
        }

        if (isCloudProfile) {
            AdminService adminService = adminServiceFactory.getObject();
            BranchService branchService = branchServiceFactory.getObject();
            BranchInfo branch = branchService.getCurrentBranch();

            String path = "%s/%s".formatted(EVENT_GRAPH_DIRECTORY, EVENT_GRAPH_FILE_NAME);
            log.info("Reading event graph from file: {}", path);
            // repositoryUuid may be null here if the checks above rejected the given id.
            String file = adminService.getFileContentRaw(repositoryUuid, path, branch.getName());

            EventGraphDTO importedGraph = objectMapper.readValue(file, EventGraphDTO.class);
            log.info("Imported event graph: {}, nodes: {}", importedGraph.getName(),
                    importedGraph.getNodes() != null ? importedGraph.getNodes().size() : 0);
            return importedGraph;
        }

        if (repositoryUuid == null) {
            if (!localGitRepositoryService.isRepositoryExists()) {
                log.error("Repository not cloned - cannot import graph");
                throw new IllegalStateException("Repository not cloned");
            }
            repoLocalPath = localGitRepositoryService.getRepositoryLocalPath();
            log.info("Using default repository for import: {}", repoLocalPath);
        }

        Path repoBaseDir = Paths.get(repoLocalPath)
                .toAbsolutePath()
                .normalize()
                .resolve(EVENT_GRAPH_DIRECTORY);

        log.info("Looking for event graph in: {}", repoBaseDir);

        Path graphFilePath = repoBaseDir.resolve(EVENT_GRAPH_FILE_NAME);

        if (!Files.exists(graphFilePath)) {
            log.warn("Event graph file not found: {}. Returning empty graph.", graphFilePath);
            EventGraphDTO emptyGraph = new EventGraphDTO();
            emptyGraph.setName("empty-graph");
            emptyGraph.setNodes(new ArrayList<>());
            emptyGraph.setLinks(new ArrayList<>());
            return emptyGraph;
        }

        log.info("Reading event graph from file: {}", graphFilePath);

        EventGraphDTO importedGraph = objectMapper.readValue(graphFilePath.toFile(), EventGraphDTO.class);
        log.info("Imported event graph: {}, nodes: {}", importedGraph.getName(),
                importedGraph.getNodes() != null ? importedGraph.getNodes().size() : 0);

        // When merging, the stored graph is the base and the imported graph is merged into it. A
        // NullPointerException from an empty store is treated like no stored graph.
        if (merge) {
            EventGraphDTO currentGraph = null;

            try {
                currentGraph = eventGraphStorage.getGraph();
                log.info("Current graph from storage: {}", currentGraph != null ? currentGraph.getName() : "null");
            } catch (NullPointerException e) {
                log.warn("Graph storage is empty, using imported graph as is");
            }

            if (currentGraph != null) {
                log.info("Merging imported graph with current graph");
                importedGraph = EventGraphFacade.merge(currentGraph, importedGraph, messageHelper);
            }
        }

        eventGraphStorage.save(importedGraph);
        log.info("Event graph saved to storage");

        if (repositoryUuid != null) {
            try {
                // This rewrites the same file it was read from, reformatted by the shared mapper
                // and, after a merge, with the stored graph's content. GitExceptionNoChanges here
                // only means the file already matched.
                String relativeFilePath = saveEventGraphToRepository(repositoryUuid, importedGraph);
                gitCommandService.addFile(relativeFilePath);
                log.info("Imported graph saved to repository: {}", relativeFilePath);
            } catch (GitExceptionNoChanges e) {
                log.info("No changes to add for imported graph (already committed): {}", e.getMessage());
            }
        }

        log.info("Event graph imported successfully");

        return importedGraph;
    }


    /**
     * Returns the given object itself, not a copy; only a null produces a new EventGraphDTO.
     */
    private EventGraphDTO initGraph(EventGraphDTO existingGraph) {
        return existingGraph != null ? existingGraph : new EventGraphDTO();
    }

    /**
     * When every item produced an error, the merged graph is discarded, and the original graph (or
     * a new one) carries the errors. Otherwise validator errors are appended, and the list is
     * attached to the merged graph only if it is non-empty. Validator findings are added after the
     * comparison, so they never trigger the all-failed branch.
     */
    private EventGraphDTO handleResult(EventGraphDTO updatedGraph, List<ErrorDTO> errors, int totalItems, EventGraphDTO originalGraph) {
        if (errors.size() == totalItems) {
            log.warn(messageHelper.getMessage(AppCodeMessageKey.WARN_ALL_ITEMS_HAD_ERRORS));
            EventGraphDTO resultGraph = initGraph(originalGraph);
            resultGraph.setErrors(errors);
            return resultGraph;
        }

        errors.addAll(EventGraphDTOValidator.collectEventGraphErrors(updatedGraph));

        if (!errors.isEmpty()) {
            updatedGraph.setErrors(errors);
        }
        return updatedGraph;
    }


    /**
     * The suffix check is case-sensitive, so "api.YAML" is read with the JSON mapper. A new mapper
     * is built on each call, without the Java time settings of the shared one.
     */
    private ObjectMapper getObjectMapperByFilename(String filename) {
        if (filename != null && (filename.endsWith(".yaml") || filename.endsWith(".yml"))) {
            return new ObjectMapper(new YAMLFactory());
        }
        return new ObjectMapper();
    }

    /**
     * Regenerates all service specifications from the in-memory graph, seeding memory with the
     * given graph only when it is empty. An empty graph deletes every top-level spec file and
     * reports an empty result. Otherwise stale files are deleted, and each service's spec is
     * written, staged and committed with a null message. The list is then announced with branch
     * and duration. Git and IllegalStateException failures are reported over the websocket and not
     * rethrown. When no file was written, the method returns without sending any message.
     */
    public void generateAndSaveSpecifications(UUID repositoryUuid, EventGraphDTO eventGraphDTO) {
        log.info("Starting generation of specifications for repository: {}", repositoryUuid);
        long startTime = System.currentTimeMillis();

        try {
            if (eventGraphStorage.getGraph() == null) {
                eventGraphStorage.save(eventGraphDTO);
            }

            // From here on the stored graph is used, so the argument is ignored whenever memory
            // already held a graph.
            EventGraphDTO currentGraph = eventGraphStorage.getGraph();
            if (currentGraph == null || currentGraph.getNodes() == null || currentGraph.getNodes().isEmpty()) {
                log.info("Event graph is empty, cleaning up specifications");
                // A null stored graph is replaced by an empty one, so cleanup sees no service
                // names and removes every spec file.
                cleanupObsoleteSpecifications(currentGraph != null ? currentGraph : createEmptyGraph(), repositoryUuid);
                graphWebSocketSender.sendSpecificationsGenerated(repositoryUuid, List.of(), "main",
                        System.currentTimeMillis() - startTime);
                return;
            }

            cleanupObsoleteSpecifications(currentGraph, repositoryUuid);

            // The public overload reads memory again and wraps IOExceptions in RuntimeException.
            // Neither catch below handles that exception, so it leaves this method.
            List<String> filePaths = saveSpecificationsToRepository(repositoryUuid, null);

            if (filePaths.isEmpty()) {
                log.warn("No specifications generated");
                return;
            }

            for (String filePath : filePaths) {
                try {
                    gitCommandService.addFile(filePath);
                } catch (GitExceptionNoChanges e) {
                    log.info("git add: спецификация без изменений: {}", filePath);
                }
            }

            try {
                gitCommandService.createCommit(null);
            } catch (GitExceptionNoChanges e) {
                log.info("git commit: спецификации без изменений");
            }

            long generationTime = System.currentTimeMillis() - startTime;
            String branch = gitCommandService.getCurrentBranch();

            log.info("Successfully generated and saved {} specifications in {} ms", filePaths.size(), generationTime);

            graphWebSocketSender.sendSpecificationsGenerated(repositoryUuid, filePaths, branch, generationTime);

        } catch (GitException e) {
            log.error("Failed to generate specifications: {}", e.getMessage(), e);
            graphWebSocketSender.sendSpecificationsGenerationFailed(e.getMessage());
        } catch (IllegalStateException e) {
            log.error("Failed to generate specifications: {}", e.getMessage(), e);
            graphWebSocketSender.sendSpecificationsGenerationFailed(e.getMessage());
        }
    }

    /**
     * Counts node and link differences by id between this graph and storage's previous graph.
     * Without a usable previous graph, every current node and link counts as added. Entries with
     * null ids are ignored on both sides. Example: previous nodes {A, B} and current {B renamed,
     * C} give 1 added, 1 modified and 1 deleted. Ids must be unique within each list, because
     * Collectors.toMap throws IllegalStateException on a duplicate key.
     */
    private GraphChangeStats calculateGraphChanges(EventGraphDTO currentGraph) {
        EventGraphDTO previousGraph = eventGraphStorage.getPreviousGraph();

        if (previousGraph == null || previousGraph.getNodes() == null || previousGraph.getLinks() == null) {
            return GraphChangeStats.builder()
                    .nodesAdded(currentGraph.getNodes() != null ? currentGraph.getNodes().size() : 0)
                    .nodesModified(0)
                    .nodesDeleted(0)
                    .linksAdded(currentGraph.getLinks() != null ? currentGraph.getLinks().size() : 0)
                    .linksModified(0)
                    .linksDeleted(0)
                    .build();
        }

        Map<UUID, NodeDTO> previousNodesById = previousGraph.getNodes().stream()
                .filter(node -> node.getId() != null)
                .collect(Collectors.toMap(NodeDTO::getId, node -> node));

        Map<UUID, NodeDTO> currentNodesById = currentGraph.getNodes().stream()
                .filter(node -> node.getId() != null)
                .collect(Collectors.toMap(NodeDTO::getId, node -> node));

        Map<UUID, LinkDTO> previousLinksById = previousGraph.getLinks().stream()
                .filter(link -> link.getId() != null)
                .collect(Collectors.toMap(LinkDTO::getId, link -> link));

        Map<UUID, LinkDTO> currentLinksById = currentGraph.getLinks().stream()
                .filter(link -> link.getId() != null)
                .collect(Collectors.toMap(LinkDTO::getId, link -> link));

        int nodesAdded = 0;
        int nodesModified = 0;
        int nodesDeleted = 0;

        for (Map.Entry<UUID, NodeDTO> entry : currentNodesById.entrySet()) {
            UUID nodeId = entry.getKey();
            NodeDTO currentNode = entry.getValue();

            if (!previousNodesById.containsKey(nodeId)) {
                nodesAdded++;
            } else {
                NodeDTO previousNode = previousNodesById.get(nodeId);
                if (isNodeModified(currentNode, previousNode)) {
                    nodesModified++;
                }
            }
        }

        for (UUID nodeId : previousNodesById.keySet()) {
            if (!currentNodesById.containsKey(nodeId)) {
                nodesDeleted++;
            }
        }

        int linksAdded = 0;
        int linksModified = 0;
        int linksDeleted = 0;

        for (Map.Entry<UUID, LinkDTO> entry : currentLinksById.entrySet()) {
            UUID linkId = entry.getKey();
            LinkDTO currentLink = entry.getValue();

            if (!previousLinksById.containsKey(linkId)) {
                linksAdded++;
            } else {
                LinkDTO previousLink = previousLinksById.get(linkId);
                if (isLinkModified(currentLink, previousLink)) {
                    linksModified++;
                }
            }
        }

        for (UUID linkId : previousLinksById.keySet()) {
            if (!currentLinksById.containsKey(linkId)) {
                linksDeleted++;
            }
        }

        return GraphChangeStats.builder()
                .nodesAdded(nodesAdded)
                .nodesModified(nodesModified)
                .nodesDeleted(nodesDeleted)
                .linksAdded(linksAdded)
                .linksModified(linksModified)
                .linksDeleted(linksDeleted)
                .build();
    }

    /**
     * Only these five fields count. Changes elsewhere in a node, such as its HTTP bodies or spec
     * path, leave it unmodified in the statistics.
     */
    private boolean isNodeModified(NodeDTO current, NodeDTO previous) {
        return !Objects.equals(current.getName(), previous.getName())
                || !Objects.equals(current.getType(), previous.getType())
                || !Objects.equals(current.getNodeDescription(), previous.getNodeDescription())
                || !Objects.equals(current.getNodeUrl(), previous.getNodeUrl())
                || !Objects.equals(current.getBrokerType(), previous.getBrokerType());
    }

    /**
     * Only endpoints, event and group are compared; changes to other link fields are not counted
     * as modifications.
     */
    private boolean isLinkModified(LinkDTO current, LinkDTO previous) {
        return !Objects.equals(current.getFromId(), previous.getFromId())
                || !Objects.equals(current.getToId(), previous.getToId())
                || !Objects.equals(current.getEventId(), previous.getEventId())
                || !Objects.equals(current.getGroup(), previous.getGroup());
    }

    /**
     * Deletes each top-level .json file in _specifications whose name, minus ".json", is not a
     * current service name; "orders.json" matches service "orders". Files.list is not recursive,
     * so import bundles in subdirectories are not touched. A failed delete is logged and the scan
     * continues. IOExceptions are logged, while the IllegalStateException from getRepositoryPath
     * propagates.
     */
    private void cleanupObsoleteSpecifications(EventGraphDTO currentGraph, UUID repositoryUuid) {
        try {
            Path specsDir = getRepositoryPath(repositoryUuid).resolve(SPECIFICATIONS_DIRECTORY);

            if (!Files.exists(specsDir)) {
                return;
            }

            Set<String> currentServiceNames = currentGraph.getNodes().stream()
                    .filter(node -> NodeDTO.TypeEnum.SERVICE.equals(node.getType()))
                    .map(NodeDTO::getName)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toSet());

            try (Stream<Path> stream = Files.list(specsDir)) {
                stream
                        .filter(path -> path.toString().endsWith(".json"))
                        .forEach(path -> {
                            String fileName = path.getFileName().toString();
                            // lastIndexOf strips only the final suffix, so "a.json.json" is
                            // compared as "a.json".
                            String serviceName = fileName.substring(0, fileName.lastIndexOf(".json"));

                            if (!currentServiceNames.contains(serviceName)) {
                                try {
                                    Files.delete(path);
                                    log.info("Deleted obsolete specification: {}", fileName);
                                } catch (IOException e) {
                                    log.error("Failed to delete obsolete specification {}: {}", fileName, e.getMessage());
                                }
                            }
                        });
            }
        } catch (IOException e) {
            log.error("Failed to cleanup obsolete specifications: {}", e.getMessage(), e);
        }
    }

    /**
     * A given id must name an enabled repository with a local path, or IllegalStateException is
     * thrown. A null id means the default clone's local path. The result is absolute and
     * normalized, so the later startsWith check in saveSpecificationsToRepository compares like
     * with like.
     */
    private Path getRepositoryPath(UUID repositoryUuid) throws IOException {
        String localPath;

        if (repositoryUuid != null) {
            GitRepo gitRepo = gitRepositoryService.getById(repositoryUuid.toString());
            if (gitRepo == null) {
                throw new IllegalStateException("Repository with UUID " + repositoryUuid + " not found");
            }
            if (!Boolean.TRUE.equals(gitRepo.getEnabled())) {
                throw new IllegalStateException("Repository with UUID " + repositoryUuid + " is not enabled");
            }
            localPath = gitRepo.getLocalPath();
            if (localPath == null || localPath.isBlank()) {
                throw new IllegalStateException("Repository local path is not configured");
            }
        } else {
            localPath = localGitRepositoryService.getRepositoryLocalPath();
        }

        return Paths.get(localPath).toAbsolutePath().normalize();
    }

    /**
     * Pairs the merged graph with the service name taken from the spec's own graph before the
     * merge.
     */
    private record SingleOpenApiAddOutcome(EventGraphDTO mergedGraph, String serviceNameFromSpec) {}
}
