/*
 * Walks the graph of files reachable through external $ref strings, depth-first from one entry
 * file, and returns what it found. analyze validates the entry path and creates the shared
 * accumulators: an ordered map of visited files to their status, a warnings list, a set of
 * distinct external refs, a cycle counter and a holder for the project root. walkFile recurses
 * through each file's refs, using resolveRef to classify each target and classifySpecFile to grade
 * files. An ancestry deque of the current recursion path tells a cycle, which gets a warning,
 * apart from a file merely reached twice, which is skipped silently.
 */
package pro.drarinia.axenapi.web.service;

import com.fasterxml.jackson.core.JsonPointer;
import com.fasterxml.jackson.databind.JsonNode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.springframework.stereotype.Service;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.entity.spec.FoundSpecFile;
import pro.drarinia.axenapi.web.entity.spec.FoundSpecFileStatus;
import pro.drarinia.axenapi.web.entity.spec.SpecDependencyAnalysisResult;
import pro.drarinia.axenapi.web.entity.spec.SpecImportWarning;
import pro.drarinia.axenapi.web.entity.spec.SpecImportWarningType;
import pro.drarinia.axenapi.web.exception.BadRequestException;
import pro.drarinia.axenapi.web.service.spec.SpecFileRefSupport;

/**
 * Сервис анализа зависимостей файла спецификации: обнаруживает все связанные файлы,
 * импортированные по $ref, шаг за шагом, начиная с указанного файла.
 */
@Service
public class SpecDependencyAnalyzer {

    /**
     * Entry checks run in a fixed order: null path, path conversion, regular-file existence,
     * extension, then parent directory. Each failure throws BadRequestException with its own
     * message key, and all but the null check fill parameter "0".
     */
    public SpecDependencyAnalysisResult analyze(Path entryFile) {
        if (entryFile == null) {
            throw new BadRequestException(AppCodeMessageKey.RESP_ERROR_EVENT_GRAPH_IMPORT_PATH_EMPTY);
        }

        Path entry;
        try {
            // Converting and normalising once up front means every later comparison and map key
            // uses the same absolute form, so "dir/../a.yaml" and "a.yaml" become one key.
            entry = entryFile.toAbsolutePath().normalize();
        } catch (Exception ex) {
            // Falls back to the exception's simple class name when it has no message, because
            // Map.of rejects null values.
            throw new BadRequestException(
                    AppCodeMessageKey.RESP_ERROR_EVENT_GRAPH_IMPORT_PATH_INVALID,
                    Map.of("0", ex.getMessage() != null ? ex.getMessage() : ex.getClass().getSimpleName()));
        }

        if (!Files.isRegularFile(entry)) {
            throw new BadRequestException(
                    AppCodeMessageKey.RESP_ERROR_EVENT_GRAPH_IMPORT_FILE_NOT_FOUND,
                    Map.of("0", entry.toString()));
        }
        if (!SpecFileRefSupport.isSpecBundleExtension(entry)) {
            throw new BadRequestException(
                    AppCodeMessageKey.RESP_ERROR_EVENT_GRAPH_IMPORT_PATH_INVALID,
                    Map.of("0", "Файл должен иметь расширение .yaml, .yml или .json"));
        }

        // projectRoot может расширяться при обнаружении файлов выше стартовой директории
        Path projectRoot = entry.getParent();
        if (projectRoot == null) {
            throw new BadRequestException(
                    AppCodeMessageKey.RESP_ERROR_EVENT_GRAPH_IMPORT_PATH_INVALID,
                    Map.of("0", "Некорректный каталог entry-файла"));
        }
        // The holder is passed through every recursive call, so any change made to the root during
        // the walk is seen by all later calls.
        AtomicReference<Path> projectRootRef = new AtomicReference<>(projectRoot.normalize().toAbsolutePath());

        // Insertion order is first-visit order of the depth-first walk, so the entry file is first
        // in foundFiles and each file appears before the files it leads to.
        LinkedHashMap<Path, FoundSpecFileStatus> foundByPath = new LinkedHashMap<>();
        List<SpecImportWarning> warnings = new ArrayList<>();
        // Counts distinct ref strings, not files: "a.yaml#/x" and "a.yaml#/y" count as two, while
        // the same string met in two files counts once.
        Set<String> uniqueExternalRefs = new LinkedHashSet<>();
        // A counter rather than a boolean; the result only reports whether it ended above zero.
        AtomicInteger cyclicFlag = new AtomicInteger(0);
        walkFile(entry, projectRootRef, foundByPath, warnings, uniqueExternalRefs, new ArrayDeque<>(), cyclicFlag);

        List<FoundSpecFile> foundFiles = foundByPath.entrySet().stream()
                .map(e -> new FoundSpecFile(e.getKey().toString(), e.getValue()))
                .toList();
        return new SpecDependencyAnalysisResult(
                entry.toString(),
                foundFiles,
                List.copyOf(warnings),
                cyclicFlag.get() > 0,
                uniqueExternalRefs.size());
    }

    /**
     * Visits one file: it decides whether to skip, flag a cycle or record the file, then resolves
     * each external ref and recurses into targets that have a usable file.
     */
    private void walkFile(
            Path file,
            AtomicReference<Path> projectRootRef,
            Map<Path, FoundSpecFileStatus> foundByPath,
            List<SpecImportWarning> warnings,
            Set<String> uniqueExternalRefs,
            ArrayDeque<Path> ancestry,
            AtomicInteger cyclicFlag) {

        Path normalized = file.toAbsolutePath().normalize();
        SpecFileRefSupport.widenProjectRootIfNeeded(projectRootRef, normalized);
        Path root = projectRootRef.get().toAbsolutePath().normalize();
        // Files outside the current root or not regular files are dropped without a status entry
        // or a warning. The entry always passes this check, since the initial root is its own
        // directory.
        if (!normalized.startsWith(root) || !Files.isRegularFile(normalized)) {
            return;
        }

        // This check must come before the visited check, because every file on the current path is
        // already in foundByPath. Swapped, every cycle would look like a plain revisit. Example:
        // a.yaml to b.yaml to a.yaml finds a.yaml in ancestry [a, b] and records one CYCLIC_REF
        // warning for a.yaml.
        if (ancestry.contains(normalized)) {
            // Зафиксировали цикл: добавляем warning и не спускаемся дальше
            cyclicFlag.incrementAndGet();
            warnings.add(new SpecImportWarning(
                    SpecImportWarningType.CYCLIC_REF,
                    normalized.toString(),
                    "Обнаружена циклическая $ref-зависимость между файлами"));
            return;
        }

        // Handles diamonds: with a to b, a to c and c to b, b is walked once, and the second
        // arrival adds nothing.
        if (foundByPath.containsKey(normalized)) {
            return; // уже посещали
        }

        // The status is stored before descending, and the file's refs are read whatever that
        // status is.
        FoundSpecFileStatus status = classifySpecFile(normalized);
        foundByPath.put(normalized, status);

        // The file is pushed before its refs are read and popped in finally, so the ancestry stays
        // exact even if a helper throws partway through.
        ancestry.addLast(normalized);
        try {
            Set<String> refs = SpecFileRefSupport.collectRefStringsFromFile(normalized);
            for (String ref : refs) {
                if (!SpecFileRefSupport.isExternalFileRef(ref)) {
                    continue;
                }
                // Counted before resolution, so refs that turn out broken still add to the total.
                uniqueExternalRefs.add(ref);
                // Relative refs are resolved against the directory of the file that contains them,
                // not the entry's directory.
                RefResolution resolution = resolveRef(ref, normalized.getParent(), projectRootRef);
                // Only OK and BROKEN_POINTER descend. A missing fragment still leaves a readable
                // file whose own refs are worth walking. The other cases record a warning keyed by
                // the raw ref string.
                switch (resolution.type) {
                    case OK -> {
                        // targetFile is null when resolveRef found no file part, so there is
                        // nothing to walk.
                        if (resolution.targetFile != null) {
                            walkFile(resolution.targetFile, projectRootRef, foundByPath, warnings, uniqueExternalRefs, ancestry, cyclicFlag);
                        }
                    }
                    case MISSING_FILE -> warnings.add(new SpecImportWarning(
                            SpecImportWarningType.BROKEN_REF,
                            ref,
                            "Файл по ссылке не найден: " + ref));
                    case INVALID_FILE -> warnings.add(new SpecImportWarning(
                            SpecImportWarningType.INVALID_FILE,
                            ref,
                            "Файл по ссылке не является валидным JSON/YAML: " + ref));
                    case NOT_SPEC_FILE -> warnings.add(new SpecImportWarning(
                            SpecImportWarningType.NOT_SPEC_FILE,
                            ref,
                            "Файл по ссылке не похож на спецификацию OpenAPI/JSON Schema: " + ref));
                    case BROKEN_POINTER -> {
                        warnings.add(new SpecImportWarning(
                                SpecImportWarningType.BROKEN_REF_PATH,
                                ref,
                                "Путь внутри файла не найден: " + ref));
                        if (resolution.targetFile != null) {
                            walkFile(resolution.targetFile, projectRootRef, foundByPath, warnings, uniqueExternalRefs, ancestry, cyclicFlag);
                        }
                    }
                    default -> {
                    }
                }
            }
        } finally {
            ancestry.removeLast();
        }
    }

    private enum RefResolutionType {
        OK, MISSING_FILE, INVALID_FILE, NOT_SPEC_FILE, BROKEN_POINTER
    }

    private record RefResolution(RefResolutionType type, Path targetFile) {}

    /**
     * Example: for "common.yaml#/components/schemas/Pet" it resolves the file, grades it with
     * classifySpecFile, then parses it and looks up "/components/schemas/Pet". A missing node
     * gives BROKEN_POINTER, and the resolved path is kept so the caller can still descend.
     */
    private RefResolution resolveRef(String ref, Path baseDir, AtomicReference<Path> projectRootRef) {
        String filePart = SpecFileRefSupport.filePartOfRef(ref);
        if (filePart == null || filePart.isBlank()) {
            return new RefResolution(RefResolutionType.OK, null);
        }
        if (!SpecFileRefSupport.isExternalFileRef(ref)) {
            return new RefResolution(RefResolutionType.OK, null);
        }
        Optional<Path> resolvedOpt = SpecFileRefSupport.resolveLocalFileRef(ref, baseDir, projectRootRef);
        if (resolvedOpt.isEmpty()) {
            return new RefResolution(RefResolutionType.MISSING_FILE, null);
        }
        Path resolved = resolvedOpt.get();
        FoundSpecFileStatus status = classifySpecFile(resolved);
        if (status == FoundSpecFileStatus.INVALID_FILE) {
            return new RefResolution(RefResolutionType.INVALID_FILE, resolved);
        }
        if (status == FoundSpecFileStatus.NOT_SPEC_FILE) {
            return new RefResolution(RefResolutionType.NOT_SPEC_FILE, resolved);
        }
        // status == OK — проверяем указатель внутри файла
        String pointerPart = SpecFileRefSupport.pointerPartOfRef(ref);
        // A pointer part that is empty, just "#", or not starting with "#" means "the whole file",
        // so the file is accepted without a second parse.
        if (pointerPart.length() <= 1 || !pointerPart.startsWith("#")) {
            return new RefResolution(RefResolutionType.OK, resolved);
        }
        JsonNode tree = SpecFileRefSupport.parseSpecToTree(resolved);
        if (tree == null || tree.isMissingNode()) {
            return new RefResolution(RefResolutionType.INVALID_FILE, resolved);
        }
        // Drops the "#" and adds a leading slash when absent, so "#components/x" becomes
        // "/components/x", the form JsonPointer.compile expects.
        String jsonPointer = pointerPart.substring(1);
        if (!jsonPointer.startsWith("/")) {
            jsonPointer = "/" + jsonPointer;
        }
        JsonPointer pointer = JsonPointer.compile(jsonPointer);
        if (tree.at(pointer).isMissingNode()) {
            return new RefResolution(RefResolutionType.BROKEN_POINTER, resolved);
        }
        return new RefResolution(RefResolutionType.OK, resolved);
    }

    /**
     * Checks run in this order: extension, parse, spec marker keys, then a fallback. Example: a
     * YAML file holding only "type: object" has no marker key but is a non-empty object, so it is
     * OK. A top-level array, a scalar or {} is NOT_SPEC_FILE.
     */
    private static FoundSpecFileStatus classifySpecFile(Path file) {
        if (!SpecFileRefSupport.isSpecBundleExtension(file)) {
            return FoundSpecFileStatus.NOT_SPEC_FILE;
        }
        JsonNode root = SpecFileRefSupport.parseSpecToTree(file);
        if (root == null || root.isMissingNode()) {
            return FoundSpecFileStatus.INVALID_FILE;
        }
        if (looksLikeSpecification(root)) {
            return FoundSpecFileStatus.OK;
        }
        // Непустой объект без признаков спецификации всё равно считаем допустимым файлом
        if (root.isObject() && !root.isEmpty()) {
            return FoundSpecFileStatus.OK;
        }
        return FoundSpecFileStatus.NOT_SPEC_FILE;
    }

    /**
     * Looks only at top-level field names. For a non-object root every has call is false.
     */
    private static boolean looksLikeSpecification(JsonNode root) {
        return root.has("openapi")
                || root.has("swagger")
                || root.has("components")
                || root.has("paths");
    }
}
