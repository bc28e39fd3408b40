/*
 * A shell request has no type-specific fields: read only wraps the recipient channel and
 * want-reply flag, and write adds no bytes.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestShell;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelRequestShellCodec implements SshMsgChannelRequestCodec.RequestCodec {

    @Override
    public SshMsgChannelRequest read(InputStream stream, int recipientChannel, boolean wantReply) throws IOException {
        return new SshMsgChannelRequestShell(recipientChannel, wantReply);
    }

    @Override
    public void write(SshMsgChannelRequest request, OutputStream stream) throws IOException {

    }
}
