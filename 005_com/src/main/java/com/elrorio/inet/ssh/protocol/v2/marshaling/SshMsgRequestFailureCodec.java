/*
 * Maps the request-failure message, which carries no fields: read returns a new message without
 * touching the stream, and write leaves the stream unchanged.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgRequestFailure;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgRequestFailureCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        return new SshMsgRequestFailure();
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
    }
}
