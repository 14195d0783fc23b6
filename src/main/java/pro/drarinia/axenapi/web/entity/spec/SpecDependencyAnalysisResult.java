/*
 * Immutable analysis result holding the entry file, the found files, the missing-reference
 * warnings, a cycle flag and an external reference count.
 */
package pro.drarinia.axenapi.web.entity.spec;

import java.util.List;

public record SpecDependencyAnalysisResult(
        String entryFile,
        List<FoundSpecFile> foundFiles,
        List<SpecImportWarning> missingRefs,
        boolean hasCyclicRefs,
        int externalRefsCount
) {
}
