/*
 * Encodes and decodes extended channel data in a fixed order: uint32 recipient channel, uint32
 * data type code, then a length-prefixed data string. read and write must keep the same field
 * order.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelExtendedData;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelExtendedDataCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        int recipientChannel = Uint32Codec.readValue(in);
        int dataTypeCode = Uint32Codec.readValue(in);
        // The data string is read into a new array holding its full length.
        byte[] data = StringCodec.readValue(in);
        return new SshMsgChannelExtendedData(recipientChannel, dataTypeCode, data);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshMsgChannelExtendedData msg = (SshMsgChannelExtendedData)message;
        Uint32Codec.writeValue(msg.recipientChannel, out);
        Uint32Codec.writeValue(msg.dataTypeCode, out);
        // Only the slice from msg.offset for msg.length bytes is written.
        StringCodec.writeValue(msg.data, msg.offset, msg.length, out);
    }
}
