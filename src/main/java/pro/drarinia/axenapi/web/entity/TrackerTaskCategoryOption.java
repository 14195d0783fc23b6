/*
 * Immutable pair of an id and a name for one selectable task category.
 */
package pro.drarinia.axenapi.web.entity;

public record TrackerTaskCategoryOption(
        String id,
        String name
) {
}
