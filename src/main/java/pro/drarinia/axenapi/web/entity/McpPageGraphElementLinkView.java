package pro.drarinia.axenapi.web.entity;

/**
 * Элемент графа, связанный со страницей документации (ответ MCP-инструмента); тип в нижнем регистре.
 */
public record McpPageGraphElementLinkView(String objectId, String objectType) {}
