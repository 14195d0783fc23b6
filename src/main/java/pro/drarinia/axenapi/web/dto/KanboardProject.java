/*
 * Plain data holder; Lombok generates its accessors, equals, hashCode, toString, builder and
 * constructors.
 */
package pro.drarinia.axenapi.web.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Проект Kanboard из ответа JSON-RPC getAllProjects.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class KanboardProject {

    /**
     * Kept as text, not as a number.
     */
    private String id;
    private String name;
    private String identifier;
    private String description;
}
