/*
 * Serves files, branches and repositories from the admin service on behalf of the current user. It
 * reads that user's JWT before every call and passes it to AdminClient. A null file body is turned
 * into NotFoundException, and getActiveRepository picks the first enabled repository from a fresh
 * listing.
 */
package pro.drarinia.axenapi.web.service.admin;

import java.util.List;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

import pro.drarinia.axenapi.web.annotation.CloudProfile;
import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.exception.NotFoundException;
import pro.drarinia.axenapi.web.model.AdminBranchInfo;
import pro.drarinia.axenapi.web.model.AdminGitRepositoryInfo;
import pro.drarinia.axenapi.web.util.JwtUtil;

/**
 * Реализация {@link AdminService}, обёртывающая вызовы к {@link AdminClient} с извлечением JWT-токена.
 */
@Slf4j
@Service
@RequiredArgsConstructor
@CloudProfile
public class AdminServiceImpl implements AdminService {

    private final AdminClient adminClient;

    /** {@inheritDoc} */
    @Override
    public String getFileContentRaw(UUID repositoryId, String filePath, String branch) {
        String token = getAuthToken();
        String content = adminClient.getFileContent(token, repositoryId, filePath, branch);
        // A null body from the client, for example an empty response, is reported as a missing
        // file with ERROR_FILE_NOT_FOUND instead of being returned.
        if (content == null) {
            throw new NotFoundException(AppCodeMessageKey.ERROR_FILE_NOT_FOUND);
        }
        log.debug("Содержимое файла получено: {} байт", content.length());
        return content;
    }

    /** {@inheritDoc} */
    @Override
    public byte[] getFileContentBytes(UUID repositoryId, String filePath, String branch) {
        // Same null check as the text variant; the bytes go back unchanged, with no charset
        // decoding.
        byte[] content = adminClient.getFileBytes(getAuthToken(), repositoryId, filePath, branch);
        if (content == null) {
            throw new NotFoundException(AppCodeMessageKey.ERROR_FILE_NOT_FOUND);
        }
        return content;
    }

    /** {@inheritDoc} */
    @Override
    public List<AdminBranchInfo> getRepositoryBranches(UUID repositoryId) {
        String token = getAuthToken();
        List<AdminBranchInfo> result = adminClient.getRepositoryBranches(token, repositoryId);
        // size() cannot fail here with AdminClientImpl, which returns an empty list for a missing
        // body.
        log.debug("Ветки репозитория получены: {} записей", result.size());
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public List<AdminGitRepositoryInfo> getRepositories() {
        String token = getAuthToken();
        List<AdminGitRepositoryInfo> result = adminClient.getRepositories(token);
        log.debug("Репозитории пользователя получены: {} записей", result.size());
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public AdminGitRepositoryInfo getActiveRepository() {
        // Makes its own repositories request. A repository counts as active only when enabled is
        // exactly Boolean.TRUE, so a null flag is skipped. When several are enabled, the first in
        // response order wins. When none is, the IllegalStateException reaches the caller.
        String token = getAuthToken();
        return adminClient.getRepositories(token).stream()
                .filter(r -> Boolean.TRUE.equals(r.getEnabled()))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("No active documentation repository configured"));
    }

    /**
     * Извлекает JWT-токен текущего аутентифицированного пользователя из контекста.
     *
     * @return токен доступа
     */
    private String getAuthToken() {
        // Takes the raw token string from the JWT that JwtUtil.getCurrentJwt() returns; it is read
        // anew on each call.
        return JwtUtil.getCurrentJwt().getTokenValue();
    }
}
