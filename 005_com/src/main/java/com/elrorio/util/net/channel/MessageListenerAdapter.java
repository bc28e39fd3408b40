/*
 * MessageListener whose five callbacks all have empty bodies, so a subclass overrides only the
 * events it cares about and the rest are ignored.
 */
package com.elrorio.util.net.channel;

public class MessageListenerAdapter<M> implements MessageListener<M> {

    @Override
    public void onOpen(MessageConnection<M> connection) {}

    @Override
    public void onMessage(MessageConnection<M> connection, M message) {}

    @Override
    public void onError(MessageConnection<M> connection, Throwable t) {}

    @Override
    public void onClose(MessageConnection<M> connection) {}

    @Override
    public void onIdle(MessageConnection<M> connection) {}

}
