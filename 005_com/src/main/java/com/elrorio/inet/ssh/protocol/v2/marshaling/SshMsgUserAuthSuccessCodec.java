/*
 * Handles a message with no body: read consumes no bytes and returns a new SshMsgUserAuthSuccess,
 * and write emits nothing.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthSuccess;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgUserAuthSuccessCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream is) throws IOException {
        return new SshMsgUserAuthSuccess();
    }

    @Override
    public void write(Message m, OutputStream os) throws IOException {}
}
