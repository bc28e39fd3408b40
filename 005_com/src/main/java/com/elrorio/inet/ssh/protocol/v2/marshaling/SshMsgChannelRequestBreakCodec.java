/*
 * A break request has one type-specific field, the break length, as a uint32. The recipient
 * channel and want-reply flag come from the caller.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestBreak;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelRequestBreakCodec implements SshMsgChannelRequestCodec.RequestCodec {

    @Override
    public SshMsgChannelRequest read(InputStream stream, int recipientChannel, boolean wantReply) throws IOException {
        int breakLength = Uint32Codec.readValue(stream);
        return new SshMsgChannelRequestBreak(recipientChannel, wantReply, breakLength);
    }

    @Override
    public void write(SshMsgChannelRequest request, OutputStream stream) throws IOException {
        // The cast throws ClassCastException for another request class, so callers must pick this
        // codec by request type.
        SshMsgChannelRequestBreak m = (SshMsgChannelRequestBreak) request;
        Uint32Codec.writeValue(m.breakLength, stream);
    }
}
