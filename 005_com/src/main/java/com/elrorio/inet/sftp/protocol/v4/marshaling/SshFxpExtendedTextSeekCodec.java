/*
 * Reads and writes the text-seek extended request payload, a handle string followed by a uint64
 * line number. The request id is passed in to read and left out by write, so the surrounding codec
 * deals with it.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpExtended;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpExtendedTextSeek;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint64Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The "text-seek" extension request: the handle of a file opened in text mode and a line number. */
public class SshFxpExtendedTextSeekCodec implements SshFxpExtendedCodec.TypeCodec {

    @Override
    public SshFxpExtended read(InputStream input, int id) throws IOException {
        // The handle is read as raw bytes rather than text, matching the byte array the message
        // keeps.
        byte[] handle = StringCodec.readValue(input);
        long lineNumber = Uint64Codec.readValue(input);
        return new SshFxpExtendedTextSeek(id, handle, lineNumber);
    }

    @Override
    public void write(SshFxpExtended extended, OutputStream output) throws IOException {
        // Any other SshFxpExtended subtype throws ClassCastException here.
        SshFxpExtendedTextSeek m = (SshFxpExtendedTextSeek) extended;
        StringCodec.writeValue(m.handle, output);
        Uint64Codec.writeValue(m.lineNumber, output);
    }
}
