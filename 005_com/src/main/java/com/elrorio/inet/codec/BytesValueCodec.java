/*
 * Carries a BytesValue across a stream as one byte array handled by ByteArraySerializer. read
 * wraps the decoded array in a new BytesValue.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.message.BytesValue;
import com.elrorio.inet.transfer.protocol.message.FtpMessage;
import com.elrorio.util.io.Codec;
import com.elrorio.util.codec.ByteArraySerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BytesValueCodec
implements Codec<FtpMessage> {
    @Override
    public FtpMessage read(InputStream in) throws IOException {
        return new BytesValue(ByteArraySerializer.readBytes(in));
    }

    @Override
    public void write(FtpMessage message, OutputStream out) throws IOException {
        // Passing any other FtpMessage type throws ClassCastException here, before any bytes reach
        // the stream.
        BytesValue bytesValue = (BytesValue)message;
        ByteArraySerializer.writeBytes(bytesValue.value, out);
    }
}
