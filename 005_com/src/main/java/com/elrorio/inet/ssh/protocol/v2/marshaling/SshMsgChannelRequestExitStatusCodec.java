/*
 * An exit status request carries one uint32 value, the exit status, which is read into an int and
 * written back the same way.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestExitStatus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelRequestExitStatusCodec implements SshMsgChannelRequestCodec.RequestCodec {

    @Override
    public SshMsgChannelRequest read(InputStream stream, int recipientChannel, boolean wantReply) throws IOException {
        int exitStatus = Uint32Codec.readValue(stream);
        return new SshMsgChannelRequestExitStatus(recipientChannel, exitStatus);
    }

    @Override
    public void write(SshMsgChannelRequest request, OutputStream stream) throws IOException {
        // The cast throws ClassCastException for another request class, so callers must pick this
        // codec by request type.
        SshMsgChannelRequestExitStatus m = (SshMsgChannelRequestExitStatus) request;
        Uint32Codec.writeValue(m.exitStatus, stream);
    }
}
