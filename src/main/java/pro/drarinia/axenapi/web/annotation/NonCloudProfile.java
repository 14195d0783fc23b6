package pro.drarinia.axenapi.web.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Profile;

import pro.drarinia.axenapi.web.constant.Profiles;

/**
 * Profile annotation for non-cloud environment.
 */
@Documented
@Profile(Profiles.NON_CLOUD)
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface NonCloudProfile {
}
