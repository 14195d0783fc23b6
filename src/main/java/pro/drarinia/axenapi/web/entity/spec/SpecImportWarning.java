/*
 * Immutable warning that ties a warning type to the reference it concerns and a message.
 */
package pro.drarinia.axenapi.web.entity.spec;

public record SpecImportWarning(
        SpecImportWarningType type,
        String ref,
        String message
) {
}
