/*
 * Bundles what a documentation generator needs for one run: an indexed view of the event graph,
 * per-endpoint OpenAPI specs, the selected services, pages by id and by folder, and a page tree.
 * EventGraphProjection indexes the graph once in its constructor. It walks every link to build
 * per-node neighbour, link and event sets, which its getters then serve without recomputing.
 * ServiceNode reads that projection to split a service's neighbours into HTTP endpoints and other
 * nodes. PageTreeNode forms an ordered folder tree whose children are found or added through
 * getOrCreateChild.
 */
package pro.drarinia.axenapi.web.service.docs.data;

import io.swagger.v3.oas.models.OpenAPI;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Getter;

import org.apache.commons.collections4.CollectionUtils;

import pro.drarinia.axenapi.web.graph.EventGraphFacade;
import pro.drarinia.axenapi.web.model.DocumentationPageInfo;
import pro.drarinia.axenapi.web.model.EventDTO;
import pro.drarinia.axenapi.web.model.HttpContentBody;
import pro.drarinia.axenapi.web.model.HttpContentBodyEventReference;
import pro.drarinia.axenapi.web.model.HttpContentBodyMultipart;
import pro.drarinia.axenapi.web.model.HttpContentDTO;
import pro.drarinia.axenapi.web.model.LinkDTO;
import pro.drarinia.axenapi.web.model.NodeDTO;

public record PreparedDocData(
    /**
     * Граф документации
     */
    EventGraphProjection graphProjection,
    /**
     * Кэш из идентификаторов http-endpoint/топиков в соотвествующие продкументации спецификации.
     */
    Map<String, OpenAPI> openAPISpecs,
    /**
     * сервисы на основе которых происходит генерация текущей документации.
     */
    Collection<ServiceNode> services,
    /**
     * Идентификаторы и модели страниц документации
     */
    Map<UUID, DocumentationPageInfo> docPagesById,
    /**
     * Карта, где ключ - папка, в которой лежит страница, а значение - страница
     */
    Map<String, DocumentationPageInfo> docPagesByPath,
    /**
     * Дерево страниц с в качестве узлов которого выступает путь до директории
     */
    PageTreeNode pageTreeNode
) {
    /**
     * Фасад для удобной работы с графом событий
     */
    public static class EventGraphProjection {
        /**
         * Kept so callers can still reach the whole graph beyond the indexes below.
         */
        @Getter
        private final EventGraphFacade graphFacade;
        /**
         * Every node by id, built with toUnmodifiableMap and no merge function, so two nodes that
         * share an id make the constructor throw IllegalStateException.
         */
        private final Map<UUID, NodeDTO> nodesById;
        /**
         * For each node id, the nodes linked to it in either direction; link direction is not
         * kept.
         */
        private final Map<UUID, Set<NodeDTO>> nodesByNodeId;
        /**
         * For each node id, every link that has it as source or target.
         */
        private final Map<UUID, Set<LinkDTO>> linksByNodeId;
        private final Map<UUID, EventDTO> eventsById;
        /**
         * For each node id, the events tied to its links; HTTP source nodes are treated
         * differently, see fillLinksAndEventsByNode.
         */
        private final Map<UUID, Set<EventDTO>> eventsByNodeId;

        public EventGraphProjection(EventGraphFacade facade) {
            this.graphFacade = facade;
            this.nodesById = facade.getNodes().stream()
                .collect(Collectors.toUnmodifiableMap(NodeDTO::getId, Function.identity()));
            // Duplicate event ids are allowed here: the merge keeps the later event, so a graph
            // that lists the same id twice keeps the second one.
            this.eventsById = graphFacade.eventGraph().getEvents().stream()
                .collect(Collectors.toUnmodifiableMap(EventDTO::getId, Function.identity(), (o, n) -> n));
            this.nodesByNodeId = new HashMap<>();
            this.linksByNodeId = new HashMap<>();
            this.eventsByNodeId = new HashMap<>();
            // One pass over the links fills all three per-node maps; nodesById and eventsById must
            // already exist because both helpers look nodes and events up in them.
            graphFacade.eventGraph().getLinks().forEach(link -> {
                fillNodesByNodeId(link, nodesById, nodesByNodeId);
                fillLinksAndEventsByNode(link, nodesById, eventsById, linksByNodeId, eventsByNodeId);
            });
        }

        /**
         * Adds the link, and the events it carries, to both of its endpoints. The events depend
         * only on the link's source node: for an HTTP source they are the events referenced by its
         * request and response bodies, otherwise the single event named by the link. Example: a
         * link from HTTP node H to service S gives both H and S the body events of H, while a link
         * from S to a topic gives both ends the link's own event.
         */
        private void fillLinksAndEventsByNode(LinkDTO link, Map<UUID, NodeDTO> nodes, Map<UUID, EventDTO> events, Map<UUID, Set<LinkDTO>> linksByNode, Map<UUID, Set<EventDTO>> eventsByNode) {
            Stream.of(link.getFromId(), link.getToId())
                .filter(Objects::nonNull)
                .forEach(id -> {
                    linksByNode.compute(id, (k, v) -> {
                        if (v == null) {
                            v = new HashSet<>();
                        }
                        v.add(link);
                        return v;
                    });
                    eventsByNode.compute(id, (k, v) -> {
                        if (v == null) {
                            v = new HashSet<>();
                        }
                        // Looked up by the source id even when id is the target, so both endpoints
                        // receive the same events.
                        NodeDTO node = nodes.get(link.getFromId());
                        if (NodeDTO.TypeEnum.HTTP.equals(node.getType())) {
                            // HTTP nodes collect events referenced from request and response bodies
                            var reqContentList = node.getHttpRequestBody() == null ? Collections.<HttpContentDTO>emptyList() : CollectionUtils.emptyIfNull(node.getHttpRequestBody().getContent());
                            // Content of all responses is flattened into one list, so events from
                            // every response are gathered.
                            var respContentList = org.springframework.util.CollectionUtils.isEmpty(node.getHttpResponses()) ? Collections.<HttpContentDTO>emptyList() : CollectionUtils.emptyIfNull(node.getHttpResponses().stream()
                                .flatMap(r -> r.getContent().stream())
                                .toList());

                            Stream.concat(reqContentList.stream(), respContentList.stream())
                                .filter(c -> c.getBody() != null)
                                .map(c -> {
                                    HttpContentBody refBody = c.getBody();
                                    // Only event-reference and multipart bodies can name an event;
                                    // ids unknown to eventsById become null and are dropped by the
                                    // filter below.
                                    if (refBody instanceof HttpContentBodyEventReference ref && ref.getEventId() != null) {
                                        return events.get(ref.getEventId());
                                    }
                                    if (refBody instanceof HttpContentBodyMultipart multipart && multipart.getEventId() != null) {
                                        return events.get(multipart.getEventId());
                                    }
                                    // Any other body kind contributes no event.
                                    return null;
                                })
                                .filter(Objects::nonNull)
                                .forEach(v::add);
                        } else {
                            // A non-HTTP source link must name an event present in the graph;
                            // otherwise the whole projection fails with IllegalStateException.
                            EventDTO event = events.get(link.getEventId());
                            if (event == null) {
                                throw new IllegalStateException();
                            }
                            v.add(event);
                        }
                        return v;
                    });
                });
        }

        /**
         * Records each endpoint as a neighbour of the other. A non-null endpoint always gets an
         * entry, empty if the other end is null or missing from nodesById. A link whose two ends
         * share one id adds that node to its own set.
         */
        private void fillNodesByNodeId(LinkDTO link, Map<UUID, NodeDTO> nodes, Map<UUID, Set<NodeDTO>> nodesByNode) {
            if (link.getFromId() != null) {
                nodesByNode.compute(link.getFromId(), (k, v) -> {
                    if (v == null) {
                        v = new HashSet<>();
                    }
                    if (link.getToId() != null) {
                        NodeDTO node = nodes.get(link.getToId());
                        if (node != null) {
                            v.add(node);
                        }
                    }
                    return v;
                });
            }
            if (link.getToId() != null) {
                nodesByNode.compute(link.getToId(), (k, v) -> {
                    if (v == null) {
                        v = new HashSet<>();
                    }
                    if (link.getFromId() != null) {
                        NodeDTO node = nodes.get(link.getFromId());
                        if (node != null) {
                            v.add(node);
                        }
                    }
                    return v;
                });
            }
        }

        /**
         * Null for an unknown id.
         */
        public NodeDTO getNode(UUID nodeId) {
            return nodesById.get(nodeId);
        }

        /**
         * Never null: an id with no links gives an empty collection.
         */
        public Collection<LinkDTO> getLinks(UUID nodeId) {
            return CollectionUtils.emptyIfNull(linksByNodeId.get(nodeId));
        }

        /**
         * Finds any graph event, whether or not a link uses it; null when unknown.
         */
        public EventDTO getEvent(UUID eventId) {
            return eventsById.get(eventId);
        }

        /**
         * Empty rather than null for a node with no linked events.
         */
        public Collection<EventDTO> getEvents(UUID nodeId) {
            return CollectionUtils.emptyIfNull(eventsByNodeId.get(nodeId));
        }
    }


    /**
     * A service node with its directly linked neighbours split by type: HTTP nodes go to
     * endpoints, nodes of every other type, services included, go to topics.
     */
    public static class ServiceNode {
        @Getter
        private final NodeDTO serviceNode;
        private final EventGraphProjection graphProjection;
        @Getter
        private final Collection<NodeDTO> endpoints;
        @Getter
        private final Collection<NodeDTO> topics;

        /**
         * Throws IllegalStateException when the id is not in the projection and
         * IllegalArgumentException when the node is not of SERVICE type.
         */
        public ServiceNode(UUID serviceId, EventGraphProjection projection) {
            serviceNode = projection.getNode(serviceId);
            if (serviceNode == null) {
                throw new IllegalStateException();
            }
            if (!NodeDTO.TypeEnum.SERVICE.equals(serviceNode.getType())) {
                throw new IllegalArgumentException();
            }
            graphProjection = projection;
            Set<NodeDTO> endpointsSet = new HashSet<>();
            Set<NodeDTO> topicsSet = new HashSet<>();
            graphProjection.getLinks(serviceNode.getId()).forEach(l -> {
                // Takes whichever end of the link is not the service; for a link from the service
                // to itself this picks the service, which then lands in topics.
                UUID nodeId = Objects.equals(serviceNode.getId(), l.getToId()) ? l.getFromId() : l.getToId();
                NodeDTO node = graphProjection.getNode(nodeId);
                // A link to a node missing from the projection aborts construction.
                if (node == null) {
                    throw new IllegalStateException();
                }
                if (NodeDTO.TypeEnum.HTTP.equals(node.getType())) {
                    endpointsSet.add(node);
                } else {
                    topicsSet.add(node);
                }
            });
            // The sets drop nodes reached by several links; the copies are unmodifiable and their
            // order follows the hash sets, not the graph.
            endpoints = List.copyOf(endpointsSet);
            topics = List.copyOf(topicsSet);
        }
    }

    /**
     * Данные для построения дерева страниц
     */
    @Getter
    public static class PageTreeNode {
        /**
         * Имя узла/папки.
         */
        private final String name;
        /**
         * Родитель, если не задан - узел является корневым.
         */
        private final PageTreeNode parent;
        /**
         * Дополнительные данные
         */
        private final DocumentationPageInfo data;
        /**
         * Дочерние узлы
         */
        private final Map<PageTreeNode, PageTreeNode> children;

        public PageTreeNode(String nodeName, DocumentationPageInfo pageData) {
            this(nodeName, pageData, null);
        }

        public PageTreeNode(String nodeName, DocumentationPageInfo pageData, PageTreeNode parentNode) {
            // Children sort by page order, then name, with nodes lacking page data last. Lookups
            // in this map use this comparator, not equals.
            children = new TreeMap<>(Comparator.comparingInt(PageTreeNode::orderValue).thenComparing(n -> n.name));
            this.name = nodeName;
            this.data = pageData;
            this.parent = parentNode;
        }

        /**
         * Returns the existing child or adds a new one. A match needs equal order and equal name:
         * with child "api" stored at order 1, asking for "api" with no page data compares at
         * Integer.MAX_VALUE and adds a second "api" child. On a match the passed pageData is
         * discarded and the stored child keeps its own.
         */
        public PageTreeNode getOrCreateChild(String childName, DocumentationPageInfo pageData) {
            PageTreeNode created = new PageTreeNode(childName, pageData, this);
            PageTreeNode child = getChild(created);
            if (child != null) {
                return child;
            } else {
                children.put(created, created);
            }
            return created;
        }

        /**
         * Matches the child that compares equal under the children comparator, so the probe's page
         * data matters as much as its name.
         */
        public PageTreeNode getChild(PageTreeNode treeNode) {
            return children.get(treeNode);
        }

        /**
         * A live view in sorted order; later additions show through it.
         */
        public Collection<PageTreeNode> getChildren() {
            return children.keySet();
        }

        /**
         * Pages without data get the largest int, so they come after any ordered page.
         */
        private int orderValue() {
            return data != null ? data.getOrder() : Integer.MAX_VALUE;
        }

        /**
         * Equality looks at the name alone, ignoring parent and data, whereas order in the
         * children map also uses the page order.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PageTreeNode that = (PageTreeNode) o;
            return Objects.equals(name, that.name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name);
        }
    }

}
