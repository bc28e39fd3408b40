/*
 * Reads and writes the body of a channel-open confirmation as four uint32 fields in a fixed order:
 * recipient channel, sender channel, initial window size and maximum packet size. read and write
 * use the same order, so a written message reads back with the same values. There is no dispatch
 * and no state, so one instance can be shared.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelOpenConfirmationCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        int recipientChannel = Uint32Codec.readValue(stream);
        int senderChannel = Uint32Codec.readValue(stream);
        // Only the window size is read into a long; the other three fields are ints.
        long initialWindowSize = Uint32Codec.readLongValue(stream);
        int maxPacketSize = Uint32Codec.readValue(stream);
        return new SshMsgChannelOpenConfirmation(recipientChannel, senderChannel, initialWindowSize, maxPacketSize);
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        // Any other message type fails this cast before a byte is written.
        SshMsgChannelOpenConfirmation conf = (SshMsgChannelOpenConfirmation)message;
        Uint32Codec.writeValue(conf.recipientChannel, stream);
        Uint32Codec.writeValue(conf.senderChannel, stream);
        Uint32Codec.writeValue(conf.initialWindowSize, stream);
        Uint32Codec.writeValue(conf.maxPacketSize, stream);
    }

}
