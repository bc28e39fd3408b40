/*
 * Encodes and decodes message type 100, whose body is a single unsigned 32-bit number carried by
 * SequencePacket as its sequence.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the SSH channel-failure message (type 100): the peer's channel number.
 */
public class ChannelFailureCodec implements ProtocolCodecType {

    public int getTypeId() {
        return 100;
    }

    public Class[] getClasses() {
        return new Class[] {SequencePacket.class};
    }

    public void write(Command message, OutputStream out) throws IOException {
        // The cast fails for any message class other than SequencePacket, the one class getClasses
        // lists.
        UnsignedInt.writeUInt(((SequencePacket) message).getSequence(), out);
    }

    public Command read(Session session, InputStream in) throws IOException {
        return new SequencePacket(session, UnsignedInt.readUInt(in));
    }
}
