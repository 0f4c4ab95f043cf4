/*
 * Self-typed configure registers a TypeHandler per class, returning T.
 */
package app.configure;

import handler.TypeHandler;

public interface Configurable<T extends Configurable<T>> {
    <U> T configure(Class<U> cls, TypeHandler<? super U> handler);
}
