/*
 * Turns a ByteArrayMessage into bytes and back by passing its data array to ByteArraySerializer.
 * The byte layout is whatever that serializer produces, and each read call returns a new message.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.message.ByteArrayMessage;
import com.elrorio.inet.transfer.protocol.message.FtpMessage;
import com.elrorio.util.io.Codec;
import com.elrorio.util.serial.ByteArraySerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteArrayCodec
implements Codec<FtpMessage> {
    @Override
    public FtpMessage read(InputStream in) throws IOException {
        return new ByteArrayMessage(ByteArraySerializer.readBytes(in));
    }

    @Override
    public void write(FtpMessage message, OutputStream out) throws IOException {
        // A message of any other FtpMessage type fails this cast with ClassCastException, so
        // nothing is written for it.
        ByteArrayMessage byteArrayMessage = (ByteArrayMessage)message;
        ByteArraySerializer.writeBytes(byteArrayMessage.data, out);
    }
}
