/*
 * Turns a dependency-analysis result from entity types into the REST model of the same shape.
 * toApiModel copies the entry file, cyclic-ref flag and external ref count as they are, and
 * converts each found file and each missing ref one by one through private helpers. The two enum
 * helpers pass the entity constant's name to the API enum's fromValue. A null result or a null
 * enum yields null.
 */
package pro.drarinia.axenapi.web.service;

import pro.drarinia.axenapi.web.entity.spec.SpecDependencyAnalysisResult;
import pro.drarinia.axenapi.web.entity.spec.SpecImportWarning;
import pro.drarinia.axenapi.web.entity.spec.SpecImportWarningType;
import pro.drarinia.axenapi.web.model.FoundSpecFile;
import pro.drarinia.axenapi.web.model.FoundSpecFileStatus;
import pro.drarinia.axenapi.web.model.SpecificationDependencyAnalysis;
import pro.drarinia.axenapi.web.model.SpecificationImportWarning;
import pro.drarinia.axenapi.web.model.SpecificationImportWarningType;

/**
 * Маппер результата анализа зависимостей спецификации
 * в модель, возвращаемую REST API.
 */
public final class SpecDependencyAnalysisMapper {

    /**
     * Private constructor: the class holds only static methods.
     */
    private SpecDependencyAnalysisMapper() {
    }

    /**
     * Преобразует результат анализа зависимостей в модель REST API.
     *
     * @param result результат анализа зависимостей
     * @return REST API модель анализа зависимостей или {@code null}, если {@code result} равен {@code null}
     */
    public static SpecificationDependencyAnalysis toApiModel(SpecDependencyAnalysisResult result) {
        if (result == null) {
            return null;
        }
        // foundFiles and missingRefs are streamed with no null check, so the result must supply
        // non-null lists; toList keeps their order.
        return SpecificationDependencyAnalysis.builder()
                .entryFile(result.entryFile())
                .foundFiles(result.foundFiles().stream().map(SpecDependencyAnalysisMapper::toFoundFile).toList())
                .missingRefs(result.missingRefs().stream().map(SpecDependencyAnalysisMapper::toWarning).toList())
                .hasCyclicRefs(result.hasCyclicRefs())
                .externalRefsCount(result.externalRefsCount())
                .build();
    }

    /**
     * The entity type is fully qualified because the API model class has the same simple name,
     * FoundSpecFile.
     */
    private static FoundSpecFile toFoundFile(pro.drarinia.axenapi.web.entity.spec.FoundSpecFile file) {
        return FoundSpecFile.builder()
                .path(file.path())
                .status(toFoundStatus(file.status()))
                .build();
    }

    private static SpecificationImportWarning toWarning(SpecImportWarning warning) {
        return SpecificationImportWarning.builder()
                .type(toWarningType(warning.type()))
                .ref(warning.ref())
                .message(warning.message())
                .build();
    }

    private static FoundSpecFileStatus toFoundStatus(
            pro.drarinia.axenapi.web.entity.spec.FoundSpecFileStatus status) {
        if (status == null) {
            return null;
        }
        // Mapping goes through name(), so it relies on fromValue accepting the entity constant
        // names exactly as written.
        return FoundSpecFileStatus.fromValue(status.name());
    }

    private static SpecificationImportWarningType toWarningType(SpecImportWarningType type) {
        if (type == null) {
            return null;
        }
        return SpecificationImportWarningType.fromValue(type.name());
    }
}
