/*
 * An env request carries two UTF-8 strings, name then value; read and write must keep this order.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestEnv;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelRequestEnvCodec implements SshMsgChannelRequestCodec.RequestCodec {

    @Override
    public SshMsgChannelRequest read(InputStream stream, int recipientChannel, boolean wantReply) throws IOException {
        String name = StringCodec.readUtf8Value(stream);
        String value = StringCodec.readUtf8Value(stream);
        return new SshMsgChannelRequestEnv(recipientChannel, wantReply, name, value);
    }

    @Override
    public void write(SshMsgChannelRequest request, OutputStream stream) throws IOException {
        // The cast throws ClassCastException for another request class, so callers must pick this
        // codec by request type.
        SshMsgChannelRequestEnv m = (SshMsgChannelRequestEnv) request;
        StringCodec.writeUtf8Value(m.name, stream);
        StringCodec.writeUtf8Value(m.value, stream);
    }
}
