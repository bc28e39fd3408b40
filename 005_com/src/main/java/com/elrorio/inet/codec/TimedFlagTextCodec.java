/*
 * Serializes an OpenDataCommand as a UTF-8 path string, then a long time, then a boolean flag.
 * read consumes the same three values in the same order to build a new command.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.message.FtpMessage;
import com.elrorio.inet.transfer.protocol.message.OpenDataCommand;
import com.elrorio.util.io.Codec;
import com.elrorio.util.codec.BooleanSerializer;
import com.elrorio.util.codec.LongSerializer;
import com.elrorio.util.codec.StringSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class TimedFlagTextCodec
implements Codec<FtpMessage> {
    @Override
    public FtpMessage read(InputStream in) throws IOException {
        // Constructor arguments are evaluated from left to right, so the path, time and flag are
        // read in exactly the order write sends them.
        return new OpenDataCommand(StringSerializer.readString(StandardCharsets.UTF_8, in), LongSerializer.readLong(in), BooleanSerializer.readBoolean(in));
    }

    @Override
    public void write(FtpMessage message, OutputStream out) throws IOException {
        OpenDataCommand openDataCommand = (OpenDataCommand)message;
        // The field order here, path then time then flag, fixes the wire layout that read depends
        // on.
        StringSerializer.writeString(openDataCommand.path, StandardCharsets.UTF_8, out);
        LongSerializer.writeLong(openDataCommand.time, out);
        BooleanSerializer.writeBoolean(openDataCommand.flag, out);
    }
}
