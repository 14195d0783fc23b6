/*
 * Declares a documentation lookup contract over services, topics, events and HTTP methods, plus
 * the result types it returns. Every result type extends DocReferenced, so each answer carries the
 * documentation paths that refer to the object. The schema text tells clients to fetch those
 * paths' content. Each result type also publishes a JSON_SCHEMA string. It is built by splicing
 * the shared documentationPaths property fragment into a text-block template with formatted. Field
 * names, required lists and enum strings in each schema are kept in step with the Java fields by
 * hand.
 */
package pro.drarinia.axenapi.web.service.mcp;

import java.util.Collection;
import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import pro.drarinia.axenapi.web.model.McpIndexUpdateResult;
import pro.drarinia.axenapi.web.model.NodeDTO;

public interface DocToolService extends McpToolService {

    List<String> getServices();

    List<String> getTopics();

    ServiceInfo getServiceInfo(String service);

    EventInfo getEventInfo(String event);

    /**
     * The matching HttpMethodsInfo returns its paths as one string, not as a structured object, so
     * callers get whatever text the implementation puts there.
     */
    HttpMethodsInfo getServiceHttpMethods(String service, String uriMethodPath);

    /**
     * Returns a list of objects that provide information about which topic and service uses them.
     * Each object contains the service name and topic name.
     *
     * @return list of topic listeners
     */
    Collection<TopicListener> getTopicListeners(String topic);

    /**
     * Listeners are selected by the NodeDTO broker enum. The TopicListener schema advertises
     * brokerType strings KAFKA, JMS, RABBITMQ and UNDEFINED, so enum names outside that list would
     * not match the published schema.
     */
    Collection<TopicListener> getBrokerTopicListeners(NodeDTO.BrokerTypeEnum brokerType);

    /**
     * Get the OpenAPI schema of an event object used in a service's contract.
     * @param serviceName canonical service name
     * @param eventName name of the event object
     * @return the schema as JSON
     */
    String getJsonSchema(String serviceName, String eventName);

    /**
     * Per the DOC_PATH_PROP_SCHEMA description, entries from any result's documentationPaths are
     * the intended inputs for documentation retrieval.
     */
    String getDoc(String url);

    McpIndexUpdateResult updateDocumentationIndex();

    @Getter
    class ServiceInfo extends DocReferenced {
        /**
         * The %s slot is followed by a comma in the template because DOC_PATH_PROP_SCHEMA carries
         * no trailing comma; after substitution, documentationPaths sits between description and
         * httpApiUsed. Since formatted parses the whole template, any literal percent sign added
         * here would have to be written as %% or formatting would fail at class initialisation.
         */
        public static final String JSON_SCHEMA = """
                {
                    "$schema": "http://json-schema.org/draft-07/schema#",
                    "type": "object",
                    "description": "Provide a description of which service listens to which topic, how it does so, and what event object is used for this purpose.",
                    "required": ["name", "httpApiUsed", "listenBrokers"],
                    "properties": {
                      "name": {
                        "type": "string",
                        "description": "Service name"
                      },
                      "description": {
                        "type": "string",
                        "description": "Description of this service"
                      },
                %s,      "httpApiUsed": {
                        "type": "boolean",
                        "description": "Determines whether this service has HTTP API methods."
                      },
                      "listenBrokers": {
                        "type": "boolean",
                        "description": "Determines whether this service work with any broker message provider (e.g. kafka, jms...)."
                      },
                      "events": {
                        "type": "array",
                        "items": {
                            "type": "string"
                        },
                        "description": "List of objects which used for interaction between service and message broker or http. Detail information about object`s json schema available in getEventJsonSchema resource."
                      }
                    }
                }""".formatted(DocReferenced.DOC_PATH_PROP_SCHEMA);
        /**
         * The schema's required list (name, httpApiUsed, listenBrokers) mirrors these fields;
         * renaming one means editing the schema string too.
         */
        private final String name;
        private final String description;
        private final boolean httpApiUsed;
        private final boolean listenBrokers;
        /**
         * Per the schema text, these are event object names that can be looked up for their JSON
         * schema.
         */
        private final Collection<String> events;

        public ServiceInfo(Collection<String> documentationPaths, String name, String description, boolean httpApiUsed,
                boolean listenBrokers, Collection<String> events) {
            // Documentation paths are held by DocReferenced rather than here, so every result type
            // exposes them through the same inherited getter.
            super(documentationPaths);
            this.name = name;
            this.description = description;
            this.httpApiUsed = httpApiUsed;
            this.listenBrokers = listenBrokers;
            this.events = events;
        }
    }

    @Getter
    class HttpMethodsInfo extends DocReferenced {
        /**
         * Here %s has no comma after it because documentationPaths is the last property. The
         * fragment's trailing newline puts the closing brace on its own line. This schema declares
         * no required properties.
         */
        public static final String JSON_SCHEMA = """
                {
                    "$schema": "http://json-schema.org/draft-07/schema#",
                    "type": "object",
                    "description": "Provides information about the HTTP methods, used in service.",
                    "properties": {
                      "paths": {
                        "type": "string",
                        "description": "Openapi paths"
                      },
                %s    }
                }""".formatted(DocReferenced.DOC_PATH_PROP_SCHEMA);
        private final String paths;

        public HttpMethodsInfo(Collection<String> documentationPaths, String paths) {
            super(documentationPaths);
            this.paths = paths;
        }
    }

    @Getter
    class EventInfo extends DocReferenced {
        /**
         * Only name is required. The three array properties point callers to getServiceInfo,
         * getTopicListeners and getServiceHttpMethods for follow-up detail.
         */
        public static final String JSON_SCHEMA = """
                {
                    "$schema": "http://json-schema.org/draft-07/schema#",
                    "type": "object",
                    "description": "Provides information about the object (event) and the components (such as services, topics, etc.) in which it is used.",
                    "required": ["name"],
                    "properties": {
                      "name": {
                        "type": "string",
                        "description": "Event name"
                      },
                %s,      "services": {
                         "type": "array",
                         "items": {
                             "type": "string"
                         },
                         "description": "List of services in which this event used. Detailed information about services can be obtained by calling the `getServiceInfo` function."
                      },
                      "topics": {
                         "type": "array",
                         "items": {
                             "type": "string"
                         },
                         "description": "List of topics in which this event used. Detailed information about topics can be obtained by calling the `getTopicListeners` function."
                      },
                      "httpMethods": {
                         "type": "array",
                         "items": {
                             "type": "string"
                         },
                         "description": "List of HTTP methods in which this event used. Detailed information about HTTP methods can be obtained by calling the `getServiceHttpMethods` function."
                      }
                    }
                }""".formatted(DocReferenced.DOC_PATH_PROP_SCHEMA);
        private final String name;
        private final Collection<String> services; //what services uses this event
        private final Collection<String> topics; //what topics uses this event
        private final Collection<String> httpMethods; //what httpMethods uses this event

        public EventInfo(Collection<String> documentationPaths, String name, Collection<String> services,
                Collection<String> topics, Collection<String> httpMethods) {
            // The collections are stored as passed; plain field assignment keeps the caller's
            // references, so later changes to those collections show through the getters.
            super(documentationPaths);
            this.name = name;
            this.services = services;
            this.topics = topics;
            this.httpMethods = httpMethods;
        }
    }

    @Getter
    @RequiredArgsConstructor
    class DocReferenced {
        /**
         * This string equals both the field name below and the key inside DOC_PATH_PROP_SCHEMA;
         * all three must change together for the schemas to keep describing the field.
         */
        public static final String DOC_PATH_PROP_NAME = "documentationPaths";
        /**
         * This is a property fragment, not a complete JSON document. It has no leading or trailing
         * comma, so each template that embeds it adds its own separator.
         */
        public static final String DOC_PATH_PROP_SCHEMA = """
                "documentationPaths": {
                    "type": "array",
                    "items": {
                        "type": "string"
                    },
                    "description": "List of paths to documentation files that contain references to this object. Example format: /pathLevel1/pathLevel2/**/doc.md. Use this path to retrieve documentation content by calling the getDocContent resource as docs://{this_path}"
                }
                """;
        private final Collection<String> documentationPaths;

    }

    @Getter
    class TopicListener extends DocReferenced {

        /**
         * Inside the text block, \\" becomes \" in the resulting string, so the examples value is
         * a JSON string that itself holds escaped JSON. The required list names all five listener
         * fields.
         */
        public static final String JSON_SCHEMA = """
                {
                    "$schema": "http://json-schema.org/draft-07/schema#",
                    "type": "object",
                    "description": "Provide a description of which service listens to which topic, how it does so, and what event object is used for this purpose.",
                    "examples": "{\\"topic\\": \\"group\\", \\"service\\": \\"payment\\", \\"listenType\\": \\"consume\\", \\"eventName\\": \\"PayDto\\"}",
                    "required": ["topic", "service", "listenType", "brokerType", "eventName"],
                    "properties": {
                      "topic": {
                        "type": "string",
                        "description": "Message broker topic"
                      },
                %s,      "service": {
                        "type": "string",
                        "description": "Service name, who listening topic"
                      },
                      "listenType": {
                        "type": "string",
                        "enum": ["consume", "produce", "all"],
                        "description": "Information about how this service working with this topic. consume - just requesting message from broker, produce - just sending message to broker. all - requesting and sending."
                      },
                      "brokerType": {
                        "type": "string",
                        "enum": ["KAFKA", "JMS", "RABBITMQ", "UNDEFINED"],
                        "description": "Type of broker message, where available current topic. The value \\"undefined\\" means that an unknown type of message broker is being used."
                      },
                      "eventName": {
                        "type": "string",
                        "description": "Object component which used for interaction between service and message broker. Detail information about object`s json schema available in getEventJsonSchema resource."
                      }
                    }
                }""".formatted(DocReferenced.DOC_PATH_PROP_SCHEMA);
        private final String topic;
        private final String service;
        /**
         * Serialised values must match the schema enum consume, produce, all, which is why
         * ListenType uses lowercase constants.
         */
        private final ListenType listenType;
        private final NodeDTO.BrokerTypeEnum brokerType;
        private final String eventName;

        public TopicListener(Collection<String> documentationPaths, String topic, String service, ListenType listenType,
                NodeDTO.BrokerTypeEnum brokerType, String eventName) {
            super(documentationPaths);
            this.topic = topic;
            this.service = service;
            this.listenType = listenType;
            this.brokerType = brokerType;
            this.eventName = eventName;
        }

        /**
         * The constants are lowercase so that name() yields exactly the strings listed in the
         * TopicListener schema's listenType enum.
         */
        public enum ListenType {
            consume,
            produce,
            all
        }
    }
}
