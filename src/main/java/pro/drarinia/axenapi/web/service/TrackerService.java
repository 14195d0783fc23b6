/*
 * Provides create, read, update and delete for tracker records over TrackerRepository, keeping the
 * (tracker type, base URL) pair unique within the service. findById turns absence into
 * NotFoundException, and update and both delete methods call it first. One delete variant refuses
 * when repository tracker settings refer to the same type and base URL; the other deletes
 * unconditionally.
 */
package pro.drarinia.axenapi.web.service;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.entity.RepositoryTrackerSettings;
import pro.drarinia.axenapi.web.entity.Tracker;
import pro.drarinia.axenapi.web.entity.TrackerType;
import pro.drarinia.axenapi.web.exception.BadRequestException;
import pro.drarinia.axenapi.web.exception.NotFoundException;
import pro.drarinia.axenapi.web.exception.TrackerDeleteConflictException;
import pro.drarinia.axenapi.web.model.LinkedRepositoryInfo;
import pro.drarinia.axenapi.web.repository.GitRepository;
import pro.drarinia.axenapi.web.repository.RepositoryTrackerSettingsRepository;
import pro.drarinia.axenapi.web.repository.TrackerRepository;

@Slf4j
@Service
@RequiredArgsConstructor
public class TrackerService {

    private final TrackerRepository trackerRepository;
    private final RepositoryTrackerSettingsRepository repositoryTrackerSettingsRepository;
    private final GitRepository gitRepository;

    public List<Tracker> findAll() {
        log.info("Запрос списка всех трекеров");
        return trackerRepository.findAll();
    }

    /**
     * A missing id throws NotFoundException with the id as parameter "0".
     */
    public Tracker findById(UUID id) {
        log.info("Поиск трекера по ID: {}", id);
        return trackerRepository.findById(id)
                .orElseThrow(() -> new NotFoundException(AppCodeMessageKey.ERROR_TRACKER_NOT_FOUND, Map.of("0", id.toString())));
    }

    @Transactional
    public Tracker create(Tracker tracker) {
        log.info("Создание трекера: name={}, type={}, url={}", tracker.getName(), tracker.getTrackerType(), tracker.getBaseUrl());

        // Only type and base URL are required here. Their pair is also the uniqueness key checked
        // next, with type and URL as message parameters "0" and "1".
        if (tracker.getTrackerType() == null || tracker.getBaseUrl() == null) {
            throw new BadRequestException(AppCodeMessageKey.ERROR_TRACKER_INVALID_REQUEST, Map.of("0", "trackerType and baseUrl are required"));
        }

        Optional<Tracker> duplicate = trackerRepository.findByTypeAndUrl(tracker.getTrackerType(), tracker.getBaseUrl());
        if (duplicate.isPresent()) {
            throw new BadRequestException(AppCodeMessageKey.ERROR_TRACKER_DUPLICATE,
                    Map.of("0", tracker.getTrackerType().name(), "1", tracker.getBaseUrl()));
        }

        return trackerRepository.insert(tracker);
    }

    @Transactional
    public Tracker update(UUID id, Tracker updateRequest) {
        log.info("Обновление трекера: id={}", id);

        Tracker existing = findById(id);

        TrackerType newType = updateRequest.getTrackerType() != null ? updateRequest.getTrackerType() : existing.getTrackerType();
        String newUrl = updateRequest.getBaseUrl() != null ? updateRequest.getBaseUrl() : existing.getBaseUrl();

        // The uniqueness lookup runs only when a supplied type or URL differs from the stored one.
        // Omitted or unchanged values need no check.
        boolean typeOrUrlChanged = (updateRequest.getTrackerType() != null && !newType.equals(existing.getTrackerType()))
                || (updateRequest.getBaseUrl() != null && !newUrl.equals(existing.getBaseUrl()));

        if (typeOrUrlChanged) {
            Optional<Tracker> duplicate = trackerRepository.findByTypeAndUrl(newType, newUrl);
            // A match carrying this same id is the tracker itself, not a duplicate.
            if (duplicate.isPresent() && !duplicate.get().getId().equals(id)) {
                throw new BadRequestException(AppCodeMessageKey.ERROR_TRACKER_DUPLICATE,
                        Map.of("0", newType.name(), "1", newUrl));
            }
        }

        // The id comes from the argument, not the request, and both timestamps are copied from the
        // stored record, so any timestamps in the request are ignored.
        Tracker toUpdate = Tracker.builder()
                .id(id)
                .name(updateRequest.getName() != null ? updateRequest.getName() : existing.getName())
                .trackerType(newType)
                .baseUrl(newUrl)
                .authType(updateRequest.getAuthType() != null ? updateRequest.getAuthType() : existing.getAuthType())
                .authCredentials(updateRequest.getAuthCredentials() != null ? updateRequest.getAuthCredentials() : existing.getAuthCredentials())
                .projectId(updateRequest.getProjectId() != null ? updateRequest.getProjectId() : existing.getProjectId())
                .projectName(updateRequest.getProjectName() != null ? updateRequest.getProjectName() : existing.getProjectName())
                .isActive(updateRequest.getIsActive() != null ? updateRequest.getIsActive() : existing.getIsActive())
                .createdAt(existing.getCreatedAt())
                .updatedAt(existing.getUpdatedAt())
                .build();

        return trackerRepository.update(toUpdate);
    }

    @Transactional
    public void checkDeleteConflictAndDelete(UUID id) {
        log.info("Удаление трекера: id={}", id);

        Tracker tracker = findById(id);

        // Settings are linked to the tracker by type and base URL, not by tracker id. A URL
        // changed through update therefore changes which settings block deletion.
        List<RepositoryTrackerSettings> settings = repositoryTrackerSettingsRepository.findByTrackerTypeAndBaseUrl(tracker.getTrackerType(), tracker.getBaseUrl());
        if (!settings.isEmpty()) {
            log.warn("Невозможно удалить трекер {}: найдено {} связанных репозиториев", id, settings.size());
            // Settings whose repository is no longer found are dropped from the report, so
            // linkedInfos can be shorter than settings, even empty, yet the conflict is still
            // thrown. Each repository id must parse as a UUID, or UUID.fromString throws.
            List<LinkedRepositoryInfo> linkedInfos = settings.stream()
                    .map(s -> gitRepository.findById(s.getRepositoryId())
                            .map(repo -> LinkedRepositoryInfo.builder()
                                    .id(UUID.fromString(repo.getId()))
                                    .name(repo.getService())
                                    .url(repo.getUrl())
                                    .build())
                            .orElse(null))
                    .filter(Objects::nonNull)
                    .toList();
            throw new TrackerDeleteConflictException(id, tracker.getName(), linkedInfos);
        }

        trackerRepository.deleteById(id);
        log.info("Трекер удалён: id={}, name={}", id, tracker.getName());
    }

    @Transactional
    public void delete(UUID id) {
        log.info("Удаление трекера: id={}", id);

        Tracker tracker = findById(id);
        trackerRepository.deleteById(id);

        log.info("Трекер удалён: id={}, name={}", id, tracker.getName());
    }
}
