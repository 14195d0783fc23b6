/*
 * Converts one service's OpenAPI model into an event graph. Every component schema becomes an
 * event. Broker-shaped paths become topic-to-service links, other operations become HTTP nodes
 * linked to the service, and x-outgoing lists on schemas become service-to-topic links. A Run
 * object holds all the state for one call: the graph being filled, the service node, events by
 * schema name, topics by broker and name, and usage contexts by event id. Run.build reads schemas
 * first, because the path and outgoing steps look events up by name. It attaches usage contexts
 * last, once all references are known.
 */
package pro.drarinia.axenapi.web.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.swagger.v3.core.util.Json;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.examples.Example;
import io.swagger.v3.oas.models.headers.Header;
import io.swagger.v3.oas.models.media.Content;
import io.swagger.v3.oas.models.media.MediaType;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.parameters.Parameter;
import io.swagger.v3.oas.models.parameters.RequestBody;
import io.swagger.v3.oas.models.responses.ApiResponse;
import io.swagger.v3.oas.models.tags.Tag;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.exception.eventGraph.OpenAPISpecParseException;
import pro.drarinia.axenapi.web.graph.EventGraphFacade;
import pro.drarinia.axenapi.web.model.EventDTO;
import pro.drarinia.axenapi.web.model.EventGraphDTO;
import pro.drarinia.axenapi.web.model.EventUsageContextEnum;
import pro.drarinia.axenapi.web.model.HttpContentBody;
import pro.drarinia.axenapi.web.model.HttpContentBodyDefault;
import pro.drarinia.axenapi.web.model.HttpContentBodyEventReference;
import pro.drarinia.axenapi.web.model.HttpContentBodyMultipart;
import pro.drarinia.axenapi.web.model.HttpContentDTO;
import pro.drarinia.axenapi.web.model.HttpContentTypeEnum;
import pro.drarinia.axenapi.web.model.HttpExampleDTO;
import pro.drarinia.axenapi.web.model.HttpParameterDTO;
import pro.drarinia.axenapi.web.model.HttpParameterTypeEnum;
import pro.drarinia.axenapi.web.model.HttpParametersDTO;
import pro.drarinia.axenapi.web.model.HttpRequestBodyDTO;
import pro.drarinia.axenapi.web.model.HttpResponseDTO;
import pro.drarinia.axenapi.web.model.HttpStatusCodeEnum;
import pro.drarinia.axenapi.web.model.LinkDTO;
import pro.drarinia.axenapi.web.model.NodeDTO;

import static pro.drarinia.axenapi.web.util.openapi.generator.OpenApiGeneratorFacade.OUTGOING_EXTENSION;
import static pro.drarinia.axenapi.web.util.openapi.generator.OpenApiGeneratorFacade.SCHEMA_REF_PREFIX;
import static pro.drarinia.axenapi.web.util.openapi.generator.OpenApiGeneratorFacade.UUID_EXTENSION;
import static pro.drarinia.axenapi.web.util.openapi.generator.OpenApiGeneratorFacade.defaultHttpNodeName;

/**
 * Строит граф одного сервиса по его спецификации OpenAPI.
 * <p>
 * Соглашение общее с {@link pro.drarinia.axenapi.web.util.openapi.generator.OpenApiGeneratorFacade}, так что граф,
 * превращённый в спецификацию и прочитанный обратно, остаётся тем же. Id узлов HTTP, топиков и связей выводятся из
 * их ключей (сервис, метод, путь / брокер, имя топика / концы связи), id событий берутся из {@code x-axenapi-uuid}.
 */
@Slf4j
public class DefaultEventGraphBuilder {

    /**
     * These prefixes are stripped by component() to look up reusable request bodies and responses.
     * A ref with any other prefix resolves to null.
     */
    private static final String COMPONENT_REQUEST_BODY = "#/components/requestBodies/";
    private static final String COMPONENT_RESPONSE = "#/components/responses/";

    public DefaultEventGraphBuilder() {
    }

    /**
     * @param openAPI       спецификация сервиса
     * @param serviceNodeId id узла сервиса; null - новый
     * @return граф с одним сервисом; имя графа и сервиса - {@code info.title}, null если заголовка нет
     * @throws OpenAPISpecParseException если модели нет или схему не удалось прочитать
     */
    public EventGraphFacade build(OpenAPI openAPI, UUID serviceNodeId) throws OpenAPISpecParseException {
        // This check comes before Run is created, because Run's constructor reads the model
        // straight away.
        if (openAPI == null) {
            throw new OpenAPISpecParseException("OpenAPI model is empty", AppCodeMessageKey.ERROR_PARSE_OPEN_API_SPEC_FAIL);
        }
        try {
            // A new Run is made for each call, so maps and ids from one build never reach the
            // next.
            return new EventGraphFacade(new Run(openAPI, serviceNodeId).build());
        } catch (JsonProcessingException | IllegalArgumentException e) {
            log.warn("Не удалось построить граф по спецификации: {}", e.getMessage());
            throw new OpenAPISpecParseException(e.getMessage(), AppCodeMessageKey.ERROR_PARSE_OPEN_API_SPEC_FAIL);
        }
    }

    /**
     * Состояние одного построения.
     */
    private static final class Run {

        private final OpenAPI api;
        private final EventGraphDTO graph = new EventGraphDTO();
        private final NodeDTO service = new NodeDTO();
        /**
         * The component schemas, or an empty map when the spec has none, so the loops over it need
         * no null check.
         */
        private final Map<String, Schema> schemas;
        /**
         * Events keyed by schema name, in schema order. Refs and path segments are resolved to
         * events through this map.
         */
        private final Map<String, EventDTO> events = new LinkedHashMap<>();
        /**
         * Topic nodes keyed by "BROKER/name", so each topic is added to the graph once per build.
         */
        private final Map<String, NodeDTO> topics = new HashMap<>();
        /**
         * Usage contexts collected for each event id and written onto the events at the end of
         * build. The EnumSet values drop repeated contexts.
         */
        private final Map<UUID, Set<EventUsageContextEnum>> usage = new HashMap<>();

        Run(OpenAPI api, UUID serviceNodeId) {
            this.api = api;
            this.schemas = api.getComponents() != null && api.getComponents().getSchemas() != null
                    ? api.getComponents().getSchemas() : Map.of();
            // Passing an existing id keeps the service's identity. HTTP node ids are derived from
            // this id, so they stay the same across builds only when it is passed.
            service.id(serviceNodeId != null ? serviceNodeId : UUID.randomUUID()).type(NodeDTO.TypeEnum.SERVICE);
        }

        EventGraphDTO build() throws JsonProcessingException {
            // trimToNull turns a blank title into null, and that value then names both the service
            // and the graph.
            String title = api.getInfo() != null ? StringUtils.trimToNull(api.getInfo().getTitle()) : null;
            Set<String> tags = new LinkedHashSet<>();
            if (api.getTags() != null) {
                // Tag names are kept once each, in declaration order. Tags without a name are
                // dropped.
                api.getTags().stream().map(Tag::getName).filter(Objects::nonNull).forEach(tags::add);
            }
            service.name(title).nodeDescription(api.getInfo() != null ? api.getInfo().getDescription() : null)
                    .belongsToGraph(new ArrayList<>(List.of(service.getId()))).tags(tags);
            // The graph gets its own copy of the tag set, separate from the service's.
            graph.name(title).tags(new LinkedHashSet<>(tags)).addNodesItem(service);

            // First pass: every schema becomes an event before any path is read, because
            // addIncoming and eventOf resolve request bodies against the events map.
            for (Map.Entry<String, Schema> entry : schemas.entrySet()) {
                // A schema that is only an external $ref still becomes an event. The ref is
                // recorded and flags the service node.
                external(entry.getValue().get$ref(), service);
                EventDTO event = new EventDTO().id(eventId(entry.getValue())).name(entry.getKey())
                        .schema(schemaText(entry.getValue())).eventDescription(entry.getValue().getDescription());
                events.put(entry.getKey(), event);
                graph.addEventsItem(event);
            }
            if (api.getPaths() != null) {
                for (Map.Entry<String, PathItem> path : api.getPaths().entrySet()) {
                    // A path item that is itself a $ref adds no operations. Only a ref to another
                    // file is recorded.
                    if (path.getValue().get$ref() != null) {
                        external(path.getValue().get$ref(), service);
                        continue;
                    }
                    for (Map.Entry<PathItem.HttpMethod, Operation> op : path.getValue().readOperationsMap().entrySet()) {
                        // Paths that addIncoming accepts as broker paths never produce an HTTP
                        // node. All other paths fall through to addHttp.
                        if (!addIncoming(path.getKey(), op.getValue())) {
                            addHttp(path.getKey(), op.getKey(), op.getValue());
                        }
                    }
                }
            }
            for (Map.Entry<String, Schema> entry : schemas.entrySet()) {
                // events.get always finds an entry here, because the first pass stored one for
                // each schema key.
                addOutgoing(events.get(entry.getKey()), entry.getValue());
            }
            for (EventDTO event : graph.getEvents()) {
                // Usage is attached last, after every incoming, HTTP and outgoing reference has
                // been recorded. An event with no recorded usage gets an empty list.
                event.setUsageContext(new ArrayList<>(usage.getOrDefault(event.getId(), Set.of())));
            }
            return graph;
        }

        /**
         * {@code /<broker>/[<group>/]<topic>/<Event>}: входящее событие из топика.
         */
        private boolean addIncoming(String path, Operation op) {
            // "/kafka/orders/OrderCreated" splits into [kafka, orders, OrderCreated]. The grouped
            // form "/kafka/g1/orders/OrderCreated" gives four parts.
            String[] parts = StringUtils.strip(path, "/").split("/");
            NodeDTO.BrokerTypeEnum broker = broker(parts[0]);
            // The first segment must name a known broker and there must be three or four segments.
            // Otherwise false tells build to handle the path as an HTTP operation.
            if (broker == null || parts.length < 3 || parts.length > 4) {
                return false;
            }
            // The event comes first from the application/json request schema. If that gives
            // nothing, the last path segment is tried as a schema name, and the link may still end
            // up with a null event.
            UUID eventId = op.getRequestBody() != null && op.getRequestBody().getContent() != null
                    && op.getRequestBody().getContent().get("application/json") != null
                    ? eventOf(op.getRequestBody().getContent().get("application/json").getSchema()) : null;
            if (eventId == null && events.containsKey(parts[parts.length - 1])) {
                eventId = events.get(parts[parts.length - 1]).getId();
            }
            // The topic is the second-to-last segment, so "/kafka/g1/orders/OrderCreated" links
            // topic "orders" to the service with group "g1".
            NodeDTO topic = topic(parts[parts.length - 2], broker);
            addLink(topic.getId(), service.getId(), eventId, parts.length == 4 ? parts[1] : null, op.getTags());
            // The usage context is named after the broker. use ignores a null event id.
            use(eventId, EventUsageContextEnum.fromValue(broker.getValue()));
            return true;
        }

        private void addHttp(String path, PathItem.HttpMethod method, Operation op) throws JsonProcessingException {
            // The id hashes "HTTP", the service id, the method and the path, so the same operation
            // gets the same id for the same service id. Without an operationId, the name comes
            // from defaultHttpNodeName.
            NodeDTO http = new NodeDTO()
                    .id(uuid("HTTP", service.getId(), method, path))
                    .name(op.getOperationId() != null ? op.getOperationId() : defaultHttpNodeName(method.name(), path))
                    .type(NodeDTO.TypeEnum.HTTP)
                    .nodeUrl(path)
                    .methodType(NodeDTO.MethodTypeEnum.fromValue(method.name()))
                    .nodeDescription(op.getDescription() != null ? op.getDescription() : op.getSummary())
                    .belongsToGraph(new ArrayList<>(List.of(service.getId())))
                    .tags(op.getTags() == null ? new LinkedHashSet<>() : new LinkedHashSet<>(op.getTags()));
            graph.addNodesItem(http);
            http.setHttpParameters(parameters(op.getParameters(), http));

            UUID eventId = null;
            RequestBody body = op.getRequestBody();
            // A $ref body is resolved against components.requestBodies. A ref to another file or
            // to an unknown name leaves body null, and then no request body is set.
            if (body != null && body.get$ref() != null) {
                external(body.get$ref(), http);
                body = component(body.get$ref(), COMPONENT_REQUEST_BODY,
                        api.getComponents() == null ? null : api.getComponents().getRequestBodies());
            }
            if (body != null) {
                List<HttpContentDTO> content = contents(body.getContent(), http);
                http.setHttpRequestBody(new HttpRequestBodyDTO().description(body.getDescription())
                        .required(body.getRequired()).content(content));
                // The first content entry whose body refers to an event supplies the link's event.
                // Only JSON and multipart bodies can carry one.
                eventId = content.stream().map(c -> bodyEvent(c.getBody())).filter(Objects::nonNull).findFirst().orElse(null);
            }
            List<HttpResponseDTO> responses = new ArrayList<>();
            if (op.getResponses() != null) {
                for (Map.Entry<String, ApiResponse> entry : op.getResponses().entrySet()) {
                    // A response with an unsupported status code or an unresolved ref is left out
                    // entirely. Any external ref it has is still recorded first.
                    HttpStatusCodeEnum code = statusCode(entry.getKey());
                    ApiResponse response = entry.getValue();
                    if (response.get$ref() != null) {
                        external(response.get$ref(), http);
                        response = component(response.get$ref(), COMPONENT_RESPONSE,
                                api.getComponents() == null ? null : api.getComponents().getResponses());
                    }
                    if (code == null || response == null) {
                        continue;
                    }
                    List<HttpParameterDTO> headers = new ArrayList<>();
                    if (response.getHeaders() != null) {
                        for (Map.Entry<String, Header> header : response.getHeaders().entrySet()) {
                            Header h = header.getValue();
                            // Response headers are converted with the same type and example
                            // handling as parameters.
                            headers.add(parameter(header.getKey(), h.getDescription(), h.getRequired(), h.getSchema(), h.getExample()));
                        }
                    }
                    responses.add(new HttpResponseDTO().statusCode(code).description(response.getDescription())
                            .headers(headers).content(contents(response.getContent(), http)));
                }
            }
            http.setHttpResponses(responses);
            // The link runs from the HTTP node to the service and carries the operation tags. Its
            // event is null when no body event was found.
            addLink(http.getId(), service.getId(), eventId, null, op.getTags());
        }

        /**
         * {@code x-outgoing: [{topic, broker, group?, tags?}]}: сервис отправляет событие в топики.
         */
        private void addOutgoing(EventDTO event, Schema<?> schema) {
            // Only a list stored under the extension is read. Any other value, or none, adds no
            // links.
            Object outgoing = schema.getExtensions() != null ? schema.getExtensions().get(OUTGOING_EXTENSION) : null;
            if (!(outgoing instanceof List<?> targets)) {
                return;
            }
            for (Object target : targets) {
                // Entries that are not maps, or that have no topic, are skipped without logging.
                if (!(target instanceof Map<?, ?> t) || t.get("topic") == null) {
                    continue;
                }
                NodeDTO.BrokerTypeEnum broker = broker(t.get("broker") == null ? null : t.get("broker").toString());
                // A missing or unknown broker becomes UNDEFINED, so "{topic: orders}" links to the
                // topic keyed "UNDEFINED/orders".
                NodeDTO topic = topic(t.get("topic").toString(), broker != null ? broker : NodeDTO.BrokerTypeEnum.UNDEFINED);
                List<String> tags = t.get("tags") instanceof List<?> l ? l.stream().map(String::valueOf).toList() : null;
                // Unlike incoming links, these run from the service to the topic, and the event is
                // the schema's own event.
                addLink(service.getId(), topic.getId(), event.getId(), t.get("group") == null ? null : t.get("group").toString(), tags);
                use(event.getId(), EventUsageContextEnum.fromValue(topic.getBrokerType().getValue()));
            }
        }

        private NodeDTO topic(String name, NodeDTO.BrokerTypeEnum broker) {
            // The map key and the id are built from the same broker and name. A topic seen on both
            // incoming and outgoing sides is therefore one node, added to the graph only when
            // first seen.
            return topics.computeIfAbsent(broker + "/" + name, key -> {
                NodeDTO topic = new NodeDTO().id(uuid("TOPIC", broker, name)).name(name).type(NodeDTO.TypeEnum.TOPIC)
                        .brokerType(broker).belongsToGraph(new ArrayList<>(List.of(service.getId())));
                graph.addNodesItem(topic);
                return topic;
            });
        }

        private void addLink(UUID from, UUID to, UUID eventId, String group, List<String> tags) {
            // The link id hashes the source, target, event and group, so links that match on all
            // four get the same id. A null event or group is joined as an empty part.
            graph.addLinksItem(new LinkDTO().id(uuid("LINK", from, to, eventId, group)).fromId(from).toId(to)
                    .eventId(eventId).group(group).tags(tags == null ? new LinkedHashSet<>() : new LinkedHashSet<>(tags)));
        }

        private HttpParametersDTO parameters(List<Parameter> parameters, NodeDTO http) {
            // Returns null rather than an empty DTO when the operation declares no parameters.
            if (parameters == null || parameters.isEmpty()) {
                return null;
            }
            HttpParametersDTO result = new HttpParametersDTO();
            for (Parameter p : parameters) {
                external(p.get$ref(), http);
                HttpParameterDTO dto = parameter(p.getName(), p.getDescription(), p.getRequired(), p.getSchema(), p.getExample());
                // Only path, query and header parameters are kept. Cookie parameters and a missing
                // location are logged at debug level and dropped.
                switch (p.getIn() == null ? "" : p.getIn()) {
                    case "path" -> result.addPathParametersItem(dto);
                    case "query" -> result.addQueryParametersItem(dto);
                    case "header" -> result.addHeaderParametersItem(dto);
                    default -> log.debug("Параметр {} ({}) пропущен", p.getName(), p.getIn());
                }
            }
            return result;
        }

        private HttpParameterDTO parameter(String name, String description, Boolean required, Schema<?> schema, Object example) {
            HttpParameterTypeEnum type = null;
            if (schema != null && schema.getType() != null) {
                // An unknown schema type leaves the type null instead of failing the build.
                try {
                    type = HttpParameterTypeEnum.fromValue(schema.getType());
                } catch (IllegalArgumentException e) {
                    log.debug("Неизвестный тип параметра {}: {}", name, schema.getType());
                }
            }
            return new HttpParameterDTO().name(name).description(description).required(required).type(type)
                    .format(schema != null ? schema.getFormat() : null).example(text(example));
        }

        private List<HttpContentDTO> contents(Content content, NodeDTO http) throws JsonProcessingException {
            List<HttpContentDTO> result = new ArrayList<>();
            // A missing content map yields an empty list, never null.
            if (content == null) {
                return result;
            }
            for (Map.Entry<String, MediaType> entry : content.entrySet()) {
                HttpContentTypeEnum type;
                try {
                    // Media types outside HttpContentTypeEnum are skipped with a warning.
                    type = HttpContentTypeEnum.fromValue(entry.getKey());
                } catch (IllegalArgumentException e) {
                    log.warn("Тип содержимого {} не поддерживается и пропущен", entry.getKey());
                    continue;
                }
                Schema<?> schema = entry.getValue().getSchema();
                external(schema != null ? schema.get$ref() : null, http);
                // JSON and multipart bodies refer to an event by id. Every other media type keeps
                // its schema as JSON text instead.
                HttpContentBody body = switch (type) {
                    case APPLICATION_JSON -> new HttpContentBodyEventReference().type(type.getValue()).eventId(eventOf(schema));
                    case MULTIPART_FORM_DATA -> new HttpContentBodyMultipart().type(type.getValue())
                            .eventId(eventOf(schema)).files(files(schema));
                    default -> new HttpContentBodyDefault().type(type.getValue()).schema(schema == null ? null : schemaText(schema));
                };
                // An event used in a body is marked as HTTP usage. Default bodies carry no event,
                // so use ignores them.
                use(bodyEvent(body), EventUsageContextEnum.HTTP);
                List<HttpExampleDTO> examples = new ArrayList<>();
                if (entry.getValue().getExamples() != null) {
                    for (Map.Entry<String, Example> e : entry.getValue().getExamples().entrySet()) {
                        examples.add(new HttpExampleDTO().name(e.getKey()).summary(e.getValue().getSummary())
                                .description(e.getValue().getDescription()).value(text(e.getValue().getValue())));
                    }
                }
                result.add(new HttpContentDTO(type).body(body).example(text(entry.getValue().getExample())).examples(examples));
            }
            return result;
        }

        private Map<String, HttpContentBodyMultipart.InnerEnum> files(Schema<?> schema) {
            Map<String, HttpContentBodyMultipart.InnerEnum> files = new HashMap<>();
            // A $ref schema is looked up among the components by its last path segment. For
            // properties "file" (a binary string) and "docs" (an array of binary strings), the
            // result is {file=SINGLE, docs=LIST}.
            Schema<?> object = schema != null && schema.get$ref() != null ? schemas.get(refName(schema.get$ref())) : schema;
            if (object == null || object.getProperties() == null) {
                return files;
            }
            object.getProperties().forEach((name, property) -> {
                if (isBinary(property)) {
                    files.put(name, HttpContentBodyMultipart.InnerEnum.SINGLE);
                } else if ("array".equals(property.getType()) && isBinary(property.getItems())) {
                    files.put(name, HttpContentBodyMultipart.InnerEnum.LIST);
                }
            });
            return files;
        }

        /**
         * Событие тела: по имени в $ref, иначе та же схема из components (модель с resolveFully), иначе равная ей.
         */
        private UUID eventOf(Schema<?> schema) {
            if (schema == null) {
                return null;
            }
            if (schema.get$ref() != null) {
                // Only refs under SCHEMA_REF_PREFIX can name an event. A ref to another file, or
                // of any other kind, gives null.
                EventDTO event = schema.get$ref().startsWith(SCHEMA_REF_PREFIX) ? events.get(refName(schema.get$ref())) : null;
                return event != null ? event.getId() : null;
            }
            for (Map.Entry<String, Schema> entry : schemas.entrySet()) {
                // Identity is checked first, so the exact component instance wins over an equal
                // copy. The equals pass then takes the first equal schema in component order.
                if (entry.getValue() == schema) {
                    return events.get(entry.getKey()).getId();
                }
            }
            for (Map.Entry<String, Schema> entry : schemas.entrySet()) {
                if (entry.getValue().equals(schema)) {
                    return events.get(entry.getKey()).getId();
                }
            }
            return null;
        }

        private void use(UUID eventId, EventUsageContextEnum context) {
            if (eventId != null) {
                usage.computeIfAbsent(eventId, id -> EnumSet.noneOf(EventUsageContextEnum.class)).add(context);
            }
        }

        /**
         * Неразрешённая ссылка на другой файл.
         */
        private void external(String ref, NodeDTO node) {
            // A ref starting with "#" is local and ignored. Any other ref flags the node and is
            // stored once in the graph's list, in the order first seen.
            if (ref != null && !ref.startsWith("#")) {
                node.setHasExternalRef(true);
                if (!graph.getExternalRefs().contains(ref)) {
                    graph.getExternalRefs().add(ref);
                }
            }
        }

        private static <T> T component(String ref, String prefix, Map<String, T> components) {
            // For "#/components/responses/NotFound" with the response prefix, the key is
            // "NotFound". A ref with another prefix, or a missing components map, gives null.
            return ref.startsWith(prefix) && components != null ? components.get(ref.substring(prefix.length())) : null;
        }

        private static UUID eventId(Schema<?> schema) {
            // The extension's UUID keeps an event's id stable from build to build. A missing or
            // malformed value gives a random id, so that event's id changes on every build.
            Object id = schema.getExtensions() != null ? schema.getExtensions().get(UUID_EXTENSION) : null;
            if (id != null) {
                try {
                    return UUID.fromString(id.toString());
                } catch (IllegalArgumentException e) {
                    log.warn("Некорректный {}: {}", UUID_EXTENSION, id);
                }
            }
            return UUID.randomUUID();
        }

        /**
         * JSON схемы без расширений соглашения; пустая схема - null.
         */
        private static String schemaText(Schema<?> schema) throws JsonProcessingException {
            JsonNode node = Json.mapper().valueToTree(schema);
            if (node instanceof ObjectNode object) {
                // Both extensions are removed so the stored schema text does not carry them. A
                // schema that held only these extensions becomes null.
                object.remove(UUID_EXTENSION);
                object.remove(OUTGOING_EXTENSION);
                if (object.isEmpty()) {
                    return null;
                }
            }
            return Json.mapper().writeValueAsString(node);
        }

        private static String text(Object value) {
            // Strings pass through unquoted. Other values are written as JSON, with toString used
            // if serialization fails.
            if (value == null || value instanceof String) {
                return (String) value;
            }
            try {
                return Json.mapper().writeValueAsString(value);
            } catch (JsonProcessingException e) {
                return value.toString();
            }
        }

        private static UUID bodyEvent(HttpContentBody body) {
            if (body instanceof HttpContentBodyEventReference ref) {
                return ref.getEventId();
            }
            return body instanceof HttpContentBodyMultipart multipart ? multipart.getEventId() : null;
        }

        private static boolean isBinary(Schema<?> schema) {
            return schema != null && "string".equals(schema.getType()) && "binary".equals(schema.getFormat());
        }

        private static NodeDTO.BrokerTypeEnum broker(String value) {
            try {
                // The value is upper-cased before lookup, so "kafka" and "Kafka" give the same
                // broker. A null or unknown value gives null.
                return value == null ? null : NodeDTO.BrokerTypeEnum.fromValue(value.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        private static HttpStatusCodeEnum statusCode(String value) {
            try {
                return HttpStatusCodeEnum.fromValue(value);
            } catch (IllegalArgumentException e) {
                log.warn("Код ответа {} не поддерживается и пропущен", value);
                return null;
            }
        }

        private static String refName(String ref) {
            // Returns the text after the last '/', so "#/components/schemas/Order" gives "Order".
            return ref.substring(ref.lastIndexOf('/') + 1);
        }

        private static UUID uuid(Object... parts) {
            // The parts are joined with '|' and hashed into a name-based UUID, so the same parts,
            // such as ("TOPIC", KAFKA, "orders"), always give the same id.
            return UUID.nameUUIDFromBytes(StringUtils.join(parts, '|').getBytes(StandardCharsets.UTF_8));
        }
    }
}
