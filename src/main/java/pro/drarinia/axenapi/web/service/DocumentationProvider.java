package pro.drarinia.axenapi.web.service;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.nio.file.Path;
import java.util.UUID;

import pro.drarinia.axenapi.web.entity.SearchResultWithTotal;
import pro.drarinia.axenapi.web.model.DocumentationPageByUuidResponse;
import pro.drarinia.axenapi.web.model.DocumentationPageInfo;
import pro.drarinia.axenapi.web.model.DocumentationTreeLevel;
import pro.drarinia.axenapi.web.model.DocumentationTreeResponse;

/**
 * Интерфейс для провайдеров документации
 */
public interface DocumentationProvider {

  /**
   * Получение информации о странице документации по пути к файлу
   *
   * @param contentPath путь к файлу содержимого
   * @return информация о странице документации
   */
  DocumentationPageInfo getPageInfoByContentPath(String contentPath);

  /**
   * Получение дерева документации в виде иерархической структуры.
   *
   * @param path начальный путь для построения дерева
   * @return иерархическое дерево документации с вложенными страницами
   */
  DocumentationTreeResponse getTreeByPath(String path) throws JsonProcessingException;

  /**
   * Получение содержимого страницы по её UUID.
   *
   * @param pageUuid UUID страницы
   * @return содержимое страницы документации по её UUID
   */
  DocumentationPageByUuidResponse getPageByUuid(UUID pageUuid) throws IOException;

  /**
   * Получение содержимого уровня документации
   *
   * @param path путь к директории
   * @return содержимое уровня документации
   */
  DocumentationTreeLevel getLevel(String path);

  /**
   * Проверка наличия дочерних элементов для указанного пути
   *
   * @param path путь к файлу или директории
   * @return {@code true}, если у объекта есть дочерние элементы, иначе
   * {@code false}
   */
  boolean hasChildren(String path);

  /**
   * Поиск страниц документации по запросу с пагинацией.
   *
   * @param query    строка поиска
   * @param page     номер страницы
   * @param pageSize количество элементов на странице
   * @return результаты поиска с общим количеством
   */
  SearchResultWithTotal searchPagesWithTotal(String query, int page, int pageSize);

  /**
   * Получение базового пути документации
   *
   * @return путь к базовой директории документации
   */
  Path getBaseDir();

  /**
   * Получение содержимого файла документации.
   *
   * @param contentPath путь к файлу документации
   * @return байты содержимого файла
   */
  byte[] getFileContent(String contentPath);

  /**
   * Определение MIME-типа контента по расширению файла.
   *
   * @param contentPath путь к файлу документации
   * @return MIME-тип (например, "text/markdown")
   */
  String getContentType(String contentPath);

  /**
   * Принудительная синхронизация репозитория
   */
  void synchronize();
}
