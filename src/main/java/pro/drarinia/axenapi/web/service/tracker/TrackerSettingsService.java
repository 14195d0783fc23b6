/*
 * Reads and writes a repository's tracker connection settings from one of two sources. The active
 * per-repository settings row wins when it exists; otherwise the tracker chosen from the
 * repository's tracker id is used. Reads parse the stored auth JSON into a string map and add the
 * repository id to it. Writes strip that key again before serialising and repeat the same lookup
 * to decide where to save.
 */
package pro.drarinia.axenapi.web.service.tracker;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

import pro.drarinia.axenapi.web.dto.TrackerSettingsDto;
import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.entity.GitRepo;
import pro.drarinia.axenapi.web.entity.RepositoryTrackerSettings;
import pro.drarinia.axenapi.web.entity.Tracker;
import pro.drarinia.axenapi.web.exception.BadRequestException;
import pro.drarinia.axenapi.web.repository.GitRepository;
import pro.drarinia.axenapi.web.repository.RepositoryTrackerSettingsRepository;
import pro.drarinia.axenapi.web.repository.TrackerRepository;

/**
 * Настройки трекера для репозитория: активная строка {@code repository_tracker_settings}, а если её нет —
 * трекер, выбранный {@link TrackerResolutionService} (трекер репозитория, иначе по общей стратегии).
 * Зависит только от репозиториев, чтобы не образовать цикл с клиентами трекеров.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class TrackerSettingsService {

    /**
     * This key is added to auth maps on read and removed on write, so this service never stores it
     * in the auth JSON.
     */
    private static final String REPOSITORY_ID_KEY = "repositoryId";

    private final RepositoryTrackerSettingsRepository settingsRepository;
    private final TrackerRepository trackerRepository;
    private final GitRepository gitRepository;
    private final TrackerResolutionService trackerResolutionService;
    private final ObjectMapper objectMapper;

    /**
     * Никогда не возвращает null. authData — изменяемая карта с добавленным ключом {@code repositoryId}.
     */
    public TrackerSettingsDto getTrackerSettings(String repositoryId) {
        // Only an active row counts, so an inactive row falls through to the tracker fallback.
        Optional<RepositoryTrackerSettings> row = settingsRepository.findByRepositoryIdAndIsActive(repositoryId, true);
        if (row.isPresent()) {
            RepositoryTrackerSettings settings = row.get();
            return TrackerSettingsDto.builder()
                    .trackerType(settings.getTrackerType())
                    .baseUrl(settings.getBaseUrl())
                    .authData(withRepositoryId(parseAuth(settings.getAuthConfig()), repositoryId))
                    .projectId(settings.getProjectId())
                    .projectName(settings.getProjectName())
                    .isActive(settings.getIsActive())
                    .build();
        }

        // In the fallback, the Tracker entity's authCredentials field plays the role of the row's
        // authConfig.
        Tracker tracker = resolveTracker(repositoryId);
        log.debug("Настройки трекера для репозитория {} взяты из трекера {}", repositoryId, tracker.getId());
        return TrackerSettingsDto.builder()
                .trackerType(tracker.getTrackerType())
                .baseUrl(tracker.getBaseUrl())
                .authData(withRepositoryId(parseAuth(tracker.getAuthCredentials()), repositoryId))
                .projectId(tracker.getProjectId())
                .projectName(tracker.getProjectName())
                .isActive(tracker.getIsActive())
                .build();
    }

    /**
     * Сохраняет обновлённые данные авторизации туда, откуда они были прочитаны.
     */
    public void updateTrackerAuthData(String repositoryId, Map<String, String> authData) {
        // Copying first leaves the caller's map untouched. For example, a map returned by
        // getTrackerSettings keeps its repositoryId entry while the stored JSON omits it.
        Map<String, String> stored = new LinkedHashMap<>(authData);
        stored.remove(REPOSITORY_ID_KEY);
        String json = toJson(stored);

        // This is the same active-row test as the read, so credentials return to the source they
        // came from unless the row changed in between.
        Optional<RepositoryTrackerSettings> row = settingsRepository.findByRepositoryIdAndIsActive(repositoryId, true);
        if (row.isPresent()) {
            RepositoryTrackerSettings settings = row.get();
            settings.setAuthConfig(json);
            settingsRepository.save(settings);
            return;
        }

        // Here the credentials are saved on the Tracker itself rather than on a per-repository
        // row.
        Tracker tracker = resolveTracker(repositoryId);
        tracker.setAuthCredentials(json);
        trackerRepository.update(tracker);
    }

    private Tracker resolveTracker(String repositoryId) {
        // A missing repository and a repository without a tracker id both give null, which passes
        // null to resolve and leaves the choice to its general strategy.
        String trackerId = gitRepository.findById(repositoryId).map(GitRepo::getTrackerId).orElse(null);
        if (trackerId == null) {
            return trackerResolutionService.resolve(null);
        }
        try {
            // UUID.fromString throws IllegalArgumentException for text that is not a UUID, which
            // is reported as tracker-not-found with the raw id. An IllegalArgumentException thrown
            // inside resolve is caught and reported the same way.
            return trackerResolutionService.resolve(UUID.fromString(trackerId));
        } catch (IllegalArgumentException e) {
            throw new BadRequestException(AppCodeMessageKey.ERROR_TRACKER_NOT_FOUND, Map.of("0", trackerId));
        }
    }

    /**
     * Mutates and returns the given map. Both callers pass the fresh map built by parseAuth.
     */
    private Map<String, String> withRepositoryId(Map<String, String> authData, String repositoryId) {
        authData.put(REPOSITORY_ID_KEY, repositoryId);
        return authData;
    }

    private Map<String, String> parseAuth(String json) {
        Map<String, String> result = new LinkedHashMap<>();
        // Null or blank JSON yields an empty mutable map instead of failing, so withRepositoryId
        // can still add its key.
        if (json == null || json.isBlank()) {
            return result;
        }
        try {
            // Values are read as Object and converted with String.valueOf. For example, {"port":
            // 8080, "ssl": true, "x": null} becomes port="8080" and ssl="true", with x dropped.
            Map<String, Object> raw = objectMapper.readValue(json, new TypeReference<Map<String, Object>>() { });
            raw.forEach((key, value) -> {
                if (value != null) {
                    result.put(key, String.valueOf(value));
                }
            });
        } catch (JsonProcessingException e) {
            // Malformed JSON fails inside readValue before any entry is copied, so the method logs
            // a warning and returns an empty map.
            log.warn("Не удалось разобрать данные авторизации трекера: {}", e.getOriginalMessage());
        }
        return result;
    }

    private String toJson(Map<String, String> authData) {
        try {
            return objectMapper.writeValueAsString(authData);
        } catch (JsonProcessingException e) {
            // Serialisation runs before any lookup in updateTrackerAuthData, so a failure here
            // aborts the update before anything is saved.
            throw new IllegalStateException("Не удалось сериализовать данные авторизации трекера", e);
        }
    }
}
