package com.elrorio.util.functions;

/**
 * Takes the items an iteration hands on, one at a time.
 */
public interface Receiver<T> {

    /**
     * Called once for each item handed on.
     */
    void receive(T item);
}
