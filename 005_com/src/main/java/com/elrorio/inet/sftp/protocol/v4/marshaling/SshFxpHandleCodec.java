/*
 * Marshals a handle reply: a uint32 request id followed by the handle as an SSH string kept as raw
 * bytes. write emits the two fields in the same order that read expects them, and the handle is
 * never decoded as text.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpHandle;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpHandleCodec implements StreamCodec<Message> {

    public Message read(InputStream in) throws IOException {
        int id = Uint32Codec.readValue(in);
        byte[] handle = StringCodec.readValue(in);
        return new SshFxpHandle(id, handle); 
    }

    public void write(Message message, OutputStream out) throws IOException {
        SshFxpHandle msg = (SshFxpHandle) message;
        Uint32Codec.writeValue(msg.id, out);
        StringCodec.writeValue(msg.handle, out);
    }
}
