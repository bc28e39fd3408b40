/*
 * Converts a channel window adjust message to and from bytes: a recipient channel number, then the
 * number of bytes to add to the window, each handled by Uint32Codec. read and write visit the
 * fields in the same order, so a message written here reads back with equal values.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelWindowAdjust;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelWindowAdjustCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream inputStream) throws IOException {

        int      recipientChannel = Uint32Codec.readValue(inputStream);
        // Unlike the channel number, the byte count is read into a long, so its whole unsigned
        // 32-bit range can be held without turning negative.
        long     windowAdjust     = Uint32Codec.readLongValue(inputStream);

        return new SshMsgChannelWindowAdjust(recipientChannel, windowAdjust);
    }

    @Override
    public void write(Message message, OutputStream outputStream) throws IOException {

        // The cast throws ClassCastException for any other message type, before anything is
        // written.
        SshMsgChannelWindowAdjust x     = (SshMsgChannelWindowAdjust)message;

        Uint32Codec.writeValue(x.recipientChannel, outputStream);
        Uint32Codec.writeValue(x.bytesToAdd, outputStream);
    }
}
