/*
 * Reads and writes the unimplemented message, whose body is one uint32 packet sequence number.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUnimplemented;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream <> {@link SshMsgUnimplemented} codec.
 *
 * @see SshMsgUnimplemented
 */
public class SshMsgUnimplementedCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        // The uint32 is held in a Java int, so sequence numbers of 2^31 or more come back
        // negative. Unlike the prompt and response counts in the info codecs, this value gets no
        // range check.
        int packetSequenceNumber = Uint32Codec.readValue(stream);
        return new SshMsgUnimplemented(packetSequenceNumber);
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        SshMsgUnimplemented msg = (SshMsgUnimplemented) message;
        Uint32Codec.writeValue(msg.packetSequenceNumber, stream);
    }
}
