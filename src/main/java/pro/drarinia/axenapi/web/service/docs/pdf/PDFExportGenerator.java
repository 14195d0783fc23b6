package pro.drarinia.axenapi.web.service.docs.pdf;

import java.util.Collection;
import java.util.UUID;

import pro.drarinia.axenapi.web.graph.EventGraphFacade;

/**
 * Генерация сводной документации в PDF.
 */
public interface PDFExportGenerator {

    /**
     * Пишет (или берёт уже готовый) &lt;basePath&gt;/&lt;taskId&gt;/documentation.pdf.
     *
     * @param serviceIds выбранные сервисы; null или пусто - все
     * @return абсолютный путь к файлу
     */
    String generate(String taskId, EventGraphFacade eventGraph, Collection<UUID> serviceIds);
}
