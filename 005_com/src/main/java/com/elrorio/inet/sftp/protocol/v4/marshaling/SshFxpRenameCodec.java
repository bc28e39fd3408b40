/*
 * Maps a rename request to and from its wire bytes: a 32-bit request id, then the old path and the
 * new path as two consecutive UTF-8 strings. read builds a SshFxpRename and write emits the same
 * fields in the same sequence.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpRename;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRenameCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        int id = Uint32Codec.readValue(in);
        // Both paths use the same encoding, so only their position tells them apart; swapping
        // these reads would reverse the rename.
        String oldPath = StringCodec.readUtf8Value(in);
        String newPath = StringCodec.readUtf8Value(in);
        return new SshFxpRename(id, oldPath, newPath);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshFxpRename rename = (SshFxpRename) message;
        Uint32Codec.writeValue(rename.id, out);
        StringCodec.writeUtf8Value(rename.oldPath, out);
        StringCodec.writeUtf8Value(rename.newPath, out);
    }

}
