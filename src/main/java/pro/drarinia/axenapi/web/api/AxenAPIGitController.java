/*
 * Exposes Git and documentation operations as a Spring REST controller that implements the GitApi
 * interface. Each handler turns request data into one collaborator call, mostly on
 * GitCommandService, and wraps the result in a ResponseEntity. Stored repository records go
 * through GitRepositoryService, and GitRepoMapper turns them into DTOs before they are returned.
 * Some handlers let exceptions propagate. Others (rebase, merge, changed files, compare, file
 * diff, documentation git info and import) catch them and map each kind to a status code with a
 * BaseResponse body holding a numeric code and a message. The controller keeps no state of its
 * own: every field is a collaborator injected once through the Lombok-generated constructor.
 */
package pro.drarinia.axenapi.web.api;

import io.swagger.v3.oas.annotations.Parameter;

import jakarta.validation.Valid;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.exception.AxenApiException;
import pro.drarinia.axenapi.web.exception.NotFoundException;
import pro.drarinia.axenapi.web.exception.git.GitMergeConflictException;
import pro.drarinia.axenapi.web.mapper.GitRepoMapper;
import pro.drarinia.axenapi.web.model.ActivationResultDto;
import pro.drarinia.axenapi.web.model.BaseResponse;
import pro.drarinia.axenapi.web.model.BranchCompareResult;
import pro.drarinia.axenapi.web.model.BranchInfo;
import pro.drarinia.axenapi.web.model.ChangedFilesInfo;
import pro.drarinia.axenapi.web.model.CommitDocumentationPostRequest;
import pro.drarinia.axenapi.web.model.CreateGitRepoDto;
import pro.drarinia.axenapi.web.model.CreateMRDocumentationPostRequest;
import pro.drarinia.axenapi.web.model.DeleteBranchRequest;
import pro.drarinia.axenapi.web.model.DeleteBranchResponse;
import pro.drarinia.axenapi.web.model.EventGraphDTO;
import pro.drarinia.axenapi.web.model.FileDiff;
import pro.drarinia.axenapi.web.model.GitCheckoutNameCreateGet200Response;
import pro.drarinia.axenapi.web.model.GitCheckoutNameGet200Response;
import pro.drarinia.axenapi.web.model.GitRepoDto;
import pro.drarinia.axenapi.web.model.GitRepositoryInfo;
import pro.drarinia.axenapi.web.model.ImportEventGraphFromRepoPostRequest;
import pro.drarinia.axenapi.web.model.RevertChangesRequest;
import pro.drarinia.axenapi.web.model.RevertChangesResponse;
import pro.drarinia.axenapi.web.model.SaveMarkdownPost201Response;
import pro.drarinia.axenapi.web.model.SaveMarkdownPostRequest;
import pro.drarinia.axenapi.web.model.UpdateGitRepoDto;
import pro.drarinia.axenapi.web.service.MarkdownService;
import pro.drarinia.axenapi.web.service.MessageHelper;
import pro.drarinia.axenapi.web.service.git.EventGraphFromRepoService;
import pro.drarinia.axenapi.web.service.git.GitCommandService;
import pro.drarinia.axenapi.web.service.git.GitCommandServiceProvider;
import pro.drarinia.axenapi.web.service.git.GitRepositoryService;
import pro.drarinia.axenapi.web.service.git.status.DocumentationStatusService;
import pro.drarinia.axenapi.web.util.BranchServiceFallbackUtil;

@Slf4j
@Validated
@RestController
@RequiredArgsConstructor
public class AxenAPIGitController implements GitApi {

    /**
     * Resolves message keys, with optional arguments, into the text used both in log lines and in
     * BaseResponse messages.
     */
    private final MessageHelper messageHelper;
    private final MarkdownService markdownService;
    /**
     * Handles most working-copy Git work here: staging, commits, pushes, merges, rebases, diffs,
     * branch creation and reverts.
     */
    private final GitCommandService gitCommandService;
    private final GitRepoMapper gitRepoMapper;
    /**
     * Backs the list, get, create, update, delete and activation endpoints for stored repository
     * records.
     */
    private final GitRepositoryService gitRepositoryService;
    private final DocumentationStatusService documentationStatusService;
    private final EventGraphFromRepoService eventGraphFromRepoService;
    /**
     * Used here only for checking out a branch and for looking up repository info by UUID; every
     * other Git call goes to gitCommandService.
     */
    private final GitCommandServiceProvider gitCommandServiceProvider;
    /**
     * Supplies the list returned by gitBranchesGet.
     */
    private final BranchServiceFallbackUtil branchServiceFallbackUtil;

    @Override
    public ResponseEntity<Boolean> gitRepositoryIdInfoIsSafeGet(UUID repositoryId) {
        // The Boolean from isSafe is the whole response body, sent with 200.
        return ResponseEntity.ok(gitCommandService.isSafe(repositoryId));
    }

    @Override
    public ResponseEntity<SaveMarkdownPost201Response> saveMarkdownPost(@RequestHeader("Authorization") String gitToken,
                                                                        @Parameter(name = "SaveMarkdownPostRequest",
                                                                                   required = true)
                                                                        @Valid @RequestBody
                                                                        SaveMarkdownPostRequest saveMarkdownPostRequest) {
        // Only the markdown text and the target file path reach the service; its result is
        // returned with 201 Created.
        SaveMarkdownPost201Response response = markdownService.saveMarkdownToFile(
            saveMarkdownPostRequest.getMarkdown(),
            saveMarkdownPostRequest.getFilePath()
                                                                                 );

        return new ResponseEntity<>(response, HttpStatus.CREATED);
    }

    @Override
    public ResponseEntity cloneDocumentationPost() {
        log.info("axenapi.info.clone.doc.start");
        // The URL returned by cloneProject is also sent back as the plain response body.
        String cloneUrl = gitCommandService.cloneProject();
        log.info(messageHelper.getMessage("axenapi.info.clone.doc.success", cloneUrl));
        return ResponseEntity.ok().body(cloneUrl);
    }

    @Override
    public ResponseEntity addDocumentationPost(String docPath) {
        // A null or blank path falls back to staging ".", the whole working tree, so omitting the
        // path stages every change.
        if (docPath == null || docPath.isBlank()) {
            log.info("Adding all changed files (no path specified)");
            gitCommandService.addFile(".");
        } else {
            log.info("{} docPath={}", messageHelper.getMessage("axenapi.info.add.doc.start"), docPath);
            gitCommandService.addFile(docPath);
            log.info(messageHelper.getMessage("axenapi.info.add.doc.success", docPath));
        }
        return new ResponseEntity<>(HttpStatus.OK);
    }

    @Override
    public ResponseEntity<Void> commitDocumentationPost(CommitDocumentationPostRequest commitDocumentationPostRequest) {
        log.info(messageHelper.getMessage("axenapi.info.commit.doc.start"));
        // A missing request body is allowed; createCommit then receives a null message.
        String message = commitDocumentationPostRequest != null ? commitDocumentationPostRequest.getMessage() : null;
        gitCommandService.createCommit(message);
        log.info(messageHelper.getMessage("axenapi.info.commit.doc.success"));
        return new ResponseEntity<>(HttpStatus.CREATED);
    }

    @Override
    public ResponseEntity createMRDocumentationPost(CreateMRDocumentationPostRequest
                                                    createMRDocumentationPostRequest) {
        log.info(messageHelper.getMessage("axenapi.info.merge.request.doc.start"));

        // A random UUID is the default title when no body is sent or its title is null or blank; a
        // supplied title is trimmed first.
        String title = UUID.randomUUID().toString();
        // Stays null unless the request names a non-blank branch, in which case the trimmed name
        // is used; createMergeRequest receives whichever value results.
        String targetBranch = null;
        if (createMRDocumentationPostRequest != null) {
            String requestTitle = createMRDocumentationPostRequest.getTitle();
            if (requestTitle != null && !requestTitle.isBlank()) {
                title = requestTitle.trim();
            }
            String tb = createMRDocumentationPostRequest.getTargetBranch();
            if (tb != null && !tb.isBlank()) {
                targetBranch = tb.trim();
            }
        }

        // Receives the trimmed values or the defaults set above, so it always gets a non-blank
        // title.
        String url = gitCommandService.createMergeRequest(title, targetBranch);

        // A null or empty URL counts as failure. It is logged and answered with 500 and the
        // RESP_ERROR_DOC_CREATE_MR code rather than a 200 with an empty body.
        if (url == null || url.isEmpty()) {
            log.error(messageHelper.getMessage(AppCodeMessageKey.ERROR_DOC_CREATE_MR, "url = null"));
            return ResponseEntity
                       .status(HttpStatus.INTERNAL_SERVER_ERROR)
                       .body(BaseResponse.builder()
                                 .code(AppCodeMessageKey.RESP_ERROR_DOC_CREATE_MR.getCode())
                                 .message(messageHelper.getMessage(AppCodeMessageKey.RESP_ERROR_DOC_CREATE_MR.getMessageKey(),
                                                                   "url = null"))
                                 .build());
        }
        log.info("axenapi.info.merge.request.doc.success", title, url);
        return ResponseEntity.ok().body(url);
    }

    @Override
    public ResponseEntity<List<GitRepoDto>> gitGet() {
        // Each stored record is mapped to its DTO; an empty store yields an empty list with 200.
        List<GitRepoDto> dtos = gitRepositoryService.getList().stream()
                                    .map(gitRepoMapper::toGitRepoDto)
                                    .toList();
        return ResponseEntity.ok(dtos);
    }

    @Override
    public ResponseEntity gitIdDelete(String id) {
        // Returns 200 with no body; any error from delete propagates out of the handler.
        gitRepositoryService.delete(id);
        return ResponseEntity.ok().build();
    }

    @Override
    public ResponseEntity gitIdGet(String id) {
        // Whatever getById returns is mapped to a DTO and sent with 200; exceptions are not caught
        // here.
        return ResponseEntity.ok(gitRepoMapper.toGitRepoDto(gitRepositoryService.getById(id)));
    }

    @Override
    public ResponseEntity gitIdPut(String id, UpdateGitRepoDto gitRepoDto) {
        // The record returned by put is mapped and returned, so the response reflects the
        // service's result after the update.
        return ResponseEntity.ok(gitRepoMapper.toGitRepoDto(gitRepositoryService.put(id, gitRepoDto)));
    }

    @Override
    public ResponseEntity gitPost(@Valid @RequestBody CreateGitRepoDto gitRepoDto) {
        // The record returned by create is mapped and returned with 200, not 201.
        return ResponseEntity.ok(gitRepoMapper.toGitRepoDto(gitRepositoryService.create(gitRepoDto)));
    }

    @Override
    public ResponseEntity<ActivationResultDto> gitIdEnabledEnabledPatch(String id, Boolean enabled) {
        // Boolean.TRUE.equals turns a null flag into false, so a missing value is passed as false
        // instead of failing on unboxing.
        ActivationResultDto result = gitRepositoryService.changeActivation(id, Boolean.TRUE.equals(enabled));
        return ResponseEntity.ok(result);
    }

    @Override
    public ResponseEntity gitBranchesGet() {
        // The controller returns the util's list as-is with 200.
        List<BranchInfo> branches = branchServiceFallbackUtil.getBranchesWithFallback();
        return ResponseEntity.ok(branches);
    }

    @Override
    public ResponseEntity gitBranchesDelete(DeleteBranchRequest deleteBranchRequest) {
        // The request goes to the service unchanged, and its DeleteBranchResponse is returned with
        // 200.
        DeleteBranchResponse response = gitCommandService.deleteBranch(deleteBranchRequest);
        return ResponseEntity.ok(response);
    }

    @Override
    public ResponseEntity documentationStatusGet() {
        log.info(messageHelper.getMessage("axenapi.info.get.doc.status.start"));
        // The status string from the service is returned as the plain response body and also
        // logged.
        String status = documentationStatusService.getDocumentationStatus();
        log.info(messageHelper.getMessage("axenapi.info.get.doc.status.success", status));
        return ResponseEntity.ok().body(status);
    }

    @Override
    public ResponseEntity gitCheckoutNameGet(String name) {
        // Checkout goes through the provider, while branch creation below uses gitCommandService.
        // The localized message naming the branch is built only if checkout did not throw.
        gitCommandServiceProvider.checkoutBranch(name);
        GitCheckoutNameGet200Response response = GitCheckoutNameGet200Response.builder()
                                                     .message(messageHelper.getMessage(
                                                         "axenapi.info.branch.switched", name))
                                                     .build();
        return ResponseEntity.ok(response);
    }

    @Override
    public ResponseEntity gitCheckoutNameCreateGet(String name) {
        // Creates the branch and switches to it in a single service call; a failure propagates
        // before the success message is built.
        gitCommandService.createAndCheckoutBranch(name);
        GitCheckoutNameCreateGet200Response response = GitCheckoutNameCreateGet200Response.builder()
                                                           .message(messageHelper.getMessage(
                                                               "axenapi.info.branch.created_and_switched", name))
                                                           .build();
        return ResponseEntity.ok(response);
    }

    @Override
    public ResponseEntity addDocumentationArrayPost(@RequestBody List<String> docPaths) {
        log.info(messageHelper.getMessage("axenapi.info.add.doc.start"));
        // Paths are passed to addFile one at a time in list order. If one call throws, the loop
        // stops: earlier paths have already been passed and later ones are not.
        for (String docPath : docPaths) {
            gitCommandService.addFile(docPath);
            log.info(messageHelper.getMessage("axenapi.info.add.doc.success", docPath));
        }
        return new ResponseEntity<>(HttpStatus.OK);
    }

    @Override
    public ResponseEntity gitUpdatePost() {
        log.info(messageHelper.getMessage("axenapi.info.update.repository.start"));
        // Errors from updateRepository propagate; success returns 200 with no body.
        gitCommandService.updateRepository();
        log.info(messageHelper.getMessage("axenapi.info.update.repository.success"));
        return new ResponseEntity<>(HttpStatus.OK);
    }

    @Override
    public ResponseEntity addDocumentationDirectoryPost(@RequestBody String directoryPath) {
        log.info(messageHelper.getMessage("axenapi.info.add.directory.start"));
        // The directory is staged first and pushDocumentation runs right after in the same
        // request, so this endpoint also pushes. A failed add throws before any push is attempted.
        gitCommandService.addDirectory(directoryPath);
        gitCommandService.pushDocumentation();
        log.info(messageHelper.getMessage("axenapi.info.add.directory.success", directoryPath));
        return new ResponseEntity<>(HttpStatus.OK);
    }

    @Override
    public ResponseEntity gitPushBranchNamePost(String branchName) {
        log.info(messageHelper.getMessage("axenapi.info.push.start"));
        // Pushes the named branch; errors are not caught here and leave the handler as exceptions.
        gitCommandService.push(branchName);
        log.info(messageHelper.getMessage("axenapi.info.push.success"));
        return new ResponseEntity<>(HttpStatus.OK);
    }

    @Override
    public ResponseEntity gitRebaseBranchNamePost(String branchName) {
        // Success, bad input and any other failure each produce a BaseResponse whose status is
        // SUCCESS or ERROR, so the outcome can be read from the body as well as from the HTTP
        // code.
        try {
            log.info(messageHelper.getMessage("axenapi.info.rebase.start", branchName));
            gitCommandService.rebaseBranch(branchName);
            log.info(messageHelper.getMessage("axenapi.info.rebase.success", branchName));
            // Code 0 marks success in the body, next to the same localized success message that
            // was logged.
            BaseResponse success = BaseResponse.builder()
                                       .code(0)
                                       .message(messageHelper.getMessage("axenapi.info.rebase.success", branchName))
                                       .status("SUCCESS")
                                       .build();
            return ResponseEntity.ok(success);
        } catch (IllegalArgumentException e) {
            log.warn("Некорректные параметры запроса при rebase: {}", branchName, e);
            BaseResponse badRequest = BaseResponse.builder()
                                          .code(AppCodeMessageKey.RESP_ERROR_INVALID_BRANCH.getCode())
                                          .message(messageHelper.getMessage(
                                              AppCodeMessageKey.RESP_ERROR_INVALID_BRANCH.getMessageKey(), branchName))
                                          .status("ERROR")
                                          .build();
            return ResponseEntity.badRequest().body(badRequest);
        } catch (Exception e) {
            log.error("Внутренняя ошибка при выполнении rebase для ветки: {}", branchName, e);
            BaseResponse internalError = BaseResponse.builder()
                                             .code(AppCodeMessageKey.RESP_ERROR_REBASE_FAILED.getCode())
                                             .message(messageHelper.getMessage(
                                                 AppCodeMessageKey.RESP_ERROR_REBASE_FAILED.getMessageKey(), branchName))
                                             .status("ERROR")
                                             .build();
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(internalError);
        }
    }

    @Override
    public ResponseEntity<BaseResponse> gitMergeBranchNamePost(String branchName) {
        // Uses the same success and bad-input shapes as the rebase endpoint, plus a separate
        // clause for merge conflicts.
        try {
            log.info(messageHelper.getMessage("axenapi.info.merge.start", branchName));
            gitCommandService.mergeBranch(branchName);
            log.info(messageHelper.getMessage("axenapi.info.merge.success", branchName));
            BaseResponse success = BaseResponse.builder()
                                       .code(0)
                                       .message(messageHelper.getMessage("axenapi.info.merge.success", branchName))
                                       .status("SUCCESS")
                                       .build();
            return ResponseEntity.ok(success);
        } catch (IllegalArgumentException e) {
            log.warn("Некорректные параметры запроса при merge: {}", branchName, e);
            BaseResponse badRequest = BaseResponse.builder()
                                          .code(AppCodeMessageKey.RESP_ERROR_INVALID_BRANCH.getCode())
                                          .message(messageHelper.getMessage(
                                              AppCodeMessageKey.RESP_ERROR_INVALID_BRANCH.getMessageKey(), branchName))
                                          .status("ERROR")
                                          .build();
            return ResponseEntity.badRequest().body(badRequest);
        } catch (GitMergeConflictException e) {
            // A conflict is handled apart from other failures. It is answered with 405 and the
            // conflict's own message-key code, and the body message is the captured diff text
            // rather than a localized string.
            log.warn(messageHelper.getMessage(e.getAppCodeMessageKey(), branchName));
            // Получаем diff до abortMerge
            String diff = gitCommandService.getDiff();
            // abortMerge runs only after the diff string has been read, so the diff in the
            // response comes from the working copy as it stood before the abort.
            gitCommandService.abortMerge();
            BaseResponse conflictResponse = BaseResponse.builder()
                                                .code(e.getAppCodeMessageKey().getCode())
                                                .message(diff)
                                                .status("ERROR")
                                                .build();
            return ResponseEntity.status(HttpStatus.METHOD_NOT_ALLOWED).body(conflictResponse);
        } catch (Exception e) {
            log.error("Внутренняя ошибка при выполнении merge для ветки: {}", branchName, e);
            BaseResponse internalError = BaseResponse.builder()
                                             .code(AppCodeMessageKey.RESP_ERROR_MERGE_FAILED.getCode())
                                             .message(e.getMessage())
                                             .status("ERROR")
                                             .build();
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(internalError);
        }
    }

    @Override
    public ResponseEntity gitChangedFilesGet() {
        log.info("Получение списка изменённых файлов");
        try {
            // The eight size calls sit inside the try, so an exception from the service or from
            // reading any of the lists yields the generic 500 body.
            ChangedFilesInfo changedFiles = gitCommandService.getChangedFiles();
            log.info("Статус репозитория: changed={}, modified={}, added={}, untracked={}, removed={}, missing={}, conflicting={}, untrackedFolders={}",
                     changedFiles.getChanged().size(),
                     changedFiles.getModified().size(),
                     changedFiles.getAdded().size(),
                     changedFiles.getUntracked().size(),
                     changedFiles.getRemoved().size(),
                     changedFiles.getMissing().size(),
                     changedFiles.getConflicting().size(),
                     changedFiles.getUntrackedFolders().size());
            // On success the ChangedFilesInfo object itself is the response body.
            return ResponseEntity.ok(changedFiles);
        } catch (Exception e) {
            log.error("Внутренняя ошибка при получении списка файлов: {}", e.getMessage(), e);
            BaseResponse internalError = BaseResponse.builder()
                                             .code(AppCodeMessageKey.RESP_UNEXPECTED_ERROR.getCode())
                                             .message(messageHelper.getMessage(
                                                 AppCodeMessageKey.RESP_UNEXPECTED_ERROR.getMessageKey()))
                                             .status("ERROR")
                                             .build();
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(internalError);
        }
    }

    @Override
    public ResponseEntity gitCompareGet(String source, String target, Boolean detectRenames, Integer renameLimit) {
        log.info("Сравнение ревов source='{}', target='{}'", source, target);
        try {
            // detectRenames and renameLimit are passed through unchanged, nulls included.
            BranchCompareResult result = gitCommandService.compareRevs(source, target, detectRenames, renameLimit);
            return ResponseEntity.ok(result);
        } catch (AxenApiException e) {
            throw e;
        } catch (Exception e) {
            log.error("Внутренняя ошибка при сравнении ревов: {}", e.getMessage(), e);
            BaseResponse internalError = BaseResponse.builder()
                                             .code(AppCodeMessageKey.RESP_UNEXPECTED_ERROR.getCode())
                                             .message(messageHelper.getMessage(
                                                 AppCodeMessageKey.RESP_UNEXPECTED_ERROR.getMessageKey()))
                                             .status("ERROR")
                                             .build();
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(internalError);
        }
    }

    @Override
    public ResponseEntity gitDiffFilePathGet(String filePath, String source, String target) {
        log.info("Получение diff для файла: {}, source={}, target={}", filePath, source, target);
        // A null or blank path is rejected with 400 before the service is called; the message
        // argument names the field, filePath.
        if (filePath == null || filePath.isBlank()) {
            BaseResponse badRequest = BaseResponse.builder()
                                          .code(AppCodeMessageKey.RESP_INVALID_PATH.getCode())
                                          .message(messageHelper.getMessage(
                                              AppCodeMessageKey.RESP_INVALID_PATH.getMessageKey(), "filePath"))
                                          .status("ERROR")
                                          .build();
            return ResponseEntity.badRequest().body(badRequest);
        }
        try {
            FileDiff fileDiff = gitCommandService.getFileDiff(filePath, source, target);
            // A null result is answered with 404 and the file-not-found code naming the path. This
            // body sets no status field, unlike the other error bodies in this method.
            if (fileDiff == null) {
                BaseResponse notFound = BaseResponse.builder()
                                            .code(AppCodeMessageKey.ERROR_GIT_FILE_NOT_FOUND.getCode())
                                            .message(messageHelper.getMessage(
                                                AppCodeMessageKey.ERROR_GIT_FILE_NOT_FOUND.getMessageKey(), filePath))
                                            .build();
                return ResponseEntity.status(HttpStatus.NOT_FOUND).body(notFound);
            }
            return ResponseEntity.ok(fileDiff);
        } catch (AxenApiException e) {
            throw e;
        } catch (Exception e) {
            log.error("Внутренняя ошибка при получении diff для файла {}: {}", filePath, e.getMessage(), e);
            BaseResponse internalError = BaseResponse.builder()
                                             .code(AppCodeMessageKey.RESP_UNEXPECTED_ERROR.getCode())
                                             .message(messageHelper.getMessage(
                                                 AppCodeMessageKey.RESP_UNEXPECTED_ERROR.getMessageKey()))
                                             .status("ERROR")
                                             .build();
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(internalError);
        }
    }

    @Override
    public ResponseEntity<GitRepositoryInfo> gitRepositoryIdInfoGet(UUID repositoryId) {
        // Looks up by repository UUID through the provider, while documentationGitInfoGet below
        // looks up by file path through gitCommandService; errors here are not caught.
        GitRepositoryInfo info = gitCommandServiceProvider.getRepositoryInfo(repositoryId);
        return ResponseEntity.ok(info);
    }

    @Override
    public ResponseEntity documentationGitInfoGet(String filePath) {
        try {
            // filePath is passed straight to the service, null included.
            GitRepositoryInfo info = gitCommandService.getRepositoryInfo(filePath);
            return ResponseEntity.ok(info);
        } catch (NotFoundException e) {
            BaseResponse response = BaseResponse.builder()
                        .code(AppCodeMessageKey.REPOSITORY_NOT_FOUND.getCode())
                        .message(messageHelper.getMessage(AppCodeMessageKey.REPOSITORY_NOT_FOUND.getMessageKey()))
                        .build();
            return ResponseEntity.status(HttpStatus.NOT_FOUND).body(response);
        } catch (Exception e) {
            BaseResponse response = BaseResponse.builder()
                        .code(AppCodeMessageKey.RESP_UNEXPECTED_ERROR.getCode())
                        .message(messageHelper.getMessage(AppCodeMessageKey.RESP_UNEXPECTED_ERROR.getMessageKey()))
                        .build();
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
        }
    }

    @Override
    public ResponseEntity<RevertChangesResponse> gitRevertChanges(RevertChangesRequest revertChangesRequest) {
        log.info("Запрос отката незакоммиченных изменений");
        // A missing body is replaced with a default-constructed request, so revertChanges never
        // receives null from here.
        RevertChangesRequest request = revertChangesRequest != null ? revertChangesRequest : new RevertChangesRequest();
        RevertChangesResponse response = gitCommandService.revertChanges(request);
        return ResponseEntity.ok(response);
    }

    @Override
    public ResponseEntity importEventGraphFromRepoPost(@Valid @RequestBody ImportEventGraphFromRepoPostRequest request,
                                                       @RequestHeader(value = "Authorization", required = false) String authorization) {
        try {
            // The Authorization header wins when present and not blank; otherwise the token from
            // the request body is used. For example, a null header or one of only spaces falls
            // back to the body token, while a non-blank header is used whatever the body holds.
            String token = Optional.ofNullable(authorization)
                               .filter(s -> !s.isBlank())
                               .orElse(request.getToken());

            EventGraphDTO dto = eventGraphFromRepoService.importEventGraphFromRepo(
                request.getRepository(),
                request.getAuthType(),
                token,
                request.getUsername(),
                request.getPassword()
                                                                                  );

            return ResponseEntity.ok(dto);
        } catch (IllegalStateException authEx) {
            BaseResponse resp = new BaseResponse();
            resp.setStatus("ERROR");
            resp.setMessage("Authorization failed: " + authEx.getMessage());
            resp.setCode(400);
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(resp);
        } catch (IllegalArgumentException invalidRepo) {
            BaseResponse resp = new BaseResponse();
            resp.setStatus("ERROR");
            resp.setMessage(invalidRepo.getMessage());
            resp.setCode(400);
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(resp);
        } catch (Exception ex) {
            BaseResponse err = new BaseResponse();
            err.setStatus("ERROR");
            err.setMessage("Internal import error: " + ex.getMessage());
            err.setCode(500);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(err);
        }
    }
}
