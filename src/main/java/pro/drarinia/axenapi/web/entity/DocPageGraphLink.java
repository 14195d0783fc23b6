package pro.drarinia.axenapi.web.entity;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Строка таблицы {@code doc_page_graph_link}: связь страницы документации с элементом графа.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DocPageGraphLink {

    private UUID pageUuid;
    private UUID objectUuid;
    /**
     * Тип элемента графа: SERVICE, TOPIC, HTTP или EVENT.
     */
    private String objectType;
}
