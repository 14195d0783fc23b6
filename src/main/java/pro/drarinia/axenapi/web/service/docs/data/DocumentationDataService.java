package pro.drarinia.axenapi.web.service.docs.data;

import java.util.Collection;
import java.util.UUID;

import pro.drarinia.axenapi.web.graph.EventGraphFacade;

/**
 * Подготовка данных сводной документации: сервисы, спецификации, дерево связанных страниц.
 */
public interface DocumentationDataService {

    /**
     * @param serviceIds выбранные сервисы; null или пусто - все
     */
    PreparedDocData prepare(EventGraphFacade eventGraph, Collection<UUID> serviceIds);
}
