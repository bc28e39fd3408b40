/*
 * Decodes and encodes the payload of a check-file-name extended request. read and write handle the
 * five fields in the same fixed order, so a change to one must be mirrored in the other. The
 * request id comes in as an argument and is not written by write, so the caller handles it around
 * this payload.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpExtended;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpExtendedCheckFileName;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint64Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The "check-file-name" extension request: file name, hash algorithm list, start offset, length and block size. */
public class SshFxpExtendedCheckFileNameCodec implements SshFxpExtendedCodec.TypeCodec {

    @Override
    public SshFxpExtended read(InputStream input, int id) throws IOException {
        // The field order is fixed, and reading the hash list before the file name would misparse
        // every later field.
        String filename = StringCodec.readUtf8Value(input);
        String hashAlgorithms = StringCodec.readUsAsciiValue(input);
        long startOffset = Uint64Codec.readValue(input);
        long length = Uint64Codec.readValue(input);
        int blockSize = Uint32Codec.readValue(input);
        return new SshFxpExtendedCheckFileName(id, filename, hashAlgorithms, startOffset, length, blockSize);
    }

    @Override
    public void write(SshFxpExtended extended, OutputStream output) throws IOException {
        // Any other SshFxpExtended subtype throws ClassCastException here.
        SshFxpExtendedCheckFileName m = (SshFxpExtendedCheckFileName) extended;
        StringCodec.writeUtf8Value(m.filename, output);
        StringCodec.writeUsAsciiValue(m.hashAlgorithms, output);
        Uint64Codec.writeValue(m.startOffset, output);
        Uint64Codec.writeValue(m.length, output);
        Uint32Codec.writeValue(m.blockSize, output);
    }
}
