package pro.drarinia.axenapi.web.service.docs.docx;

import java.util.Collection;
import java.util.UUID;

import pro.drarinia.axenapi.web.graph.EventGraphFacade;

/**
 * Генерация сводной документации в DOCX.
 */
public interface DOCXExportGenerator {

    /**
     * Пишет (или берёт уже готовый) &lt;basePath&gt;/&lt;taskId&gt;/documentation.docx.
     *
     * @param serviceIds выбранные сервисы; null или пусто - все
     * @return абсолютный путь к файлу
     */
    String generate(String taskId, EventGraphFacade eventGraph, Collection<UUID> serviceIds);
}
