/*
 * Collects the spec files (.yaml, .yml, .json) reachable from an entry file by following
 * file-relative $ref values, visiting files breadth-first from a queue. Each file is parsed into a
 * Jackson tree and its $ref strings are resolved against that file's directory. If parsing fails,
 * a regex scan of the raw text supplies the refs instead. The traversal root is shared through an
 * AtomicReference and is widened upward to a common ancestor whenever a resolved file lies outside
 * it, so the caller sees the final root after the call.
 */
package pro.drarinia.axenapi.web.service.spec;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public final class SpecFileRefSupport {

    /**
     * The check runs after a file enters the done set, so the exception fires when the 50,001st
     * distinct file is added.
     */
    public static final int MAX_CLOSURE_FILES = 50_000;
    /** Ограничение глубины расширения корня обхода вверх от файла (защита от аномалий путей). */
    public static final int MAX_DIRECTORY_DEPTH = 64;

    /**
     * Matches $ref, optional whitespace and a colon, then a double-quoted, single-quoted or bare
     * value; the bare form stops at whitespace or '#', so $ref: other.yaml#/Pet captures
     * other.yaml, while quoted values keep their pointer part.
     */
    private static final Pattern RAW_EXTERNAL_REF =
            Pattern.compile("\\$ref\\s*:\\s*(?:\"([^\"]+)\"|'([^']+)'|([^\\s#]+))");

    private SpecFileRefSupport() {}

    /**
     * Returns only the existing spec-extension files in visit order, entry first; an entry with
     * another extension still passes the initial check but is dropped by the final filter, giving
     * an empty set.
     */
    public static Set<Path> collectReferencedSpecClosure(Path entryFile, AtomicReference<Path> projectRootRef) throws IOException {
        // The entry must already lie inside the caller's initial root; only later targets may
        // widen it.
        Path entry = entryFile.toAbsolutePath().normalize();
        Path projectRoot = projectRootRef.get().toAbsolutePath().normalize();
        if (!entry.startsWith(projectRoot) || !Files.isRegularFile(entry)) {
            throw new IOException("Entry должен лежать внутри начального projectRoot: " + entry);
        }
        ArrayDeque<Path> queue = new ArrayDeque<>();
        queue.add(entry);
        Set<Path> done = new LinkedHashSet<>();
        while (!queue.isEmpty()) {
            // Normalizing makes the same file reached through different relative spellings compare
            // equal in the done set.
            Path file = queue.remove().toAbsolutePath().normalize();
            if (!Files.isRegularFile(file)) {
                continue;
            }
            // Widening runs before the containment check, so the check only rejects files whose
            // root could not be widened (different filesystem root or depth limit); done.add also
            // drops files queued twice.
            widenProjectRootIfNeeded(projectRootRef, file);
            Path rootNow = projectRootRef.get().toAbsolutePath().normalize();
            if (!file.startsWith(rootNow) || !done.add(file)) {
                continue;
            }
            if (done.size() > MAX_CLOSURE_FILES) {
                throw new IOException("Слишком много файлов в замыкании по $ref (лимит " + MAX_CLOSURE_FILES + ")");
            }
            // Non-spec files stay in done but are not read; the final loop removes them.
            if (!file.getFileName().toString().toLowerCase(Locale.ROOT)
                .endsWith(".yaml") && !file.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".yml")
                && !file.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".json")) {
                continue;
            }
            JsonNode root = parseSpecToTree(file);
            Path baseDir = file.getParent();
            LinkedHashSet<Path> neighbors = new LinkedHashSet<>();
            // A null tree means parsing failed, and only then is the raw-text scan used.
            if (root != null && !root.isMissingNode()) {
                collectResolvedRefTargetsFromJson(root, baseDir, projectRootRef, neighbors);
            } else {
                collectResolvedRefTargetsFromRawText(file, baseDir, projectRootRef, neighbors);
            }
            for (Path target : neighbors) {
                Path t = target.toAbsolutePath().normalize();
                // Each target may widen the shared root again, and the root is re-read so the
                // containment test uses the latest value.
                widenProjectRootIfNeeded(projectRootRef, t);
                Path r2 = projectRootRef.get().toAbsolutePath().normalize();
                if (Files.isRegularFile(t) && !done.contains(t)
                    && isSpecBundleExtension(t) && t.startsWith(r2)) {
                    queue.add(t);
                }
            }
        }
        // Existence is checked again here, so a file removed during the walk is left out.
        LinkedHashSet<Path> onlyBundlable = new LinkedHashSet<>();
        for (Path p : done) {
            if (isSpecBundleExtension(p) && Files.isRegularFile(p)) {
                onlyBundlable.add(p);
            }
        }
        return onlyBundlable;
    }

    /**
     * Все строки значения {@code $ref} в файле (в т.ч. JSON Pointer и URL), без вычисления целей.
     */
    public static Set<String> collectRefStringsFromFile(Path file) {
        LinkedHashSet<String> refs = new LinkedHashSet<>();
        JsonNode root = parseSpecToTree(file);
        if (root != null && !root.isMissingNode()) {
            collectRefStringsFromJson(root, refs);
        }
        collectRefStringsFromRawText(file, refs);
        return refs;
    }

    /**
     * Разрешает значение {@code $ref} в путь к существующему файлу (только файловая часть, без JSON Pointer).
     *
     * @return путь только если файл существует и обычный файл внутри {@code projectRootRef} после возможного расширения корня
     */
    public static Optional<Path> resolveLocalFileRef(String ref, Path baseDir, AtomicReference<Path> projectRootRef) {
        if (ref == null || ref.isBlank()) {
            return Optional.empty();
        }
        String filePart = filePartOfRef(ref);
        if (filePart == null || filePart.isBlank()) {
            return Optional.empty();
        }
        String fpLower = filePart.toLowerCase(Locale.ROOT);
        // Remote refs are never resolved to files.
        if (fpLower.startsWith("http://") || fpLower.startsWith("https://") || fpLower.startsWith("urn:")) {
            return Optional.empty();
        }
        // An absolute file part replaces baseDir entirely, as Path.resolve does.
        Path resolved = baseDir.resolve(filePart).normalize();
        if (!resolved.isAbsolute()) {
            resolved = resolved.toAbsolutePath();
        }
        if (!Files.isRegularFile(resolved)) {
            return Optional.empty();
        }
        resolved = resolved.normalize();
        widenProjectRootIfNeeded(projectRootRef, resolved);
        final Path projectRoot = projectRootRef.get().toAbsolutePath().normalize();
        if (!resolved.startsWith(projectRoot)) {
            return Optional.empty();
        }
        return Optional.of(resolved);
    }

    /**
     * Признак относительной/файловой ссылки (не http(s) и не urn:), без проверки существования файла.
     */
    public static boolean isExternalFileRef(String ref) {
        String filePart = filePartOfRef(ref);
        if (filePart == null || filePart.isBlank()) {
            return false;
        }
        String lower = filePart.toLowerCase(Locale.ROOT);
        return !lower.startsWith("http://") && !lower.startsWith("https://") && !lower.startsWith("urn:");
    }

    /**
     * Example: " a.yaml#/Pet " gives "a.yaml" and "#/Pet" gives "", which callers treat as no
     * file.
     */
    public static String filePartOfRef(String ref) {
        if (ref == null || ref.isBlank()) {
            return null;
        }
        String trimmed = ref.trim();
        int hash = trimmed.indexOf('#');
        String filePart = hash >= 0 ? trimmed.substring(0, hash) : trimmed;
        return filePart.trim();
    }

    /**
     * Keeps the leading '#': "a.yaml#/Pet" gives "#/Pet"; a ref without '#' gives "".
     */
    public static String pointerPartOfRef(String ref) {
        if (ref == null || ref.isBlank()) {
            return "";
        }
        int hash = ref.trim().indexOf('#');
        return hash >= 0 ? ref.trim().substring(hash) : "";
    }

    /**
     * Файл с расширением спецификации (.yaml, .yml, .json).
     */
    public static boolean isSpecBundleExtension(Path file) {
        if (file == null) {
            return false;
        }
        String n = file.getFileName().toString().toLowerCase(Locale.ROOT);
        return n.endsWith(".yaml") || n.endsWith(".yml") || n.endsWith(".json");
    }

    /**
     * Files ending in .json use the plain JSON mapper and all others the YAML one; any exception
     * is logged and turned into null, which callers treat like a missing node.
     */
    public static JsonNode parseSpecToTree(Path file) {
        try {
            String lower = file.getFileName().toString().toLowerCase(Locale.ROOT);
            if (lower.endsWith(".json")) {
                return new ObjectMapper().readTree(file.toFile());
            }
            return new ObjectMapper(new YAMLFactory()).readTree(file.toFile());
        } catch (Exception e) {
            log.warn("Не удалось распарсить спецификацию {}: {}", file, e.getMessage());
            return null;
        }
    }

    /**
     * When widening fails the root stays unchanged and the failure is only logged at debug level,
     * so callers then see the path as outside the root.
     */
    public static void widenProjectRootIfNeeded(AtomicReference<Path> projectRootRef, Path path) {
        try {
            projectRootRef.set(ensureProjectRootContains(projectRootRef.get(), path));
        } catch (IOException e) {
            log.debug("Корень обхода $ref не расширен для {}: {}", path, e.getMessage());
        }
    }

    /**
     * Climbs parents of root until path starts with it. Example: root /proj/api and path
     * /proj/common/x.yaml stop after one step at /proj.
     */
    public static Path ensureProjectRootContains(Path root, Path path) throws IOException {
        root = root.toAbsolutePath().normalize();
        path = path.toAbsolutePath().normalize();
        Path rootFs = root.getRoot();
        Path pathFs = path.getRoot();
        // Paths on different filesystem roots, such as two Windows drives, can never share an
        // ancestor.
        if (rootFs != null && pathFs != null && !rootFs.equals(pathFs)) {
            throw new IOException("Разные корни ФС для корня обхода и файла: " + root + " vs " + path);
        }
        Path r = root;
        int guard = 0;
        while (!path.startsWith(r)) {
            // The guard is checked before each step, so at most 65 upward steps are taken before
            // the exception.
            if (guard++ > MAX_DIRECTORY_DEPTH) {
                throw new IOException("Слишком глубокое расширение корня обхода для " + path);
            }
            Path parent = r.getParent();
            // getParent returns null at the filesystem root, where no further widening is
            // possible.
            if (parent == null || parent.equals(r)) {
                throw new IOException("Нельзя расширить корень обхода до пути: " + path);
            }
            r = parent;
        }
        return r;
    }

    /**
     * A textual $ref value is resolved and not descended into; a non-textual $ref is walked like
     * any other child, and unresolvable refs are skipped silently.
     */
    private static void collectResolvedRefTargetsFromJson(JsonNode node, Path baseDir,
                                                          AtomicReference<Path> projectRootRef, Set<Path> out) {
        if (node == null || node.isMissingNode()) {
            return;
        }
        if (node.isObject()) {
            Iterator<String> names = node.fieldNames();
            while (names.hasNext()) {
                String name = names.next();
                JsonNode child = node.get(name);
                if ("$ref".equals(name) && child != null && child.isTextual()) {
                    resolveLocalFileRef(child.asText(), baseDir, projectRootRef).ifPresent(out::add);
                    continue;
                }
                collectResolvedRefTargetsFromJson(child, baseDir, projectRootRef, out);
            }
        } else if (node.isArray()) {
            for (JsonNode el : node) {
                collectResolvedRefTargetsFromJson(el, baseDir, projectRootRef, out);
            }
        }
    }

    /**
     * Uses the same walk as the target collector but stores the raw strings, including pointers
     * and URLs.
     */
    private static void collectRefStringsFromJson(JsonNode node, Set<String> refs) {
        if (node == null || node.isMissingNode()) {
            return;
        }
        if (node.isObject()) {
            Iterator<String> names = node.fieldNames();
            while (names.hasNext()) {
                String name = names.next();
                JsonNode child = node.get(name);
                if ("$ref".equals(name) && child != null && child.isTextual()) {
                    refs.add(child.asText());
                    continue;
                }
                collectRefStringsFromJson(child, refs);
            }
        } else if (node.isArray()) {
            for (JsonNode el : node) {
                collectRefStringsFromJson(el, refs);
            }
        }
    }

    private static void collectResolvedRefTargetsFromRawText(Path file, Path baseDir,
                                                             AtomicReference<Path> projectRootRef, Set<Path> out) {
        LinkedHashSet<String> refs = new LinkedHashSet<>();
        // Resolution goes through resolveLocalFileRef, so the same rules and root widening apply
        // as for the tree path.
        collectRefStringsFromRawText(file, refs);
        refs.forEach(ref -> resolveLocalFileRef(ref, baseDir, projectRootRef).ifPresent(out::add));
    }

    private static void collectRefStringsFromRawText(Path file, Set<String> refs) {
        // Only spec-extension files are read; a read failure is logged at debug level and leaves
        // refs unchanged.
        if (!isSpecBundleExtension(file)) {
            return;
        }
        try {
            String content = Files.readString(file);
            Matcher m = RAW_EXTERNAL_REF.matcher(content);
            while (m.find()) {
                // Exactly one alternative group is set per match: double-quoted, then
                // single-quoted, then bare.
                String raw = m.group(1) != null ? m.group(1) : (m.group(2) != null ? m.group(2) : m.group(3));
                if (raw != null) {
                    refs.add(raw);
                }
            }
        } catch (IOException e) {
            log.debug("Не удалось прочитать файл для сбора $ref: {}", file);
        }
    }

}
