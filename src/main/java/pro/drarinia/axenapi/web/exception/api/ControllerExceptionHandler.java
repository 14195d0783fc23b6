/*
 * Turns exceptions thrown by the web controllers into HTTP error responses, mostly a BaseResponse
 * carrying an application code and a localized message. Spring picks the handler whose declared
 * exception type is nearest to the thrown one, so the RuntimeException handler acts as the
 * catch-all for runtime exceptions that no narrower handler claims. Most handlers take a code and
 * message key from AppCodeMessageKey, either fixed or carried by the exception, and resolve the
 * text through the shared MessageHelper. The catch-all sends FeedbackException to a separate
 * handler and reroutes AxenApiException to its own mapping. Any other exception gets a generic 500
 * whose text comes only from a message key.
 */
package pro.drarinia.axenapi.web.exception.api;

import java.util.Comparator;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.exception.AxenApiException;
import pro.drarinia.axenapi.web.exception.BadRequestException;
import pro.drarinia.axenapi.web.exception.NotFoundException;
import pro.drarinia.axenapi.web.exception.PageConflictException;
import pro.drarinia.axenapi.web.exception.TrackerDeleteConflictException;
import pro.drarinia.axenapi.web.exception.docs.AllPdfGenerationException;
import pro.drarinia.axenapi.web.exception.docs.DocsGenerationException;
import pro.drarinia.axenapi.web.exception.docs.SpecGenerationException;
import pro.drarinia.axenapi.web.exception.downloadFile.DownloadFileException;
import pro.drarinia.axenapi.web.exception.downloadFile.FileNotFoundException;
import pro.drarinia.axenapi.web.exception.eventGraph.CalculatePathException;
import pro.drarinia.axenapi.web.exception.eventGraph.NotServiceNodeException;
import pro.drarinia.axenapi.web.exception.eventGraph.OpenAPISpecParseException;
import pro.drarinia.axenapi.web.exception.feedback.FeedbackException;
import pro.drarinia.axenapi.web.exception.feedback.FeedbackExceptionHandler;
import pro.drarinia.axenapi.web.exception.file.FileException;
import pro.drarinia.axenapi.web.exception.git.CloneBranchNotFoundException;
import pro.drarinia.axenapi.web.exception.git.CloneRepositoryNotFoundException;
import pro.drarinia.axenapi.web.exception.git.GitAuthorizationException;
import pro.drarinia.axenapi.web.exception.git.GitBranchesException;
import pro.drarinia.axenapi.web.exception.git.GitCloneException;
import pro.drarinia.axenapi.web.exception.git.GitException;
import pro.drarinia.axenapi.web.exception.git.GitExceptionNoChanges;
import pro.drarinia.axenapi.web.exception.git.GitNetworkException;
import pro.drarinia.axenapi.web.exception.git.GitRebaseException;
import pro.drarinia.axenapi.web.exception.git.GitRepositoryException;
import pro.drarinia.axenapi.web.exception.git.MarkdownException;
import pro.drarinia.axenapi.web.exception.git.RepositoryNotFoundException;
import pro.drarinia.axenapi.web.model.BaseResponse;
import pro.drarinia.axenapi.web.model.ConflictResolveAllStrategy;
import pro.drarinia.axenapi.web.model.ErrorDTO;
import pro.drarinia.axenapi.web.model.EventGraphDTO;
import pro.drarinia.axenapi.web.model.TrackerDeleteConflictResponse;
import pro.drarinia.axenapi.web.service.MessageHelper;

@Slf4j
@RestControllerAdvice
@RequiredArgsConstructor
public class ControllerExceptionHandler {

  /**
   * Resolves message keys, with optional arguments, into the text placed in response bodies and
   * log lines.
   */
  private final MessageHelper messageHelper;
  /**
   * Only the catch-all runtime handler uses this, to build the whole response for a
   * FeedbackException.
   */
  private final FeedbackExceptionHandler feedbackExceptionHandler;

  @ExceptionHandler(IllegalArgumentException.class)
  public ResponseEntity<BaseResponse> handleIllegalArgumentException(IllegalArgumentException e) {
    // The default body returns the raw exception message with a 400 status; only the invalid-graph
    // case below swaps it for a coded, localized message.
    log.error(e.getMessage(), e);
    BaseResponse errorResponse = BaseResponse.builder()
            .status("ERROR")
            .message(e.getMessage())
            .build();
    // Customize response for invalid EventGraphDTO
    if (e.getMessage() != null && e.getMessage().contains("Invalid EventGraphDTO")) {
      // Matching is a substring test, so any message containing that phrase gets this code,
      // whatever the exception's origin.
      errorResponse.setCode(AppCodeMessageKey.ERROR_INVALID_EVENT_GRAPH_DTO.getCode());
      errorResponse.setMessage(messageHelper.getMessage(AppCodeMessageKey.ERROR_INVALID_EVENT_GRAPH_DTO.getMessageKey()));
    }
    return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(errorResponse);
  }

  @ExceptionHandler(SpecGenerationException.class)
  public ResponseEntity handleSpecGenerationException(SpecGenerationException e) {
    // The exception carries its complete response body, so nothing is built or logged here.
    return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(e.getResponse());
  }

  @ExceptionHandler(DocsGenerationException.class)
  public ResponseEntity handleDocsGenerationException(DocsGenerationException e) {
    log.error(e.getMessage(), e);
    // The exception chooses the code and key, so a single handler can produce several different
    // codes; its raw message goes only to the log.
    AppCodeMessageKey appCodeMessageKey = e.getAppCodeMessageKey();
    BaseResponse error = BaseResponse.builder()
            .status("ERROR")
            .code(appCodeMessageKey.getCode())
            .message(messageHelper.getMessage(appCodeMessageKey.getMessageKey()))
            .build();
    return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(error);
  }

  @ExceptionHandler(AllPdfGenerationException.class)
  public ResponseEntity handleAllPdfGenerationException(AllPdfGenerationException e) {
    log.error(e.getMessage(), e);
    // The body is the raw message bytes in the platform default charset, sent with a JSON content
    // type header set by hand rather than through a BaseResponse.
    return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
            .header("Content-Type", MediaType.APPLICATION_JSON_VALUE)
            .body(new ByteArrayResource(e.getMessage().getBytes()));
  }

  @ExceptionHandler(FileNotFoundException.class)
  public ResponseEntity handleFileNotFoundException(FileNotFoundException e) {
    // The log line and the body both fill WARN_FILE_NOT_FOUND with the file id and message, but
    // the log call passes the enum constant while the body passes its key; no status field is set
    // in the body.
    log.warn(messageHelper.getMessage(AppCodeMessageKey.WARN_FILE_NOT_FOUND, e.getFileId(), e.getMessage()));
    return ResponseEntity.status(HttpStatus.NOT_FOUND)
            .body(BaseResponse.builder()
                    .code(AppCodeMessageKey.WARN_FILE_NOT_FOUND.getCode())
                    .message(messageHelper.getMessage(AppCodeMessageKey.WARN_FILE_NOT_FOUND.getMessageKey(),
                            e.getFileId(), e.getMessage()))
                    .build());
  }

  @ExceptionHandler(DownloadFileException.class)
  public ResponseEntity handleDownloadFileException(DownloadFileException e) {
    // Same arguments as the body below, so the log and the client see the same text for the key
    // the exception chose; the response is always 500.
    log.error(messageHelper.getMessage(e.getAppCodeMessageKey(), e.getFileId(), e.getMessage()), e);
    AppCodeMessageKey appCodeMessageKey = e.getAppCodeMessageKey();
    return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
            .body(BaseResponse.builder()
                    .code(appCodeMessageKey.getCode())
                    .message(messageHelper.getMessage(appCodeMessageKey.getMessageKey(),
                            e.getFileId(), e.getMessage()))
                    .build());
  }

  @ExceptionHandler(CalculatePathException.class)
  public ResponseEntity handleCalculatePathException(CalculatePathException e) {
    // The log uses ERROR_CALCULATE_PATH while the client gets RESP_ERROR_CALCULATE_PATH filled
    // with the exception message, so the two texts come from different keys.
    log.error(messageHelper.getMessage(AppCodeMessageKey.ERROR_CALCULATE_PATH), e);
    return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
            .body(BaseResponse.builder()
                    .code(AppCodeMessageKey.RESP_ERROR_CALCULATE_PATH.getCode())
                    .message(messageHelper.getMessage(AppCodeMessageKey.RESP_ERROR_CALCULATE_PATH.getMessageKey(),
                            e.getMessage()))
                    .build());
  }

  @ExceptionHandler(OpenAPISpecParseException.class)
  public ResponseEntity handleOpenAPISpecParseException(OpenAPISpecParseException e) {
    AppCodeMessageKey appCodeMessageKey = e.getAppCodeMessageKey();
    // Without a partially parsed graph there is nothing to return except a coded message built
    // from the exception's own key.
    if(e.getEventGraphDTO() == null) {
      return ResponseEntity.status(HttpStatus.BAD_REQUEST)
              .body(BaseResponse.builder()
                      .code(appCodeMessageKey.getCode())
                      .message(messageHelper.getMessage(appCodeMessageKey.getMessageKey(), e.getMessage()))
                      .build());
    }

    // The graph object held by the exception is changed in place, not copied.
    EventGraphDTO updatedGraph = e.getEventGraphDTO();

    ErrorDTO error = ErrorDTO.builder()
            .fileName(e.getFileName())
            .errorMessage(e.getMessage())
            .build();

    // The client receives the graph together with an error entry naming the failing file, so it
    // can show what parsed and what did not, still under a 400.
    updatedGraph.addErrorsItem(error);

    return ResponseEntity.status(HttpStatus.BAD_REQUEST)
              .body(updatedGraph);
  }


  @ExceptionHandler(NotServiceNodeException.class)
  public ResponseEntity handleNotServiceNodeException(NotServiceNodeException e) {
    // Responds with 400 and an empty body; the exception itself is neither read nor logged.
    return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(null);
  }

  @ExceptionHandler(MarkdownException.class)
  public ResponseEntity handleMarkdownException(MarkdownException e) {
    // Only the message is set, with no code or status field, and the HTTP status comes from the
    // exception.
    BaseResponse error = new BaseResponse();
    error.setMessage(e.getMessage());
    return new ResponseEntity(error, e.getHttpStatus());
  }

  @ExceptionHandler(GitCloneException.class)
  public ResponseEntity handleGitCloneException(GitCloneException e) {
    // A fixed key is used for both the log and the body, so the clone failure's details reach only
    // the log through the attached stack trace.
    log.error(messageHelper.getMessage(AppCodeMessageKey.ERROR_CLONE_DOC_INTERNAL), e);
    return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
            .body(BaseResponse.builder()
                    .code(AppCodeMessageKey.ERROR_CLONE_DOC_INTERNAL.getCode())
                    .message(messageHelper.getMessage(AppCodeMessageKey.ERROR_CLONE_DOC_INTERNAL.getMessageKey()))
                    .build());
  }

  @ExceptionHandler(GitBranchesException.class)
  public ResponseEntity handleGitBranchesException(GitBranchesException e) {
    AppCodeMessageKey appCodeMessageKey = e.getAppCodeMessageKey();

    // A null message becomes empty so the comparisons below cannot fail; it then falls through to
    // 500.
    String msg = e.getMessage() != null ? e.getMessage() : "";
    HttpStatus status = HttpStatus.INTERNAL_SERVER_ERROR;

    // The message is matched case-insensitively against fixed labels: for example "NETWORK ERROR"
    // gives 503 and "git api error" gives 502, while any other text stays at 500.
    if ("Network error".equalsIgnoreCase(msg)) {
      status = HttpStatus.SERVICE_UNAVAILABLE;
    } else if ("Git API error".equalsIgnoreCase(msg)) {
      status = HttpStatus.BAD_GATEWAY;
    } else if ("IO error".equalsIgnoreCase(msg)) {
      status = HttpStatus.INTERNAL_SERVER_ERROR;
    }

    // Logged at warn without the stack trace; the matched label appears here as the type, but the
    // client only sees the text resolved from the key.
    log.warn("GitBranchesException occurred (code={}, key={}, type={})",
            appCodeMessageKey.getCode(), appCodeMessageKey.getMessageKey(), msg);

    BaseResponse error = BaseResponse.builder()
            .code(appCodeMessageKey.getCode())
            .message(messageHelper.getMessage(appCodeMessageKey.getMessageKey()))
            .build();

    return ResponseEntity.status(status).body(error);
  }

  @ExceptionHandler(GitException.class)
  public ResponseEntity handleGitException(GitException e) {
    AppCodeMessageKey appCodeMessageKey = e.getAppCodeMessageKey();
    // The exception message fills the key's placeholder in both the log and the body, and the
    // status comes from the exception.
    log.error(messageHelper.getMessage(appCodeMessageKey.getMessageKey(), e.getMessage()), e);
    return ResponseEntity.status(e.getHttpStatus()).body(BaseResponse.builder()
            .code(appCodeMessageKey.getCode())
            .message(messageHelper.getMessage(appCodeMessageKey.getMessageKey(), e.getMessage()))
            .status("ERROR")
            .build());
  }

  @ExceptionHandler(GitAuthorizationException.class)
  public ResponseEntity handleGitAuthorizationException(GitAuthorizationException e) {
    AppCodeMessageKey appCodeMessageKey = e.getAppCodeMessageKey();
    // Lowercasing lets the substring checks below ignore case, and a null message becomes empty,
    // which leads to 401.
    String msg = e.getMessage() != null ? e.getMessage().toLowerCase() : "";

    HttpStatus status;

    // Определяем тип ошибки авторизации
    if (msg.contains("forbidden") || msg.contains("permission denied") ||
            msg.contains("access denied") || msg.contains("insufficient")) {
      // Example: "Permission denied (publickey)" lowercases to contain "permission denied", giving
      // 403; "Bad credentials" matches none of the phrases and gives 401.
      status = HttpStatus.FORBIDDEN;
      log.warn("Git authorization: forbidden (insufficient permissions)");
    } else {
      // Все остальные случаи — невалидный/непонятный токен → 401
      status = HttpStatus.UNAUTHORIZED;
      log.warn("Git authorization: unauthorized (invalid token or authentication failed)");
    }

    // The body uses only the key's text, so the classified reason is visible just in the status
    // code and the log.
    BaseResponse error = BaseResponse.builder()
            .code(appCodeMessageKey.getCode())
            .message(messageHelper.getMessage(appCodeMessageKey.getMessageKey()))
            .build();

    return ResponseEntity.status(status).body(error);
  }


  @ExceptionHandler(GitRepositoryException.class)
  public ResponseEntity<?> handleGitRepositoryException(GitRepositoryException e) {
    log.error(e.getMessage(), e);

    String message = e.getMessage();
    // The checks run in order and the first substring that matches wins; a message such as
    // "Invalid URL" also contains "valid URL" and lands here.
    if (message != null && message.contains("valid URL")) {
      return ResponseEntity.badRequest().body(
              BaseResponse.builder()
                      .code(AppCodeMessageKey.RESP_BAD_REQUEST.getCode())
                      .message(messageHelper.getMessage(AppCodeMessageKey.RESP_BAD_REQUEST.getMessageKey(), message))
                      .build()
      );
    }

    // This branch and the next return the raw message unresolved, while the first and fourth pass
    // it as an argument to a message key.
    if (message != null && message.contains("Invalid or expired Git token")) {
      return ResponseEntity.badRequest().body(
              BaseResponse.builder()
                      .code(AppCodeMessageKey.ERROR_INVALID_GIT_TOKEN.getCode())
                      .message(message)
                      .build()
      );
    }


    if (message != null && message.contains("Repository with this URL already exists")) {
      return ResponseEntity.badRequest().body(
              BaseResponse.builder()
                      .code(AppCodeMessageKey.RESP_BAD_REQUEST.getCode())
                      .message(message)
                      .build()
      );
    }

    // The only case mapped to 409; it covers a uniqueness clash on the repository's local path.
    if (message != null && message.contains("local_path must be unique")) {
      return ResponseEntity.status(HttpStatus.CONFLICT).body(
              BaseResponse.builder()
                      .code(AppCodeMessageKey.RESP_CONFLICT.getCode())
                      .message(messageHelper.getMessage(AppCodeMessageKey.RESP_CONFLICT.getMessageKey(), message))
                      .build()
      );
    }

    // A null message, or one matching no phrase, ends here with 500 and the message (possibly
    // null) as the key argument.
    return ResponseEntity.internalServerError().body(
            BaseResponse.builder()
                    .code(AppCodeMessageKey.RESP_UNEXPECTED_ERROR.getCode())
                    .message(messageHelper.getMessage(AppCodeMessageKey.RESP_UNEXPECTED_ERROR.getMessageKey(), message))
                    .build()
    );
  }

  @ExceptionHandler(TrackerDeleteConflictException.class)
  public ResponseEntity<TrackerDeleteConflictResponse> handleTrackerDeleteConflict(
          TrackerDeleteConflictException e) {
    // Logged at warn without the stack trace, since a delete blocked by linked repositories is
    // reported to the client rather than treated as a failure.
    log.warn(e.getMessage());
    // A different body type from the other handlers: a fixed error label plus the tracker id, name
    // and linked repositories, so the client can list what blocks the delete.
    TrackerDeleteConflictResponse response = TrackerDeleteConflictResponse.builder()
            .error("TRACKER_HAS_ACTIVE_REPOSITORIES")
            .trackerId(e.getTrackerId())
            .trackerName(e.getTrackerName())
            .linkedRepositories(e.getLinkedRepositories())
            .build();
    return ResponseEntity.status(HttpStatus.CONFLICT).body(response);
  }

  @ExceptionHandler(AxenApiException.class)
  public ResponseEntity<BaseResponse> handleException(AxenApiException e) {
    AppCodeMessageKey appCodeMessageKey = e.getAppCodeMessageKey();

    // Arguments come from the exception's map, put in the order of their numeric keys by
    // orderedMessageArgs before filling the key's placeholders.
    String msg = messageHelper.getMessage(appCodeMessageKey.getMessageKey(),
            orderedMessageArgs(e.getArgs()));
    // Bad requests are logged at warn without a stack trace; every other subtype is logged at
    // error with it.
    if (e instanceof BadRequestException) {
      log.warn(msg);
    } else {
      log.error(msg, e);
    }

    BaseResponse error = BaseResponse.builder()
            .code(appCodeMessageKey.getCode())
            .message(msg)
            .build();

    // Status depends on subtype: NotFoundException gives 404, PageConflictException gives 409, and
    // every other subtype, including those logged as errors above, gives 400.
    if (e instanceof NotFoundException) {
      return ResponseEntity.status(HttpStatus.NOT_FOUND).body(error);
    } else if (e instanceof PageConflictException) {
      return ResponseEntity.status(HttpStatus.CONFLICT).body(error);
    } else {
      return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(error);
    }
  }

  /**
   * Turns a map keyed by position strings into an argument array for MessageHelper; a null or
   * empty map gives an empty array.
   */
  private static Object[] orderedMessageArgs(Map<String, String> args) {
    if (args == null || args.isEmpty()) {
      return new Object[0];
    }
    // Keys compare as integers, so {"10":"c","2":"b","0":"a"} yields [a, b, c], whereas a string
    // sort would put "10" before "2".
    return args.entrySet().stream()
            .sorted(Comparator.comparingInt(e -> {
              try {
                return Integer.parseInt(e.getKey());
              } catch (NumberFormatException ex) {
                // A non-numeric key sorts after every numeric key instead of failing the whole
                // sort.
                return Integer.MAX_VALUE;
              }
            }))
            .map(Map.Entry::getValue)
            .toArray();
  }

  @ExceptionHandler(RepositoryNotFoundException.class)
  public ResponseEntity handleRepositoryNotFoundException(RepositoryNotFoundException e) {
    log.error(e.getMessage(), e);
    // When the exception carries its own message key, its own code is used and the key is filled
    // with the message; otherwise the code comes from its AppCodeMessageKey and the text from the
    // exception itself.
    return ResponseEntity.status(HttpStatus.NOT_FOUND).body(BaseResponse.builder()
            .code(e.getMessageKey() != null ? e.getCode() : e.getAppCodeMessageKey().getCode())
            .message(e.getMessageKey() != null ? messageHelper.getMessage(e.getMessageKey(), e.getMessage()) : messageHelper.getMessage(e))
            .build());
  }

  @ExceptionHandler(CloneRepositoryNotFoundException.class)
  public ResponseEntity handleCloneRepositoryNotFoundException(CloneRepositoryNotFoundException e) {
    log.error(e.getMessage(), e);
    // The exception message is treated as a message key here, not shown as text, and the code is
    // fixed for repository-not-found during cloning.
    return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(BaseResponse.builder()
            .code(AppCodeMessageKey.RESP_ERROR_CLONE_DOC_REP.getCode())
            .message(messageHelper.getMessage(e.getMessage()))
            .build());
  }

  @ExceptionHandler(CloneBranchNotFoundException.class)
  public ResponseEntity handleCloneBranchNotFoundException(CloneBranchNotFoundException e) {
    log.error(e.getMessage(), e);
    // As in the previous handler, the message is resolved as a key; only the fixed code differs.
    return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(BaseResponse.builder()
            .code(AppCodeMessageKey.BRANCHES_ERROR_NOT_FOUND.getCode())
            .message(messageHelper.getMessage(e.getMessage()))
            .build());
  }

  @ExceptionHandler(GitExceptionNoChanges.class)
  public ResponseEntity<BaseResponse> handleGitExceptionNoChanges(GitExceptionNoChanges e) {
    log.error(e.getMessage(), e);

    // The status comes from the exception, and its message fills the placeholder of its own key.
    return ResponseEntity.status(e.getStatus())
            .body(BaseResponse.builder()
                    .code(e.getAppCodeMessageKey().getCode())
                    .message(messageHelper.getMessage(e.getAppCodeMessageKey().getMessageKey(),
                            e.getMessage()))
                    .build());
  }

  @ExceptionHandler(FileException.class)
  public ResponseEntity<BaseResponse> handleFileException(FileException e) {
    log.error(e.getMessage(), e);

    // The message is resolved as a key, and the body has no code, unlike most handlers here.
    return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
            .body(BaseResponse.builder()
                    .message(messageHelper.getMessage(e.getMessage()))
                    .build());
  }

  @ExceptionHandler(GitRebaseException.class)
  public ResponseEntity<BaseResponse> handleGitRebaseException(GitRebaseException e) {
    log.error(e.getMessage(), e);

    // The rebase exception's message goes to the client as is, with 400 and no code.
    return ResponseEntity.status(HttpStatus.BAD_REQUEST)
            .body(BaseResponse.builder()
                    .message(e.getMessage())
                    .build());
  }

  @ExceptionHandler(GitNetworkException.class)
  public ResponseEntity<BaseResponse> handleGitNetworkException(GitNetworkException e) {
    log.error(e.getMessage(), e);

    // Network failures of this type answer 404 with an explicit JSON content type; the text comes
    // from the exception's key filled with its message.
    return ResponseEntity.status(HttpStatus.NOT_FOUND)
            .contentType(MediaType.APPLICATION_JSON)
            .body(BaseResponse
                    .builder()
                    .code(e
                            .getAppCodeMessageKey()
                            .getCode())
                    .message(messageHelper.getMessage(e
                            .getAppCodeMessageKey()
                            .getMessageKey(), e.getMessage()))
                    .build());
  }

  /**
   * The exception message goes to the client verbatim. It is not resolved as a key.
   */
  @ExceptionHandler(IllegalStateException.class)
  public ResponseEntity<BaseResponse> handleIllegalState(IllegalStateException e) {
    // The body uses the generic request-error code with a 500 status.
    log.error(e.getMessage(), e);

    BaseResponse error = BaseResponse.builder()
            .code(AppCodeMessageKey.RESP_ERROR_REQUEST.getCode())
            .message(e.getMessage())
            .status("ERROR")
            .build();
    return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
            .body(error);
  }

  /**
   * Git transport failures from JGit answer the same way as the plain socket failures below, 503
   * with a network-connection message, so a client cannot tell them apart.
   */
  @ExceptionHandler(org.eclipse.jgit.errors.TransportException.class)
  public ResponseEntity<BaseResponse> handleTransportException(
          org.eclipse.jgit.errors.TransportException e) {
    log.error(e.getMessage(), e);
    BaseResponse error = BaseResponse.builder()
            .code(AppCodeMessageKey.RESP_ERROR_UPDATE_REPOSITORY.getCode())
            .message(messageHelper.getMessage(AppCodeMessageKey.ERROR_NETWORK_CONNECTION_FAILED))
            .status("ERROR")
            .build();
    return ResponseEntity.status(HttpStatus.SERVICE_UNAVAILABLE).body(error);
  }

  /**
   * Both listed types share one handler, hence the parameter is declared as Exception.
   */
  @ExceptionHandler({java.net.ConnectException.class, java.net.UnknownHostException.class})
  public ResponseEntity<BaseResponse> handleNetworkExceptions(Exception e) {
    log.error(e.getMessage(), e);
    BaseResponse error = BaseResponse.builder()
            .code(AppCodeMessageKey.RESP_ERROR_UPDATE_REPOSITORY.getCode())
            .message(messageHelper.getMessage(AppCodeMessageKey.ERROR_NETWORK_CONNECTION_FAILED))
            .status("ERROR")
            .build();
    return ResponseEntity.status(HttpStatus.SERVICE_UNAVAILABLE).body(error);
  }

  /**
   * Кривое значение {@code strategy} в теле — до кастомных {@link BaseResponse}, иначе уходит 500.
   */
  @ExceptionHandler(org.springframework.http.converter.HttpMessageNotReadableException.class)
  public ResponseEntity<BaseResponse> handleHttpMessageNotReadable(
          org.springframework.http.converter.HttpMessageNotReadableException e) {
    // Only a bad strategy value is singled out; every other unreadable body falls through to the
    // generic runtime path.
    if (isInvalidConflictResolveAllStrategy(e)) {
      log.warn("Некорректная стратегия массового разрешения конфликтов: {}", e.getMessage());
      // The response reuses the invalid-branch code and key, filling its placeholder with the
      // field name "strategy".
      return ResponseEntity.status(HttpStatus.BAD_REQUEST)
              .body(BaseResponse.builder()
                      .code(AppCodeMessageKey.RESP_ERROR_INVALID_BRANCH.getCode())
                      .message(messageHelper.getMessage(AppCodeMessageKey.RESP_ERROR_INVALID_BRANCH.getMessageKey(),
                              "strategy"))
                      .status("ERROR")
                      .build());
    }
    // HttpMessageNotReadableException is a RuntimeException, so it can share the generic path and
    // get its 500 response.
    return handleUnhandledRuntime(e);
  }

  private static boolean isInvalidConflictResolveAllStrategy(
          org.springframework.http.converter.HttpMessageNotReadableException e) {
    // When Jackson failed to convert a value, the cause records the target type, which is a more
    // precise test than searching text.
    Throwable cause = e.getCause();
    if (cause instanceof com.fasterxml.jackson.databind.exc.InvalidFormatException ife) {
      Class<?> targetType = ife.getTargetType();
      // If the cause is an InvalidFormatException for some other type, the result is false here
      // and the message check below is skipped.
      return targetType != null && ConflictResolveAllStrategy.class.isAssignableFrom(targetType);
    }
    // For other causes the decision rests on whether the message names the strategy class.
    String message = e.getMessage();
    return message != null && message.contains(ConflictResolveAllStrategy.class.getSimpleName());
  }

  @ExceptionHandler(RuntimeException.class)
  public ResponseEntity<?> handleRuntime(final RuntimeException e) {
    if (e instanceof FeedbackException feedbackException) {
      // Feedback errors are answered entirely by their own handler, with whatever body type it
      // returns.
      return feedbackExceptionHandler.handleFeedbackException(feedbackException);
    }
    return handleUnhandledRuntime(e);
  }

  private ResponseEntity<BaseResponse> handleUnhandledRuntime(final RuntimeException e) {
    // Subtypes that reach this method through the catch-all or the unreadable-body handler still
    // get their own status mapping from handleException.
    if (e instanceof AxenApiException axenApiException) {
      return handleException(axenApiException);
    }

    log.error(e.getMessage(), e);
    String messageKey = e.getMessage();
    // A message starting with "axenapi." is taken as a message key and resolved, for example
    // "axenapi.error.foo"; anything else is never sent to the client.
    if (messageKey != null && messageKey.startsWith("axenapi.")) {
      BaseResponse error = BaseResponse.builder()
              .code(AppCodeMessageKey.RESP_ERROR_REQUEST.getCode())
              .message(messageHelper.getMessage(messageKey))
              .status("ERROR")
              .build();
      return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(error);
    }

    // Any other message, such as a null-pointer text, is replaced by the generic unexpected-error
    // text; the original appears only in the log above.
    BaseResponse error = BaseResponse.builder()
            .code(AppCodeMessageKey.RESP_ERROR_REQUEST.getCode())
            .message(messageHelper.getMessage("axenapi.error.unexpected"))
            .status("ERROR")
            .build();
    return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(error);
  }


}
