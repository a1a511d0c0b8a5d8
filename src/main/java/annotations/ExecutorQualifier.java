package annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Qualifies the background executor among the Executors a component container offers.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface ExecutorQualifier {
}
