/*
 * Callbacks for a message connection: opening, each received message, errors, closing and idle
 * periods.
 */
package com.elrorio.util.net.channel;

public interface MessageListener<M> {

    void onOpen(MessageConnection<M> connection);

    void onMessage(MessageConnection<M> connection, M message);

    void onError(MessageConnection<M> connection, Throwable t);

    void onClose(MessageConnection<M> connection);

    void onIdle(MessageConnection<M> connection);

}
