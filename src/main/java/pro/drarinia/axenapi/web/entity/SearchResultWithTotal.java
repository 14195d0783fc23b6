package pro.drarinia.axenapi.web.entity;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

import pro.drarinia.axenapi.web.model.DocumentationSearchResult;

/**
 * Одна страница результатов поиска по документации и общее число найденного.
 */
@Getter
@AllArgsConstructor
public class SearchResultWithTotal {

    private final List<DocumentationSearchResult> content;
    /**
     * This is the total across all pages, so it can exceed content.size().
     */
    private final long totalElements;
}
