/*
 * Decodes and encodes the method-specific tail of a keyboard-interactive user-auth request. The
 * user and service name arrive already parsed as arguments, so only the language tag and the
 * submethod list are on the stream here.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.NameListCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestKeyboardInteractive;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class SshMsgUserAuthRequestKeyboardInteractiveCodec implements SshMsgUserAuthRequestCodec.MethodCodec {

    @Override
    public SshMsgUserAuthRequest read(InputStream is, String user, String serviceName) throws IOException {
        // The language tag comes first as a US-ASCII string, then the submethods as a UTF-8
        // name-list; write keeps the same order.
        String languageTag = StringCodec.readUsAsciiValue(is);
        List<String> submethods = NameListCodec.readUtf8Value(is);
        return new SshMsgUserAuthRequestKeyboardInteractive(user, serviceName, languageTag, submethods);
    }

    @Override
    public void write(SshMsgUserAuthRequest message, OutputStream os) throws IOException {
        // Throws ClassCastException for any other request subtype.
        SshMsgUserAuthRequestKeyboardInteractive m = (SshMsgUserAuthRequestKeyboardInteractive) message;
        StringCodec.writeUsAsciiValue(m.languageTag, os);
        NameListCodec.writeUtf8Value(m.submethods, os);
    }
}
