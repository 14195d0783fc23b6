/*
 * Reads, inserts and deletes message-broker rows in the brokers table through JdbcTemplate. Both
 * read methods turn rows into Broker objects with one shared row mapper.
 */
package pro.drarinia.axenapi.web.repository;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

import pro.drarinia.axenapi.web.model.Broker;

/**
 * Репозиторий брокеров сообщений (таблица brokers).
 */
@RequiredArgsConstructor
@Repository
public class BrokerRepository {

    /**
     * Ends in a newline, so the WHERE or ORDER BY clause appended after it stays separate from the
     * table name.
     */
    private static final String SELECT_COLUMNS = "SELECT id, name, url, type FROM brokers\n";

    /**
     * A NULL type column maps to a null type; any other text goes through
     * Broker.TypeEnum.fromValue.
     */
    private static final RowMapper<Broker> ROW_MAPPER = (rs, rowNum) -> new Broker()
            .id(rs.getString("id"))
            .name(rs.getString("name"))
            .url(rs.getString("url"))
            .type(rs.getString("type") != null ? Broker.TypeEnum.fromValue(rs.getString("type")) : null);

    private final JdbcTemplate jdbcTemplate;

    /**
     * Все брокеры в порядке имён
     */
    public List<Broker> findAll() {
        // Using id as the second sort key puts brokers that share a name in the same order on
        // every call.
        return jdbcTemplate.query(SELECT_COLUMNS + " ORDER BY name, id", ROW_MAPPER);
    }

    /**
     * Поиск брокера по ID
     */
    public Optional<Broker> findById(String id) {
        // An unknown id yields an empty list and therefore an empty Optional.
        return jdbcTemplate.query(SELECT_COLUMNS + " WHERE id = ?", ROW_MAPPER, id).stream().findFirst();
    }

    /**
     * Вставка брокера; id задаёт вызывающий
     */
    public Broker insert(Broker broker) {
        // The type is written as its string value, or NULL when unset. The method returns the
        // argument object itself.
        jdbcTemplate.update("INSERT INTO brokers (id, name, url, type) VALUES (?, ?, ?, ?)",
                broker.getId(), broker.getName(), broker.getUrl(),
                broker.getType() != null ? broker.getType().getValue() : null);
        return broker;
    }

    /**
     * Удаление брокера по ID
     *
     * @return true, если брокер был
     */
    public boolean deleteById(String id) {
        // A row count above zero means a row with that id existed and was removed.
        return jdbcTemplate.update("DELETE FROM brokers WHERE id = ?", id) > 0;
    }
}
