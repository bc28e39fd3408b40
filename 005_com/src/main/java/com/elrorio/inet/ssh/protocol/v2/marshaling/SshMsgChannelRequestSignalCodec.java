/*
 * A signal request carries the signal name as one US-ASCII string, read and written the same way.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestSignal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelRequestSignalCodec implements SshMsgChannelRequestCodec.RequestCodec {

    @Override
    public SshMsgChannelRequest read(InputStream stream, int recipientChannel, boolean wantReply) throws IOException {
        String signalName = StringCodec.readUsAsciiValue(stream);
        return new SshMsgChannelRequestSignal(recipientChannel, signalName);
    }

    @Override
    public void write(SshMsgChannelRequest request, OutputStream stream) throws IOException {
        // The cast throws ClassCastException for another request class, so callers must pick this
        // codec by request type.
        SshMsgChannelRequestSignal m = (SshMsgChannelRequestSignal) request;
        StringCodec.writeUsAsciiValue(m.signalName, stream);
    }
}
