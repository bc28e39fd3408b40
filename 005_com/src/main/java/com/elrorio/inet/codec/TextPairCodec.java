/*
 * Encodes a MessageCommand as two UTF-8 strings, first then second. read consumes them in that
 * same order to rebuild the command.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.message.FtpMessage;
import com.elrorio.inet.transfer.protocol.message.MessageCommand;
import com.elrorio.util.io.Codec;
import com.elrorio.util.codec.StringSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class TextPairCodec
implements Codec<FtpMessage> {
    @Override
    public FtpMessage read(InputStream in) throws IOException {
        // Left-to-right argument evaluation makes the first string read become the first field and
        // the second become the second field, mirroring the order in write.
        return new MessageCommand(StringSerializer.readString(StandardCharsets.UTF_8, in), StringSerializer.readString(StandardCharsets.UTF_8, in));
    }

    @Override
    public void write(FtpMessage message, OutputStream out) throws IOException {
        MessageCommand messageCommand = (MessageCommand)message;
        // Swapping these two writes would silently exchange the fields on the reading side, since
        // both are plain strings.
        StringSerializer.writeString(messageCommand.first, StandardCharsets.UTF_8, out);
        StringSerializer.writeString(messageCommand.second, StandardCharsets.UTF_8, out);
    }
}
