package pro.drarinia.axenapi.web.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Настройки экспорта документации.
 */
@Data
@ConfigurationProperties(prefix = "app.export")
public class ExportConfig {

    /**
     * Корневой каталог задач экспорта (&lt;basePath&gt;&lt;taskId&gt;/documentation.*).
     */
    private String basePath = System.getProperty("java.io.tmpdir") + "/axenapi-export/";

    /**
     * Каталог шрифтов DejaVu (с кириллицей) для PDF; Debian-пакет fonts-dejavu-core.
     */
    private String fontDir = "/usr/share/fonts/truetype/dejavu";

    /**
     * Путь всегда с разделителем на конце: вызывающие дописывают к нему taskId.
     */
    public String getBasePath() {
        // Both separators count as a trailing one, so a base path already ending in "\" is not
        // given a second separator. For example, "/tmp/x" becomes "/tmp/x/".
        return basePath.endsWith("/") || basePath.endsWith("\\") ? basePath : basePath + "/";
    }
}
