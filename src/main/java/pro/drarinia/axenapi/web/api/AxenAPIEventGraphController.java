/*
 * Exposes the event-graph HTTP endpoints, and each handler does little work of its own. Each one
 * checks its request, hands the work to EventGraphService, SpecService, PathsService or the git
 * services, and turns the result into an HTTP status and body. Error bodies are BaseResponse
 * objects whose code comes from an AppCodeMessageKey and whose text MessageHelper resolves from
 * that key's message key. The graph lives in EventGraphService's memory and in the repository:
 * saveEventGraph writes to memory first and to the repository only asynchronously, while
 * saveSpecificationsToRepository reads the graph back from the repository, writes spec files and
 * then stages each file with git.
 */
package pro.drarinia.axenapi.web.api;

import jakarta.validation.Valid;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import pro.drarinia.axenapi.web.entity.AppCodeMessage;
import pro.drarinia.axenapi.web.entity.spec.SpecDependencyAnalysisResult;
import pro.drarinia.axenapi.web.exception.BadRequestException;
import pro.drarinia.axenapi.web.exception.git.GitExceptionNoChanges;
import pro.drarinia.axenapi.web.model.AddServiceToGraphFromPathRequest;
import pro.drarinia.axenapi.web.model.AnalyzeDependenciesRequest;
import pro.drarinia.axenapi.web.model.BaseResponse;
import pro.drarinia.axenapi.web.model.CalculateAllPathsPost200Response;
import pro.drarinia.axenapi.web.model.CalculateAllPathsPostRequest;
import pro.drarinia.axenapi.web.model.EventGraphDTO;
import pro.drarinia.axenapi.web.model.GenerateSpecPost200Response;
import pro.drarinia.axenapi.web.model.GetEventGraphResponse;
import pro.drarinia.axenapi.web.model.GetServiceSpecificationPost200Response;
import pro.drarinia.axenapi.web.model.GetServiceSpecificationPostRequest;
import pro.drarinia.axenapi.web.model.LinkDTO;
import pro.drarinia.axenapi.web.model.SaveEventGraphToRepoResponse;
import pro.drarinia.axenapi.web.model.SaveSpecificationsToRepoRequest;
import pro.drarinia.axenapi.web.model.SaveSpecificationsToRepoResponse;
import pro.drarinia.axenapi.web.model.SpecificationDependencyAnalysis;
import pro.drarinia.axenapi.web.model.UpdateServiceSpecificationPostRequest;
import pro.drarinia.axenapi.web.service.EventGraphService;
import pro.drarinia.axenapi.web.service.MessageHelper;
import pro.drarinia.axenapi.web.service.PathsService;
import pro.drarinia.axenapi.web.service.SpecDependencyAnalysisMapper;
import pro.drarinia.axenapi.web.service.docs.SpecService;
import pro.drarinia.axenapi.web.service.git.GitCommandService;
import pro.drarinia.axenapi.web.service.git.LocalGitRepositoryService;
import pro.drarinia.axenapi.web.validate.CalculateAllPathsValidator;

import static pro.drarinia.axenapi.web.entity.AppCodeMessageKey.ERROR_INVALID_EVENT_GRAPH_DTO;
import static pro.drarinia.axenapi.web.entity.AppCodeMessageKey.REPOSITORY_NOT_CLONED;
import static pro.drarinia.axenapi.web.entity.AppCodeMessageKey.RESP_ERROR_INVALID_REQ_PARAMS;
import static pro.drarinia.axenapi.web.entity.AppCodeMessageKey.RESP_ERROR_SPEC_GEN_NULL;
import static pro.drarinia.axenapi.web.entity.AppCodeMessageKey.RESP_OK_PATH_FOUND_FROM_TO;
import static pro.drarinia.axenapi.web.entity.AppCodeMessageKey.RESP_OK_PATH_NO_FOUND_FROM_TO;

@Slf4j
@RestController
@RequiredArgsConstructor
@Validated
public class AxenAPIEventGraphController implements EventGraphApi {

    /**
     * Turns message keys, plus optional arguments, into the text placed in response bodies.
     */
    private final MessageHelper messageHelper;
    private final SpecService specService;
    private final EventGraphService eventGraphService;
    /**
     * Used only to stage generated specification files.
     */
    private final GitCommandService gitCommandService;
    /**
     * Consulted only to confirm a local clone exists before spec files are written.
     */
    private final LocalGitRepositoryService localGitRepositoryService;
    private final PathsService pathsService;

    @Override
    public ResponseEntity addServiceToGraphPost(@RequestPart("files") List<MultipartFile> files,
                                                @RequestPart("eventGraph") @Valid EventGraphDTO eventGraph) {
        // The service receives both the uploaded files and the client's current graph, and returns
        // the graph it built from them.
        EventGraphDTO updatedGraph = eventGraphService.addServiceToGraph(files, eventGraph);

        // Проверка на ошибки (например, если граф не изменился)
        if (updatedGraph.equals(eventGraph)) {
            // A result equal to the input graph is taken to mean nothing was added, so the
            // unchanged graph goes back with 400 rather than a BaseResponse error body.
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(updatedGraph);
        }

        return ResponseEntity.ok(updatedGraph);
    }

    @Override
    public ResponseEntity<Void> addServiceToGraphFromPathPost(@Valid @RequestBody AddServiceToGraphFromPathRequest request) {
        // A path made only of spaces, such as "   ", counts as missing, and the 400 is sent with
        // no body.
        if (request == null
            || request.getMainSpecPath() == null
            || request.getMainSpecPath().isBlank()) {
            return ResponseEntity.badRequest().build();
        }
        eventGraphService.addServiceToGraphFromPath(request.getMainSpecPath());
        // The graph the service produces is not returned; the client only gets 201 with an empty
        // body.
        return ResponseEntity.status(HttpStatus.CREATED).build();
    }

    @Override
    public ResponseEntity<SpecificationDependencyAnalysis> analyzeDependenciesPost(AnalyzeDependenciesRequest request) {
        // Uses the same null/blank test as addServiceToGraphFromPathPost, so a blank mainSpecPath
        // gives an empty 400 before any analysis runs.
        if (request != null && request.getMainSpecPath() != null && !request.getMainSpecPath().isBlank()) {
            SpecDependencyAnalysisResult result = eventGraphService.analyzeSpecificationDependencies(request.getMainSpecPath());
            // The internal analysis result is converted to the API model before it is sent, so the
            // internal type never reaches the response.
            return ResponseEntity.ok(SpecDependencyAnalysisMapper.toApiModel(result));
        } else {
            return ResponseEntity.badRequest().build();
        }
    }

    @Override
    public ResponseEntity calculateAllPathsPost(@Valid CalculateAllPathsPostRequest request) {
        // 1. Валидация запроса
        if (CalculateAllPathsValidator.isInvalid(request)) {
            // This body sets only code and message, not status, unlike the error bodies built
            // further down.
            return ResponseEntity.badRequest().body(
                    BaseResponse.builder()
                            .message(messageHelper.getMessage(RESP_ERROR_INVALID_REQ_PARAMS.getMessageKey()))
                            .code(RESP_ERROR_INVALID_REQ_PARAMS.getCode())
                            .build()
            );
        }

        // 2. Валидация графа событий
        GenerateSpecPost200Response validationResponse =
                specService.validateAndGenerateSpec(request.getEventGraph(), "json");

        // The spec generated in "json" format serves only as a validity check and is then thrown
        // away; any status other than the exact string "OK", null included, gives 400 carrying the
        // service's own code and message.
        if (!"OK".equals(validationResponse.getStatus())) {
            return ResponseEntity.badRequest().body(
                    BaseResponse.builder()
                            .message(validationResponse.getMessage())
                            .code(validationResponse.getCode())
                            .build()
            );
        }

        // 3. Поиск путей в графе
        List<List<LinkDTO>> paths = pathsService.findAllPaths(
                request.getEventGraph(),
                request.getFrom(),
                request.getTo()
        );
        // Tags are collected across all found paths into a Set, so a tag shared by several paths
        // appears once.
        Set<String> uniqueTags = pathsService.extractUniqueTags(paths);

        // 4. Формирование ответа
        AppCodeMessage codeMessage;
        // Finding no path is still a 200 response; only the code and message change.
        if (paths.isEmpty()) {
            codeMessage = RESP_OK_PATH_NO_FOUND_FROM_TO.withArgs(request.getFrom(), request.getTo());
        } else {
            // The "found" message takes the path count as its first argument, so 3 paths from A to
            // B give withArgs(3, A, B), while the "not found" message gets only (A, B).
            codeMessage = RESP_OK_PATH_FOUND_FROM_TO.withArgs(paths.size(), request.getFrom(), request.getTo());
        }

        // Both the code and the localized message come from the one AppCodeMessage chosen above,
        // and its stored arguments fill the message placeholders.
        return ResponseEntity.ok(CalculateAllPathsPost200Response.builder()
                .paths(paths)
                .uniqueTags(uniqueTags)
                .code(codeMessage.getEnumItem().getCode())
                .message(messageHelper.getMessage(
                        codeMessage.getEnumItem().getMessageKey(),
                        codeMessage.getArgs()
                ))
                .build());
    }

    @Override
    public ResponseEntity getServiceSpecificationPost(@Valid GetServiceSpecificationPostRequest getServiceSpecificationPostRequest) {
        EventGraphDTO eventGraph = getServiceSpecificationPostRequest.getEventGraph();
        UUID serviceNodeId = getServiceSpecificationPostRequest.getServiceNodeId();
        // The service looks up the node by its id inside the graph sent in the request, and the
        // resulting spec text is returned as is with 200.
        String specByServiceId = specService.getSpecByServiceId(eventGraph, serviceNodeId);

        return ResponseEntity.status(HttpStatus.OK).body(GetServiceSpecificationPost200Response.builder()
                .serviceNodeId(serviceNodeId)
                .specification(specByServiceId)
                .build());
    }

    @Override
    public ResponseEntity updateServiceSpecificationPost(UpdateServiceSpecificationPostRequest request) {
        // The whole request goes to the service, which returns the full updated graph rather than
        // just the changed service.
        EventGraphDTO updatedGraph = eventGraphService.updateServiceSpecification(request);
        return ResponseEntity.ok(updatedGraph);
    }

    /**
     * Сохраняет граф событий в память и опционально в репозиторий.
     * <p>
     * Сохранение в репозиторий происходит асинхронно.
     * </p>
     *
     * @param eventGraphDTO      DTO графа событий для сохранения
     * @param repositoryUuid     UUID репозитория (обязателен, если saveToRepository=true)
     * @param saveToRepository   Если true, граф сохраняется также в репозиторий
     * @param autoGenerateSpecs  Если true, спецификации генерируются автоматически
     * @return ResponseEntity с результатом сохранения
     * @see SaveEventGraphToRepoResponse
     */
    @Override
    public ResponseEntity<SaveEventGraphToRepoResponse> saveEventGraph(EventGraphDTO eventGraphDTO,
                                                                       UUID repositoryUuid,
                                                                       Boolean saveToRepository,
                                                                       Boolean autoGenerateSpecs) {
        log.info("Сохранение графа событий: repositoryUuid={}, saveToRepository={}, autoGenerateSpecs={}",
                repositoryUuid, saveToRepository, autoGenerateSpecs);

        // Валидация параметров
        // autoGenerateSpecs может работать как с saveToRepository=true, так и с saveToRepository=false
        // saveToRepository=true требует repositoryUuid
        if (Boolean.TRUE.equals(saveToRepository) && repositoryUuid == null) {
            // Only saveToRepository=true requires a repositoryUuid; autoGenerateSpecs=true without
            // one passes this check and just skips the asynchronous step below.
            log.error("saveToRepository=true, но repositoryUuid не указан");
            return ResponseEntity.badRequest().body(
                    SaveEventGraphToRepoResponse.builder()
                            .status("ERROR")
                            .relativeFilePath(null)
                            .message("Invalid request parameters: repositoryId required when saveToRepository=true")
                            .build()
            );
        }

        // 1. ВСЕГДА сохраняем в память (синхронно)
        eventGraphService.saveEventGraphToMemory(eventGraphDTO);

        // 2. Если нужно сохранить в репозиторий - делаем это АСИНХРОННО
        if ((Boolean.TRUE.equals(saveToRepository) || Boolean.TRUE.equals(autoGenerateSpecs)) && repositoryUuid != null) {
            // The repository write starts only when a repositoryUuid exists and at least one flag
            // is true. autoGenerateSpecs reaches the service as a plain boolean, with anything but
            // TRUE becoming false. The call does not wait, so the 201 below says nothing about
            // whether the repository write succeeds.
            eventGraphService.saveAllAsync(repositoryUuid, eventGraphDTO, Boolean.TRUE.equals(autoGenerateSpecs));
        }

        // The response is built right after the in-memory save. relativeFilePath is the fixed
        // directory/file name from EventGraphService whenever a repositoryUuid was given. The
        // message says memory-only only when both flags are false.
        log.info("Граф успешно сохранён в память");

        // Возврат успеха после сохранения в память
        return ResponseEntity.status(HttpStatus.CREATED).body(
                SaveEventGraphToRepoResponse.builder()
                        .relativeFilePath(repositoryUuid != null ? EventGraphService.EVENT_GRAPH_DIRECTORY + "/" + EventGraphService.EVENT_GRAPH_FILE_NAME : null)
                        .status("OK")
                        .message(saveToRepository == false && autoGenerateSpecs == false ? "Graph saved to memory" : "Graph saved to memory and repository")
                        .build()
        );
    }

    /**
     * Получает граф событий из памяти или из репозитория.
     *
     * @param repositoryUuid      UUID репозитория (опционально)
     * @param loadFromRepository  Если true, граф загружается из репозитория (опционально)
     * @return ResponseEntity с графом событий или ошибкой
     * @see GetEventGraphResponse
     */
    @Override
    public ResponseEntity getEventGraph(UUID repositoryUuid, Boolean loadFromRepository) {
        log.info("Получение графа событий: repositoryUuid={}, loadFromRepository={}", repositoryUuid, loadFromRepository);

        // Both parameters reach the service as received, possibly null; the service alone decides
        // between memory and repository and sets the response status.
        GetEventGraphResponse response = eventGraphService.getEventGraph(repositoryUuid, loadFromRepository);

        // Определяем HTTP статус на основе статуса ответа
        HttpStatus httpStatus;
        if ("ERROR".equals(response.getStatus())) {
            // 400 Bad Request при ошибке
            httpStatus = HttpStatus.BAD_REQUEST;
        } else {
            // 200 OK в остальных случаях
            httpStatus = HttpStatus.OK;
        }

        // The service's response object is the body in both cases, so an error still carries the
        // service's own fields.
        return ResponseEntity.status(httpStatus).body(response);
    }

    /**
     * Сохраняет сгенерированные спецификации для нод в репозиторий и добавляет файлы в git через GitCommandService.
     * <p>
     * Метод:
     * <ul>
     *   <li>Сохраняет спецификации в файлы через {@link EventGraphService#saveSpecificationsToRepository(UUID, UUID)}</li>
     *   <li>Добавляет файлы в git через {@link GitCommandService#addFile(String)}</li>
     * </ul>
     * </p>
     *
     * @param request DTO с repositoryUuid и serviceNodeId
     * @return ResponseEntity с SaveSpecificationsToRepoResponse
     */
    @Override
    public ResponseEntity saveSpecificationsToRepository(SaveSpecificationsToRepoRequest request) {
        // A null request is tolerated here: the repositoryUuid, and later the serviceNodeId,
        // simply become null and are passed on.
        UUID repositoryUuid = request != null ? request.getRepositoryUuid() : null;
        log.info("Сохранение сгенерированных спецификаций в репозиторий: repositoryUuid={}", repositoryUuid);

        // 1. Получаем граф событий
        EventGraphDTO eventGraphDTO = eventGraphService.importEventGraphFromRepository(repositoryUuid, false);

        // The graph is read back from the repository with merge=false before the clone check. Null
        // nodes or links are rejected, but an empty node list passes, which is looser than the
        // check in importEventGraphFromRepository.
        if (eventGraphDTO == null || eventGraphDTO.getNodes() == null || eventGraphDTO.getLinks() == null) {
            log.warn("Граф событий пуст или некорректен");
            return ResponseEntity.badRequest().body(
                    BaseResponse.builder()
                            .status("ERROR")
                            .code(ERROR_INVALID_EVENT_GRAPH_DTO.getCode())
                            .message(messageHelper.getMessage(ERROR_INVALID_EVENT_GRAPH_DTO.getMessageKey()))
                            .build()
            );
        }

        // 2. Проверяем, что репозиторий склонирован
        if (!localGitRepositoryService.isRepositoryExists()) {
            log.error("Репозиторий не склонирован");
            // Unlike the other failures here, a missing clone is signalled by throwing
            // BadRequestException with REPOSITORY_NOT_CLONED instead of returning a body.
            throw new BadRequestException(REPOSITORY_NOT_CLONED);
        }

        // 3. Сохраняем спецификации через EventGraphService
        UUID serviceNodeId = request != null ? request.getServiceNodeId() : null;
        // A null serviceNodeId goes to the service as is; what it selects then is decided there.
        // The returned list holds the paths of the written files.
        List<String> filePaths = eventGraphService.saveSpecificationsToRepository(repositoryUuid, serviceNodeId);

        // An empty list means nothing was generated, which gives 400 with
        // RESP_ERROR_SPEC_GEN_NULL; the isEmpty call needs the service to return a list, never
        // null.
        if (filePaths.isEmpty()) {
            log.warn("Спецификации для сохранения не найдены");
            return ResponseEntity.badRequest().body(
                    BaseResponse.builder()
                            .status("ERROR")
                            .code(RESP_ERROR_SPEC_GEN_NULL.getCode())
                            .message(messageHelper.getMessage(RESP_ERROR_SPEC_GEN_NULL.getMessageKey()))
                            .build()
            );
        }

        // 4. Добавляем файлы в git через GitCommandService
        for (String filePath : filePaths) {
            // Files are staged one at a time. "No changes" for one file is logged and skipped so
            // the rest are still added, but any other exception from addFile stops the loop with
            // later files already written yet unstaged.
            try {
                gitCommandService.addFile(filePath);
            } catch (GitExceptionNoChanges e) {
                log.info("git add: без изменений для файла, пропуск: {}", filePath);
            }
        }

        // The count covers every written path, including files skipped above as unchanged.
        log.info("Успешно сохранено {} спецификаций в репозиторий", filePaths.size());

        // 5. Возвращаем успешный ответ
        return ResponseEntity.ok().body(
                SaveSpecificationsToRepoResponse.builder()
                        .filePaths(filePaths).build()
        );
    }

    /**
     * Импортирует граф событий из репозитория.
     *
     * @param repositoryUuid UUID репозитория
     * @param merge          признак слияния, передаётся в EventGraphService
     * @return ResponseEntity с импортированным графом событий
     * @see EventGraphDTO
     */
    @Override
    public ResponseEntity importEventGraphFromRepository(UUID repositoryUuid, Boolean merge) {
        log.info("Импорт графа событий из репозитория: repositoryUuid={}, merge={}", repositoryUuid, merge);

        // 1. Импортируем граф из репозитория
        EventGraphDTO importedGraph = eventGraphService.importEventGraphFromRepository(repositoryUuid, merge);

        // Here an empty node list also counts as failure, so a graph with links but no nodes is
        // answered with 400 and ERROR_INVALID_EVENT_GRAPH_DTO. The merge flag reaches the service
        // unchanged, possibly null.
        if (importedGraph == null || importedGraph.getNodes() == null || importedGraph.getNodes().isEmpty()) {
            log.warn("Импортированный граф событий пуст");
            return ResponseEntity.badRequest().body(
                    BaseResponse.builder()
                            .status("ERROR")
                            .code(ERROR_INVALID_EVENT_GRAPH_DTO.getCode())
                            .message(messageHelper.getMessage(ERROR_INVALID_EVENT_GRAPH_DTO.getMessageKey()))
                            .build()
            );
        }

        // Reading the name and node count is safe at this point because the check above guarantees
        // a non-empty node list.
        log.info("Граф событий успешно импортирован: name={}, узлов={}", importedGraph.getName(), importedGraph.getNodes().size());
        return ResponseEntity.ok(importedGraph);
    }
}
