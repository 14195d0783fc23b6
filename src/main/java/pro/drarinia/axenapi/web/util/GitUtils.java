package pro.drarinia.axenapi.web.util;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jgit.lib.Config;

/**
 * Вспомогательные методы для локальных Git-репозиториев.
 */
public final class GitUtils {

    private GitUtils() {
    }

    /**
     * URL удалённого репозитория {@code origin} без завершающего {@code .git} - в том виде, в каком URL хранится в БД.
     *
     * @param config конфигурация локального репозитория
     * @return URL или пусто, если {@code origin} не задан
     */
    public static Optional<String> getLocalRemoteUrl(Config config) {
        String url = config.getString("remote", "origin", "url");
        return StringUtils.isBlank(url) ? Optional.empty() : Optional.of(StringUtils.removeEnd(url.trim(), ".git"));
    }
}
