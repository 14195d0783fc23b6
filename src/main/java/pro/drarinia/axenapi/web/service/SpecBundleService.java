package pro.drarinia.axenapi.web.service;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.util.FileSystemUtils;

import pro.drarinia.axenapi.web.service.spec.SpecFileRefSupport;

/**
 * Сервис копирования дерева исходников спецификации в каталог бандла.
 * <p>
 * Копирует корневой файл (entry) и все транзитивные $ref-зависимые файлы
 * с сохранением относительной структуры.
 */
@Slf4j
@Service
public class SpecBundleService {

    /** Максимальное число файлов, попадающих в замыкание $ref. */
    public static final int MAX_FILES_TO_COPY = 50_000;

    /** Максимальная глубина вложенности путей при копировании. */
    public static final int MAX_DIRECTORY_DEPTH = 64;

    /**
     * Копирует файлы спецификации в bundle-директорию.
     * <p>
     * Алгоритм:
     * <ol>
     *   <li>Определяет корень проекта как {@code parent(entryFile)}.</li>
     *   <li>Вычисляет замыкание $ref-зависимостей через {@link SpecFileRefSupport#collectReferencedSpecClosure}.</li>
     *   <li>Копирует все файлы замыкания в bundle-директорию, сохраняя относительную структуру.</li>
     * </ol>
     *
     * @param entryFile             корневой файл спецификации
     * @param targetBundleDir       целевая директория для копии
     * @param documentationRepoRoot корень документационного репозитория
     * @return пути скопированных файлов относительно корня репозитория: сначала entry,
     *         остальные в лексикографическом порядке
     * @throws IOException если entry не является файлом, каталог бандла вне репозитория или уже существует,
     *                     превышены лимиты или происходит ошибка при копировании
     */
    public List<String> copySourceTreeToBundle(Path entryFile, Path targetBundleDir, Path documentationRepoRoot) throws IOException {
        // Normalized to absolute form so it can match closure members later when the entry's
        // relative path is looked up.
        Path entry = entryFile.toAbsolutePath().normalize();
        if (!Files.isRegularFile(entry)) {
            throw new IOException("Entry не является файлом: " + entryFile);
        }
        // Корень проекта — родитель entry.
        Path projectRoot = entry.getParent();
        if (projectRoot == null || !Files.isDirectory(projectRoot)) {
            throw new IOException("Некорректный каталог-источник для entry: " + entryFile);
        }
        Path repoRoot = documentationRepoRoot.toAbsolutePath().normalize();
        Path bundleNorm = targetBundleDir.toAbsolutePath().normalize();
        // Rejects bundle targets that escape the repository, for example a path with ".." that
        // normalizes outside repoRoot.
        if (!bundleNorm.startsWith(repoRoot)) {
            throw new IOException(
                    "Каталог бандла должен лежать внутри корня репозитория: " + bundleNorm);
        }

        // collectReferencedSpecClosure может изменить корень проекта через projectRootRef.
        AtomicReference<Path> projectRootRef = new AtomicReference<>(projectRoot.normalize().toAbsolutePath());
        // The closure may widen the project root, for instance when a $ref points above the
        // entry's folder; the updated root is read back below.
        Set<Path> closure = SpecFileRefSupport.collectReferencedSpecClosure(entry, projectRootRef);
        if (closure.isEmpty()) {
            throw new IOException("Не удалось собрать файлы спецификации для entry: " + entry);
        }

        // Значение перечитывается после вызова collectReferencedSpecClosure.
        Path effectiveProjectRoot = projectRootRef.get().normalize().toAbsolutePath();

        // Сначала формируем список и проверяем лимиты, и только потом пишем на диск.
        int fileCount = 0;
        List<Map.Entry<Path, Path>> filesToCopy = new ArrayList<>();
        for (Path src : closure) {
            // Each source is placed relative to the possibly widened root, so a file referenced as
            // "../common/x.yaml" lands at "common/x.yaml" inside the bundle.
            Path rel = effectiveProjectRoot.relativize(src);
            if (rel.getNameCount() > MAX_DIRECTORY_DEPTH) {
                throw new IOException("Слишком глубокое вложение при копировании: " + rel);
            }
            // Pre-increment makes the 50,001st file fail, so at most 50,000 are accepted.
            if (++fileCount > MAX_FILES_TO_COPY) {
                throw new IOException("Слишком много файлов в замыкании спецификации "
                        + "(лимит " + MAX_FILES_TO_COPY + ")");
            }
            Path dest = targetBundleDir.resolve(rel);
            filesToCopy.add(Map.entry(src, dest));
        }
        if (filesToCopy.isEmpty()) {
            throw new IOException("Нет файлов для копирования по замыканию $ref. Entry=" + entry
                    + ", effectiveRoot=" + effectiveProjectRoot);
        }

        // Не перезатираем существующий каталог бандла.
        if (Files.exists(targetBundleDir)) {
            String targetDirName = targetBundleDir.getFileName() != null
                    ? targetBundleDir.getFileName().toString()
                    : targetBundleDir.toString();
            throw new IOException(
                    "Конфликт имени каталога спецификации. Каталог назначения уже существует: "
                            + targetBundleDir
                            + ". Входной файл спецификации: "
                            + entry
                            + ". Имя каталога формируется из имени файла спецификации без расширения: '"
                            + targetDirName
                            + "'. Используйте уникальное имя файла спецификации или удалите существующий"
                            + " каталог перед импортом."
            );
        }

        // From here on a failure leaves a partly filled bundle directory behind; callers can
        // remove it with deleteBundleDirectory.
        Files.createDirectories(targetBundleDir);
        Path entryAbs = entry.toAbsolutePath().normalize();
        Map<Path, String> srcToRel = new LinkedHashMap<>();
        for (Map.Entry<Path, Path> fileEntry : filesToCopy) {
            Path src = fileEntry.getKey().toAbsolutePath().normalize();
            Path dest = fileEntry.getValue();
            Files.createDirectories(dest.getParent());
            // REPLACE_EXISTING matters only within this run, since the directory did not exist
            // before.
            Files.copy(src, dest, StandardCopyOption.REPLACE_EXISTING);
            // Путь относительно корня репозитория с прямыми слэшами.
            String relPath = repoRoot.relativize(dest.toAbsolutePath().normalize()).toString().replace('\\', '/');
            srcToRel.put(src, relPath);
        }

        // The lookup relies on closure entries being absolute and normalized in the same way as
        // entryAbs.
        String entryRel = srcToRel.get(entryAbs);
        if (entryRel == null) {
            throw new IOException("Внутренняя ошибка: entry не попал в список копирования: " + entryAbs);
        }

        // Порядок: entry первым, остальные — лексикографически.
        List<String> ordered = new ArrayList<>();
        ordered.add(entryRel);
        List<String> rest = new ArrayList<>();
        for (Map.Entry<Path, String> e : srcToRel.entrySet()) {
            if (!e.getKey().equals(entryAbs)) {
                rest.add(e.getValue());
            }
        }
        // Plain String ordering is case-sensitive, so uppercase names sort before lowercase ones.
        rest.sort(String::compareTo);
        ordered.addAll(rest);
        return ordered;
    }


    /**
     * Сопоставляет relative-пути файлов спецификации с множествами событий, упоминаемых в их
     * содержимом.
     *
     * <p>Вход и выход — relative-пути относительно корня репозитория, как их формирует
     * {@link #copySourceTreeToBundle}. Имя события ищется как целое слово ({@code \b}),
     * без учёта регистра.
     *
     * <p>Если ни одно событие из списка не упомянуто в файле, запись для такого файла
     * отсутствует в результате. Если входные коллекции пусты, возвращается пустая мапа.
     *
     * @param repoRelativePaths  relative-пути скопированных файлов бандла
     * @param repoRoot           корень репозитория документации (для разрешения relative-путей в файлы)
     * @param bundleDir          путь целевой директории bundle (граница доверия)
     * @param eventNames         имена событий для матчинга
     * @return map relative-путь → множество имён событий, упомянутых в файле
     */
    public Map<String, Set<String>> mapFilesToEventNames(
            List<String> repoRelativePaths,
            Path repoRoot,
            Path bundleDir,
            Set<String> eventNames) {
        Map<String, Set<String>> result = new LinkedHashMap<>();
        if (repoRelativePaths == null || repoRelativePaths.isEmpty()
                || eventNames == null || eventNames.isEmpty()) {
            return result;
        }
        // Нормализуем корень репо и границу бандла для сравнения префиксов.
        Path normalizedRoot = repoRoot.toAbsolutePath().normalize();
        Path normalizedBundle = bundleDir.toAbsolutePath().normalize();
        for (String relPath : repoRelativePaths) {
            if (relPath == null || relPath.isBlank()) {
                continue;
            }
            // Backslashes are turned into slashes so that Windows-style input is split into path
            // segments.
            Path rel = Path.of(relPath.replace('\\', '/')).normalize();
            if (rel.isAbsolute()) {
                // Отклоняем абсолютные пути: они могут указывать за пределы репозитория.
                continue;
            }
            Path expectedAbs = normalizedRoot.resolve(rel).normalize();
            // A path must lie both inside the repository and inside the bundle; "..", once
            // normalized, cannot get past this check.
            if (!expectedAbs.startsWith(normalizedRoot)
                    || !expectedAbs.startsWith(normalizedBundle)) {
                log.debug("Путь вне каталога бандла, пропуск: {}", relPath);
                continue;
            }
            Path file;
            try {
                // Resolution failures such as an unreadable bundle tree skip the one path rather
                // than failing the whole mapping.
                file = resolveSpecFileInBundle(normalizedRoot, normalizedBundle, rel);
            } catch (IOException e) {
                log.debug("Не удалось разрешить файл в бандле {}: {}", relPath, e.getMessage());
                continue;
            }
            // resolveSpecFileInBundle может вернуть путь, найденный обходом бандла:
            // проверяем, что это существующий файл внутри бандла.
            if (!Files.isRegularFile(file) || !file.normalize().startsWith(normalizedBundle)) {
                continue;
            }
            Set<String> found = new HashSet<>();
            try {
                // Read with the default UTF-8 decoding; a file that is not valid UTF-8 throws and
                // is left with no events.
                String content = Files.readString(file);
                for (String eventName : eventNames) {
                    if (fileMentionsEventName(content, eventName)) {
                        found.add(eventName);
                    }
                }
            } catch (IOException e) {
                log.debug("Не удалось прочитать файл для анализа событий: {}", file);
            }
            if (!found.isEmpty()) {
                // Ключ — исходный relative-путь, а не разрешённый путь.
                result.put(relPath, found);
            }
        }
        return result;
    }

    /**
     * Проверяет, упоминается ли имя события в содержимом файла как целое слово.
     * Регистр не учитывается, имя события экранируется в регулярке.
     */
    private static boolean fileMentionsEventName(String content, String eventName) {
        if (eventName == null || eventName.isBlank()) {
            return false;
        }
        // The pattern is recompiled for each file and event pair; quote keeps names with regex
        // characters such as "." literal.
        Pattern p = Pattern.compile(
                "\\b" + Pattern.quote(eventName) + "\\b",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        return p.matcher(content).find();
    }

    /**
     * Разрешает относительный путь spec-файла в реальный файл на диске.
     * Стратегия: сначала пытаемся resolve напрямую от корня репо; затем от bundle-dir,
     * отбрасывая первые два сегмента пути; в последнем случае ищем по имени файла
     * в поддереве бандла.
     */
    private static Path resolveSpecFileInBundle(Path normalizedRoot, Path normalizedBundle, Path rel) throws IOException {
        Path abs = normalizedRoot.resolve(rel).normalize();
        if (Files.isRegularFile(abs)) {
            return abs;
        }
        // Drops the first two segments, assumed to be the bundle's own prefix under the
        // repository; with two or fewer segments only the file name is kept. For example
        // "a/b/c/d.yaml" becomes "c/d.yaml".
        Path underBundle = rel.getNameCount() > 2 ? rel.subpath(2, rel.getNameCount()) : rel.getFileName();
        Path candidate = normalizedBundle.resolve(underBundle).normalize();
        if (Files.isRegularFile(candidate) && candidate.startsWith(normalizedBundle)) {
            return candidate;
        }
        String fileName = rel.getFileName().toString();
        try (Stream<Path> walk = Files.walk(normalizedBundle)) {
            List<Path> matches = walk
                    .filter(Files::isRegularFile)
                    .filter(p -> p.getFileName().toString().equals(fileName))
                    .toList();
            if (matches.isEmpty()) {
                // With no match this returns a path that does not exist, and the caller's
                // isRegularFile check then rejects it.
                return normalizedBundle.resolve(fileName);
            }
            if (matches.size() == 1) {
                return matches.get(0);
            }
            // Several files share the name: prefer the one whose bundle-relative path equals the
            // stripped path, otherwise the deepest one.
            Optional<Path> exact = matches.stream()
                    .filter(p -> normalizedBundle.relativize(p).equals(underBundle))
                    .findFirst();
            if (exact.isPresent()) {
                return exact.get();
            }
            return matches.stream()
                    .max(Comparator.comparingInt(p -> normalizedBundle.relativize(p).getNameCount()))
                    .orElse(matches.get(0));
        }
    }

    /**
     * Рекурсивно удаляет bundle-каталог вместе с содержимым.
     * Если каталог не существует, метод ничего не делает.
     *
     * @param bundleDir путь удаляемой директории
     * @throws IOException при ошибке удаления
     */
    public void deleteBundleDirectory(Path bundleDir) throws IOException {
        // A missing directory is not an error; the boolean result of the delete is discarded.
        FileSystemUtils.deleteRecursively(bundleDir);
    }
}
