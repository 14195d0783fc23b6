/*
 * Registers an AOP advisor that runs every method matched by WithGitLock while holding one static
 * ReentrantLock. Such calls from different threads therefore run one after another across the
 * whole application. Because the lock is reentrant, a locked method can call another locked one on
 * the same thread without deadlocking.
 */
package pro.drarinia.axenapi.web.config;

import java.util.concurrent.locks.ReentrantLock;

import org.aopalliance.intercept.MethodInterceptor;
import org.springframework.aop.Advisor;
import org.springframework.aop.support.ComposablePointcut;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.aop.support.annotation.AnnotationMatchingPointcut;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Role;

import pro.drarinia.axenapi.web.util.WithGitLock;

/**
 * Одна реентерабельная блокировка на все вызовы, помеченные {@link WithGitLock}.
 */
@Configuration
public class GitLockConfig {

    private static final ReentrantLock GIT_LOCK = new ReentrantLock();

    /**
     * Static and marked as infrastructure, so Spring can create the advisor without first
     * instantiating GitLockConfig while beans are still being post-processed.
     */
    @Bean
    @Role(BeanDefinition.ROLE_INFRASTRUCTURE)
    public static Advisor gitLockAdvisor() {
        // Covers methods of classes carrying the annotation, including inherited ones because of
        // the true flag, plus methods annotated directly.
        ComposablePointcut pointcut = new ComposablePointcut(new AnnotationMatchingPointcut(WithGitLock.class, true))
                .union(AnnotationMatchingPointcut.forMethodAnnotation(WithGitLock.class));
        MethodInterceptor interceptor = invocation -> {
            // lock() sits before try, so finally never unlocks a lock that was not taken. The lock
            // is also released when the call throws.
            GIT_LOCK.lock();
            try {
                return invocation.proceed();
            } finally {
                GIT_LOCK.unlock();
            }
        };
        return new DefaultPointcutAdvisor(pointcut, interceptor);
    }
}
