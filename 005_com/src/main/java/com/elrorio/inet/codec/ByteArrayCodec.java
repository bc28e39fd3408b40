package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.message.ByteArrayMessage;
import com.elrorio.inet.transfer.protocol.message.FtpMessage;
import com.elrorio.util.io.Codec;
import com.elrorio.util.io.primitive.BinaryDataSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for ByteArrayMessage using BinaryDataSerializer, whereas LengthPrefixedBytesCodec uses
 * ByteArraySerializer for the same message type.
 */
public class ByteArrayCodec
implements Codec<FtpMessage> {
    @Override
    public FtpMessage read(InputStream in) throws IOException {
        return new ByteArrayMessage(BinaryDataSerializer.readData(in));
    }

    @Override
    public void write(FtpMessage message, OutputStream out) throws IOException {
        // Reader and writer must agree on this codec rather than LengthPrefixedBytesCodec.
        ByteArrayMessage byteArrayMessage = (ByteArrayMessage)message;
        BinaryDataSerializer.writeData(byteArrayMessage.data, out);
    }
}
