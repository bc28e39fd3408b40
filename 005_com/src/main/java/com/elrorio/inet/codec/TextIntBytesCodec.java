/*
 * Serializes a PortCommand as three fields in fixed order: the host as a UTF-8 string, the port as
 * an int, and a byte array. read consumes them in the same sequence to build a new PortCommand.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.message.FtpMessage;
import com.elrorio.inet.transfer.protocol.message.PortCommand;
import com.elrorio.util.io.Codec;
import com.elrorio.util.codec.ByteArraySerializer;
import com.elrorio.util.codec.IntSerializer;
import com.elrorio.util.codec.StringSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class TextIntBytesCodec
implements Codec<FtpMessage> {
    @Override
    public FtpMessage read(InputStream in) throws IOException {
        // Arguments are evaluated from left to right, so host, port and data are read in exactly
        // the order write emits them. Reordering either side shifts every later field.
        return new PortCommand(StringSerializer.readString(StandardCharsets.UTF_8, in), IntSerializer.readInt(in), ByteArraySerializer.readBytes(in));
    }

    @Override
    public void write(FtpMessage message, OutputStream out) throws IOException {
        PortCommand portCommand = (PortCommand)message;
        // Field order here is the wire layout: host first, then port, then data.
        StringSerializer.writeString(portCommand.host, StandardCharsets.UTF_8, out);
        IntSerializer.writeInt(portCommand.port, out);
        ByteArraySerializer.writeBytes(portCommand.data, out);
    }
}
