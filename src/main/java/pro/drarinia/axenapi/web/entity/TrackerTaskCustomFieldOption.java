/*
 * Immutable custom task field: its id, name, type, required flag and allowed options.
 */
package pro.drarinia.axenapi.web.entity;

import java.util.List;

public record TrackerTaskCustomFieldOption(
        String id,
        String name,
        String type,
        boolean required,
        List<String> options
) {
}
