/*
 * Adapts a ByteChannel to InputStream by forwarding available and both read forms to it, so stream
 * codecs can read from a channel. Close is not overridden, so the InputStream default runs and the
 * channel stays open.
 */
package com.elrorio.util.net.channel;

import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;

public class ChannelInputStream extends InputStream {

    private final ByteChannel channel;

    public ChannelInputStream(ByteChannel channel) {
        ArgChecks.checkNotNull(channel);
        this.channel = channel;
    }

    @Override
    public int available() throws IOException {
        return channel.availableBytes();
    }

    @Override
    public int read() throws IOException {
        return channel.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // The channel's return value passes straight through, so end-of-stream reporting is
        // whatever the channel returns.
        return channel.read(b, off, len);
    }

}
