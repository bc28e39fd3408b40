/*
 * Reads and writes a keyboard-interactive info response: a uint32 count followed by that many
 * UTF-8 response strings.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthInfoResponse;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stream <> {@link SshMsgUserAuthInfoResponse} codec.
 *
 * @see SshMsgUserAuthInfoRequestCodec
 */
public class SshMsgUserAuthInfoResponseCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        int responsesLength = Uint32Codec.readValue(stream);
        // The count is read as a signed int, so wire values of 2^31 or more arrive negative and
        // are rejected. The message prints them unsigned, for example 2147483648 rather than
        // -2147483648.
        if (responsesLength < 0) {
            throw new IOException("Invalid responses count: " + (responsesLength & 0xFFFFFFFFL));
        }
        // A count of zero gives an empty list; responses are kept in wire order.
        List<String> responses = new ArrayList<String>();
        for (int i = 0; i < responsesLength; i++) {
            String response = StringCodec.readUtf8Value(stream);
            responses.add(response);
        }
        return new SshMsgUserAuthInfoResponse(responses);
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        SshMsgUserAuthInfoResponse msg = (SshMsgUserAuthInfoResponse) message;
        // The count is written from the list size, so the prefix always matches the strings that
        // follow.
        Uint32Codec.writeValue(msg.responses.size(), stream);
        for (String response : msg.responses) {
            StringCodec.writeUtf8Value(response, stream);
        }
    }
}
