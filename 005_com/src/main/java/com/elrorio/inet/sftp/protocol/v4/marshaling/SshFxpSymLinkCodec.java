/*
 * Marshals a symbolic-link request as a 32-bit request id followed by two UTF-8 strings, the link
 * path and then the target path. read rebuilds a SshFxpSymLink from the same sequence that write
 * emits.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpSymLink;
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
        // Both paths share one encoding, so their meaning comes only from order; write keeps the
        // link path before the target path to match this.
        String linkPath = StringCodec.readUtf8Value(in);
        String targetPath = StringCodec.readUtf8Value(in);
        return new SshFxpSymLink(id, linkPath, targetPath);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshFxpSymLink symLink = (SshFxpSymLink) message;
        Uint32Codec.writeValue(symLink.id, out);
        StringCodec.writeUtf8Value(symLink.linkPath, out);
        StringCodec.writeUtf8Value(symLink.targetPath, out);
    }

}
