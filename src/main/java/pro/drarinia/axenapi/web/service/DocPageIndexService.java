/*
 * Keeps a database index from a page UUID to the page's markdown file path relative to the local
 * repository root, plus a table of graph-object links for each page. refreshIndexForPageDir reads
 * the page's index JSON through IndexJsonService, chooses the content file with resolveContentPath
 * and upserts the mapping. The move and rename listeners re-index the new directory, and the
 * delete listener removes the page's row and its links. Link updates replace a page's whole set by
 * deleting and then reinserting.
 */
package pro.drarinia.axenapi.web.service;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;

import pro.drarinia.axenapi.web.model.LinkedObject;
import pro.drarinia.axenapi.web.repository.DocPageGraphLinkRepository;
import pro.drarinia.axenapi.web.repository.DocPageIndexRepository;
import pro.drarinia.axenapi.web.service.git.LocalGitRepositoryService;

/**
 * Сервис индексации документации для БД.
 *
 * <p>
 * Отвечает за:
 *
 * <ul>
 * <li>поиск и удаление записей индекса (pageUuid → filePath)</li>
 * <li>поддержку связей нод графа (linked objects) со страницами</li>
 * </ul>
 */
@Service
@Slf4j
@RequiredArgsConstructor
public class DocPageIndexService {

  private final DocPageIndexRepository indexRepository;
  private final DocPageGraphLinkRepository linkRepository;
  private final IndexJsonService indexJsonService;
  private final LocalGitRepositoryService localGitRepositoryService;
  private final ApplicationEventPublisher publisher;

  /**
   * Immutable view of one index row, returned to callers in place of the repository entity.
   */
  public record Record(UUID pageUuid, String filePath, Instant updatedAt) {
  }

  /**
   * Резолв pageUuid → Record из БД-индекса.
   */
  public Optional<Record> resolveByUuid(UUID pageUuid) {
    return indexRepository.findByUuid(pageUuid)
        .map(r -> new Record(r.getPageUuid(), r.getFilePath(), r.getUpdatedAt()));
  }

  public void refreshIndexForPageDir(Path pageDir) {
    String repoPath = localGitRepositoryService.getRepositoryLocalPath();
    // A missing or blank repository path means there is no local clone, so the refresh is skipped
    // instead of failing.
    if (repoPath == null || repoPath.isBlank()) {
      log.warn("Репозиторий не доступен, пропуск обновления индекса для: {}", pageDir);
      return;
    }
    Path baseDir = Paths.get(repoPath).toAbsolutePath().normalize();
    try {
      // Stores pageUuid -> content file path; a read failure is only logged and not rethrown, so
      // event listeners keep working.
      ObjectNode node = indexJsonService.read(pageDir);
      String filePath = resolveContentPath(pageDir, node.path("title").asText(null));
      // Nothing is stored when the JSON has no non-null id or no markdown file is found. A
      // malformed id makes UUID.fromString throw IllegalArgumentException, which the catch below
      // logs.
      if (node.hasNonNull("id") && filePath != null) {
        indexRepository.upsert(UUID.fromString(node.get("id").asText()), filePath);
      }
    } catch (IOException | IllegalArgumentException e) {
      log.error("Не удалось прочитать индекс для {}", pageDir, e);
    }
  }

  /**
   * Удалить запись из индекса по pageUuid.
   */
  public void removeFromIndexByUuid(UUID pageUuid) {
    // Links are removed together with the index row so the page leaves no links behind.
    indexRepository.deleteByUuid(pageUuid);
    linkRepository.deleteByPage(pageUuid);
  }

  /**
   * Перезаписать набор связей ноды (страницы).
   */
  public void updateGraphLinks(UUID pageUuid, Collection<LinkedObject> linked) {
    // простая стратегия: удалить и вставить заново
    linkRepository.deleteByPage(pageUuid);
    // A null collection means "no links", and the delete above has already cleared them.
    if (linked == null)
      return;
    for (LinkedObject lo : linked) {
      // Entries with a null id or type are dropped silently. The type is stored as its string
      // value.
      if (lo != null && lo.getId() != null && lo.getType() != null) {
        linkRepository.upsert(pageUuid, lo.getId(), lo.getType().getValue());
      }
    }
  }

  /**
   * Добавить/обновить одну связь.
   */
  public void upsertGraphLink(UUID pageUuid, UUID objectUuid, String type) {
    linkRepository.upsert(pageUuid, objectUuid, type);
  }

  /**
   * Tries, in order: the sanitized title plus .md, index.md, README.md, the only other .md file, a
   * file named after the directory, and then the first listed .md. Results are relative to the
   * repository root with forward slashes; for example, <root>/guide/setup/index.md becomes
   * guide/setup/index.md.
   */
  private String resolveContentPath(Path pageDir, String title) {
    String repoPath = localGitRepositoryService.getRepositoryLocalPath();
    if (repoPath == null || repoPath.isBlank())
      return null;
    Path baseDir = Paths.get(repoPath).toAbsolutePath().normalize();
    String safeName = sanitizeName(title);
    Path preferred = pageDir.resolve(safeName + ".md");
    if (Files.exists(preferred))
      return baseDir.relativize(preferred).toString().replace("\\", "/");
    Path indexMd = pageDir.resolve("index.md");
    if (Files.exists(indexMd))
      return baseDir.relativize(indexMd).toString().replace("\\", "/");
    Path readme = pageDir.resolve("README.md");
    if (Files.exists(readme))
      return baseDir.relativize(readme).toString().replace("\\", "/");
    List<Path> mds = new ArrayList<>();
    // A listing failure is ignored, and whatever was collected is used, possibly nothing, which
    // leads to null.
    try (Stream<Path> stream = Files.list(pageDir)) {
      stream.filter(Files::isRegularFile)
          .filter(p -> {
            String n = p.getFileName().toString().toLowerCase(Locale.ROOT);
            // This README check ignores case, unlike the exact README.md probe above.
            return n.endsWith(".md") && !n.equals("readme.md");
          })
          .forEach(mds::add);
    } catch (IOException ignore) {
    }
    if (mds.size() == 1)
      return baseDir.relativize(mds.get(0)).toString().replace("\\", "/");
    String dirName = pageDir.getFileName().toString();
    for (Path p : mds) {
      String n = p.getFileName().toString();
      if (n.equals(dirName + ".md")) {
        return baseDir.relativize(p).toString().replace("\\", "/");
      }
    }
    // With several candidates and none named after the directory, the first listed file is used.
    // Files.list gives no ordering guarantee.
    if (!mds.isEmpty())
      return baseDir.relativize(mds.get(0)).toString().replace("\\", "/");
    return null;
  }

  private String sanitizeName(String name) {
    String s = name == null ? "" : name.trim();
    // Replaces each character reserved in Windows file names with an underscore; for example,
    // "A/B: C" becomes "A_B_ C". A null title becomes an empty name, so ".md" is probed.
    return s.replaceAll("[\\\\/:*?\"<>|]", "_");
  }

  // === Инкрементальные обновления индекса на уровне папки ===

  public record PageMovedEvent(UUID pageUuid, Path oldPageDir, Path newPageDir) {
  }

  public record PageRenamedEvent(UUID pageUuid, Path oldPageDir, Path newPageDir) {
  }

  public record PageDeletedEvent(UUID pageUuid, Path pageDir) {
  }

  @EventListener
  public void onPageMoved(PageMovedEvent evt) {
    // Only the new directory is re-indexed and the old directory is not read. The row for the same
    // UUID gets the new path.
    refreshIndexForPageDir(evt.newPageDir());
  }

  @EventListener
  public void onPageRenamed(PageRenamedEvent evt) {
    refreshIndexForPageDir(evt.newPageDir());
  }

  @EventListener
  public void onPageDeleted(PageDeletedEvent evt) {
    // Deletion uses only the UUID, and the directory carried by the event is not read.
    removeFromIndexByUuid(evt.pageUuid());
  }
}
