/*
 * Builds one OpenAPI 3.0.1 document for each service node of an event graph, keyed by service
 * name. For a service, getOpenAPISpecification walks every link once. HTTP nodes linked into the
 * service become path operations. Topics linked into it become POST operations on a path from
 * incomingPath. Links from the service to a topic are gathered as x-outgoing targets per event id.
 * All branches, together with the body and response builders, add event ids to one shared set.
 * withReferencedEvents widens that set by following $ref text inside event schemas, and each
 * resulting event becomes a component schema stamped with its id.
 */
package pro.drarinia.axenapi.web.util.openapi.generator;

import com.fasterxml.jackson.core.JsonProcessingException;

import io.swagger.v3.core.util.Json;
import io.swagger.v3.oas.models.Components;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.Paths;
import io.swagger.v3.oas.models.examples.Example;
import io.swagger.v3.oas.models.headers.Header;
import io.swagger.v3.oas.models.info.Info;
import io.swagger.v3.oas.models.media.Content;
import io.swagger.v3.oas.models.media.MediaType;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.parameters.Parameter;
import io.swagger.v3.oas.models.parameters.RequestBody;
import io.swagger.v3.oas.models.responses.ApiResponse;
import io.swagger.v3.oas.models.responses.ApiResponses;
import io.swagger.v3.oas.models.tags.Tag;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

import pro.drarinia.axenapi.web.graph.EventGraphFacade;
import pro.drarinia.axenapi.web.model.EventDTO;
import pro.drarinia.axenapi.web.model.HttpContentBodyDefault;
import pro.drarinia.axenapi.web.model.HttpContentBodyEventReference;
import pro.drarinia.axenapi.web.model.HttpContentBodyMultipart;
import pro.drarinia.axenapi.web.model.HttpContentDTO;
import pro.drarinia.axenapi.web.model.HttpExampleDTO;
import pro.drarinia.axenapi.web.model.HttpParameterDTO;
import pro.drarinia.axenapi.web.model.HttpRequestBodyDTO;
import pro.drarinia.axenapi.web.model.HttpResponseDTO;
import pro.drarinia.axenapi.web.model.LinkDTO;
import pro.drarinia.axenapi.web.model.NodeDTO;

/**
 * Строит спецификации OpenAPI по графу событий: одну на каждый сервис, ключ - имя сервиса.
 * <p>
 * Соглашение (его же читает {@link pro.drarinia.axenapi.web.util.DefaultEventGraphBuilder}):
 * <ul>
 *   <li>сервис: {@code info.title} - имя, {@code info.description} - описание, {@code tags} - теги;</li>
 *   <li>HTTP-узел: {@code paths[nodeUrl].<method>}, {@code operationId} - имя узла (если оно не
 *   "METHOD path"), теги операции - теги узла и связи;</li>
 *   <li>входящее событие из топика: {@code post /<broker>/[<group>/]<topic>/<Event>} с телом {@code $ref} на событие;</li>
 *   <li>исходящее событие: расширение {@code x-outgoing: [{topic, broker, group?, tags?}]} у схемы события;</li>
 *   <li>события - {@code components.schemas}, id события - расширение {@code x-axenapi-uuid}.</li>
 * </ul>
 */
@Slf4j
@Component
public class OpenApiGeneratorFacade {

    /**
     * Written into the openapi field of every generated document; OpenApiValidator accepts any
     * version text that starts with "3.".
     */
    public static final String OPENAPI_VERSION = "3.0.1";
    public static final String INFO_VERSION = "1.0.0";
    /**
     * Its value is String.valueOf of the event UUID, so an event without an id gets the text null
     * here.
     */
    public static final String UUID_EXTENSION = "x-axenapi-uuid";
    public static final String OUTGOING_EXTENSION = "x-outgoing";
    /**
     * Every $ref written by this class is this prefix followed by the event name, so components
     * are addressed by name, not by id.
     */
    public static final String SCHEMA_REF_PREFIX = "#/components/schemas/";

    /**
     * Matches references in raw schema JSON text, not in a parsed tree: {"$ref" :
     * "#/components/schemas/Money"} yields group 1 = Money. Whitespace is allowed around the
     * colon, but references with any other prefix are not matched.
     */
    private static final Pattern SCHEMA_REF = Pattern.compile("\"\\$ref\"\\s*:\\s*\"#/components/schemas/([^\"]+)\"");

    /**
     * Спецификации всех сервисов графа.
     *
     * @param eventGraphFacade граф
     * @return имя сервиса - спецификация
     * @throws JsonProcessingException если схема события - не JSON-схема
     */
    public Map<String, OpenAPI> getOpenAPISpecifications(EventGraphFacade eventGraphFacade) throws JsonProcessingException {
        // Insertion order follows the graph's node order. A second service node with the same name
        // replaces the earlier entry under that key, which is a case EventGraphDTOValidator
        // reports as a duplicate service name.
        Map<String, OpenAPI> specs = new LinkedHashMap<>();
        for (NodeDTO node : eventGraphFacade.getNodes()) {
            if (node.getType() == NodeDTO.TypeEnum.SERVICE) {
                // A JsonProcessingException from any event schema of any service aborts the whole
                // map.
                specs.put(node.getName(), getOpenAPISpecification(eventGraphFacade, node));
            }
        }
        return specs;
    }

    /**
     * Спецификация одного сервиса.
     */
    public OpenAPI getOpenAPISpecification(EventGraphFacade graph, NodeDTO service) throws JsonProcessingException {
        Paths paths = new Paths();
        // Insertion-ordered ids of every event this service touches. Each branch below fills it,
        // as do toContent and eventRef, and withReferencedEvents reads it at the end.
        Set<UUID> eventIds = new LinkedHashSet<>();
        // Event id to a list of topic targets; each list becomes that event's x-outgoing
        // extension.
        Map<UUID, List<Map<String, Object>>> outgoing = new LinkedHashMap<>();

        for (LinkDTO link : graph.getLinks()) {
            NodeDTO from = graph.getNodeById(link.getFromId());
            NodeDTO to = graph.getNodeById(link.getToId());
            // Links whose ends are not in the graph are skipped without a warning.
            if (from == null || to == null) {
                continue;
            }
            // The first matching branch wins. Links of any other shape, such as service to HTTP or
            // topic to topic, add nothing to this service.
            if (Objects.equals(to.getId(), service.getId()) && from.getType() == NodeDTO.TypeEnum.HTTP) {
                addHttpOperation(graph, paths, from, link, eventIds);
            } else if (Objects.equals(to.getId(), service.getId()) && from.getType() == NodeDTO.TypeEnum.TOPIC) {
                addIncomingOperation(graph, paths, from, link, eventIds);
            } else if (Objects.equals(from.getId(), service.getId()) && to.getType() == NodeDTO.TypeEnum.TOPIC
                    && link.getEventId() != null) {
                // This branch is reached only for links that carry an event id, so every
                // x-outgoing list hangs on a real event key.
                eventIds.add(link.getEventId());
                Map<String, Object> target = new LinkedHashMap<>();
                target.put("topic", to.getName());
                // The broker is stored as its enum value text; a topic without a broker type gets
                // the value of UNDEFINED.
                target.put("broker", brokerOf(to).getValue());
                if (link.getGroup() != null) {
                    target.put("group", link.getGroup());
                }
                if (link.getTags() != null && !link.getTags().isEmpty()) {
                    target.put("tags", new ArrayList<>(link.getTags()));
                }
                // When one event goes to several topics, the targets go into one list in link
                // order; for example, two topics give an x-outgoing with two entries.
                outgoing.computeIfAbsent(link.getEventId(), id -> new ArrayList<>()).add(target);
            }
        }

        // Keyed by event name. withReferencedEvents leaves out nameless events, and two events
        // with the same name would overwrite each other here.
        Map<String, Schema> schemas = new LinkedHashMap<>();
        for (EventDTO event : withReferencedEvents(graph, eventIds)) {
            // A blank schema gives an empty Schema. The description and the id extension are set
            // after parsing, so they override any description inside the stored JSON.
            Schema<?> schema = toSchema(event.getSchema());
            if (event.getEventDescription() != null) {
                schema.setDescription(event.getEventDescription());
            }
            schema.addExtension(UUID_EXTENSION, String.valueOf(event.getId()));
            // Only events this service sends get x-outgoing; received or referenced-only events
            // carry the id extension alone.
            if (outgoing.containsKey(event.getId())) {
                schema.addExtension(OUTGOING_EXTENSION, outgoing.get(event.getId()));
            }
            schemas.put(event.getName(), schema);
        }

        // Each Tag carries only its name.
        List<Tag> tags = service.getTags() == null ? List.of()
                : service.getTags().stream().map(t -> new Tag().name(t)).toList();
        // An empty tag list is replaced by null, which leaves the tags field unset. Paths and
        // components are always set, even when they are empty.
        return new OpenAPI()
                .openapi(OPENAPI_VERSION)
                .info(new Info().title(service.getName()).description(service.getNodeDescription()).version(INFO_VERSION))
                .tags(tags.isEmpty() ? null : new ArrayList<>(tags))
                .paths(paths)
                .components(new Components().schemas(schemas));
    }

    /**
     * Имя HTTP-узла по умолчанию, когда у операции нет operationId.
     */
    public static String defaultHttpNodeName(String method, String path) {
        // For example, ("post", "/orders") gives "POST /orders". addHttpOperation writes no
        // operationId for a node with this name, so the default name survives a round trip through
        // the spec.
        return method.toUpperCase(Locale.ROOT) + " " + path;
    }

    /**
     * Путь входящего события топика.
     */
    public static String incomingPath(NodeDTO.BrokerTypeEnum broker, String group, String topic, String event) {
        // For example, KAFKA, "billing-group", "orders.events" and "OrderCreated" give
        // "/kafka/billing-group/orders.events/OrderCreated". A blank group drops its segment,
        // giving "/kafka/orders.events/OrderCreated". Names are put in without escaping.
        return "/" + broker.getValue().toLowerCase(Locale.ROOT)
                + (StringUtils.isBlank(group) ? "" : "/" + group) + "/" + topic + "/" + event;
    }

    private void addHttpOperation(EventGraphFacade graph, Paths paths, NodeDTO http, LinkDTO link, Set<UUID> eventIds)
            throws JsonProcessingException {
        // CONNECT is excluded because PathItem.HttpMethod has no such constant, so the valueOf
        // call at the end would throw IllegalArgumentException. A node without a URL has no path
        // key.
        if (http.getNodeUrl() == null || http.getMethodType() == null
                || http.getMethodType() == NodeDTO.MethodTypeEnum.CONNECT) {
            log.warn("HTTP-узел {} без адреса или с неподдерживаемым методом пропущен", http.getId());
            return;
        }
        Operation operation = new Operation().description(http.getNodeDescription());
        // The comparison uses the uppercased method plus the URL. A node named "POST /orders" for
        // POST /orders gets no operationId, while one named "createOrder" gets operationId
        // createOrder.
        if (http.getName() != null && !http.getName().equals(defaultHttpNodeName(http.getMethodType().getValue(), http.getNodeUrl()))) {
            operation.setOperationId(http.getName());
        }
        // Node tags come first, then link tags; the LinkedHashSet drops repeats and keeps the
        // first position.
        Set<String> tags = new LinkedHashSet<>();
        if (http.getTags() != null) {
            tags.addAll(http.getTags());
        }
        if (link.getTags() != null) {
            tags.addAll(link.getTags());
        }
        if (!tags.isEmpty()) {
            operation.setTags(new ArrayList<>(tags));
        }
        // The link's own event is registered even when no body or response refers to it, so its
        // schema still lands in components.
        if (link.getEventId() != null) {
            eventIds.add(link.getEventId());
        }
        // Parameters are added in a fixed order: path, then query, then header.
        if (http.getHttpParameters() != null) {
            addParameters(operation, "path", http.getHttpParameters().getPathParameters());
            addParameters(operation, "query", http.getHttpParameters().getQueryParameters());
            addParameters(operation, "header", http.getHttpParameters().getHeaderParameters());
        }
        HttpRequestBodyDTO body = http.getHttpRequestBody();
        if (body != null) {
            // required is passed through as given and may be null. A body without content still
            // gets an empty Content from toContent.
            operation.setRequestBody(new RequestBody().description(body.getDescription()).required(body.getRequired())
                    .content(toContent(graph, body.getContent(), eventIds)));
        }
        if (http.getHttpResponses() != null && !http.getHttpResponses().isEmpty()) {
            ApiResponses responses = new ApiResponses();
            for (HttpResponseDTO response : http.getHttpResponses()) {
                // A response without a status code has no key in ApiResponses, so it is dropped.
                if (response.getStatusCode() == null) {
                    continue;
                }
                ApiResponse apiResponse = new ApiResponse().description(response.getDescription());
                if (response.getHeaders() != null && !response.getHeaders().isEmpty()) {
                    Map<String, Header> headers = new LinkedHashMap<>();
                    for (HttpParameterDTO header : response.getHeaders()) {
                        // Headers are keyed by name, so a later header with the same name replaces
                        // an earlier one.
                        Header h = new Header().description(header.getDescription())
                                .required(header.getRequired()).schema(parameterSchema(header));
                        if (header.getExample() != null) {
                            h.setExample(header.getExample());
                        }
                        headers.put(header.getName(), h);
                    }
                    apiResponse.setHeaders(headers);
                }
                if (response.getContent() != null && !response.getContent().isEmpty()) {
                    apiResponse.setContent(toContent(graph, response.getContent(), eventIds));
                }
                // ApiResponses is a map, so two responses with the same status code leave only the
                // last.
                responses.addApiResponse(response.getStatusCode().getValue(), apiResponse);
            }
            // If every response lacked a status code, an empty ApiResponses is still set.
            operation.setResponses(responses);
        }
        // Nodes with the same URL share one PathItem; a second node with the same URL and method
        // replaces the first one's operation.
        paths.computeIfAbsent(http.getNodeUrl(), url -> new PathItem())
                .operation(PathItem.HttpMethod.valueOf(http.getMethodType().getValue()), operation);
    }

    /**
     * No JsonProcessingException is possible here, since the body is only a $ref and no schema
     * text is parsed.
     */
    private void addIncomingOperation(EventGraphFacade graph, Paths paths, NodeDTO topic, LinkDTO link, Set<UUID> eventIds) {
        EventDTO event = graph.getEventById(link.getEventId());
        // The event name is needed for both the $ref and the path, and the topic name for the
        // path.
        if (event == null || event.getName() == null || topic.getName() == null) {
            log.warn("Связь {} из топика без события пропущена", link.getId());
            return;
        }
        eventIds.add(event.getId());
        // The body is always application/json referring to the event component, and the only
        // response is a fixed 200 OK.
        Operation operation = new Operation()
                .requestBody(new RequestBody().content(new Content().addMediaType("application/json",
                        new MediaType().schema(new Schema<>().$ref(SCHEMA_REF_PREFIX + event.getName())))))
                .responses(new ApiResponses().addApiResponse("200", new ApiResponse().description("OK")));
        if (link.getTags() != null && !link.getTags().isEmpty()) {
            operation.setTags(new ArrayList<>(link.getTags()));
        }
        // addPathItem replaces whatever is already at that path, so two links with the same topic,
        // group and event collapse into one operation carrying the later link's tags.
        paths.addPathItem(incomingPath(brokerOf(topic), link.getGroup(), topic.getName(), event.getName()),
                new PathItem().post(operation));
    }

    /**
     * A null list means no parameters at that location; the in value is passed as given.
     */
    private static void addParameters(Operation operation, String in, List<HttpParameterDTO> parameters) {
        if (parameters == null) {
            return;
        }
        for (HttpParameterDTO p : parameters) {
            Parameter parameter = new Parameter().in(in).name(p.getName()).description(p.getDescription())
                    .required(p.getRequired()).schema(parameterSchema(p));
            if (p.getExample() != null) {
                parameter.setExample(p.getExample());
            }
            operation.addParametersItem(parameter);
        }
    }

    /**
     * Returns null only when both type and format are missing, which leaves the parameter or
     * header without a schema. A format alone gives a schema with a null type.
     */
    private static Schema<?> parameterSchema(HttpParameterDTO p) {
        if (p.getType() == null && p.getFormat() == null) {
            return null;
        }
        Schema<?> schema = new Schema<>();
        schema.setType(p.getType() != null ? p.getType().getValue() : null);
        schema.setFormat(p.getFormat());
        return schema;
    }

    /**
     * A null list gives an empty Content, not null, so callers can always attach the result.
     */
    private Content toContent(EventGraphFacade graph, List<HttpContentDTO> contents, Set<UUID> eventIds)
            throws JsonProcessingException {
        Content content = new Content();
        if (contents == null) {
            return content;
        }
        for (HttpContentDTO c : contents) {
            // An entry without a media type is dropped, because the media type is the map key.
            if (c.getMediaType() == null) {
                continue;
            }
            MediaType mediaType = new MediaType();
            if (c.getExample() != null) {
                mediaType.setExample(c.getExample());
            }
            // There are three cases. A default body parses its inline schema text, and a multipart
            // body builds an object schema. Any other body, including a null one, becomes an event
            // $ref, taking the id from an event-reference body or else from the content's own
            // eventId.
            if (c.getBody() instanceof HttpContentBodyDefault body) {
                // A blank schema here leaves the media type without a schema. By contrast,
                // toSchema alone would turn blank text into an empty Schema.
                mediaType.setSchema(StringUtils.isBlank(body.getSchema()) ? null : toSchema(body.getSchema()));
            } else if (c.getBody() instanceof HttpContentBodyMultipart multipart) {
                mediaType.setSchema(multipartSchema(graph, multipart, eventIds));
            } else {
                UUID eventId = c.getBody() instanceof HttpContentBodyEventReference ref ? ref.getEventId() : c.getEventId();
                // eventRef returns null for an unknown or nameless event, and the media type is
                // then left without a schema.
                mediaType.setSchema(eventRef(graph, eventId, eventIds));
            }
            if (c.getExamples() != null && !c.getExamples().isEmpty()) {
                Map<String, Example> examples = new LinkedHashMap<>();
                for (HttpExampleDTO e : c.getExamples()) {
                    // Examples are keyed by name; a repeated name keeps the last example.
                    examples.put(e.getName(), new Example().summary(e.getSummary()).description(e.getDescription()).value(e.getValue()));
                }
                mediaType.setExamples(examples);
            }
            // A repeated media type replaces the earlier entry.
            content.addMediaType(c.getMediaType().getValue(), mediaType);
        }
        return content;
    }

    /**
     * A multipart body naming a known event becomes a $ref to that event. Otherwise it becomes an
     * object with one string/binary property per file, and a LIST file is wrapped in an array:
     * {docs: LIST} gives docs as an array of string/binary.
     */
    private static Schema<?> multipartSchema(EventGraphFacade graph, HttpContentBodyMultipart multipart, Set<UUID> eventIds) {
        Schema<?> ref = eventRef(graph, multipart.getEventId(), eventIds);
        if (ref != null) {
            return ref;
        }
        Schema<?> schema = new Schema<>();
        schema.setType("object");
        if (multipart.getFiles() != null) {
            multipart.getFiles().forEach((name, kind) -> {
                Schema<?> file = new Schema<>();
                file.setType("string");
                file.setFormat("binary");
                if (kind == HttpContentBodyMultipart.InnerEnum.LIST) {
                    Schema<?> list = new Schema<>();
                    list.setType("array");
                    list.setItems(file);
                    file = list;
                }
                schema.addProperty(name, file);
            });
        }
        return schema;
    }

    /**
     * Returns null for a null id, an unknown event, or an event without a name. Only a resolved
     * event is added to eventIds, so an unresolved reference never pulls in a component.
     */
    private static Schema<?> eventRef(EventGraphFacade graph, UUID eventId, Set<UUID> eventIds) {
        EventDTO event = eventId == null ? null : graph.getEventById(eventId);
        if (event == null || event.getName() == null) {
            return null;
        }
        eventIds.add(eventId);
        return new Schema<>().$ref(SCHEMA_REF_PREFIX + event.getName());
    }

    /**
     * События сервиса (в порядке графа) вместе с событиями, на которые их схемы ссылаются через $ref.
     */
    private static List<EventDTO> withReferencedEvents(EventGraphFacade graph, Set<UUID> eventIds) {
        // A breadth-first closure over $ref names. all.add returns false for an id already seen,
        // so a cycle such as A referring to B referring to A ends after both are visited.
        Set<UUID> all = new LinkedHashSet<>();
        List<UUID> queue = new ArrayList<>(eventIds);
        while (!queue.isEmpty()) {
            // Ids with no event in the graph are skipped. Events without schema text are kept but
            // not scanned.
            EventDTO event = graph.getEventById(queue.remove(0));
            if (event == null || !all.add(event.getId()) || event.getSchema() == null) {
                continue;
            }
            Matcher matcher = SCHEMA_REF.matcher(event.getSchema());
            while (matcher.find()) {
                // References are resolved by event name; names that match no event are ignored.
                EventDTO referenced = graph.getEvent(matcher.group(1));
                if (referenced != null) {
                    queue.add(referenced.getId());
                }
            }
        }
        // The result follows the graph's event order, not the discovery order, and drops nameless
        // events, since they could not be component keys.
        return graph.getEvents().stream()
                .filter(e -> e.getName() != null && all.contains(e.getId()))
                .toList();
    }

    private static Schema<?> toSchema(String json) throws JsonProcessingException {
        // Uses the swagger Json mapper. Text that is not JSON throws JsonProcessingException,
        // which is passed up to the public methods.
        return StringUtils.isBlank(json) ? new Schema<>() : Json.mapper().readValue(json, Schema.class);
    }

    private static NodeDTO.BrokerTypeEnum brokerOf(NodeDTO topic) {
        // Topics without a broker type are treated as UNDEFINED, both in x-outgoing and in
        // incoming paths.
        return topic.getBrokerType() != null ? topic.getBrokerType() : NodeDTO.BrokerTypeEnum.UNDEFINED;
    }
}
