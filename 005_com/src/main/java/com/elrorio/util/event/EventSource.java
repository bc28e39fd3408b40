package com.elrorio.util.event;

/**
 * Marks an object that announces events to listeners of type {@code L}.
 *
 * @param <L> the listener type
 */
public interface EventSource<L> {
}
