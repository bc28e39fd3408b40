/*
 * Encodes and decodes a channel success body, which here is a single uint32 recipient channel.
 * read wraps that value in a new message. write casts the message and writes only that field, so
 * any other message type fails the cast before output.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelSuccess;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelSuccessCodec implements StreamCodec<Message> {
    
    @Override
    public Message read(InputStream stream) throws IOException {
        return new SshMsgChannelSuccess(Uint32Codec.readValue(stream));
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        Uint32Codec.writeValue(((SshMsgChannelSuccess)message).recipientChannel, stream);
    }

}
