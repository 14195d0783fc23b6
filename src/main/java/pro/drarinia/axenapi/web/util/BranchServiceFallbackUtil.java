/*
 * Returns the branch list from BranchService. If the remote lookup fails with a network or Git
 * branch error, it logs a warning and returns the local branches instead.
 */
package pro.drarinia.axenapi.web.util;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

import pro.drarinia.axenapi.web.exception.git.GitBranchesException;
import pro.drarinia.axenapi.web.exception.git.GitNetworkException;
import pro.drarinia.axenapi.web.model.BranchInfo;
import pro.drarinia.axenapi.web.service.BranchService;

/**
 * Список веток с обращением к удалённому репозиторию; при сетевой или Git-ошибке - локальные ветки.
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class BranchServiceFallbackUtil {

    private final BranchService branchService;

    public List<BranchInfo> getBranchesWithFallback() {
        try {
            // Only the two exception types caught below trigger the fallback. Any other exception
            // from getBranches reaches the caller.
            return branchService.getBranches();
        } catch (GitNetworkException | GitBranchesException e) {
            log.warn("Не удалось получить ветки с удалённого репозитория ({}), возвращаем локальные", e.getMessage());
            // This call is made outside the try, so a failure while reading local branches is not
            // caught here.
            return branchService.getLocalBranches();
        }
    }
}
