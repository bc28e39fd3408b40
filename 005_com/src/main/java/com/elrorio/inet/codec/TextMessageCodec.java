/*
 * Carries a ListCommand as its path, as one UTF-8 string through StringSerializer. read builds a
 * new ListCommand from that string.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.message.FtpMessage;
import com.elrorio.inet.transfer.protocol.message.ListCommand;
import com.elrorio.util.io.Codec;
import com.elrorio.util.codec.StringSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class TextMessageCodec
implements Codec<FtpMessage> {
    @Override
    public FtpMessage read(InputStream in) throws IOException {
        return new ListCommand(StringSerializer.readString(StandardCharsets.UTF_8, in));
    }

    @Override
    public void write(FtpMessage message, OutputStream out) throws IOException {
        // Casting to ListCommand means any other FtpMessage type throws ClassCastException before
        // anything is written.
        ListCommand listCommand = (ListCommand)message;
        StringSerializer.writeString(listCommand.path, StandardCharsets.UTF_8, out);
    }
}
