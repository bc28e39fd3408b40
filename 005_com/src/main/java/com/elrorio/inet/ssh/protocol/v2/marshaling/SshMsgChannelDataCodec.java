/*
 * Encodes and decodes a channel-data message as a uint32 recipient channel followed by a
 * length-prefixed string of data.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelData;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelDataCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        int recipientChannel = Uint32Codec.readValue(in);
        // Reading gives a new array holding the whole string.
        byte[] data = StringCodec.readValue(in);
        return new SshMsgChannelData(recipientChannel, data);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshMsgChannelData msg = (SshMsgChannelData)message;
        Uint32Codec.writeValue(msg.recipientChannel, out);
        // Writing sends only the slice from msg.offset for msg.length bytes, not the whole array.
        StringCodec.writeValue(msg.data, msg.offset, msg.length, out);
    }
}
