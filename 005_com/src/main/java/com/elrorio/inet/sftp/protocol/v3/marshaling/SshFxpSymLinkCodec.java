/*
 * Encodes and decodes a symbolic-link request as a request id, then the link path, then the target
 * path, both as UTF-8 strings. The two paths share one type, so only their position tells them
 * apart.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpSymLink;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpSymLinkCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        int id = Uint32Codec.readValue(in);
        String linkPath = StringCodec.readUtf8Value(in);
        // The target path is the second string, so it is read only after the link path.
        String targetPath = StringCodec.readUtf8Value(in);
        return new SshFxpSymLink(id, linkPath, targetPath);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        // Only an SshFxpSymLink passes this cast.
        SshFxpSymLink msg = (SshFxpSymLink) message;
        Uint32Codec.writeValue(msg.id, out);
        StringCodec.writeUtf8Value(msg.linkPath, out);
        StringCodec.writeUtf8Value(msg.targetPath, out);
    }
}
