/*
 * Handles a message that has no payload. read consumes nothing from the stream and returns a new
 * EmptyMessage, and write emits no bytes at all.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.message.EmptyMessage;
import com.elrorio.inet.transfer.protocol.message.FtpMessage;
import com.elrorio.util.io.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EmptyMessageCodec
implements Codec<FtpMessage> {
    @Override
    public FtpMessage read(InputStream in) throws IOException {
        return new EmptyMessage();
    }

    @Override
    public void write(FtpMessage message, OutputStream out) throws IOException {
    }
}
