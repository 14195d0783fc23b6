/*
 * Keeps one current event graph in memory together with two maps derived from it: OpenAPI
 * specifications from the generator, and for each service name the URLs of the HTTP nodes linked
 * to that service. All methods synchronize on the instance. As a result, save swaps the graph and
 * both maps in one step as far as the other methods can see. Each save first records the outgoing
 * graph as the previous one. The map getters return the internal maps themselves, which a later
 * save clears and refills in place.
 */
package pro.drarinia.axenapi.web.util;

import com.fasterxml.jackson.core.JsonProcessingException;

import io.swagger.v3.oas.models.OpenAPI;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.stereotype.Component;

import pro.drarinia.axenapi.web.graph.EventGraphFacade;
import pro.drarinia.axenapi.web.model.EventGraphDTO;
import pro.drarinia.axenapi.web.model.NodeDTO;
import pro.drarinia.axenapi.web.service.MessageHelper;
import pro.drarinia.axenapi.web.util.openapi.generator.OpenApiGeneratorFacade;

@Slf4j
@Component
@RequiredArgsConstructor
public class EventGraphStorage {

    private final MessageHelper messageHelper;
    /**
     * Builds the per-key OpenAPI specifications from a graph facade during save.
     */
    private final OpenApiGeneratorFacade openApiGeneratorFacade;

    /**
     * Null means the storage is empty. isEmpty and getGraph both depend on this.
     */
    private EventGraphFacade eventGraphFacade;
    /**
     * Set on every save, including a save that clears the storage. It stays null until a graph has
     * been stored once.
     */
    private EventGraphDTO previousGraph;
    private final Map<String, OpenAPI> openAPIMap = new HashMap<>();
    private final Map<String, Set<String>> httpMethods = new HashMap<>();

    /**
     * Сохраняет граф в storage. Перезаписывает существующий граф.
     */
    public synchronized void save(final EventGraphDTO graph) {
        // Captured before the emptiness check, so clearing the storage also keeps the last graph
        // as the previous one.
        previousGraph = eventGraphFacade != null ? eventGraphFacade.eventGraph() : null;

        // Only a null graph or an empty node list clears the storage. A graph whose node list is
        // null goes on to be stored.
        if (graph == null || (graph.getNodes() != null && graph.getNodes().isEmpty())) {
            log.info("Saving empty graph - clearing storage");
            this.eventGraphFacade = null;
            this.openAPIMap.clear();
            this.httpMethods.clear();
            return;
        }

        // Everything is built into local variables first. If spec generation throws, the stored
        // graph and maps are left as they were, but previousGraph has already been overwritten.
        final EventGraphFacade newEventGraphFacade = new EventGraphFacade(graph);
        final Map<String, OpenAPI> specs = new HashMap<>();

        try {
            specs.putAll(openApiGeneratorFacade.getOpenAPISpecifications(newEventGraphFacade));
        } catch (JsonProcessingException e) {
            // Wraps Jackson's checked exception so that save keeps an unchecked signature.
            throw new RuntimeException(e);
        }

        // Collectors.toMap throws IllegalStateException if two service nodes share an id.
        Map<UUID, NodeDTO> servicesById = newEventGraphFacade.getNodes().stream()
            .filter(n -> NodeDTO.TypeEnum.SERVICE.equals(n.getType()))
            .collect(Collectors.toMap(NodeDTO::getId, Function.identity()));

        Map<UUID, NodeDTO> httpById = newEventGraphFacade.getNodes().stream()
            .filter(n -> NodeDTO.TypeEnum.HTTP.equals(n.getType()))
            .collect(Collectors.toMap(NodeDTO::getId, Function.identity()));

        // Keeps only links that point from an HTTP node to a service node, and groups the HTTP
        // node URLs by service name. For example, HTTP nodes "/a" and "/b" both linked to service
        // "orders" give {"orders": {"/a", "/b"}}. Services that share a name are merged.
        Map<String, Set<String>> httpPathsByServiceName = newEventGraphFacade.getLinks().stream()
            .filter(l -> servicesById.containsKey(l.getToId()))
            .filter(l -> httpById.containsKey(l.getFromId()))
            .map(l -> {
                final NodeDTO serviceNode = servicesById.get(l.getToId());
                final NodeDTO httpNode = httpById.get(l.getFromId());
                return Pair.of(serviceNode, httpNode);
            })
            .collect(Collectors.groupingBy(
                p -> p.getKey().getName(),
                Collectors.mapping(p -> p.getValue().getNodeUrl(), Collectors.toSet())
            ));

        // Assigned only after all derived data has been computed, so the graph and the maps always
        // describe the same save.
        this.eventGraphFacade = newEventGraphFacade;
        this.openAPIMap.clear();
        this.openAPIMap.putAll(specs);
        this.httpMethods.clear();
        this.httpMethods.putAll(httpPathsByServiceName);
    }

    /**
     * Возвращает текущий граф
     */
    public synchronized EventGraphDTO getGraph() {
        // Returns null both before the first save and after an empty save.
        if (eventGraphFacade == null) {
            return null;
        }
        return this.eventGraphFacade.eventGraph();
    }

    /**
     * Возвращает предыдущий граф (до последней загрузки)
     */
    public synchronized EventGraphDTO getPreviousGraph() {
        return previousGraph;
    }

    public synchronized EventGraphFacade getEventGraphFacade() {
        return this.eventGraphFacade;
    }

    /**
     * The live map is returned; a later save clears and refills it.
     */
    public synchronized Map<String, OpenAPI> getOpenAPI() {
        return openAPIMap;
    }

    public synchronized Map<String, Set<String>> getHttpMethods() {
        return httpMethods;
    }

    /**
     * Проверяет, пусто ли хранилище (граф не загружен)
     */
    public synchronized boolean isEmpty() {
        // Reports only whether a facade is present; the maps are not consulted.
        return eventGraphFacade == null;
    }
}
