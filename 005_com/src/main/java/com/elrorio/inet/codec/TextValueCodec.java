/*
 * Writes a DeleteCommand as its path, as a single UTF-8 string through StringSerializer. read
 * builds a new DeleteCommand from that string.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.message.DeleteCommand;
import com.elrorio.inet.transfer.protocol.message.FtpMessage;
import com.elrorio.util.io.Codec;
import com.elrorio.util.codec.StringSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class TextValueCodec
implements Codec<FtpMessage> {
    @Override
    public FtpMessage read(InputStream in) throws IOException {
        return new DeleteCommand(StringSerializer.readString(StandardCharsets.UTF_8, in));
    }

    @Override
    public void write(FtpMessage message, OutputStream out) throws IOException {
        // Only DeleteCommand is accepted. Any other FtpMessage type throws ClassCastException
        // here.
        DeleteCommand deleteCommand = (DeleteCommand)message;
        StringSerializer.writeString(deleteCommand.path, StandardCharsets.UTF_8, out);
    }
}
