package com.elrorio.util.service;

/**
 * Marks an object that announces events to listeners of type {@code L}.
 *
 * @param <L> the listener type
 */
public interface Listenable<L> {
}
