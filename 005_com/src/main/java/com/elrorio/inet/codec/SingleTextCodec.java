/*
 * Writes a DownloadCommand as its path, as one UTF-8 string through StringSerializer. read
 * rebuilds the command from that string.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.message.DownloadCommand;
import com.elrorio.inet.transfer.protocol.message.FtpMessage;
import com.elrorio.util.io.Codec;
import com.elrorio.util.codec.StringSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class SingleTextCodec
implements Codec<FtpMessage> {
    @Override
    public FtpMessage read(InputStream in) throws IOException {
        // The charset must stay UTF-8 on both sides. A path containing non-ASCII characters, such
        // as one with an accented letter, would decode differently under any other charset.
        return new DownloadCommand(StringSerializer.readString(StandardCharsets.UTF_8, in));
    }

    @Override
    public void write(FtpMessage message, OutputStream out) throws IOException {
        DownloadCommand downloadCommand = (DownloadCommand)message;
        StringSerializer.writeString(downloadCommand.path, StandardCharsets.UTF_8, out);
    }
}
