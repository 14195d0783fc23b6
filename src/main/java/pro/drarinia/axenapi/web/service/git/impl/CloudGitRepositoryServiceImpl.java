/*
 * Read-only repository service active under the cloud profile, backed by AdminService instead of
 * local storage. The active repository, the full list and lookups by id are all fetched from the
 * admin service and mapped through toGitRepo. Create, update, delete and activation changes are
 * not available here and throw UnsupportedOperationException. Every mapped repository takes the
 * current user's Keycloak id from JwtUtil, so results depend on the caller's security context.
 */
package pro.drarinia.axenapi.web.service.git.impl;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

import pro.drarinia.axenapi.web.annotation.CloudProfile;
import pro.drarinia.axenapi.web.entity.GitRepo;
import pro.drarinia.axenapi.web.entity.GitRepoType;
import pro.drarinia.axenapi.web.model.ActivationResultDto;
import pro.drarinia.axenapi.web.model.AdminGitRepositoryInfo;
import pro.drarinia.axenapi.web.model.CreateGitRepoDto;
import pro.drarinia.axenapi.web.model.UpdateGitRepoDto;
import pro.drarinia.axenapi.web.service.admin.AdminService;
import pro.drarinia.axenapi.web.service.git.GitRepositoryService;
import pro.drarinia.axenapi.web.util.JwtUtil;

@CloudProfile
@Component
@RequiredArgsConstructor
@Slf4j
public class CloudGitRepositoryServiceImpl implements GitRepositoryService {

    private final AdminService adminService;

    @Override
    public GitRepo getDocumentationGitRepository() {
       return  toGitRepo(adminService.getActiveRepository());
    }

    @Override
    public List<GitRepo> getList() {
        return adminService.getRepositories().stream()
                .map(this::toGitRepo)
                .toList();
    }

    @Override
    public GitRepo getById(String id) {
        // Fetches the whole list on each call and scans it, matching the id's string form exactly
        // against the argument; it returns null, not an exception, when nothing matches.
        return adminService.getRepositories()
                    .stream()
                    .filter(r-> r.getId().toString().equals(id))
                    .map(this::toGitRepo)
                    .findFirst().orElse(null);
    }

    /**
     * The write methods below all throw, so callers in this profile must not rely on changing
     * repositories.
     */
    @Override
    public void delete(String id) {
        throw new UnsupportedOperationException();
    }

    @Override
    public GitRepo put(String id, UpdateGitRepoDto gitRepoDto) {
        throw new UnsupportedOperationException();
    }

    @Override
    public GitRepo create(CreateGitRepoDto gitRepoDto) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ActivationResultDto changeActivation(String id, boolean activate) {
        throw new UnsupportedOperationException();
    }

    /**
     * Copies only id, name, url and enabled from the admin info and leaves the other constructor
     * fields null. The type is always DOCUMENTATION and one field is the empty string. The user id
     * is read at mapping time, so the same repository mapped for two users differs in that field.
     */
    private GitRepo toGitRepo(AdminGitRepositoryInfo gitRepositoryInfo) {

        return new GitRepo(
                gitRepositoryInfo.getId().toString(),
                gitRepositoryInfo.getName(),
                gitRepositoryInfo.getUrl(),
                null,
                null,
                null,
                null,
                null,
                gitRepositoryInfo.getEnabled(),
                GitRepoType.DOCUMENTATION,
                "",
                JwtUtil.getCurrentUserKeycloakId(),
                null
        );
    }
}
