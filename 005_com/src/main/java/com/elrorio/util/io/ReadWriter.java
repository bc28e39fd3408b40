package com.elrorio.util.io;

/**
 * Interface for an object that allows reading and writing values of the same type. It combines {@link ObjectSource}
 * and {@link Sink}
 *
 */
public interface ReadWriter<T> extends ObjectSource<T>, Sink<T> {
}
