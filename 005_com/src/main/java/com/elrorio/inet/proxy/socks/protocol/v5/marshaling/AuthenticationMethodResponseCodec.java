/*
 * Reads and writes the two-byte method-selection reply: a version byte, checked by
 * assertVersionSupported on read and written from VERSION, then the chosen method byte.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v5.messages.AuthenticationMethodResponse;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.Message;
import com.elrorio.util.codec.ByteCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AuthenticationMethodResponseCodec extends BaseCodec {

    @Override
    public Message read(InputStream in) throws IOException {
        assertVersionSupported(ByteCodec.readByte(in) & 0xFF);
        // Masking keeps the low eight bits, so a byte of 0xFF reads as 255 rather than -1.
        int method = ByteCodec.readByte(in) & 0xFF;

        return new AuthenticationMethodResponse(method);
    }

    @Override
    public void write(Message object, OutputStream out) throws IOException {
        // Any other Message type fails here with ClassCastException.
        AuthenticationMethodResponse response = (AuthenticationMethodResponse) object;

        ByteCodec.writeByte((byte) VERSION, out);
        // The byte cast keeps the low eight bits, so method 255 is written as 0xFF.
        ByteCodec.writeByte((byte) response.method, out);
    }
}
