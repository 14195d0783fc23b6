/*
 * Picks the tracker for a request through three sources in a fixed order: an explicit id, the
 * tracker bound to an enabled documentation repository, and a fallback to the only active tracker.
 * It holds no state of its own beyond the two repositories. An earlier source that applies ends
 * the search, even when it fails. A broken repository binding raises an error and does not fall
 * through to the fallback. Every failure is a BadRequestException that carries a message key and
 * positional parameters "0" and "1".
 */
package pro.drarinia.axenapi.web.service.tracker;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.entity.GitRepo;
import pro.drarinia.axenapi.web.entity.GitRepoType;
import pro.drarinia.axenapi.web.entity.Tracker;
import pro.drarinia.axenapi.web.exception.BadRequestException;
import pro.drarinia.axenapi.web.repository.GitRepository;
import pro.drarinia.axenapi.web.repository.TrackerRepository;

/**
 * Единая стратегия определения активного трекера.
 *
 * <ol>
 *   <li>Если {@code trackerId} передан явно — используется он (валидация
 *       существования/активности).</li>
 *   <li>Если есть включённый репозиторий документации с привязанным трекером —
 *       берётся этот трекер.</li>
 *   <li>Иначе берётся единственный активный трекер в системе. При нуле или
 *       нескольких активных трекерах — {@link BadRequestException}
 *       (для нескольких — с перечислением кандидатов).</li>
 * </ol>
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class TrackerResolutionService {

    private final TrackerRepository trackerRepository;
    /**
     * Used only in the second step, to find the documentation repository and its tracker binding.
     */
    private final GitRepository gitRepository;

    /**
     * Returns a tracker or throws; it never returns null, because each of the three branches
     * either returns or throws.
     */
    public Tracker resolve(final UUID trackerId) {
        // 1. trackerId явно указан — используем (с валидацией)
        if (trackerId != null) {
            log.info("resolveTracker: явно указан trackerId={}", trackerId);
            final Tracker tracker = trackerRepository.findById(trackerId)
                    .orElseThrow(() -> new BadRequestException(
                            AppCodeMessageKey.ERROR_TRACKER_NOT_FOUND, Map.of("0", trackerId.toString())));
            // Boolean.TRUE.equals treats a null isActive the same as false, so a tracker whose
            // flag was never set is rejected as not active.
            if (!Boolean.TRUE.equals(tracker.getIsActive())) {
                throw new BadRequestException(
                        AppCodeMessageKey.ERROR_TRACKER_NOT_ACTIVE, Map.of("0", trackerId.toString()));
            }
            return tracker;
        }

        // 2. Активный репозиторий — берём его trackerId
        final GitRepo activeRepo = gitRepository.findFirstByTypeAndEnabled(GitRepoType.DOCUMENTATION, true);
        // A repository without a tracker id is treated like having no repository, so control falls
        // through to the single-active-tracker fallback.
        if (activeRepo != null && activeRepo.getTrackerId() != null) {
            log.info("resolveTracker: используем трекер репозитория {}: trackerId={}",
                    activeRepo.getId(), activeRepo.getTrackerId());
            try {
                // UUID.fromString throws IllegalArgumentException on a malformed string; the catch
                // below handles it.
                final UUID repoTrackerId = UUID.fromString(activeRepo.getTrackerId());
                final Optional<Tracker> repoTracker = trackerRepository.findActiveById(repoTrackerId);
                // findActiveById returns an empty result for a tracker that is missing or
                // inactive, and the warning below covers both cases.
                if (repoTracker.isPresent()) return repoTracker.get();
                log.warn("Трекер репозитория {} не найден или не активен: {}",
                        activeRepo.getId(), activeRepo.getTrackerId());
            } catch (IllegalArgumentException e) {
                log.warn("Некорректный trackerId в репозитории {}: {}", activeRepo.getId(), activeRepo.getTrackerId());
            }
            // Reached after a missing tracker, an inactive tracker or a malformed id. The raw
            // repository string is reported, and the fallback is deliberately not tried.
            throw new BadRequestException(
                    AppCodeMessageKey.ERROR_TRACKER_NOT_FOUND, Map.of("0", activeRepo.getTrackerId()));
        }

        // 3. Фолбэк: любой единственный активный трекер в системе.
        final List<Tracker> activeTrackers = trackerRepository.findAllActive();
        log.info("resolveTracker: активных трекеров без привязки: {}", activeTrackers.size());
        // Zero active trackers is an error in its own right; there is no default tracker.
        if (activeTrackers.isEmpty()) {
            throw new BadRequestException(AppCodeMessageKey.ERROR_TRACKER_NO_ACTIVE);
        }
        // With two active trackers, for example, the parameters are "2" and "id1 → Name1 (TYPE);
        // id2 → Name2 (TYPE)", so the caller can see which id to pass explicitly.
        if (activeTrackers.size() > 1) {
            final String trackerList = activeTrackers.stream()
                    .map(t -> t.getId() + " → " + t.getName() + " (" + t.getTrackerType() + ")")
                    .collect(Collectors.joining("; "));
            throw new BadRequestException(
                    AppCodeMessageKey.ERROR_TRACKER_AMBIGUOUS,
                    Map.of("0", String.valueOf(activeTrackers.size()), "1", trackerList));
        }
        // The list size is exactly one here.
        return activeTrackers.get(0);
    }
}
