/*
 * Encodes and decodes the body of a check-file-name extended reply: a US-ASCII hash algorithm name
 * followed by raw hash bytes that run to the end of the stream. The id is handled outside, by the
 * enclosing reply codec.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpExtendedReply;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpExtendedReplyCheckFileName;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpExtendedReplyCheckFileNameCodec implements SshFxpExtendedReplyCodec.TypeCodec {

    @Override
    public SshFxpExtendedReply read(InputStream in, int id) throws IOException {
        // The data has no length prefix, so everything left in the input after the algorithm name
        // is taken as hash data.
        return new SshFxpExtendedReplyCheckFileName(id, StringCodec.readUsAsciiValue(in), IoUtils.toByteArray(in));
    }

    @Override
    public void write(SshFxpExtendedReply value, OutputStream out) throws IOException {
        SshFxpExtendedReplyCheckFileName name = (SshFxpExtendedReplyCheckFileName) value;
        StringCodec.writeUsAsciiValue(name.hashAlgorithmUsed, out);
        // The bytes are written without a length, so a reader can only find where they end from
        // the end of the message stream.
        out.write(name.data);
    }
}
