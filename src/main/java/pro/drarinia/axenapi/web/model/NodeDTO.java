/*
 * Holds one graph node as a mutable data object that Jackson reads and writes through the
 * @JsonProperty getters and setters, with Bean Validation and OpenAPI schema annotations on the
 * getters. Each field can be set in three ways: the plain setter, a fluent method of the same name
 * that returns this for chaining, or the nested Builder, which forwards each field call to those
 * fluent methods on a single instance it owns until build hands it over. Collection fields start
 * as empty ordered containers, and the add...Item methods recreate them when they have been set to
 * null. The three nested enums map each constant to an identical string used as its JSON value.
 * equals, hashCode and toString all cover the same eighteen fields.
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.springframework.lang.Nullable;

/**
 * NodeDTO
 */

public class NodeDTO {

  /**
   * No initial value and nothing here assigns one, so a fresh node has a null id. equals then
   * matches two nodes whose ids are both null on this field.
   */
  @Nullable
  private UUID id;

  @Nullable
  private String nodeDescription;

  @Nullable
  private String nodeUrl;

  /**
   * Starts as an empty ArrayList, so a default-constructed node returns an empty list rather than
   * null. Being a List, it keeps insertion order and allows the same UUID more than once, unlike
   * the Set fields below.
   */
  @Valid
  private List<UUID> belongsToGraph = new ArrayList<>();

  private String name;

  /**
   * Type of the node. SERVICE or TOPIC. not NULL
   */
  public enum TypeEnum {
    /**
     * Each constant's wire string equals its own name, so getValue, toString and name() all give
     * the same text, e.g. "SERVICE".
     */
    SERVICE("SERVICE"),
    
    TOPIC("TOPIC"),
    
    HTTP("HTTP");

    private final String value;

    TypeEnum(String value) {
      this.value = value;
    }

    @JsonValue
    public String getValue() {
      return value;
    }

    /**
     * Returns the wire string, so logging and string concatenation show the same text that appears
     * in JSON.
     */
    @Override
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Jackson calls this factory for incoming JSON strings. It scans constants in declaration
     * order and returns the first whose value equals the input exactly.
     */
    @JsonCreator
    public static TypeEnum fromValue(String value) {
      for (TypeEnum b : TypeEnum.values()) {
        // The comparison is case-sensitive: "HTTP" maps to HTTP, but "http" matches nothing and
        // falls through to the exception.
        if (b.value.equals(value)) {
          return b;
        }
      }
      // Reached for any input that matches no constant. The message embeds the input, e.g.
      // Unexpected value 'http', and a null input gives Unexpected value 'null' because
      // equals(null) is false for every constant.
      throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
  }

  private TypeEnum type;

  /**
   * Broker type for the node. null if: no broker type is specified or node is SERVICE. Kafka, JMS, RabbitMQ are supported.
   */
  public enum BrokerTypeEnum {
    /**
     * Follows the same string mapping as TypeEnum. UNDEFINED is a real constant sent as its
     * literal string, so a node with brokerType null and one with UNDEFINED are not equal.
     */
    KAFKA("KAFKA"),
    
    JMS("JMS"),
    
    RABBITMQ("RABBITMQ"),
    
    UNDEFINED("UNDEFINED");

    private final String value;

    BrokerTypeEnum(String value) {
      this.value = value;
    }

    @JsonValue
    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Uses the same exact, case-sensitive matching as TypeEnum.fromValue, so "KAFKA" resolves but
     * "kafka" or "RabbitMQ" throw IllegalArgumentException.
     */
    @JsonCreator
    public static BrokerTypeEnum fromValue(String value) {
      for (BrokerTypeEnum b : BrokerTypeEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
  }

  /**
   * Nullable with no default, so it stays null unless a caller sets it.
   */
  @Nullable
  private BrokerTypeEnum brokerType;

  /**
   * Schema of request body (deprecated - use httpRequestBody instead)
   * @deprecated
   */
  @Deprecated
  @Nullable
  private String requestBody;

  /**
   * Schema of response body (deprecated - use httpResponses instead)
   * @deprecated
   */
  @Deprecated
  @Nullable
  private String responseBody;

  /**
   * http method type
   */
  public enum MethodTypeEnum {
    /**
     * Nine constants, one for each standard HTTP method name. Each wire string is the upper-case
     * method name.
     */
    GET("GET"),
    
    POST("POST"),
    
    PUT("PUT"),
    
    HEAD("HEAD"),
    
    DELETE("DELETE"),
    
    PATCH("PATCH"),
    
    OPTIONS("OPTIONS"),
    
    CONNECT("CONNECT"),
    
    TRACE("TRACE");

    private final String value;

    MethodTypeEnum(String value) {
      this.value = value;
    }

    @JsonValue
    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Exact upper-case match only: "POST" resolves, while "post" throws IllegalArgumentException
     * with the rejected text in the message.
     */
    @JsonCreator
    public static MethodTypeEnum fromValue(String value) {
      for (MethodTypeEnum b : MethodTypeEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
  }

  /**
   * Nullable with no default.
   */
  @Nullable
  private MethodTypeEnum methodType;

  /**
   * A LinkedHashSet keeps first-insertion order and ignores repeats: adding "b", "a", "b" leaves
   * [b, a].
   */
  @Valid
  private Set<String> tags = new LinkedHashSet<>();

  /**
   * Insertion-ordered with duplicates ignored, like tags, so each link string appears at most
   * once.
   */
  @Valid
  private Set<String> documentationFileLinks = new LinkedHashSet<>();

  @Nullable
  private HttpParametersDTO httpParameters;

  @Nullable
  private HttpRequestBodyDTO httpRequestBody;

  
  /**
   * Описание HTTP ответов для различных статус кодов
   */
@Valid 
  private List<@Valid HttpResponseDTO> httpResponses = new ArrayList<>();

  /**
   * Список UUID связанных со страницами документации
   */
@Valid 
  private Set<UUID> relatedPages = new LinkedHashSet<>();

  /**
   * Флаг указывает, что узел содержит внешнюю ссылку на OpenAPI спецификацию в другом файле (например, $ref: 'axenapi-be-repository-tracker.yml#/paths/~1git~1{repositoryId}~1tasks~1{taskId}')
   */
  private Boolean hasExternalRef = false;

  /**
   * Относительный путь к файлу спецификации в репозитории. Заполняется при импорте через addServiceToGraphFromPath.
   */
  @Nullable
  private String specFilePath;

  /**
   * Keeps every field initializer: empty belongsToGraph, tags, documentationFileLinks,
   * httpResponses and relatedPages, hasExternalRef false, and everything else null. Jackson can
   * instantiate through this constructor and then fill fields via the setters.
   */
  public NodeDTO() {
  }

  /**
   * Sets only the three fields whose getters are marked REQUIRED. The list is stored by reference,
   * not copied, so later changes to the caller's list show up in this node.
   */
  public NodeDTO(List<UUID> belongsToGraph, String name, TypeEnum type) {
    this.belongsToGraph = belongsToGraph;
    this.name = name;
    this.type = type;
  }

  /**
   * Assigns every argument as given, with no defaults applied. Passing null for a collection or
   * for hasExternalRef replaces the initializer value, so the matching getter then returns null.
   */
  public NodeDTO(
        @Nullable UUID id, 
        @Nullable String nodeDescription, 
        @Nullable String nodeUrl, 
        List<UUID> belongsToGraph, 
        String name, 
        TypeEnum type, 
        @Nullable BrokerTypeEnum brokerType, 
        @Nullable String requestBody, 
        @Nullable String responseBody, 
        @Nullable MethodTypeEnum methodType, 
        Set<String> tags, 
        Set<String> documentationFileLinks, 
        @Nullable HttpParametersDTO httpParameters, 
        @Nullable HttpRequestBodyDTO httpRequestBody, 
        List<@Valid HttpResponseDTO> httpResponses, 
        Set<UUID> relatedPages, 
        Boolean hasExternalRef, 
        @Nullable String specFilePath
  ) {
    this.id = id;
    this.nodeDescription = nodeDescription;
    this.nodeUrl = nodeUrl;
    this.belongsToGraph = belongsToGraph;
    this.name = name;
    this.type = type;
    this.brokerType = brokerType;
    this.requestBody = requestBody;
    this.responseBody = responseBody;
    this.methodType = methodType;
    this.tags = tags;
    this.documentationFileLinks = documentationFileLinks;
    this.httpParameters = httpParameters;
    this.httpRequestBody = httpRequestBody;
    this.httpResponses = httpResponses;
    this.relatedPages = relatedPages;
    this.hasExternalRef = hasExternalRef;
    this.specFilePath = specFilePath;
  }

  /**
   * Each fluent method assigns its field and returns this, so calls chain, e.g. new
   * NodeDTO().id(u).name("n").type(TypeEnum.TOPIC).
   */
  public NodeDTO id(@Nullable UUID id) {
    this.id = id;
    return this;
  }

  /**
   * Unique identifier for the node.
   * @return id
   */
  @Valid 
  @Schema(name = "id", description = "Unique identifier for the node.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("id")
  public @Nullable UUID getId() {
    return id;
  }

  @JsonProperty("id")
  public void setId(@Nullable UUID id) {
    this.id = id;
  }

  public NodeDTO nodeDescription(@Nullable String nodeDescription) {
    this.nodeDescription = nodeDescription;
    return this;
  }

  /**
   * Description of node
   * @return nodeDescription
   */
  
  @Schema(name = "nodeDescription", description = "Description of node", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("nodeDescription")
  public @Nullable String getNodeDescription() {
    return nodeDescription;
  }

  @JsonProperty("nodeDescription")
  public void setNodeDescription(@Nullable String nodeDescription) {
    this.nodeDescription = nodeDescription;
  }

  public NodeDTO nodeUrl(@Nullable String nodeUrl) {
    this.nodeUrl = nodeUrl;
    return this;
  }

  /**
   * URL og HTTP node(only for HTTP nodes)
   * @return nodeUrl
   */
  
  @Schema(name = "nodeUrl", description = "URL og HTTP node(only for HTTP nodes)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("nodeUrl")
  public @Nullable String getNodeUrl() {
    return nodeUrl;
  }

  @JsonProperty("nodeUrl")
  public void setNodeUrl(@Nullable String nodeUrl) {
    this.nodeUrl = nodeUrl;
  }

  /**
   * Stores the caller's list reference directly; null is accepted here and is handled later by
   * addBelongsToGraphItem.
   */
  public NodeDTO belongsToGraph(List<UUID> belongsToGraph) {
    this.belongsToGraph = belongsToGraph;
    return this;
  }

  /**
   * Recreates the list if it was set to null, then appends. Duplicates are kept, so adding the
   * same UUID twice gives a list of size 2.
   */
  public NodeDTO addBelongsToGraphItem(UUID belongsToGraphItem) {
    if (this.belongsToGraph == null) {
      this.belongsToGraph = new ArrayList<>();
    }

    this.belongsToGraph.add(belongsToGraphItem);
    return this;
  }

  /**
   * List of nodes(services) - ids - to which the node belongs.
   * @return belongsToGraph
   */
  @NotNull @Valid 
  @Schema(name = "belongsToGraph", description = "List of nodes(services) - ids - to which the node belongs.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("belongsToGraph")
  public List<UUID> getBelongsToGraph() {
    return belongsToGraph;
  }

  /**
   * Jackson uses this setter when reading JSON, so a JSON null replaces the default empty list
   * with null.
   */
  @JsonProperty("belongsToGraph")
  public void setBelongsToGraph(List<UUID> belongsToGraph) {
    this.belongsToGraph = belongsToGraph;
  }

  public NodeDTO name(String name) {
    this.name = name;
    return this;
  }

  /**
   * Get name
   * @return name
   */
  @NotNull 
  @Schema(name = "name", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("name")
  public String getName() {
    return name;
  }

  @JsonProperty("name")
  public void setName(String name) {
    this.name = name;
  }

  public NodeDTO type(TypeEnum type) {
    this.type = type;
    return this;
  }

  /**
   * Type of the node. SERVICE or TOPIC. not NULL
   * @return type
   */
  @NotNull 
  @Schema(name = "type", description = "Type of the node. SERVICE or TOPIC. not NULL", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("type")
  public TypeEnum getType() {
    return type;
  }

  @JsonProperty("type")
  public void setType(TypeEnum type) {
    this.type = type;
  }

  public NodeDTO brokerType(@Nullable BrokerTypeEnum brokerType) {
    this.brokerType = brokerType;
    return this;
  }

  /**
   * Broker type for the node. null if: no broker type is specified or node is SERVICE. Kafka, JMS, RabbitMQ are supported.
   * @return brokerType
   */
  
  @Schema(name = "brokerType", description = "Broker type for the node. null if: no broker type is specified or node is SERVICE. Kafka, JMS, RabbitMQ are supported.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("brokerType")
  public @Nullable BrokerTypeEnum getBrokerType() {
    return brokerType;
  }

  @JsonProperty("brokerType")
  public void setBrokerType(@Nullable BrokerTypeEnum brokerType) {
    this.brokerType = brokerType;
  }

  public NodeDTO requestBody(@Nullable String requestBody) {
    this.requestBody = requestBody;
    return this;
  }

  /**
   * Schema of request body (deprecated - use httpRequestBody instead)
   * @return requestBody
   * @deprecated
   */
  @Deprecated
  
  @Schema(name = "requestBody", description = "Schema of request body (deprecated - use httpRequestBody instead)", deprecated = true, requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("requestBody")
  public @Nullable String getRequestBody() {
    return requestBody;
  }

  /**
   * @deprecated
   */
  @Deprecated
  @JsonProperty("requestBody")
  public void setRequestBody(@Nullable String requestBody) {
    this.requestBody = requestBody;
  }

  public NodeDTO responseBody(@Nullable String responseBody) {
    this.responseBody = responseBody;
    return this;
  }

  /**
   * Schema of response body (deprecated - use httpResponses instead)
   * @return responseBody
   * @deprecated
   */
  @Deprecated
  
  @Schema(name = "responseBody", description = "Schema of response body (deprecated - use httpResponses instead)", deprecated = true, requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("responseBody")
  public @Nullable String getResponseBody() {
    return responseBody;
  }

  /**
   * @deprecated
   */
  @Deprecated
  @JsonProperty("responseBody")
  public void setResponseBody(@Nullable String responseBody) {
    this.responseBody = responseBody;
  }

  public NodeDTO methodType(@Nullable MethodTypeEnum methodType) {
    this.methodType = methodType;
    return this;
  }

  /**
   * http method type
   * @return methodType
   */
  
  @Schema(name = "methodType", description = "http method type", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("methodType")
  public @Nullable MethodTypeEnum getMethodType() {
    return methodType;
  }

  @JsonProperty("methodType")
  public void setMethodType(@Nullable MethodTypeEnum methodType) {
    this.methodType = methodType;
  }

  public NodeDTO tags(Set<String> tags) {
    this.tags = tags;
    return this;
  }

  /**
   * Lazily creates a LinkedHashSet if tags was set to null, then adds the item. Adding a tag
   * already present leaves the set unchanged but still returns this.
   */
  public NodeDTO addTagsItem(String tagsItem) {
    if (this.tags == null) {
      this.tags = new LinkedHashSet<>();
    }

    this.tags.add(tagsItem);
    return this;
  }

  /**
   * Get tags
   * @return tags
   */
  
  @Schema(name = "tags", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("tags")
  public Set<String> getTags() {
    return tags;
  }

  /**
   * Tells Jackson to build a LinkedHashSet instead of its default Set type, so JSON ["x","y","x"]
   * arrives as [x, y] in array order.
   */
  @JsonDeserialize(
      as = LinkedHashSet.class
  )
  @JsonProperty("tags")
  public void setTags(Set<String> tags) {
    this.tags = tags;
  }

  public NodeDTO documentationFileLinks(Set<String> documentationFileLinks) {
    this.documentationFileLinks = documentationFileLinks;
    return this;
  }

  /**
   * Uses the same lazy-create-then-add pattern as addTagsItem, keeping link order and dropping
   * repeats.
   */
  public NodeDTO addDocumentationFileLinksItem(String documentationFileLinksItem) {
    if (this.documentationFileLinks == null) {
      this.documentationFileLinks = new LinkedHashSet<>();
    }

    this.documentationFileLinks.add(documentationFileLinksItem);
    return this;
  }

  /**
   * List of documentation files related to this node (service, topic, http).
   * @return documentationFileLinks
   */
  
  @Schema(name = "documentationFileLinks", description = "List of documentation files related to this node (service, topic, http).", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("documentationFileLinks")
  public Set<String> getDocumentationFileLinks() {
    return documentationFileLinks;
  }

  /**
   * Forces a LinkedHashSet on deserialization so the links keep their JSON array order.
   */
  @JsonDeserialize(
      as = LinkedHashSet.class
  )
  @JsonProperty("documentationFileLinks")
  public void setDocumentationFileLinks(Set<String> documentationFileLinks) {
    this.documentationFileLinks = documentationFileLinks;
  }

  public NodeDTO httpParameters(@Nullable HttpParametersDTO httpParameters) {
    this.httpParameters = httpParameters;
    return this;
  }

  /**
   * Get httpParameters
   * @return httpParameters
   */
  @Valid 
  @Schema(name = "httpParameters", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("httpParameters")
  public @Nullable HttpParametersDTO getHttpParameters() {
    return httpParameters;
  }

  @JsonProperty("httpParameters")
  public void setHttpParameters(@Nullable HttpParametersDTO httpParameters) {
    this.httpParameters = httpParameters;
  }

  public NodeDTO httpRequestBody(@Nullable HttpRequestBodyDTO httpRequestBody) {
    this.httpRequestBody = httpRequestBody;
    return this;
  }

  /**
   * Get httpRequestBody
   * @return httpRequestBody
   */
  @Valid 
  @Schema(name = "httpRequestBody", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("httpRequestBody")
  public @Nullable HttpRequestBodyDTO getHttpRequestBody() {
    return httpRequestBody;
  }

  @JsonProperty("httpRequestBody")
  public void setHttpRequestBody(@Nullable HttpRequestBodyDTO httpRequestBody) {
    this.httpRequestBody = httpRequestBody;
  }

  /**
   * Stores the given list by reference. Passing null is allowed, and addHttpResponsesItem recovers
   * from it.
   */
  public NodeDTO httpResponses(List<@Valid HttpResponseDTO> httpResponses) {
    this.httpResponses = httpResponses;
    return this;
  }

  /**
   * Recreates the list if it is null, then appends. Order and duplicate entries are preserved
   * because this is a List.
   */
  public NodeDTO addHttpResponsesItem(HttpResponseDTO httpResponsesItem) {
    if (this.httpResponses == null) {
      this.httpResponses = new ArrayList<>();
    }

    this.httpResponses.add(httpResponsesItem);
    return this;
  }

  /**
   * Описание HTTP ответов для различных статус кодов
   * @return httpResponses
   */
  @Valid 
  @Schema(name = "httpResponses", description = "Описание HTTP ответов для различных статус кодов", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("httpResponses")
  public List<@Valid HttpResponseDTO> getHttpResponses() {
    return httpResponses;
  }

  @JsonProperty("httpResponses")
  public void setHttpResponses(List<@Valid HttpResponseDTO> httpResponses) {
    this.httpResponses = httpResponses;
  }

  public NodeDTO relatedPages(Set<UUID> relatedPages) {
    this.relatedPages = relatedPages;
    return this;
  }

  /**
   * Creates a LinkedHashSet on first use after a null assignment. A UUID already present is not
   * added twice.
   */
  public NodeDTO addRelatedPagesItem(UUID relatedPagesItem) {
    if (this.relatedPages == null) {
      this.relatedPages = new LinkedHashSet<>();
    }

    this.relatedPages.add(relatedPagesItem);
    return this;
  }

  /**
   * Список UUID связанных со страницами документации
   * @return relatedPages
   */
  @Valid 
  @Schema(name = "relatedPages", description = "Список UUID связанных со страницами документации", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("relatedPages")
  public Set<UUID> getRelatedPages() {
    return relatedPages;
  }

  /**
   * Keeps the UUIDs in JSON array order and collapses repeated ones during deserialization.
   */
  @JsonDeserialize(
      as = LinkedHashSet.class
  )
  @JsonProperty("relatedPages")
  public void setRelatedPages(Set<UUID> relatedPages) {
    this.relatedPages = relatedPages;
  }

  /**
   * A Boolean wrapper, so it can be null as well as true or false. The false default holds only
   * until a null is assigned here, by the setter or by the full constructor.
   */
  public NodeDTO hasExternalRef(Boolean hasExternalRef) {
    this.hasExternalRef = hasExternalRef;
    return this;
  }

  /**
   * Флаг указывает, что узел содержит внешнюю ссылку на OpenAPI спецификацию в другом файле (например, $ref: 'axenapi-be-repository-tracker.yml#/paths/~1git~1{repositoryId}~1tasks~1{taskId}')
   * @return hasExternalRef
   */
  
  @Schema(name = "hasExternalRef", description = "Флаг указывает, что узел содержит внешнюю ссылку на OpenAPI спецификацию в другом файле (например, $ref: 'axenapi-be-repository-tracker.yml#/paths/~1git~1{repositoryId}~1tasks~1{taskId}')", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("hasExternalRef")
  public Boolean getHasExternalRef() {
    return hasExternalRef;
  }

  @JsonProperty("hasExternalRef")
  public void setHasExternalRef(Boolean hasExternalRef) {
    this.hasExternalRef = hasExternalRef;
  }

  /**
   * Nullable path string with no default. Its schema example shows a repository-relative YAML
   * path.
   */
  public NodeDTO specFilePath(@Nullable String specFilePath) {
    this.specFilePath = specFilePath;
    return this;
  }

  /**
   * Относительный путь к файлу спецификации в репозитории. Заполняется при импорте через addServiceToGraphFromPath.
   * @return specFilePath
   */
  
  @Schema(name = "specFilePath", example = "_specifications/my-service/main.yaml", description = "Относительный путь к файлу спецификации в репозитории. Заполняется при импорте через addServiceToGraphFromPath.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("specFilePath")
  public @Nullable String getSpecFilePath() {
    return specFilePath;
  }

  @JsonProperty("specFilePath")
  public void setSpecFilePath(@Nullable String specFilePath) {
    this.specFilePath = specFilePath;
  }

  /**
   * The getClass check means a subclass instance never equals a plain NodeDTO. All eighteen fields
   * are compared with Objects.equals, so collections match by content: List fields are
   * order-sensitive, while Set fields ignore order.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NodeDTO nodeDTO = (NodeDTO) o;
    return Objects.equals(this.id, nodeDTO.id) &&
        Objects.equals(this.nodeDescription, nodeDTO.nodeDescription) &&
        Objects.equals(this.nodeUrl, nodeDTO.nodeUrl) &&
        Objects.equals(this.belongsToGraph, nodeDTO.belongsToGraph) &&
        Objects.equals(this.name, nodeDTO.name) &&
        Objects.equals(this.type, nodeDTO.type) &&
        Objects.equals(this.brokerType, nodeDTO.brokerType) &&
        Objects.equals(this.requestBody, nodeDTO.requestBody) &&
        Objects.equals(this.responseBody, nodeDTO.responseBody) &&
        Objects.equals(this.methodType, nodeDTO.methodType) &&
        Objects.equals(this.tags, nodeDTO.tags) &&
        Objects.equals(this.documentationFileLinks, nodeDTO.documentationFileLinks) &&
        Objects.equals(this.httpParameters, nodeDTO.httpParameters) &&
        Objects.equals(this.httpRequestBody, nodeDTO.httpRequestBody) &&
        Objects.equals(this.httpResponses, nodeDTO.httpResponses) &&
        Objects.equals(this.relatedPages, nodeDTO.relatedPages) &&
        Objects.equals(this.hasExternalRef, nodeDTO.hasExternalRef) &&
        Objects.equals(this.specFilePath, nodeDTO.specFilePath);
  }

  /**
   * Hashes the same eighteen fields, so equal nodes get equal hashes. Because the collections are
   * mutable, adding a tag changes the hash, so a node must not be modified while it is stored in a
   * HashSet or used as a HashMap key.
   */
  @Override
  public int hashCode() {
    return Objects.hash(id, nodeDescription, nodeUrl, belongsToGraph, name, type, brokerType, requestBody, responseBody, methodType, tags, documentationFileLinks, httpParameters, httpRequestBody, httpResponses, relatedPages, hasExternalRef, specFilePath);
  }

  /**
   * Prints one line per field inside a "class NodeDTO {" block, passing nested values through
   * toIndentedString so their own line breaks stay aligned.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class NodeDTO {\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    nodeDescription: ").append(toIndentedString(nodeDescription)).append("\n");
    sb.append("    nodeUrl: ").append(toIndentedString(nodeUrl)).append("\n");
    sb.append("    belongsToGraph: ").append(toIndentedString(belongsToGraph)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    type: ").append(toIndentedString(type)).append("\n");
    sb.append("    brokerType: ").append(toIndentedString(brokerType)).append("\n");
    sb.append("    requestBody: ").append(toIndentedString(requestBody)).append("\n");
    sb.append("    responseBody: ").append(toIndentedString(responseBody)).append("\n");
    sb.append("    methodType: ").append(toIndentedString(methodType)).append("\n");
    sb.append("    tags: ").append(toIndentedString(tags)).append("\n");
    sb.append("    documentationFileLinks: ").append(toIndentedString(documentationFileLinks)).append("\n");
    sb.append("    httpParameters: ").append(toIndentedString(httpParameters)).append("\n");
    sb.append("    httpRequestBody: ").append(toIndentedString(httpRequestBody)).append("\n");
    sb.append("    httpResponses: ").append(toIndentedString(httpResponses)).append("\n");
    sb.append("    relatedPages: ").append(toIndentedString(relatedPages)).append("\n");
    sb.append("    hasExternalRef: ").append(toIndentedString(hasExternalRef)).append("\n");
    sb.append("    specFilePath: ").append(toIndentedString(specFilePath)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // Null prints as "null". Otherwise each newline gains four spaces after it, e.g. "a\nb"
    // becomes "a\n    b", which indents a nested object's printout under its field label.
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }


  /**
   * Wraps one NodeDTO and writes each call straight into it through the matching fluent method. No
   * copy is made until build returns that same object.
   */
  public static class Builder {

    /**
     * Cleared by build, after which the builder no longer has a target.
     */
    private NodeDTO instance;

    public Builder() {
      this(new NodeDTO());
    }

    /**
     * Protected so a subclass builder can supply its own starting instance; the public constructor
     * passes a fresh NodeDTO.
     */
    protected Builder(NodeDTO instance) {
      this.instance = instance;
    }

    /**
     * Copies every field of value through the setters. Collections and nested objects are assigned
     * by reference, so the copy shares the original's tags set: a tag added through either node
     * appears in both.
     */
    protected Builder copyOf(NodeDTO value) { 
      this.instance.setId(value.id);
      this.instance.setNodeDescription(value.nodeDescription);
      this.instance.setNodeUrl(value.nodeUrl);
      this.instance.setBelongsToGraph(value.belongsToGraph);
      this.instance.setName(value.name);
      this.instance.setType(value.type);
      this.instance.setBrokerType(value.brokerType);
      this.instance.setRequestBody(value.requestBody);
      this.instance.setResponseBody(value.responseBody);
      this.instance.setMethodType(value.methodType);
      this.instance.setTags(value.tags);
      this.instance.setDocumentationFileLinks(value.documentationFileLinks);
      this.instance.setHttpParameters(value.httpParameters);
      this.instance.setHttpRequestBody(value.httpRequestBody);
      this.instance.setHttpResponses(value.httpResponses);
      this.instance.setRelatedPages(value.relatedPages);
      this.instance.setHasExternalRef(value.hasExternalRef);
      this.instance.setSpecFilePath(value.specFilePath);
      return this;
    }

    public Builder id(UUID id) {
      this.instance.id(id);
      return this;
    }
    
    public Builder nodeDescription(String nodeDescription) {
      this.instance.nodeDescription(nodeDescription);
      return this;
    }
    
    public Builder nodeUrl(String nodeUrl) {
      this.instance.nodeUrl(nodeUrl);
      return this;
    }
    
    public Builder belongsToGraph(List<UUID> belongsToGraph) {
      this.instance.belongsToGraph(belongsToGraph);
      return this;
    }
    
    public Builder name(String name) {
      this.instance.name(name);
      return this;
    }
    
    public Builder type(TypeEnum type) {
      this.instance.type(type);
      return this;
    }
    
    public Builder brokerType(BrokerTypeEnum brokerType) {
      this.instance.brokerType(brokerType);
      return this;
    }
    
    /**
     * @deprecated
     */
    @Deprecated
    public Builder requestBody(String requestBody) {
      this.instance.requestBody(requestBody);
      return this;
    }
    
    /**
     * @deprecated
     */
    @Deprecated
    public Builder responseBody(String responseBody) {
      this.instance.responseBody(responseBody);
      return this;
    }
    
    public Builder methodType(MethodTypeEnum methodType) {
      this.instance.methodType(methodType);
      return this;
    }
    
    public Builder tags(Set<String> tags) {
      this.instance.tags(tags);
      return this;
    }
    
    public Builder documentationFileLinks(Set<String> documentationFileLinks) {
      this.instance.documentationFileLinks(documentationFileLinks);
      return this;
    }
    
    public Builder httpParameters(HttpParametersDTO httpParameters) {
      this.instance.httpParameters(httpParameters);
      return this;
    }
    
    public Builder httpRequestBody(HttpRequestBodyDTO httpRequestBody) {
      this.instance.httpRequestBody(httpRequestBody);
      return this;
    }
    
    /**
     * The list is passed through by reference into the node.
     */
    public Builder httpResponses(List<HttpResponseDTO> httpResponses) {
      this.instance.httpResponses(httpResponses);
      return this;
    }
    
    public Builder relatedPages(Set<UUID> relatedPages) {
      this.instance.relatedPages(relatedPages);
      return this;
    }
    
    public Builder hasExternalRef(Boolean hasExternalRef) {
      this.instance.hasExternalRef(hasExternalRef);
      return this;
    }
    
    public Builder specFilePath(String specFilePath) {
      this.instance.specFilePath(specFilePath);
      return this;
    }
    
    /**
    * returns a built NodeDTO instance.
    *
    * The builder is not reusable (NullPointerException)
    */
    public NodeDTO build() {
      // The try/finally returns the current instance and then nulls the field. A second build
      // therefore returns null, and any field method called afterwards throws NullPointerException
      // when it dereferences this.instance.
      try {
        return this.instance;
      } finally {
        // ensure that this.instance is not reused
        this.instance = null;
      }
    }

    @Override
    public String toString() {
      // Shows the class and the wrapped node's toString. After build the instance is null, so it
      // prints "=(null)".
      return getClass() + "=(" + instance + ")";
    }
  }

  /**
   * Create a builder with no initialized field (except for the default values).
   */
  public static Builder builder() {
    // Starts from a fresh NodeDTO, so every field begins at the defaults listed on the no-argument
    // constructor.
    return new Builder();
  }

  /**
   * Create a builder with a shallow copy of this instance.
   */
  public Builder toBuilder() {
    // Builds a new node and copies this one into it through copyOf. The result is a shallow copy
    // that shares this node's collections and nested objects.
    Builder builder = new Builder();
    return builder.copyOf(this);
  }

}
