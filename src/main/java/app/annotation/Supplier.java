/*
 * Generic no-argument factory: callers obtain a value of type T through get.
 */
package app.annotation;

public interface Supplier<T> {
  T get();
}
