/*
 * Serializes an AbortCommand as the single int in its value field. read builds a new AbortCommand
 * from the one int it reads.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.message.AbortCommand;
import com.elrorio.inet.transfer.protocol.message.FtpMessage;
import com.elrorio.util.io.Codec;
import com.elrorio.util.codec.IntSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SingleIntCodec
implements Codec<FtpMessage> {
    @Override
    public FtpMessage read(InputStream in) throws IOException {
        return new AbortCommand(IntSerializer.readInt(in));
    }

    @Override
    public void write(FtpMessage message, OutputStream out) throws IOException {
        // Any FtpMessage other than AbortCommand throws ClassCastException here.
        AbortCommand abortCommand = (AbortCommand)message;
        IntSerializer.writeInt(abortCommand.value, out);
    }
}
