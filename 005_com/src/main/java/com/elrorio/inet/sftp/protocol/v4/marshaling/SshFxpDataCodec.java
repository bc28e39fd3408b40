/*
 * Encodes and decodes a data reply: a 32-bit request id followed by the payload as a single
 * length-prefixed string, read and written in that order.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpData;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpDataCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        // Arguments are evaluated left to right, so the id is consumed from the stream before the
        // payload string.
        return new SshFxpData(Uint32Codec.readValue(in), StringCodec.readValue(in));
    }

    @Override
    public void write(Message value, OutputStream out) throws IOException {
        SshFxpData data = (SshFxpData) value;
        Uint32Codec.writeValue(data.id, out);
        // The payload goes out as one length-prefixed string, which is what read expects.
        StringCodec.writeValue(data.data, out);
    }
}
