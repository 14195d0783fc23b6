/*
 * Serves read-only documentation over REST by passing each request to DocumentationProvider and
 * turning its result or exception into an HTTP response. Each endpoint wraps the provider call in
 * try/catch. Application exceptions are mapped to 404, 400 or 500 with a BaseResponse body whose
 * code and text come from AppCodeMessageKey through MessageHelper. Search instead always answers
 * with a PageDocumentationSearchResult, empty on failure, and file download returns a bare status
 * with no body on failure. The controller keeps no state of its own beyond the two injected
 * collaborators.
 */
package pro.drarinia.axenapi.web.api;

import jakarta.validation.Valid;

import java.util.List;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.entity.SearchResultWithTotal;
import pro.drarinia.axenapi.web.exception.AxenApiException;
import pro.drarinia.axenapi.web.exception.InvalidRequestException;
import pro.drarinia.axenapi.web.exception.PageNotFoundException;
import pro.drarinia.axenapi.web.model.BaseResponse;
import pro.drarinia.axenapi.web.model.DocumentationPageByUuidResponse;
import pro.drarinia.axenapi.web.model.DocumentationPageUuid404Response;
import pro.drarinia.axenapi.web.model.DocumentationSearchResult;
import pro.drarinia.axenapi.web.model.DocumentationTreeByPathPostRequest;
import pro.drarinia.axenapi.web.model.DocumentationTreeLevelPostRequest;
import pro.drarinia.axenapi.web.model.PageDocumentationSearchResult;
import pro.drarinia.axenapi.web.service.DocumentationProvider;
import pro.drarinia.axenapi.web.service.MessageHelper;

@Slf4j
@RestController
@RequiredArgsConstructor
public class AxenAPIDocumentationReadOnlyController implements DocumentationReadOnlyApi {

    /**
     * Resolves message keys and exceptions into user-facing text for every error body built here.
     */
    private final MessageHelper messageHelper;
    /**
     * Single source of pages, trees, search results and file bytes; every endpoint reads through
     * it.
     */
    private final DocumentationProvider documentationProvider;

    /**
     * Looks up one page by UUID. A missing page gives 404 with a DocumentationPageUuid404Response
     * that echoes the requested uuid. Any other failure gives 500 with RESP_UNEXPECTED_ERROR,
     * whose message is filled with the exception's own message.
     */
    @Override
    public ResponseEntity documentationPageUuidGet(UUID uuid) {
        try {
            // Получаем контент страницы через DocumentationProvider
            DocumentationPageByUuidResponse resp = documentationProvider.getPageByUuid(uuid);
            return ResponseEntity.ok(resp);
        } catch (PageNotFoundException e) {
            log.error(e.getMessage(), e);
            return ResponseEntity
                    .status(HttpStatus.NOT_FOUND)
                    .body(new DocumentationPageUuid404Response().status("ERROR").message(messageHelper.getMessage(e)).uuid(uuid));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            var error = new BaseResponse(AppCodeMessageKey.RESP_UNEXPECTED_ERROR.getCode(), messageHelper.getMessage(AppCodeMessageKey.RESP_UNEXPECTED_ERROR.getMessageKey(), e.getMessage()), "ERROR");
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(error);
        }
    }

    /**
     * Returns the tree for a page path. Catch order goes from most to least specific, and
     * Exception must stay last or the earlier handlers would be unreachable.
     */
    @Override
    public ResponseEntity documentationTreeByPathPost(@Valid @RequestBody DocumentationTreeByPathPostRequest body) {
        try {
            // A null body becomes 400 with RESP_INVALID_PATH, whose message is given the field
            // name "pagePath" as its argument.
            if (body == null) {
                return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                        .body(BaseResponse.builder().status("ERROR").code(AppCodeMessageKey.RESP_INVALID_PATH.getCode()).message(messageHelper.getMessage(AppCodeMessageKey.RESP_INVALID_PATH.getMessageKey(), "pagePath")).build());
            }
            var resp = documentationProvider.getTreeByPath(body.getPagePath());
            return ResponseEntity.ok(resp);
        } catch (PageNotFoundException e) {
            String msg = messageHelper.getMessage(e);
            log.error(msg, e);
            // The error code comes from the exception's own AppCodeMessageKey, not a fixed key, so
            // the provider decides the code reported to the client.
            return ResponseEntity.status(HttpStatus.NOT_FOUND).body(BaseResponse.builder().status("ERROR").code(e.getAppCodeMessageKey().getCode()).message(msg).build());
        } catch (InvalidRequestException e) {
            String msg = messageHelper.getMessage(e);
            log.error(msg, e);
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(BaseResponse.builder().status("ERROR").code(e.getAppCodeMessageKey().getCode()).message(msg).build());
        } catch (AxenApiException e) {
            String msg = messageHelper.getMessage(e);
            log.error(msg, e);
            // An application exception that is neither not-found nor invalid-request is treated as
            // a server-side failure.
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(BaseResponse.builder().status("ERROR").code(e.getAppCodeMessageKey().getCode()).message(msg).build());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(BaseResponse.builder().status("ERROR").code(AppCodeMessageKey.RESP_UNEXPECTED_ERROR.getCode()).message(messageHelper.getMessage(AppCodeMessageKey.RESP_UNEXPECTED_ERROR.getMessageKey(), e.getMessage())).build());
        }
    }

    /**
     * Returns one level of the tree. Unlike the path endpoint, a missing body is not rejected, and
     * errors are mapped to statuses without being logged.
     */
    @Override
    public ResponseEntity documentationTreeLevelPost(@Valid @RequestBody DocumentationTreeLevelPostRequest body) {
        try {

            // A null body or a null levelPath both collapse to the empty string, so getLevel never
            // receives null from here.
            String levelPath = body != null ? body.getLevelPath() : null;
            if (levelPath == null) levelPath = "";

            var resp = documentationProvider.getLevel(levelPath);

            return ResponseEntity.ok(resp);
        } catch (PageNotFoundException e) {
            return ResponseEntity.status(HttpStatus.NOT_FOUND)
                    .body(BaseResponse.builder().status("ERROR").code(e.getAppCodeMessageKey().getCode()).message(messageHelper.getMessage(e)).build());
        } catch (InvalidRequestException e) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(BaseResponse.builder().status("ERROR").code(e.getAppCodeMessageKey().getCode()).message(messageHelper.getMessage(e)).build());
        } catch (AxenApiException e) {
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(BaseResponse.builder().status("ERROR").code(e.getAppCodeMessageKey().getCode()).message(messageHelper.getMessage(e)).build());
        } catch (Exception e) {
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(BaseResponse.builder().status("ERROR").code(AppCodeMessageKey.RESP_UNEXPECTED_ERROR.getCode()).message(messageHelper.getMessage(AppCodeMessageKey.RESP_UNEXPECTED_ERROR.getMessageKey(), e.getMessage())).build());
        }
    }

    /**
     * Searches pages and wraps the results in a page envelope. Invalid queries get 400 with an
     * empty envelope rather than an error body.
     */
    @Override
    public ResponseEntity<PageDocumentationSearchResult> searchDocumentationPages(@RequestParam String query, @RequestParam(defaultValue = "0") Integer page, @RequestParam(defaultValue = "10") Integer size) {
        // Валидация параметров
        if (query == null || query.trim().isEmpty()) {
            // These early rejections echo page and size exactly as received, before any clamping,
            // so either may be null in the body.
            return ResponseEntity.badRequest().body(PageDocumentationSearchResult.builder()
                    .content(List.of())
                    .totalElements(0L)
                    .totalPages(0)
                    .size(size)
                    .number(page)
                    .first(true)
                    .last(true)
                    .numberOfElements(0)
                    .build());
        }

        // The length limit is checked on the untrimmed query, so surrounding spaces count toward
        // the 100 characters.
        if (query.length() > 100) {
            return ResponseEntity.badRequest().body(PageDocumentationSearchResult.builder()
                    .content(List.of())
                    .totalElements(0L)
                    .totalPages(0)
                    .size(size)
                    .number(page)
                    .first(true)
                    .last(true)
                    .numberOfElements(0)
                    .build());
        }

        // Валидация и установка значений по умолчанию для пагинации
        int actualPage = Math.max(0, page != null ? page : 0);
        // Clamps size into 1..100 with 10 for null. For example, 0 becomes 1, 500 becomes 100 and
        // 25 stays 25. A negative page becomes 0.
        int actualSize = Math.min(Math.max(size != null ? size : 10, 1), 100); // ограничиваем размер страницы до 100

        try {
            // The trimmed query is sent, and the clamped values are used both here and in the
            // response.
            SearchResultWithTotal result = documentationProvider.searchPagesWithTotal(query.trim(), actualPage, actualSize);
            
            List<DocumentationSearchResult> content = result.getContent();
            long totalElements = result.getTotalElements();
            
            // Расчет информации о пагинации
            int totalPages = totalElements == 0 ? 0 : (int) Math.ceil((double) totalElements / actualSize);
            int numberOfElements = content.size();
            boolean first = (actualPage == 0);
            // With 3 pages, page 2 is last since 2 >= 2, and a page past the end such as 5 is also
            // marked last. With zero pages the second test makes it last even though totalPages -
            // 1 is -1.
            boolean last = (actualPage >= totalPages - 1) || (totalPages == 0);

            PageDocumentationSearchResult response = PageDocumentationSearchResult.builder()
                    .content(content)
                    .totalElements(totalElements)
                    .totalPages(totalPages)
                    .size(actualSize)
                    .number(actualPage)
                    .first(first)
                    .last(last)
                    .numberOfElements(numberOfElements)
                    .build();

            // numberOfElements is the size of the returned slice, which on the final page can be
            // smaller than size, for example 5 on page 2 of 25 hits.
            return ResponseEntity.ok(response);

        } catch (Exception e) {
            // Логируем неожиданную ошибку
            log.error("Unexpected error during documentation search", e);
            
            // Возвращаем пустой результат в случае ошибки
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(PageDocumentationSearchResult.builder()
                            .content(List.of())
                            .totalElements(0L)
                            .totalPages(0)
                            .size(actualSize)
                            .number(actualPage)
                            .first(true)
                            .last(true)
                            .numberOfElements(0)
                            .build());
        }
    }

    /**
     * Streams a documentation file's bytes with the content type chosen by the provider. Every
     * failure returns an empty body, so clients see only the status.
     */
    @Override
    public ResponseEntity<Resource> documentationPagesFileGet(String filePath) {
        try {
            // Validate file path parameter
            if (filePath == null || filePath.trim().isEmpty()) {
                // A blank or null path is rejected before the provider is touched.
                return ResponseEntity.badRequest().build();
            }
            
            // Получаем содержимое файла через DocumentationProvider
            byte[] fileContent = documentationProvider.getFileContent(filePath);
            
            // Determine content type using DocumentationProvider
            String contentType = documentationProvider.getContentType(filePath);
            
            // Create resource from byte array
            ByteArrayResource resource = new ByteArrayResource(fileContent);
            
            // Build response with file content
            return ResponseEntity.ok()
                    .contentType(MediaType.parseMediaType(contentType))
                    .contentLength(resource.contentLength())
                    .body(resource);
                    
        } catch (IllegalArgumentException e) {
            // The provider signals an unknown or unacceptable path with IllegalArgumentException,
            // and this maps it to 404 at warn level rather than error.
            log.warn("File not found or invalid path: {}", e.getMessage());
            return ResponseEntity.notFound().build();
        } catch (IllegalStateException e) {
            // IllegalStateException from the provider becomes 503 instead of 500, separating a
            // configuration problem from an unexpected failure.
            log.error("Documentation provider not properly configured: {}", e.getMessage());
            return ResponseEntity.status(HttpStatus.SERVICE_UNAVAILABLE).build();
        } catch (Exception e) {
            // Passing e as the last argument after the placeholder value makes the logger record
            // the stack trace as well.
            log.error("Unexpected error when getting file: {}", e.getMessage(), e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }

}
