/*
 * Implements the admin client with plain HTTP GET calls on its own RestTemplate, each carrying the
 * caller's JWT as a Bearer Authorization header built by createHeaders. Every URL starts from the
 * admin base URL in AppProperties. The two file methods share exchangeFile and differ only in the
 * body type they request. The branch and repository listings read a typed JSON list and turn a
 * missing body into an empty list.
 */
package pro.drarinia.axenapi.web.service.admin;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

import pro.drarinia.axenapi.web.annotation.CloudProfile;
import pro.drarinia.axenapi.web.config.AppProperties;
import pro.drarinia.axenapi.web.mapper.AdminApiMapper;
import pro.drarinia.axenapi.web.model.AdminBranchInfo;
import pro.drarinia.axenapi.web.model.AdminGitRepositoryInfo;

/**
 * Реализация {@link AdminClient}, выполняющая HTTP-запросы к сервису управления документацией.
 */
@Slf4j
@Component
@RequiredArgsConstructor
@CloudProfile
public class AdminClientImpl implements AdminClient {

    private final AppProperties appProperties;
    private final AdminApiMapper mapper;
    /**
     * Created here rather than injected, so it runs with RestTemplate's default settings,
     * including the default error handler that throws on 4xx and 5xx responses.
     */
    private final RestTemplate adminRestTemplate = new RestTemplate();

    /** {@inheritDoc} */
    @Override
    public String getFileContent(String token, UUID repositoryId, String filePath, String branch) {
        return exchangeFile(token, repositoryId, filePath, branch, String.class);
    }

    /** {@inheritDoc} */
    @Override
    public byte[] getFileBytes(String token, UUID repositoryId, String filePath, String branch) {
        return exchangeFile(token, repositoryId, filePath, branch, byte[].class);
    }

    /**
     * Leading slashes are stripped, so "/docs/a.md" and "docs/a.md" request the same file, and a
     * null path is left as is. encode() runs before buildAndExpand, so the template, including the
     * filePath value, is encoded first, and then the expanded repositoryId and branch are fully
     * encoded: a branch "feature/x" keeps its slash as %2F. The finished URI object is passed to
     * exchange, so RestTemplate does not encode it again.
     */
    private <T> T exchangeFile(String token, UUID repositoryId, String filePath, String branch, Class<T> bodyType) {
        if (filePath != null)
            filePath = filePath.replaceAll("^/+", "");
        UriComponents uri = UriComponentsBuilder.fromUriString(appProperties.admin().baseUrl())
                .path("/api/v1/repositories/{repositoryId}/{branch}/files")
                .queryParam("filePath", filePath)
                .encode()
                .buildAndExpand(repositoryId, branch);

        HttpHeaders headers = createHeaders(token);
        HttpEntity<Void> entity = new HttpEntity<>(headers);

        ResponseEntity<T> response = adminRestTemplate.exchange(
                uri.toUri(),
                HttpMethod.GET,
                entity,
                bodyType
        );

        // The body converted to bodyType is returned as is and can be null when the response has
        // none; callers in AdminServiceImpl check for that.
        return response.getBody();
    }

    /** {@inheritDoc} */
    @Override
    public List<AdminBranchInfo> getRepositoryBranches(String token, UUID repositoryId) {
        UriComponents uri = UriComponentsBuilder.fromUriString(appProperties.admin().baseUrl())
                .path("/api/v1/repositories/{repositoryId}/branches")
                .buildAndExpand(repositoryId);

        HttpHeaders headers = createHeaders(token);
        HttpEntity<Void> entity = new HttpEntity<>(headers);

        // The URL goes in as a string, so RestTemplate treats it as a template and encodes it
        // itself. The anonymous ParameterizedTypeReference keeps the element type, so the JSON
        // array is read as AdminBranchInfo objects.
        ResponseEntity<List<AdminBranchInfo>> response = adminRestTemplate.exchange(
                uri.toUriString(),
                HttpMethod.GET,
                entity,
                new ParameterizedTypeReference<>() {
                }
        );

        // A missing body becomes an empty list, so callers can take size() without a null check.
        if (response.getBody() == null) return Collections.emptyList();

        return response.getBody();
    }

    /** {@inheritDoc} */
    @Override
    public List<AdminGitRepositoryInfo> getRepositories(String token) {
        HttpHeaders headers = createHeaders(token);
        HttpEntity<Void> entity = new HttpEntity<>(headers);

        // Same typed-list exchange as the branch listing, on a URL joined by string concatenation
        // with no path variables.
        ResponseEntity<List<AdminGitRepositoryInfo>> response = adminRestTemplate.exchange(
                appProperties.admin().baseUrl() + "/api/v1/repositories",
                HttpMethod.GET,
                entity,
                new ParameterizedTypeReference<>() {
                }
        );

        if (response.getBody() == null) return Collections.emptyList();

        return response.getBody();
    }

    /**
     * Создаёт заголовки запроса с авторизацией Bearer-токеном.
     *
     * @param token  JWT-токен для заголовка Authorization
     * @return заполненные HTTP-заголовки
     */
    private HttpHeaders createHeaders(String token) {
        // setBearerAuth writes the header as "Authorization: Bearer " followed by the token,
        // unchanged.
        HttpHeaders headers = new HttpHeaders();
        headers.setBearerAuth(token);
        return headers;
    }

}
