package pro.drarinia.axenapi.web.service.git;

import java.util.Collection;
import java.util.UUID;

import org.springframework.lang.Nullable;

import pro.drarinia.axenapi.web.model.BranchCompareResult;
import pro.drarinia.axenapi.web.model.ChangedFilesInfo;
import pro.drarinia.axenapi.web.model.DeleteBranchRequest;
import pro.drarinia.axenapi.web.model.DeleteBranchResponse;
import pro.drarinia.axenapi.web.model.FileDiff;
import pro.drarinia.axenapi.web.model.GitRepositoryInfo;
import pro.drarinia.axenapi.web.model.RevertChangesRequest;
import pro.drarinia.axenapi.web.model.RevertChangesResponse;

/**
 * Сервис для управления локальным Git-репозиторием проекта.
 * <p>
 * Инкапсулирует Git-команды, такие как commit, push, checkout, merge, revert, clone и т.д.
 */
public interface GitCommandService {

    /**
     * Clones the project repository and returns a String result.
     */
    public String cloneProject();

    public void ensureGitAttributes();

    /**
     * Создаёт коммит с указанным сообщением.
     *
     * @param message сообщение коммита
     */
    public void createCommit(@Nullable String message);

    /**
     * Reports whether the working tree has changes.
     */
    public boolean hasChanged();

    /**
     * Добавляет указанный файл в индекс Git.
     *
     * @param filePath путь к файлу для добавления
     */
    public void addFile(String filePath);

    /**
     * Выполняет Git rename old -> new для набора путей и добавляет изменения в индекс.
     *
     * @param oldPaths старые пути документации
     * @param newPaths новые пути документации
     */
    public void stageDocumentationRename(Collection<String> oldPaths, Collection<String> newPaths);

    /**
     * Создаёт merge request.
     *
     * @param sourceBranch исходная ветка
     * @param targetBranch целевая ветка
     * @return ссылка на созданный merge request
     */
    public String createMergeRequest(String sourceBranch, String targetBranch);

    /**
     * Создаёт новую ветку и переключается на неё.
     *
     * @param branchName имя новой ветки
     */
    public void createAndCheckoutBranch(String branchName);

    /**
     * Переключается на существующую ветку.
     *
     * @param branchName имя ветки
     */
    public void checkout(String branchName);

    /**
     * Обновляет локальный репозиторий до актуального состояния.
     */
    public void updateRepository();

    /**
     * Implementations build the repository view for the given repository ID.
     */
    public GitRepositoryInfo getRepositoryInfo(UUID repositoryId);

    /**
     * Сведения об активном репозитории документации; путь к файлу не используется.
     */
    public GitRepositoryInfo getRepositoryInfo(String filePath);

    /**
     * Добавляет директорию в индекс Git.
     *
     * @param directoryPath путь к директории
     */
    public void addDirectory(String directoryPath);

    public void pushDocumentation();

    public void push(String branchName);

    /**
     * Rebases the current branch onto targetBranch.
     */
    void rebaseBranch(String targetBranch);

    /**
     * Merges sourceBranch into the current branch.
     */
    void mergeBranch(String sourceBranch);

    public String getDiff();

    /**
     * Возвращает diff для одного файла.
     * @param filePath относительный путь к файлу в репозитории
     * @return FileDiff с патчем и типом изменения
     */
    public FileDiff getDetailedDiffForFile(String filePath);

    public ChangedFilesInfo getChangedFiles();

    public RevertChangesResponse revertChanges(RevertChangesRequest revertChangesRequest);

    /**
     * Сравнение двух ревизий (ветки/коммита) со списком изменённых файлов.
     *
     * @param source ветка или хеш "от"
     * @param target ветка или хеш "до"
     * @param detectRenames искать переименования
     * @param renameLimit предел числа файлов для поиска переименований
     */
    public BranchCompareResult compareRevs(String source, String target, Boolean detectRenames, Integer renameLimit);

    /**
     * Получение diff для конкретного файла между двумя ревизиями (ветка/коммит).
     *
     * @param filePath относительный путь к файлу
     * @param source ветка или коммит "от"
     * @param target ветка или коммит "до"
     */
    public FileDiff getFileDiff(String filePath, String source, String target);

    /**
     * Aborts a merge that is in progress.
     */
    public void abortMerge();

    public DeleteBranchResponse deleteBranch(DeleteBranchRequest deleteBranchRequest);

    public String getCurrentBranch();

    /**
     * Возвращает последний хеш коммита в текущей ветке.
     *
     * @return хеш коммита
     */
    public String getLatestCommitHash();

    /**
     * Discards the changes to one file.
     */
    public void resetFile(String filePath);

    /**
     * Проверяет, безопасно ли переключение на другую ветку.
     *
     * @param repositoryId идентификатор репозитория
     */
    public boolean isSafe(UUID repositoryId);
}
