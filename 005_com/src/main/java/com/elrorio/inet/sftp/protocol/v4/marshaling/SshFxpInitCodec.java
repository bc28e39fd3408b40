/*
 * Marshals the init message, whose body is only a uint32 protocol version. Unlike the request
 * codecs beside it, the message has no request id, so nothing else is read or written.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpInit;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpInitCodec implements StreamCodec<Message> { 

    public Message read(InputStream in) throws IOException {
        int version = Uint32Codec.readValue(in);
        return new SshFxpInit(version); 
    }

    public void write(Message message, OutputStream out) throws IOException {
        SshFxpInit msg = (SshFxpInit) message;
        Uint32Codec.writeValue(msg.version, out);
    }
}
