/*
 * Defines the thread pool that Spring uses for @Async methods, with sizes and shutdown behaviour
 * bound from app.async.thread properties onto the mutable fields. getAsyncExecutor builds the pool
 * from the field values at that moment. It wraps each task so that exceptions are logged and then
 * rethrown, and it makes rejected tasks log the limits and throw. Changing a field after the bean
 * is built does not resize the pool.
 */
package pro.drarinia.axenapi.web.config;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.AsyncConfigurer;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Slf4j
@Getter
@Setter
@EqualsAndHashCode
@ToString
@Configuration
@EnableAsync // включаем выполнение методов через отдельные потоки
@ConfigurationProperties(prefix = "app.async.thread")
public class AsyncConfig implements AsyncConfigurer {

    /**
     * Префикс имени потоков (для логов).
     */
    private String namePrefix = "axenapi-async-";

    private int corePoolSize = 4;

    private int maxPoolSize = 16;

    /**
     * Extra threads beyond the core size start only once the queue is full. With the defaults, 4
     * tasks run, the next 64 wait in the queue, and then threads grow to 16. That gives 80 tasks
     * in flight, and the 81st is rejected.
     */
    private int queueCapacity = 64;

    private boolean waitForTasksToCompleteOnShutdown = true;

    private int awaitTerminationSeconds = 30;

    /**
     * Пул потоков для {@code @Async}.
     * Можно указать в аннотации @Async("asyncTaskExecutor")
     */
    @Bean(name = "asyncTaskExecutor")
    public Executor getAsyncExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(corePoolSize);
        executor.setMaxPoolSize(maxPoolSize);
        executor.setQueueCapacity(queueCapacity);
        executor.setThreadNamePrefix(namePrefix);

        // Ожидание завершения задач при shutdown
        executor.setWaitForTasksToCompleteOnShutdown(waitForTasksToCompleteOnShutdown);
        // When the wait flag is true, this bounds how long shutdown blocks waiting for running and
        // queued tasks.
        executor.setAwaitTerminationSeconds(awaitTerminationSeconds);

        // Добавляем TaskDecorator для логирования и обработки исключений
        executor.setTaskDecorator(runnable -> {
            return () -> {
                try {
                    runnable.run();
                } catch (Exception e) {
                    log.error("Необработанное исключение в асинхронной задаче", e);
                    // Only Exception is caught, so an Error passes through unlogged. Rethrowing
                    // keeps the failure visible to the executor.
                    throw e;
                }
            };
        });

        executor.setRejectedExecutionHandler((r, exec) -> {
            log.error("Задача отклонена: пул потоков переполнен. Core={}, Max={}, Queue={}",
                    corePoolSize, maxPoolSize, queueCapacity);
            // The handler runs in the submitting thread, so the exception reaches the caller
            // instead of the task being silently dropped.
            throw new RejectedExecutionException("Task rejected: thread pool is full");
        });

        // This creates the underlying pool from the settings above, so every setter has to run
        // before this call.
        executor.initialize();
        log.info("Async executor настроен: corePoolSize={}, maxPoolSize={}, queueCapacity={}, " +
                        "waitForTasksToCompleteOnShutdown={}, awaitTerminationSeconds={}",
                corePoolSize, maxPoolSize, queueCapacity,
                waitForTasksToCompleteOnShutdown, awaitTerminationSeconds);
        return executor;
    }
}
