/*
 * Serializes a SetTimeCommand as its path, as a UTF-8 string, followed by its time as a long. read
 * consumes the two values in that order to build a new SetTimeCommand.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.message.FtpMessage;
import com.elrorio.inet.transfer.protocol.message.SetTimeCommand;
import com.elrorio.util.io.Codec;
import com.elrorio.util.codec.LongSerializer;
import com.elrorio.util.codec.StringSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class TimedTextCodec
implements Codec<FtpMessage> {
    @Override
    public FtpMessage read(InputStream in) throws IOException {
        // Left-to-right argument evaluation makes the path string get read before the long,
        // matching the order write uses.
        return new SetTimeCommand(StringSerializer.readString(StandardCharsets.UTF_8, in), LongSerializer.readLong(in));
    }

    @Override
    public void write(FtpMessage message, OutputStream out) throws IOException {
        SetTimeCommand setTimeCommand = (SetTimeCommand)message;
        // The path goes out first and the time second. read relies on this order to find where the
        // string ends and the long begins.
        StringSerializer.writeString(setTimeCommand.path, StandardCharsets.UTF_8, out);
        LongSerializer.writeLong(setTimeCommand.time, out);
    }
}
