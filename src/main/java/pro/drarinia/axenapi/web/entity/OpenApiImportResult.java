/*
 * Bundles an imported event graph with the specification's service name.
 */
package pro.drarinia.axenapi.web.entity;

import pro.drarinia.axenapi.web.model.EventGraphDTO;

public record OpenApiImportResult(EventGraphDTO resultGraph, String serviceNameFromSpec) {}
