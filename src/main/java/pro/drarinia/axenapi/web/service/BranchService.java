package pro.drarinia.axenapi.web.service;

import java.util.List;

import pro.drarinia.axenapi.web.model.BranchInfo;

/**
 * Сервис для работы с Git-ветками документационного репозитория.
 *
 * <p>Используется для получения списка веток, текущей ветки и хэша последнего коммита.
 */
public interface BranchService {

  /**
   * Возвращает список Git-веток локального репозитория.
   *
   * @return список локальных веток
   */
  List<BranchInfo> getLocalBranches();

  /**
   * Возвращает список Git-веток репозитория.
   *
   * @return список веток
   */
  List<BranchInfo> getBranches();

  /**
   * Возвращает информацию о текущей активной ветке.
   *
   * @return текущая ветка
   */
  BranchInfo getCurrentBranch();

  /**
   * Возвращает короткий хэш последнего коммита документационного репозитория.
   *
   * <p>Ветка и репозиторий выбираются внутри реализации.
   *
   * @return короткий хэш последнего коммита
   */
  String getLastCommitHash();
}
