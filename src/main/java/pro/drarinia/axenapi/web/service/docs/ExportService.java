package pro.drarinia.axenapi.web.service.docs;

import java.util.Collection;
import java.util.UUID;

import org.springframework.core.io.Resource;

import pro.drarinia.axenapi.web.graph.EventGraphFacade;
import pro.drarinia.axenapi.web.model.GenerateDocxPost200Response;
import pro.drarinia.axenapi.web.model.GenerateMarkdownPost200Response;
import pro.drarinia.axenapi.web.model.GeneratePdfPost200Response;

/**
 * Экспорт сводной документации (Markdown, PDF, DOCX): генерация по графу и выдача файла по задаче.
 */
public interface ExportService {

    /**
     * Формат экспорта; имя входит в ссылку на скачивание ("/download/pdf/&lt;taskId&gt;").
     */
    enum ExportType {
        /**
         * The constants are lower case because the name appears in the download link. Renaming a
         * constant changes its links.
         */
        markdown, pdf, docx
    }

    /**
     * @param serviceIds выбранные сервисы; null или пусто - все
     * @return ссылка на скачивание или код и текст ошибки
     */
    GenerateMarkdownPost200Response generateMd(EventGraphFacade eventGraph, Collection<UUID> serviceIds);

    /**
     * Same contract as generateMd: a null or empty serviceIds means all services.
     */
    GenerateDocxPost200Response generateDocx(EventGraphFacade eventGraph, Collection<UUID> serviceIds);

    /**
     * Same contract as generateMd: a null or empty serviceIds means all services.
     */
    GeneratePdfPost200Response generatePdf(EventGraphFacade eventGraph, Collection<UUID> serviceIds);

    /**
     * Файл сформированной документации.
     *
     * @throws IllegalArgumentException если тип не задан или задача неизвестна
     */
    Resource export(ExportType exportType, String taskId);
}
