package pro.drarinia.axenapi.web.util;

import java.net.ConnectException;
import java.net.UnknownHostException;

import org.eclipse.jgit.errors.TransportException;

/**
 * Утилиты для работы с исключениями подключения к сети.
 * Предоставляет методы для обнаружения различных типов сетевых исключений.
 */
public final class NetworkExceptionUtils {

    private NetworkExceptionUtils() {
        throw new UnsupportedOperationException("Utility class should not be instantiated");
    }

    /**
     * Проверяет, является ли исключение сетевым (таймаут подключения, недоступность сервера и т.д.).
     * 
     * @param e исключение для проверки
     * @return true если исключение является сетевым, false в противном случае
     */
    public static boolean isNetworkException(Exception e) {
        // Walks the full cause chain, so a network failure wrapped in other exceptions is still
        // detected.
        Throwable current = e;
        while (current != null) {
            // Проверяем TransportException от JGit
            if (current instanceof TransportException) {
                return true;
            }

            // Проверяем классы исключений Java
            if (current instanceof ConnectException ||
                    current instanceof UnknownHostException ||
                    current instanceof java.rmi.ConnectException) {
                return true;
            }

            // Проверяем сообщение об ошибке на ключевые фразы
            if (current.getMessage() != null) {
                String msg = current.getMessage().toLowerCase();
                if (msg.contains("cannot open git-upload-pack") ||
                        msg.contains("connection timed out") ||
                        msg.contains("network is unreachable") ||
                        msg.contains("connection refused") ||
                        msg.contains("host is unreachable") ||
                        msg.contains("failed to connect") ||
                        msg.contains("connection reset") ||
                        msg.contains("ssl connection error")) {
                    return true;
                }
            }

            current = current.getCause();
        }
        return false;
    }
}
