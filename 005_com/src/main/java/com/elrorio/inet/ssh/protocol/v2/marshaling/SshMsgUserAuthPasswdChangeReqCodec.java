/*
 * Reads and writes a password-change request body: a UTF-8 prompt followed by a US-ASCII language
 * tag, both length-prefixed strings, in the same order in both directions.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthPasswdChangeReq;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream <> {@link SshMsgUserAuthPasswdChangeReq} codec.
 *
 * @see SshMsgUserAuthPasswdChangeReq
 */
public class SshMsgUserAuthPasswdChangeReqCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        // The prompt is decoded as UTF-8 and the tag as US-ASCII; each read must use the same
        // charset as its matching write below.
        String prompt = StringCodec.readUtf8Value(stream);
        String languageTag = StringCodec.readUsAsciiValue(stream);
        return new SshMsgUserAuthPasswdChangeReq(prompt, languageTag);
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        SshMsgUserAuthPasswdChangeReq msg = (SshMsgUserAuthPasswdChangeReq) message;
        StringCodec.writeUtf8Value(msg.prompt, stream);
        StringCodec.writeUsAsciiValue(msg.languageTag, stream);
    }
}
