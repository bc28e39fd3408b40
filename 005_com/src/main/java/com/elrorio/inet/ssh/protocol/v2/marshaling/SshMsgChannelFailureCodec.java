/*
 * Encodes and decodes a channel-failure message as a single uint32 recipient channel number. write
 * casts its argument to SshMsgChannelFailure, so passing any other message type throws
 * ClassCastException.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelFailure;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelFailureCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        int recipientChannel = Uint32Codec.readValue(in);
        return new SshMsgChannelFailure(recipientChannel);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        Uint32Codec.writeValue(((SshMsgChannelFailure)message).recipientChannel, out);
    }
}
