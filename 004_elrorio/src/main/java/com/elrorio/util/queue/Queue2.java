/*
 * Minimal queue contract: add with offer, which may throw QueueException, test for emptiness,
 * clear and close.
 */
package com.elrorio.util.queue;

public interface Queue2<T> {

    boolean isEmpty();

    void offer(T obj) throws QueueException;

    void clear();

    void close();

}
