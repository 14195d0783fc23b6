/*
 * Exercises the /brokers resource over HTTP against the real database: create with and without an
 * id, list, read one, delete, and the 404s after deletion.
 */
package pro.drarinia.axenapi.web.api;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;

import pro.drarinia.axenapi.web.model.Broker;

/**
 * Реестр брокеров (/brokers): добавление, список, чтение по id, удаление.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class BrokersApiTest {

    @Autowired
    TestRestTemplate rest;
    @Autowired
    JdbcTemplate jdbcTemplate;

    @Test
    void addsListsReadsAndDeletesBrokers() {
        // The table is emptied first, so the list below holds only the two brokers created here.
        jdbcTemplate.update("delete from brokers");
        // No id is sent, so the server assigns one and answers 201.
        var kafka = rest.postForEntity("/brokers", Map.of("name", "main", "url", "localhost:9092", "type", "KAFKA"), Broker.class);
        assertThat(kafka.getStatusCode().value()).isEqualTo(201);
        String id = kafka.getBody().getId();
        assertThat(id).isNotBlank();
        // Here the id is supplied and is expected to be kept as mq.
        rest.postForEntity("/brokers", Map.of("id", "mq", "name", "queue", "url", "amqp://localhost:5672", "type", "RABBITMQ"), Broker.class);

        // containsExactly also checks that the list comes back in creation order.
        assertThat(rest.getForObject("/brokers", Broker[].class)).extracting(Broker::getId).containsExactly(id, "mq");
        Broker read = rest.getForObject("/brokers/" + id, Broker.class);
        assertThat(read.getUrl()).isEqualTo("localhost:9092");
        assertThat(read.getType()).isEqualTo(Broker.TypeEnum.KAFKA);

        // The first delete gives 204. After it, both a read and a second delete of the same id
        // give 404.
        assertThat(rest.exchange("/brokers/mq", HttpMethod.DELETE, null, Void.class).getStatusCode().value()).isEqualTo(204);
        assertThat(rest.getForEntity("/brokers/mq", String.class).getStatusCode().value()).isEqualTo(404);
        assertThat(rest.exchange("/brokers/mq", HttpMethod.DELETE, null, Void.class).getStatusCode().value()).isEqualTo(404);
    }
}
