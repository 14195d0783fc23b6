/*
 * Kinds of SpecImportWarning, covering broken references, file problems and cyclic references.
 */
package pro.drarinia.axenapi.web.entity.spec;

public enum SpecImportWarningType {
    BROKEN_REF,
    BROKEN_REF_PATH,
    INVALID_FILE,
    NOT_SPEC_FILE,
    CYCLIC_REF,
}
