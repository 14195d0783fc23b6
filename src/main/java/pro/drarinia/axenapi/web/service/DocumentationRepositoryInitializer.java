/*
 * Runs once at application startup as an ApplicationRunner to check the documentation repository
 * setup. Under the cloud profile it returns at once. Otherwise it loads the configured
 * documentation repository and logs and returns when none is configured or it is disabled.
 */
package pro.drarinia.axenapi.web.service;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

import pro.drarinia.axenapi.web.constant.Profiles;
import pro.drarinia.axenapi.web.entity.GitRepo;
import pro.drarinia.axenapi.web.service.git.GitRepositoryService;
import pro.drarinia.axenapi.web.service.git.LocalGitRepositoryService;

@Component
@RequiredArgsConstructor
@Slf4j
public class DocumentationRepositoryInitializer implements ApplicationRunner {

    private final LocalGitRepositoryService localGitRepositoryService;
    private final GitRepositoryService gitRepositoryService;
    private final Environment environment;

    @Override
    public void run(ApplicationArguments args) throws Exception {
        // В cloud-профиле проверка репозитория документации пропускается
        boolean isCloudProfile = false;
        // The profile name is compared exactly and case-sensitively against the cloud profile.
        for (String profile : environment.getActiveProfiles()) {
            if (Profiles.CLOUD.equals(profile)) {
                isCloudProfile = true;
                break;
            }
        }
        // The whole check depends on this flag, so a cloud deployment never asks
        // GitRepositoryService for a repository at startup.
        if (isCloudProfile) {
            log.info("Профиль 'cloud' активен — пропускаем клонирование репозитория");
            return;
        }

        GitRepo active = gitRepositoryService.getDocumentationGitRepository();

        // A null enabled flag counts as enabled; only an explicit FALSE stops here.
        if (active == null || Boolean.FALSE.equals(active.getEnabled())) {
            log.info("No active documentation repository configured or it is disabled");
            return;
        }
    }
}
