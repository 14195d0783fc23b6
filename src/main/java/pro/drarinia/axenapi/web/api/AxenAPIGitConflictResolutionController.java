/*
 * Exposes the Git conflict-resolution REST endpoints by handing each request to
 * GitConflictResolutionService, which returns a typed outcome instead of throwing. Each handler
 * logs the request at info level, then checks the outcome variant: not-found and bad-input
 * variants are logged as warnings and failures as errors. It then passes the outcome unchanged to
 * GitConflictResolutionResponseMapper, which builds the HTTP response. Operation-scoped handlers
 * take an operation id; merge and rebase take only a request body. The class keeps no mutable
 * fields, so handlers share nothing but the injected collaborators.
 */
package pro.drarinia.axenapi.web.api;

import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RestController;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.model.ConflictResolutionRequest;
import pro.drarinia.axenapi.web.model.ConflictResolutionStrategy;
import pro.drarinia.axenapi.web.model.ConflictResolveAllStrategy;
import pro.drarinia.axenapi.web.model.GitConflictMergeRequest;
import pro.drarinia.axenapi.web.model.GitConflictRebaseRequest;
import pro.drarinia.axenapi.web.model.GitConflictResolveAllRequest;
import pro.drarinia.axenapi.web.service.MessageHelper;
import pro.drarinia.axenapi.web.service.git.conflict.GitConflictAbortOutcome;
import pro.drarinia.axenapi.web.service.git.conflict.GitConflictActiveOutcome;
import pro.drarinia.axenapi.web.service.git.conflict.GitConflictCompleteOutcome;
import pro.drarinia.axenapi.web.service.git.conflict.GitConflictFileVersionsOutcome;
import pro.drarinia.axenapi.web.service.git.conflict.GitConflictMergeOutcome;
import pro.drarinia.axenapi.web.service.git.conflict.GitConflictOperationOutcome;
import pro.drarinia.axenapi.web.service.git.conflict.GitConflictOperationStatusOutcome;
import pro.drarinia.axenapi.web.service.git.conflict.GitConflictResolutionResponseMapper;
import pro.drarinia.axenapi.web.service.git.conflict.GitConflictResolutionService;
import pro.drarinia.axenapi.web.service.git.conflict.GitConflictResolveAllOutcome;
import pro.drarinia.axenapi.web.service.git.conflict.GitConflictResolveFileOutcome;

/**
 * Контроллер для работы с API управления конфликтами Git.
 *
 * Преобразование домен-специфических исходов реализовано в
 * {@link GitConflictResolutionResponseMapper}.
 */
@Slf4j
@RestController
@RequiredArgsConstructor
public class AxenAPIGitConflictResolutionController implements GitConflictResolutionApi {

  /**
   * Injected through the constructor Lombok generates for final fields; the service does the Git
   * work and reports results as outcome variants.
   */
  private final GitConflictResolutionService gitConflictResolutionService;
  private final MessageHelper messageHelper;
  /**
   * All status-code and body decisions sit in this mapper; the controller only reads outcome
   * variants for logging and never alters them.
   */
  private final GitConflictResolutionResponseMapper responseMapper;

  /**
   * Получить активную операцию разрешения конфликтов.
   */
  @Override
  public ResponseEntity gitConflictsActiveGet() {
    log.info("Запрос активной операции разрешения конфликтов");
    // The service reports failure as an Error variant rather than an exception, so this handler
    // has no try/catch.
    GitConflictActiveOutcome outcome = gitConflictResolutionService.getActive();
    // Pattern matching only picks the log level; the Error outcome still flows to the mapper below
    // like any other variant.
    if (outcome instanceof GitConflictActiveOutcome.Error error) {
      log.error("Ошибка при получении активной операции: {}", error.message());
    }
    // A successful or empty outcome skips the log branch and goes straight to the mapper.
    return responseMapper.mapActive(outcome);
  }

  /**
   * Получить операцию разрешения конфликтов.
   */
  @Override
  public ResponseEntity gitConflictsOperationsOperationIdGet(UUID operationId) {
    log.info("Запрос операции разрешения конфликтов: operationId={}", operationId);
    GitConflictOperationOutcome outcome = gitConflictResolutionService.getOperation(operationId);
    // NotFound carries its own operation id, which is logged instead of the path argument; success
    // variants fall through without extra logging.
    if (outcome instanceof GitConflictOperationOutcome.NotFound notFound) {
      log.warn("Операция разрешения конфликтов не найдена: {}", notFound.operationId());
    } else if (outcome instanceof GitConflictOperationOutcome.Error error) {
      log.error("Ошибка при получении операции {}: {}", operationId, error.message());
    }
    return responseMapper.mapOperation(outcome);
  }

  /**
   * Получить статус готовности операции разрешения конфликтов.
   */
  @Override
  public ResponseEntity gitConflictsOperationsOperationIdStatusGet(UUID operationId) {
    log.info("Запрос статуса готовности операции разрешения конфликтов: operationId={}", operationId);
    // Readiness is a separate service call from getOperation, so the two endpoints can report
    // different outcome types for the same id.
    GitConflictOperationStatusOutcome outcome = gitConflictResolutionService.getOperationStatus(operationId);
    if (outcome instanceof GitConflictOperationStatusOutcome.NotFound notFound) {
      log.warn("Операция разрешения конфликтов не найдена: {}", notFound.operationId());
    } else if (outcome instanceof GitConflictOperationStatusOutcome.Error error) {
      log.error("Ошибка при получении статуса операции {}: {}", operationId, error.message());
    }
    return responseMapper.mapOperationStatus(outcome);
  }

  /**
   * Завершить операцию разрешения конфликтов.
   */
  @Override
  public ResponseEntity gitConflictsOperationsOperationIdCompletePost(UUID operationId) {
    log.info("Запрос завершения операции разрешения конфликтов: operationId={}", operationId);
    // Completion has three non-success variants; Conflicts is distinct from Error and means files
    // are still unresolved.
    GitConflictCompleteOutcome outcome = gitConflictResolutionService.completeOperation(operationId);
    if (outcome instanceof GitConflictCompleteOutcome.NotFound notFound) {
      log.warn("Операция разрешения конфликтов не найдена: {}", notFound.operationId());
    } else if (outcome instanceof GitConflictCompleteOutcome.Conflicts conflicts) {
      // Remaining conflicts are logged at info, not warn or error, with the count taken from the
      // outcome body, for example 3 when three files are still conflicted.
      log.info("Операция {} не завершена: остаются конфликты ({} файлов)",
              operationId, conflicts.body().getTotalFiles());
    } else if (outcome instanceof GitConflictCompleteOutcome.Error error) {
      log.error("Ошибка при завершении операции {}: {}", operationId, error.message());
    }
    return responseMapper.mapComplete(outcome);
  }

  /**
   * Отменить операцию разрешения конфликтов.
   */
  @Override
  public ResponseEntity gitConflictsOperationsOperationIdAbortPost(UUID operationId) {
    log.info("Запрос отмены операции разрешения конфликтов: operationId={}", operationId);
    // Abort reports only NotFound and Error as non-success variants here; both are logged, and the
    // mapper still shapes the reply.
    GitConflictAbortOutcome outcome = gitConflictResolutionService.abortOperation(operationId);
    if (outcome instanceof GitConflictAbortOutcome.NotFound notFound) {
      log.warn("Операция разрешения конфликтов не найдена: {}", notFound.operationId());
    } else if (outcome instanceof GitConflictAbortOutcome.Error error) {
      log.error("Ошибка при отмене операции {}: {}", operationId, error.message());
    }
    return responseMapper.mapAbort(outcome);
  }

  /**
   * Массовое разрешение конфликтов.
   */
  @Override
  public ResponseEntity gitConflictsOperationsOperationIdResolveAllPost(
          UUID operationId,
          GitConflictResolveAllRequest gitConflictResolveAllRequest
  ) {
    // A missing request body is not rejected here: strategy becomes null and is passed on, and any
    // BadRequest the service returns is logged below.
    ConflictResolveAllStrategy strategy = gitConflictResolveAllRequest != null
            ? gitConflictResolveAllRequest.getStrategy()
            : null;
    log.info("Запрос массового разрешения конфликтов: operationId={}, strategy={}", operationId, strategy);
    GitConflictResolveAllOutcome outcome = gitConflictResolutionService
            .resolveAllOperation(operationId, strategy);
    if (outcome instanceof GitConflictResolveAllOutcome.NotFound notFound) {
      log.warn("Операция разрешения конфликтов не найдена: {}", notFound.operationId());
    } else if (outcome instanceof GitConflictResolveAllOutcome.BadRequest badRequest) {
      // The logged parameter names the offending input as the service reports it, not the raw
      // request.
      log.warn("Некорректная стратегия массового разрешения: {}", badRequest.parameter());
    } else if (outcome instanceof GitConflictResolveAllOutcome.Error error) {
      log.error("Ошибка при массовом разрешении операции {}: {}", operationId, error.message());
    }
    return responseMapper.mapResolveAll(outcome);
  }

  /**
   * Получить версии конфликтующего файла.
   */
  @Override
  public ResponseEntity gitConflictsOperationsOperationIdFilesFilePathGet(
          UUID operationId, String filePath) {
    // filePath is logged and forwarded exactly as received from the path, with no normalisation in
    // this class.
    log.info("Запрос версий конфликтующего файла: operationId={}, filePath={}", operationId, filePath);
    GitConflictFileVersionsOutcome outcome = gitConflictResolutionService
            .getConflictFileVersions(operationId, filePath);
    // Operation and file lookups fail separately, so the log shows which of the two was missing.
    if (outcome instanceof GitConflictFileVersionsOutcome.OperationNotFound notFound) {
      log.warn("Операция разрешения конфликтов не найдена: {}", notFound.operationId());
    } else if (outcome instanceof GitConflictFileVersionsOutcome.FileNotFound fileNotFound) {
      log.warn("Конфликтующий файл не найден: {}", fileNotFound.filePath());
    } else if (outcome instanceof GitConflictFileVersionsOutcome.Error error) {
      log.error("Ошибка при чтении версий файла {} операции {}: {}", filePath, operationId, error.message());
    }
    return responseMapper.mapFileVersions(outcome);
  }

  /**
   * Разрешить конфликт в указанном файле.
   */
  @Override
  public ResponseEntity gitConflictsOperationsOperationIdFilesFilePathResolvePost(
          UUID operationId, String filePath, ConflictResolutionRequest conflictResolutionRequest) {
    // Strategy and content are read independently; with no body both become null, and with a body
    // either field may still be null.
    ConflictResolutionStrategy strategy = conflictResolutionRequest != null
            ? conflictResolutionRequest.getStrategy()
            : null;
    String content = conflictResolutionRequest != null
            ? conflictResolutionRequest.getContent()
            : null;
    log.info("Запрос разрешения конфликта в файле: operationId={}, filePath={}, strategy={}",
            operationId, filePath, strategy);
    // Both values go to the service together, which decides whether the pair is valid and returns
    // BadRequest if not.
    GitConflictResolveFileOutcome outcome = gitConflictResolutionService
            .resolveConflictFile(operationId, filePath, strategy, content);
    // Four non-success variants are checked in order; since an outcome is exactly one variant, the
    // order affects only readability.
    if (outcome instanceof GitConflictResolveFileOutcome.OperationNotFound notFound) {
      log.warn("Операция разрешения конфликтов не найдена: {}", notFound.operationId());
    } else if (outcome instanceof GitConflictResolveFileOutcome.FileNotFound fileNotFound) {
      log.warn("Конфликтующий файл не найден: {}", fileNotFound.filePath());
    } else if (outcome instanceof GitConflictResolveFileOutcome.BadRequest badRequest) {
      log.warn("Некорректные параметры разрешения файла: {}", badRequest.parameter());
    } else if (outcome instanceof GitConflictResolveFileOutcome.Error error) {
      log.error("Ошибка при разрешении файла {} операции {}: {}",
              filePath, operationId, error.message());
    }
    return responseMapper.mapResolveFile(outcome);
  }

  /**
   * Выполнить merge ветки с разрешением конфликтов.
   */
  @Override
  public ResponseEntity gitConflictsMergePost(
          GitConflictMergeRequest gitConflictMergeRequest) {
    String sourceBranch = gitConflictMergeRequest != null
            ? gitConflictMergeRequest.getSourceBranch()
            : null;
    // The flag defaults to FALSE unless the body exists and sets it, so no body, or
    // {"sourceBranch":"dev"}, gives false, and only an explicit true gives true.
    Boolean fastForward = gitConflictMergeRequest != null && gitConflictMergeRequest.getFastForward() != null
            ? gitConflictMergeRequest.getFastForward()
            : Boolean.FALSE;
    log.info("Запрос merge с разрешением конфликтов: sourceBranch={}, fastForward={}",
            sourceBranch, fastForward);
    // sourceBranch may be null here; blank or missing branches are left to the service, whose
    // BadRequest is logged next.
    GitConflictMergeOutcome outcome = gitConflictResolutionService.merge(sourceBranch, fastForward);
    if (outcome instanceof GitConflictMergeOutcome.BadRequest badRequest) {
      log.warn("Некорректный запрос merge: {}", badRequest.parameter());
    } else if (outcome instanceof GitConflictMergeOutcome.BranchNotFound notFound) {
      log.warn("Ветка для merge не найдена: {}", notFound.branchName());
    } else if (outcome instanceof GitConflictMergeOutcome.Error error) {
      log.error("Ошибка merge с разрешением конфликтов: {}", error.message());
    }
    // Merge and rebase share one outcome type and one generic map method; merge passes its own
    // error key and the field name sourceBranch, and these two arguments are the only difference
    // from the rebase mapping.
    return responseMapper.map(
            outcome,
            AppCodeMessageKey.RESP_ERROR_MERGE_FAILED,
            "sourceBranch");
  }

  /**
   * Выполнить rebase с разрешением конфликтов.
   */
  @Override
  public ResponseEntity gitConflictsRebasePost(
          GitConflictRebaseRequest gitConflictRebaseRequest) {
    // With no body, upstream becomes null and is forwarded without a local check.
    String upstream = gitConflictRebaseRequest != null ? gitConflictRebaseRequest.getUpstream() : null;
    log.info("Запрос rebase с разрешением конфликтов: upstream={}", upstream);
    // Rebase reuses GitConflictMergeOutcome, so its log branches match the merge handler's three
    // variants.
    GitConflictMergeOutcome outcome = gitConflictResolutionService.rebase(upstream);
    if (outcome instanceof GitConflictMergeOutcome.BadRequest badRequest) {
      log.warn("Некорректный запрос rebase: {}", badRequest.parameter());
    } else if (outcome instanceof GitConflictMergeOutcome.BranchNotFound notFound) {
      log.warn("Ветка для rebase не найдена: {}", notFound.branchName());
    } else if (outcome instanceof GitConflictMergeOutcome.Error error) {
      log.error("Ошибка rebase с разрешением конфликтов: {}", error.message());
    }
    // The rebase-specific error key and the field name upstream go to the shared mapper in place
    // of the merge pair.
    return responseMapper.map(
            outcome,
            AppCodeMessageKey.RESP_ERROR_REBASE_FAILED,
            "upstream");
  }
}
