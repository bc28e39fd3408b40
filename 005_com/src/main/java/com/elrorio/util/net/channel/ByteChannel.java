/*
 * Byte-level duplex transport that adds single and bulk reads and a count of readable bytes to
 * ByteWriter's writes.
 */
package com.elrorio.util.net.channel;

public interface ByteChannel extends ByteWriter {

    int read() throws ChannelException;

    int read(byte[] buffer, int offset, int length) throws ChannelException;

    int availableBytes() throws ChannelException;

}
