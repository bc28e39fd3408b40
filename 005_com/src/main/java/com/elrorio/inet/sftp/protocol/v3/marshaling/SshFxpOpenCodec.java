/*
 * Encodes and decodes SSH_FXP_OPEN requests as a uint32 id, a UTF-8 filename, the open flags as
 * one uint32, then the file attributes. FileOpenFlagsFormat converts between the uint32 on the
 * wire and the FileOpenFlags object in both directions.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v3.messages.FileAttributes;
import com.elrorio.inet.sftp.protocol.v3.messages.FileOpenFlags;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpOpen;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpOpenCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream input) throws IOException {
        int id = Uint32Codec.readValue(input);
        String filename = StringCodec.readUtf8Value(input);
        // The flags arrive as one uint32 bitmask and are parsed into FileOpenFlags; write turns
        // them back into a uint32 with FileOpenFlagsFormat.format.
        FileOpenFlags openFlags = FileOpenFlagsFormat.parse(Uint32Codec.readValue(input));
        FileAttributes attributes = FileAttributesCodec.readValue(input);

        return new SshFxpOpen(id, filename, openFlags, attributes);
    }


    @Override
    public void write(Message message, OutputStream output) throws IOException {
        // Any other message type fails here with ClassCastException.
        SshFxpOpen sshFxpMessage = (SshFxpOpen)message;

        Uint32Codec.writeValue(sshFxpMessage.id, output);
        StringCodec.writeUtf8Value(sshFxpMessage.filename, output);
        Uint32Codec.writeValue(FileOpenFlagsFormat.format(sshFxpMessage.openFlags), output);
        FileAttributesCodec.writeValue(sshFxpMessage.attributes, output);
    }
}
