package pro.drarinia.axenapi.web.service.admin;

import java.util.List;
import java.util.UUID;

import pro.drarinia.axenapi.web.model.AdminBranchInfo;
import pro.drarinia.axenapi.web.model.AdminGitRepositoryInfo;

/**
 * REST-клиент для обращения к API сервиса управления репозиторием документации.
 */
public interface AdminClient {

    /**
     * Возвращает контент указанного файла.
     *
     * @param token  JWT-токен для авторизации
     * @param repositoryId  идентификатор репозитория
     * @param filePath  путь к файлу в репозитории
     * @param branch  ветка репозитория
     * @return строковое содержимое файла
     */
    String getFileContent(String token, UUID repositoryId, String filePath, String branch);

    /**
     * Возвращает содержимое указанного файла байтами, как их отдал сервис (для вложений).
     *
     * @param token  JWT-токен для авторизации
     * @param repositoryId  идентификатор репозитория
     * @param filePath  путь к файлу в репозитории
     * @param branch  ветка репозитория
     * @return байты файла
     */
    byte[] getFileBytes(String token, UUID repositoryId, String filePath, String branch);

    /**
     * Возвращает список доступных веток указанного репозитория.
     *
     * @param token  JWT-токен для авторизации
     * @param repositoryId  идентификатор репозитория
     * @return список веток (пустой список при отсутствии данных)
     */
    List<AdminBranchInfo> getRepositoryBranches(String token, UUID repositoryId);

    /**
     * Возвращает список репозиториев пользователя.
     *
     * @param token  JWT-токен для авторизации
     * @return список сводной информации о репозиториях (пустой список при отсутствии данных)
     */
    List<AdminGitRepositoryInfo> getRepositories(String token);
}
