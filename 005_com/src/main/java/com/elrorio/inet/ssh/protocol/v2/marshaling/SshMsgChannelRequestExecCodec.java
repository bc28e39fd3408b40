/*
 * An exec request carries one UTF-8 string, the command; the recipient channel and want-reply flag
 * come from the caller.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestExec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelRequestExecCodec implements SshMsgChannelRequestCodec.RequestCodec {

    @Override
    public SshMsgChannelRequest read(InputStream stream, int recipientChannel, boolean wantReply) throws IOException {
        String command = StringCodec.readUtf8Value(stream);
        return new SshMsgChannelRequestExec(recipientChannel, wantReply, command);
    }

    @Override
    public void write(SshMsgChannelRequest request, OutputStream stream) throws IOException {
        // The cast throws ClassCastException for another request class, so callers must pick this
        // codec by request type.
        SshMsgChannelRequestExec m = (SshMsgChannelRequestExec) request;
        StringCodec.writeUtf8Value(m.command, stream);
    }
}
