/*
 * Combines Source and Sink for a single value type T.
 */
package com.elrorio.util.io;

public interface ResourceCodec<T> extends Source<T>, Sink<T> {}
