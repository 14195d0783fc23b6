package pro.drarinia.axenapi.web.util;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Вызовы помеченного класса или метода выполняются под общей блокировкой Git-операций
 * (см. {@link pro.drarinia.axenapi.web.config.GitLockConfig}): REST, фоновое сохранение графа и MCP
 * не работают с индексом репозитория одновременно.
 */
@Documented
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface WithGitLock {
}
