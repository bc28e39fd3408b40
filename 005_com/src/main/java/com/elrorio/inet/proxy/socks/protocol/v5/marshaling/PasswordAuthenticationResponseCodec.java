/*
 * Reads and writes the two-byte reply to a username/password authentication, version first, then
 * status. BaseAuthenticationCodec supplies the version check and VERSION.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v5.messages.Message;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.PasswordAuthenticationResponse;
import com.elrorio.util.codec.ByteCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The reply to a username/password authentication: sub-negotiation version and status.
 */
public class PasswordAuthenticationResponseCodec extends BaseAuthenticationCodec {

    @Override
    public Message read(InputStream in) throws IOException {
        // The version byte goes to assertVersionSupported before the status is read. The & 0xff
        // turns the signed byte into 0..255.
        assertVersionSupported(ByteCodec.readByte(in) & 0xff);
        return new PasswordAuthenticationResponse(ByteCodec.readByte(in) & 0xff);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        ByteCodec.writeByte((byte) VERSION, out);
        // Only a PasswordAuthenticationResponse may be passed. The (byte) cast keeps the low 8
        // bits, so a status of 256 would go out as 0.
        ByteCodec.writeByte((byte) ((PasswordAuthenticationResponse) message).statusCode, out);
    }
}
