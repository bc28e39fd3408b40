/*
 * Message writer that also takes a MessageListener for the connection's events.
 */
package com.elrorio.util.net.channel;

public interface MessageConnection<M> extends MessageWriter<M> {

    void setListener(MessageListener<M> listener) throws ChannelException;

}
