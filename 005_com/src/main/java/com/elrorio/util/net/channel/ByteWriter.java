/*
 * Writing side of a transport: single bytes, array ranges and flushing.
 */
package com.elrorio.util.net.channel;

public interface ByteWriter extends Transport {

    void write(byte b) throws ChannelException;

    void write(byte b[], int off, int len) throws ChannelException;

    void flush() throws ChannelException;

}
