/*
 * Writes a HelloCommand as the single int in its version field, using IntSerializer. read builds a
 * new HelloCommand from the one int it reads.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.message.FtpMessage;
import com.elrorio.inet.transfer.protocol.message.HelloCommand;
import com.elrorio.util.io.Codec;
import com.elrorio.util.codec.IntSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IntMessageCodec
implements Codec<FtpMessage> {
    @Override
    public FtpMessage read(InputStream in) throws IOException {
        return new HelloCommand(IntSerializer.readInt(in));
    }

    @Override
    public void write(FtpMessage message, OutputStream out) throws IOException {
        // Any other FtpMessage type throws ClassCastException here, so callers must pick this
        // codec only for HelloCommand.
        HelloCommand helloCommand = (HelloCommand)message;
        IntSerializer.writeInt(helloCommand.version, out);
    }
}
