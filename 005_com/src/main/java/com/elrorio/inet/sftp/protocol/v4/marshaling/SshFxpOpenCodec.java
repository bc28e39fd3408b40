/*
 * Marshals an open request: a uint32 id, the filename as a UTF-8 SSH string, the open flags as a
 * uint32 bit field, then a file attributes block. Open flags are converted by FileOpenFlagsFormat,
 * not by the attribute-flag formatter the stat codecs use. read and write walk the four fields in
 * the same order, which is what lets the decoder tell the flags from the attributes.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v4.messages.FileAttributes;
import com.elrorio.inet.sftp.protocol.v4.messages.FileOpenFlags;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpOpen;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpOpenCodec implements StreamCodec<Message> {

    public Message read(InputStream in) throws IOException {
        int id = Uint32Codec.readValue(in);
        String filename = StringCodec.readUtf8Value(in);
        FileOpenFlags openFlags = FileOpenFlagsFormat.parse(Uint32Codec.readValue(in));
        FileAttributes attributes = FileAttributesCodec.readValue(in);
        return new SshFxpOpen(id, filename, openFlags, attributes); 
    }

    public void write(Message message, OutputStream out) throws IOException {
        SshFxpOpen msg = (SshFxpOpen) message;
        Uint32Codec.writeValue(msg.id, out);
        StringCodec.writeUtf8Value(msg.filename, out);
        Uint32Codec.writeValue(FileOpenFlagsFormat.format(msg.openFlags), out);
        FileAttributesCodec.writeValue(msg.attributes, out);
    }
}
