/*
 * Encodes and decodes SSH_FXP_LSTAT requests: a uint32 id followed by the path as a UTF-8 string,
 * in the same order on read and write.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpLstat;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpLstatCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream input) throws IOException {
        int id = Uint32Codec.readValue(input);
        // The path is decoded as UTF-8 text, unlike handles, which stay raw bytes.
        String path = StringCodec.readUtf8Value(input);

        return new SshFxpLstat(id, path);
    }


    @Override
    public void write(Message message, OutputStream output) throws IOException {
        // Any other message type fails here with ClassCastException.
        SshFxpLstat sshFxpMessage = (SshFxpLstat)message;

        Uint32Codec.writeValue(sshFxpMessage.id, output);
        StringCodec.writeUtf8Value(sshFxpMessage.path, output);
    }
}
