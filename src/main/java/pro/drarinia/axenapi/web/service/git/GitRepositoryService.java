package pro.drarinia.axenapi.web.service.git;

import java.util.List;

import pro.drarinia.axenapi.web.entity.GitRepo;
import pro.drarinia.axenapi.web.model.ActivationResultDto;
import pro.drarinia.axenapi.web.model.CreateGitRepoDto;
import pro.drarinia.axenapi.web.model.UpdateGitRepoDto;

/**
 * Сервис для управления Git репозиториями
 *
 */
public interface GitRepositoryService {


    /**
     * Получает Git репозиторий документации
     * 
     * @return Git репозиторий документации
     */
    public GitRepo getDocumentationGitRepository();

    /**
     * Получает список всех Git репозиториев
     *
     * @return список Git репозиториев
     */
    public List<GitRepo> getList();

    /**
     * Получает Git репозиторий по ID
     * 
     * @param id идентификатор репозитория
     * @return Git репозиторий
     */
    public GitRepo getById(String id);


    /**
     * Удаляет Git репозиторий
     * 
     * @param id идентификатор репозитория
     */
    public void delete(String id);

    /**
     * Обновляет Git репозиторий
     * 
     * @param id идентификатор репозитория
     * @param repo Git репозиторий
     * @return обновленный Git репозиторий
     */
    public GitRepo put(String id, UpdateGitRepoDto repo);

    /**
     * Создаёт новый Git репозиторий
     *
     * @param dto данные создаваемого репозитория
     * @return созданный Git репозиторий
     */
    public GitRepo create(CreateGitRepoDto dto);

    /**
     * Изменяет статус активности Git репозитория
     *
     * @param id идентификатор репозитория
     * @param isActive новый статус активности
     * @return результат изменения статуса активации
     */
    public ActivationResultDto changeActivation(String id, boolean isActive);
}
