/*
 * Transport that sends typed messages one at a time.
 */
package com.elrorio.util.net.channel;

public interface MessageWriter<M> extends Transport {

    void write(M message) throws ChannelException;

}
