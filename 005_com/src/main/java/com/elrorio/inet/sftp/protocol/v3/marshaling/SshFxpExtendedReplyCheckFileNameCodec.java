/*
 * Marshals the body of the check-file-name extended reply: the name of the hash algorithm used,
 * followed by the hash data. The request id is supplied by the caller rather than read here. The
 * data has no length prefix, so read consumes everything left in the stream and write emits the
 * bytes raw.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpExtendedReply;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpExtendedReplyCheckFileName;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpExtendedReplyCheckFileNameCodec implements SshFxpExtendedReplyCodec.TypeCodec {

    public SshFxpExtendedReplyCheckFileNameCodec() {
    }

    @Override
    public SshFxpExtendedReply read(InputStream input, int i)
        throws IOException
    {
        String s = StringCodec.readUsAsciiValue(input);
        // Reads to the end of the stream, so the input must be limited to this reply's payload or
        // any later bytes would be taken as hash data.
        byte bytes[] = IoUtils.toByteArray(input);
        return new SshFxpExtendedReplyCheckFileName(i, s, bytes);
    }

    @Override
    public void write(SshFxpExtendedReply reply, OutputStream output)
        throws IOException
    {
        SshFxpExtendedReplyCheckFileName checkFileName = (SshFxpExtendedReplyCheckFileName)reply;
        StringCodec.writeUsAsciiValue(checkFileName.hashAlgorithmUsed, output);
        // No length prefix is written; the reader relies on the end of the payload to know where
        // the data stops.
        output.write(checkFileName.data);
    }
}
