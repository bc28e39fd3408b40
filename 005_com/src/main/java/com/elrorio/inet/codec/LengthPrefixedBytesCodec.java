/*
 * Serializes a ByteArrayMessage as a byte array handled by ByteArraySerializer, so any length
 * framing is the serializer's doing. read returns a new ByteArrayMessage for each call.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.message.ByteArrayMessage;
import com.elrorio.inet.transfer.protocol.message.FtpMessage;
import com.elrorio.util.io.Codec;
import com.elrorio.util.codec.ByteArraySerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LengthPrefixedBytesCodec
implements Codec<FtpMessage> {
    @Override
    public FtpMessage read(InputStream in) throws IOException {
        return new ByteArrayMessage(ByteArraySerializer.readBytes(in));
    }

    @Override
    public void write(FtpMessage message, OutputStream out) throws IOException {
        // Only ByteArrayMessage is accepted. Any other FtpMessage type throws ClassCastException
        // at this cast.
        ByteArrayMessage byteArrayMessage = (ByteArrayMessage)message;
        ByteArraySerializer.writeBytes(byteArrayMessage.data, out);
    }
}
