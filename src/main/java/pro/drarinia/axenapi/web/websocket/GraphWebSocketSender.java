package pro.drarinia.axenapi.web.websocket;

import java.util.List;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.stereotype.Service;

import pro.drarinia.axenapi.web.model.GraphChangeStats;
import pro.drarinia.axenapi.web.model.GraphSave;
import pro.drarinia.axenapi.web.model.GraphSaveError;
import pro.drarinia.axenapi.web.model.RepositoryUpdate;
import pro.drarinia.axenapi.web.model.SpecificationsGeneration;
import pro.drarinia.axenapi.web.model.SpecificationsGenerationError;

/**
 * Отправщик WebSocket сообщений для событий графа
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class GraphWebSocketSender {

    /**
     * Lombok's RequiredArgsConstructor injects this final field, so the template is set once by
     * Spring and never replaced.
     */
    private final SimpMessagingTemplate messagingTemplate;

    /**
     * Уведомить фронтенд, что репозиторий обновлен (одно сообщение)
     *
     * @param branchName имя ветки
     * @param action     тип действия
     */
    public void sendRepositoryUpdate(String branchName, String action) {
        // branchName is only logged; the payload carries just the action and a send-time
        // timestamp, so subscribers cannot tell which branch changed.
        log.info("Sending repository update to frontend: action={}, branch={}", action, branchName);

        RepositoryUpdate response = RepositoryUpdate.builder()
                .action(action)
                .timestamp(System.currentTimeMillis())
                .build();

        // convertAndSend broadcasts to every subscriber of the topic; there is no per-user or
        // per-repository routing, so all clients receive every update.
        messagingTemplate.convertAndSend("/topic/repository.update", response);
        log.info("Repository update sent to /topic/repository.update: action={}", action);
    }

    /**
     * Отправить сигнал SAVE после успешного сохранения графа
     *
     * @param repositoryUuid UUID репозитория
     * @param filePath       путь к сохраненному файлу
     * @param branch         ветка
     * @param commitHash     хеш коммита
     * @param commitMessage  сообщение коммита
     * @param changes        статистика изменений графа
     */
    public void sendGraphSaved(UUID repositoryUuid, String filePath, String branch, String commitHash,
                               String commitMessage, GraphChangeStats changes) {
        log.info("Sending SAVE event: repositoryUuid={}, filePath={}, branch={}", repositoryUuid, filePath, branch);

        GraphSave response = GraphSave.of(repositoryUuid, filePath, branch, commitHash, commitMessage, changes);

        messagingTemplate.convertAndSend("/topic/graph.save", response);
        log.info("SAVE event sent to /topic/graph.save");
    }

    /**
     * Отправить сигнал SAVE_FAILED при ошибке сохранения графа
     *
     * @param errorMessage сообщение об ошибке
     */
    public void sendGraphSaveFailed(String errorMessage) {
        // Logged at error level because this path is only used to report a failed save; the
        // success log below stays at info.
        log.error("Sending SAVE_FAILED event: {}", errorMessage);

        GraphSaveError response = GraphSaveError.of(errorMessage);

        // Save failures go to a separate topic from successful saves, so a client must subscribe
        // to both /topic/graph.save and /topic/graph.error to see every outcome.
        messagingTemplate.convertAndSend("/topic/graph.error", response);
        log.info("SAVE_FAILED event sent to /topic/graph.error");
    }

    /**
     * Отправить сигнал GENERATE_SPECS после успешной генерации спецификаций
     *
     * @param repositoryUuid UUID репозитория
     * @param filePaths      список путей сгенерированных файлов
     * @param branch         ветка
     * @param generationTime время выполнения генерации в миллисекундах
     */
    public void sendSpecificationsGenerated(UUID repositoryUuid, List<String> filePaths,
                                            String branch, long generationTime) {
        // filePaths must not be null: size() is called before the payload is built, so a null list
        // throws here and nothing is sent.
        log.info("Sending GENERATE_SPECS event: repositoryUuid={}, files={}", repositoryUuid, filePaths.size());

        SpecificationsGeneration response = SpecificationsGeneration.of(
                repositoryUuid, filePaths, branch, generationTime);

        messagingTemplate.convertAndSend("/topic/specifications.generation", response);
        log.info("GENERATE_SPECS event sent to /topic/specifications.generation");
    }

    /**
     * Отправить сигнал GENERATE_SPECS_FAILED при ошибке генерации спецификаций
     *
     * @param errorMessage сообщение об ошибке
     */
    public void sendSpecificationsGenerationFailed(String errorMessage) {
        log.error("Sending GENERATE_SPECS_FAILED event: {}", errorMessage);

        SpecificationsGenerationError response = SpecificationsGenerationError.of(errorMessage);

        // Generation failures likewise use their own topic, apart from
        // /topic/specifications.generation.
        messagingTemplate.convertAndSend("/topic/specifications.error", response);
        log.info("GENERATE_SPECS_FAILED event sent to /topic/specifications.error");
    }
}
