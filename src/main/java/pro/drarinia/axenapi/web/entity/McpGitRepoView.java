package pro.drarinia.axenapi.web.entity;

/**
 * Представление GitRepo для MCP-инструментов: без токена, логина и пароля; перечисления
 * передаются по имени.
 */
public record McpGitRepoView(String id, String url, String localPath, Boolean enabled, String status,
                             String authType, String type) {}
