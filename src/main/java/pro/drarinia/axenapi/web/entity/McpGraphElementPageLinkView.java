package pro.drarinia.axenapi.web.entity;

/**
 * Страница документации, связанная с элементом графа (ответ MCP-инструмента).
 */
public record McpGraphElementPageLinkView(String pageId, String pagePath) {}
