/*
 * Marshals the SFTP DATA response, which returns the bytes read for a request: a 32-bit request id
 * followed by the payload as a length-prefixed SSH string, so the payload length travels with it.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpData;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpDataCodec implements StreamCodec<Message> {

    public SshFxpDataCodec() {
    }

    @Override
    public Message read(InputStream input)
        throws IOException
    {
        int i = Uint32Codec.readValue(input);
        // The length prefix bounds this read, so any bytes after the payload stay in the stream.
        byte bytes[] = StringCodec.readValue(input);
        return new SshFxpData(i, bytes);
    }

    @Override
    public void write(Message message, OutputStream output)
        throws IOException
    {
        // The cast throws ClassCastException if any other message type is routed to this codec.
        SshFxpData data = (SshFxpData)message;
        Uint32Codec.writeValue(data.id, output);
        StringCodec.writeValue(data.data, output);
    }
}
