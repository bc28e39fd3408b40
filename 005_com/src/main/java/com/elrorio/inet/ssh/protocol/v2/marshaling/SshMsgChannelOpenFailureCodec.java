/*
 * Reads and writes the body of a channel-open failure: the recipient channel and reason code as
 * uint32, then a description string and a language tag string. read and write handle the fields in
 * the same order and share no state.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenFailure;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelOpenFailureCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        int recipientChannel = Uint32Codec.readValue(stream);
        int reasonCode = Uint32Codec.readValue(stream);
        // The description is decoded as UTF-8, while the language tag on the next line uses
        // US-ASCII. write mirrors both encodings, so changing one side alone would break round
        // trips for non-ASCII text.
        String description = StringCodec.readUtf8Value(stream);
        String languageTag = StringCodec.readUsAsciiValue(stream);
        return new SshMsgChannelOpenFailure(recipientChannel, reasonCode, description, languageTag);
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        SshMsgChannelOpenFailure failure = (SshMsgChannelOpenFailure)message;
        Uint32Codec.writeValue(failure.recipientChannel, stream);
        Uint32Codec.writeValue(failure.reasonCode, stream);
        StringCodec.writeUtf8Value(failure.description, stream);
        StringCodec.writeUsAsciiValue(failure.languageTag, stream);
    }
}
