/*
 * Runtime-retained annotation with one optional string value, itself tagged with
 * AnnotationTypeMarker.
 */
package app.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 可携带值的运行期标记注解，使用 {@link AnnotationTypeMarker} 标注。
 */
@AnnotationTypeMarker
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Tag {
  String value() default "";
}
