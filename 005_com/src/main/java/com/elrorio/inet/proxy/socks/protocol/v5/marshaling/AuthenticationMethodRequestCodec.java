/*
 * Reads and writes the SOCKS v5 method-selection message: a version byte, a method count byte,
 * then the method bytes. It uses BaseCodec for the version check. It also reads BaseCodec's shared
 * static message table, which decides how many method bytes are processed. After a read it may
 * install a new four-slot table.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v5.messages.AuthenticationMethodRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.Message;
import com.elrorio.util.codec.ByteCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AuthenticationMethodRequestCodec extends BaseCodec {

    @Override
    public Message read(InputStream inputStream) throws IOException {
        // Any version byte other than 5 throws IOException before further bytes are consumed.
        assertVersionSupported(ByteCodec.readByte(inputStream) & 0xff);
        com.elrorio.inet.ssh.protocol.messages.Message[] messages = BaseCodec.getMessages();

        // The count ranges 0..255; a count of 0 gives an empty array and skips the loop.
        int methodCount = ByteCodec.readByte(inputStream) & 0xff;
        int[] methods = new int[methodCount];

        for (int i = 0; i < methods.length; i++) {
            methods[i] = ByteCodec.readByte(inputStream) & 0xff;
            // only one entry is read while no message table is set
            if (messages == null) {
                break;
            }
        }

        // The request is built before the table may be replaced, so the replacement affects only
        // later calls.
        AuthenticationMethodRequest request = new AuthenticationMethodRequest(methods);
        // The ssh Message tag decides whether a fresh four-slot table is installed for all codecs.
        if (com.elrorio.inet.ssh.protocol.messages.Message.getTag() == null) {
            BaseCodec.setMessages(new com.elrorio.inet.ssh.protocol.messages.Message[4]);
        }
        return request;
    }

    @Override
    public void write(Message message, OutputStream outputStream) throws IOException {
        AuthenticationMethodRequest request = (AuthenticationMethodRequest) message;
        com.elrorio.inet.ssh.protocol.messages.Message[] messages = BaseCodec.getMessages();

        ByteCodec.writeByte((byte) VERSION, outputStream);
        // The byte cast wraps lengths above 255, so 256 methods would be announced as 0.
        ByteCodec.writeByte((byte) request.methods.length, outputStream);

        for (int i = 0; i < request.methods.length; i++) {
            ByteCodec.writeByte((byte) request.methods[i], outputStream);
            // only one entry is written while no message table is set
            if (messages == null) {
                break;
            }
        }
    }
}
