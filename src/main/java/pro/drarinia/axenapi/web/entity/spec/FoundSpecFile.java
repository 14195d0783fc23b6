/*
 * Immutable pairing of a found file's path with the status it was given.
 */
package pro.drarinia.axenapi.web.entity.spec;

public record FoundSpecFile(
        String path,
        FoundSpecFileStatus status
) {
}
