package pro.drarinia.axenapi.web.repository;

import java.util.List;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import pro.drarinia.axenapi.web.entity.DocumentationPageTask;

/**
 * Репозиторий для работы с таблицей связи {@code documentation_page_tasks}.
 * Обеспечивает доступ к записям {@link DocumentationPageTask} и
 * предоставляет методы для поиска связей,
 * проверки существования и удаления записей.
 * Создание записей реализовано через метод {@link #save(DocumentationPageTask)}.
 */
@Repository
@RequiredArgsConstructor
public class DocumentationPageTaskRepository {

    private final JdbcTemplate jdbcTemplate;

    /**
     * Возвращает список идентификаторов задач,
     * связанных со страницей документации.
     *
     * @param pageId идентификатор страницы
     * @return список идентификаторов задач (может быть пустым)
     */
    public List<UUID> findTaskIdsByPageId(UUID pageId) {
        // Each stored task_id must be a valid UUID string, otherwise UUID.fromString throws while
        // the rows are being read.
        return jdbcTemplate.query(
                "SELECT task_id FROM documentation_page_tasks WHERE page_id = ?",
                (rs, rowNum) -> UUID.fromString(rs.getString("task_id")),
                pageId.toString());
    }

    /**
     * Возвращает список идентификаторов страниц документации,
     * связанных с задачей.
     *
     * @param taskId идентификатор задачи
     * @return список идентификаторов страниц (может быть пустым)
     */
    public List<UUID> findPageIdsByTaskId(UUID taskId) {
        return jdbcTemplate.query(
                "SELECT page_id FROM documentation_page_tasks WHERE task_id = ?",
                (rs, rowNum) -> UUID.fromString(rs.getString("page_id")),
                taskId.toString());
    }

    /**
     * Проверяет существование связи между страницей и задачей.
     *
     * @param pageId идентификатор страницы
     * @param taskId идентификатор задачи
     * @return {@code true}, если запись существует
     * @return {@code false} в противном случае
     */
    public boolean existsByPageIdAndTaskId(UUID pageId, UUID taskId) {
        // COUNT(*) always yields one row, so queryForObject does not throw here when there is no
        // match; the count is 0 instead.
        Integer count = jdbcTemplate.queryForObject("""
                        SELECT COUNT(*)
                        FROM documentation_page_tasks
                        WHERE page_id = ? AND task_id = ?
                        """,
                Integer.class, pageId.toString(), taskId.toString());
        // The null guard covers a driver returning no value; any count above zero, including
        // duplicate rows, reads as linked.
        return count != null && count > 0;
    }

    /**
     * Удаляет связь между страницей документации и задачей
     * по указанным идентификаторам.
     * Если такая связь отсутствует, операция завершается без ошибки.
     *
     * @param pageId идентификатор страницы документации
     * @param taskId идентификатор задачи
     */
    public void deleteByPageIdAndTaskId(UUID pageId, UUID taskId) {
        // Deleting an absent pair affects zero rows and raises no error, so the call can be
        // repeated safely.
        jdbcTemplate.update("DELETE FROM documentation_page_tasks WHERE page_id = ? AND task_id = ?",
                pageId.toString(), taskId.toString());
    }

    /**
     * Сохраняет связь между страницей документации и задачей.
     * В текущей реализации метод выполняет вставку записи
     * в таблицу {@code documentation_page_tasks}
     * и возвращает переданный объект.
     *
     * @param link объект связи для сохранения
     * @return сохранённый объект {@link DocumentationPageTask}
     */
    public DocumentationPageTask save(DocumentationPageTask link) {
        // Plain INSERT with no existence check: saving the same pair twice either adds a duplicate
        // row or fails on a table constraint. Callers should check existsByPageIdAndTaskId first.
        jdbcTemplate.update("INSERT INTO documentation_page_tasks (page_id, task_id) VALUES (?, ?)",
                link.getPageId().toString(), link.getTaskId().toString());
        return link;
    }
}
