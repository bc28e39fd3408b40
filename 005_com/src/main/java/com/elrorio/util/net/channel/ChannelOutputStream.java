/*
 * Adapts a ByteChannel to OutputStream by forwarding writes and flush to it. Close is not
 * overridden, so closing the stream leaves the channel open.
 */
package com.elrorio.util.net.channel;

import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.OutputStream;

public class ChannelOutputStream extends OutputStream {

    private final ByteChannel channel;

    public ChannelOutputStream(ByteChannel channel) {
        ArgChecks.checkNotNull(channel);
        this.channel = channel;
    }

    @Override
    public void write(int b) throws IOException {
        // The cast keeps only the low eight bits of b, as OutputStream.write(int) expects.
        channel.write((byte) b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        channel.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        channel.flush();
    }

}
