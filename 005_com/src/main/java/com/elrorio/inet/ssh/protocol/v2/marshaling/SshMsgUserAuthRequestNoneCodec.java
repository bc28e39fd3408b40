/*
 * Handles the "none" user-auth method, which has no method-specific fields: read builds the
 * message from the caller's user and service name without touching the stream.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestNone;

import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgUserAuthRequestNoneCodec implements SshMsgUserAuthRequestCodec.MethodCodec {

    @Override
    public SshMsgUserAuthRequest read(InputStream is, String user, String serviceName) {
        return new SshMsgUserAuthRequestNone(user, serviceName);
    }

    /**
     * Writes nothing, matching read, which consumes nothing.
     */
    @Override
    public void write(SshMsgUserAuthRequest message, OutputStream os) {
    }
}
