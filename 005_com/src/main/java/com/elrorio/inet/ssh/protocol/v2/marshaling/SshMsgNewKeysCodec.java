/*
 * Maps the new-keys message, which has no body: reading consumes no bytes and returns a fresh
 * message, and writing emits nothing.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgNewKeys;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream <> {@link SshMsgNewKeys} codec.
 *
 * @see SshMsgNewKeys
 */
public class SshMsgNewKeysCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        return new SshMsgNewKeys();
    }

    /**
     * The message has no fields, so there is nothing to encode.
     */
    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        // do nothing
    }
}
