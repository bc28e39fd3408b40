/*
 * Message writer that can also pull the next decoded message with read.
 */
package com.elrorio.util.net.channel;

public interface MessageReader<M> extends MessageWriter<M> {

    M read() throws ChannelException;

}
