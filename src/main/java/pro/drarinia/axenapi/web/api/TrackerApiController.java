package pro.drarinia.axenapi.web.api;

import java.util.List;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RestController;

import pro.drarinia.axenapi.web.entity.Tracker;
import pro.drarinia.axenapi.web.mapper.TrackerMapper;
import pro.drarinia.axenapi.web.model.TrackerCreateRequest;
import pro.drarinia.axenapi.web.model.TrackerResponse;
import pro.drarinia.axenapi.web.model.TrackerUpdateRequest;
import pro.drarinia.axenapi.web.service.TrackerService;

/**
 * REST-контроллер для управления подключёнными трекерами задач.
 *
 * <p>Реализует контракт {@link TrackerApi}.
 *
 * <h3>Конверсия сущностей</h3>
 * <ul>
 *   <li>Входящие запросы ({@link TrackerCreateRequest},
 *       {@link TrackerUpdateRequest}) преобразуются в {@link Tracker}
 *       через {@link TrackerMapper}</li>
 *   <li>Ответы формируются через {@link TrackerMapper#toResponse}
 *       и передаются в классе {@link org.springframework.http.ResponseEntity}</li>
 * </ul>
 *
 */
@Slf4j
@Validated
@RestController
@RequiredArgsConstructor
public class TrackerApiController implements TrackerApi {

    private final TrackerService trackerService;
    private final TrackerMapper trackerMapper;

    /**
     * Создаёт новый трекер.
     *
     * @param request данные создаваемого трекера
     * @return созданный трекер (HTTP 201)
     */
    @Override
    public ResponseEntity<TrackerResponse> createTracker(TrackerCreateRequest request) {
        // Only the name is logged, so connection data from the request stays out of the log.
        log.info("POST /api/v1/trackers — создание трекера: name={}", request.getName());

        Tracker entity = trackerMapper.toEntity(request);
        Tracker created = trackerService.create(entity);

        log.info("Трекер создан: id={}", created.getId());

        TrackerResponse response = trackerMapper.toResponse(created);
        return ResponseEntity.status(HttpStatus.CREATED).body(response);
    }

    /**
     * Возвращает список всех подключённых трекеров.
     *
     * @return список трекеров (HTTP 200)
     */
    @Override
    public ResponseEntity<List<TrackerResponse>> getTrackers() {
        log.info("GET /api/v1/trackers — список всех трекеров");

        List<Tracker> all = trackerService.findAll();
        // Each entity is mapped on its own, and toList gives an unmodifiable list; no trackers
        // means an empty array with 200.
        List<TrackerResponse> responses = all.stream()
                .map(trackerMapper::toResponse)
                .toList();

        return ResponseEntity.ok(responses);
    }

    /**
     * Возвращает информацию о трекере по идентификатору.
     *
     * @param trackerId идентификатор трекера
     * @return данные трекера (HTTP 200)
     */
    @Override
    public ResponseEntity<TrackerResponse> getTracker(UUID trackerId) {
        log.info("GET /api/v1/trackers/{} — получение трекера", trackerId);

        // The service call returns an entity, not an Optional, so a missing id must surface as an
        // exception from the service and never as a null body here.
        Tracker tracker = trackerService.findById(trackerId);
        return ResponseEntity.ok(trackerMapper.toResponse(tracker));
    }

    /**
     * Обновляет существующий трекер.
     *
     * @param trackerId идентификатор трекера
     * @param request   данные для обновления
     * @return обновлённый трекер (HTTP 200)
     */
    @Override
    public ResponseEntity<TrackerResponse> updateTracker(UUID trackerId, TrackerUpdateRequest request) {
        log.info("PUT /api/v1/trackers/{} — обновление трекера", trackerId);

        // The update request becomes a detached entity, and the id from the path is passed
        // separately, so the service decides which fields of the stored tracker are overwritten.
        Tracker update = trackerMapper.toEntity(request);
        Tracker updated = trackerService.update(trackerId, update);

        log.info("Трекер обновлён: id={}", updated.getId());
        return ResponseEntity.ok(trackerMapper.toResponse(updated));
    }

    /**
     * Удаляет трекер по идентификатору.
     *
     * @param trackerId идентификатор трекера
     * @return пустой ответ (HTTP 204)
     */
    @Override
    public ResponseEntity<Void> deleteTracker(UUID trackerId) {
        log.info("DELETE /api/v1/trackers/{} — удаление трекера", trackerId);

        // The conflict check and the delete are a single service call, so a tracker that is still
        // referenced is rejected by the service before anything is removed; the 204 below is
        // reached only if that call returns normally.
        trackerService.checkDeleteConflictAndDelete(trackerId);

        log.info("Трекер удалён: id={}", trackerId);
        return ResponseEntity.noContent().build();
    }
}
