/*
 * Reads and writes a user-auth banner body: the banner text as a length-prefixed UTF-8 string,
 * followed by a language tag as a length-prefixed US-ASCII string.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthBanner;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream <> {@link SshMsgUserAuthBanner} codec.
 *
 * @see SshMsgUserAuthBanner
 */
public class SshMsgUserAuthBannerCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        // The text is decoded as UTF-8 and the tag as US-ASCII. Swapping the two calls would
        // misread non-ASCII banner text, and write must keep the same pairing.
        String message = StringCodec.readUtf8Value(stream);
        String languageTag = StringCodec.readUsAsciiValue(stream);
        return new SshMsgUserAuthBanner(message, languageTag);
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        SshMsgUserAuthBanner msg = (SshMsgUserAuthBanner) message;
        StringCodec.writeUtf8Value(msg.message, stream);
        StringCodec.writeUsAsciiValue(msg.languageTag, stream);
    }
}
