/*
 * Status held by each FoundSpecFile; INVALID_FILE and NOT_SPEC_FILE are also warning types.
 */
package pro.drarinia.axenapi.web.entity.spec;

public enum FoundSpecFileStatus {
    OK,
    INVALID_FILE,
    NOT_SPEC_FILE,
}
