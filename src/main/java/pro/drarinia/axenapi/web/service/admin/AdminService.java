package pro.drarinia.axenapi.web.service.admin;

import java.util.List;
import java.util.UUID;

import pro.drarinia.axenapi.web.model.AdminBranchInfo;
import pro.drarinia.axenapi.web.model.AdminGitRepositoryInfo;

/**
 * Сервис взаимодействия с сервисом управления репозиторием документации.
 */
public interface AdminService {

    /**
     * Возвращает сырое содержимое файла из репозитория.
     *
     * @param repositoryId  идентификатор репозитория
     * @param filePath  путь к файлу в репозитории
     * @param branch  ветка репозитория
     * @return строковое содержимое файла
     */
    String getFileContentRaw(UUID repositoryId, String filePath, String branch);

    /**
     * Возвращает содержимое файла из репозитория байтами, без перекодирования (для вложений).
     *
     * @param repositoryId  идентификатор репозитория
     * @param filePath  путь к файлу в репозитории
     * @param branch  ветка репозитория
     * @return байты файла
     */
    byte[] getFileContentBytes(UUID repositoryId, String filePath, String branch);

    /**
     * Возвращает список веток указанного репозитория.
     *
     * @param repositoryId  идентификатор репозитория
     * @return список веток
     */
    List<AdminBranchInfo> getRepositoryBranches(UUID repositoryId);

    /**
     * Возвращает список доступных репозиториев пользователя.
     *
     * @return список сводной информации о репозиториях
     */
    List<AdminGitRepositoryInfo> getRepositories();

    /**
     * Возвращает активный репозиторий документации.
     *
     * @return репозиторий, у которого {@code enabled=true}
     * @throws IllegalStateException если активный репозиторий не найден
     */
    AdminGitRepositoryInfo getActiveRepository();
}
