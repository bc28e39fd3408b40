/*
 * A subsystem request carries the subsystem name as one US-ASCII string; the recipient channel and
 * want-reply flag come from the caller.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestSubsystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelRequestSubsystemCodec implements SshMsgChannelRequestCodec.RequestCodec {

    @Override
    public SshMsgChannelRequest read(InputStream stream, int recipientChannel, boolean wantReply) throws IOException {
        String subsystemName = StringCodec.readUsAsciiValue(stream);
        return new SshMsgChannelRequestSubsystem(recipientChannel, wantReply, subsystemName);
    }

    @Override
    public void write(SshMsgChannelRequest request, OutputStream stream) throws IOException {
        // The cast throws ClassCastException for another request class, so callers must pick this
        // codec by request type.
        SshMsgChannelRequestSubsystem m = (SshMsgChannelRequestSubsystem) request;
        StringCodec.writeUsAsciiValue(m.subsystemName, stream);
    }
}
