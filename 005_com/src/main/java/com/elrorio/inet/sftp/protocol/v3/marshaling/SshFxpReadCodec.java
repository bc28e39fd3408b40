/*
 * Encodes and decodes SSH_FXP_READ requests as a uint32 id, the handle bytes, a uint64 file offset
 * and a uint32 byte count. read and write walk the same fields in the same order, so a change to
 * one needs the matching change in the other.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpRead;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint64Codec;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpReadCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream input) throws IOException {
        int id = Uint32Codec.readValue(input);
        byte[] handle = StringCodec.readValue(input);
        // The offset is kept in a long, so an unsigned 64-bit value from 2^63 upward comes out
        // negative.
        long offset = Uint64Codec.readValue(input);
        // The length is kept in an int, so wire values from 2^31 upward come out negative and are
        // passed on unchanged.
        int length = Uint32Codec.readValue(input);

        return new SshFxpRead(id, handle, offset, length);
    }


    @Override
    public void write(Message message, OutputStream output) throws IOException {
        // Any other message type fails here with ClassCastException.
        SshFxpRead sshFxpMessage = (SshFxpRead)message;

        Uint32Codec.writeValue(sshFxpMessage.id, output);
        StringCodec.writeValue(sshFxpMessage.handle, output);
        Uint64Codec.writeValue(sshFxpMessage.offset, output);
        Uint32Codec.writeValue(sshFxpMessage.length, output);
    }
}
