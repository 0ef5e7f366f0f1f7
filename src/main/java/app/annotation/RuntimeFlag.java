package app.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 运行期标记注解。
 * <p>
 * 这个注解本身只是一个 marker，使用 {@link AnnotationTypeFlag} 标注，不携带数据。
 */
@AnnotationTypeFlag
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface RuntimeFlag {
}
