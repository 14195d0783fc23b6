package pro.drarinia.axenapi.web.service.mcp;

/**
 * Маркер сервисов с MCP-инструментами. Сами инструменты находит сканер аннотаций Spring AI
 * по {@code @McpTool} на методах бинов.
 */
public interface McpToolService {
}
