/*
 * Encodes a username/password authentication request as a version byte followed by the username
 * and then the password, each written as a UTF-8 string in StringCodec2's format. Reading checks
 * the version through the inherited assertVersionSupported and then reads the two strings in the
 * same order that write produces them. Writing always sends version byte 1.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v5.messages.Message;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.PasswordAuthenticationRequest;
import com.elrorio.util.codec.ByteCodec;
import com.elrorio.util.codec.StringCodec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class PasswordAuthenticationRequestCodec extends BaseAuthenticationCodec {

    @Override
    public Message read(InputStream in) throws IOException {
        assertVersionSupported(ByteCodec.readByte(in) & 0xff);
        // The username must be read before the password to match the order used in write.
        String username = StringCodec2.readString(StandardCharsets.UTF_8, in);
        String password = StringCodec2.readString(StandardCharsets.UTF_8, in);
        return new PasswordAuthenticationRequest(username, password);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        PasswordAuthenticationRequest request = (PasswordAuthenticationRequest) message;
        ByteCodec.writeByte((byte) 1, out);
        StringCodec2.writeString(request.username, StandardCharsets.UTF_8, out);
        StringCodec2.writeString(request.password, StandardCharsets.UTF_8, out);
    }
}
