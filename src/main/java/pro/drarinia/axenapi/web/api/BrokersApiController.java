package pro.drarinia.axenapi.web.api;

import java.util.List;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RestController;

import pro.drarinia.axenapi.web.model.Broker;
import pro.drarinia.axenapi.web.repository.BrokerRepository;

/**
 * REST-контроллер реестра брокеров сообщений.
 *
 * <p>Реализует контракт {@link BrokersApi}.
 */
@Slf4j
@Validated
@RestController
@RequiredArgsConstructor
public class BrokersApiController implements BrokersApi {

    /**
     * Injected through the Lombok-generated constructor. It is the only storage this controller
     * uses.
     */
    private final BrokerRepository brokerRepository;

    /**
     * Добавляет брокер; без id получает новый.
     *
     * @param broker данные брокера
     * @return добавленный брокер (HTTP 201)
     */
    @Override
    public ResponseEntity<Broker> addBroker(Broker broker) {
        // A null or blank id is replaced with a random UUID. A non-blank id from the client is
        // kept as given, so clients decide whether ids repeat.
        if (broker.getId() == null || broker.getId().isBlank()) {
            broker.setId(UUID.randomUUID().toString());
        }
        log.info("POST /brokers — добавление брокера: id={}, name={}", broker.getId(), broker.getName());
        // The body is whatever the repository insert returns, not the request object, so any
        // changes the repository makes reach the client.
        return ResponseEntity.status(HttpStatus.CREATED).body(brokerRepository.insert(broker));
    }

    /**
     * Возвращает список брокеров.
     *
     * @return брокеры (HTTP 200)
     */
    @Override
    public ResponseEntity<List<Broker>> getAllBrokers() {
        return ResponseEntity.ok(brokerRepository.findAll());
    }

    /**
     * Возвращает брокер по идентификатору.
     *
     * @param id идентификатор брокера
     * @return брокер (HTTP 200) или HTTP 404
     */
    @Override
    public ResponseEntity<Broker> getBrokerById(String id) {
        // ResponseEntity.of turns an empty Optional into 404 with no body, and a present value
        // into 200.
        return ResponseEntity.of(brokerRepository.findById(id));
    }

    /**
     * Удаляет брокер по идентификатору.
     *
     * @param id идентификатор брокера
     * @return HTTP 204 или HTTP 404
     */
    @Override
    public ResponseEntity<Void> deleteBroker(String id) {
        log.info("DELETE /brokers/{} — удаление брокера", id);
        // deleteById reports whether anything was removed. True maps to 204, false to 404, so
        // deleting twice gives 204 and then 404.
        return brokerRepository.deleteById(id)
                ? ResponseEntity.noContent().build()
                : ResponseEntity.notFound().build();
    }
}
