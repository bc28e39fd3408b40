/*
 * Turns a MultiPartMessage into the SSH key-exchange-init payload and back. write emits the fields
 * in wire order, and read consumes them in that same order to rebuild the message.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the SSH key-exchange-init message (type 20): cookie, the ten algorithm name lists,
 * first-kex-packet-follows and the reserved word.
 */
public class HandshakeWriter implements ProtocolCodecType {

    public int getTypeId() {
        return 20;
    }

    public Class[] getClasses() {
        return new Class[] {MultiPartMessage.class};
    }

    public void write(Command message, OutputStream out) throws IOException {
        MultiPartMessage m = (MultiPartMessage) message;
        // The seed goes out without a length prefix, so it must be exactly
        // MultiPartMessage.packetSize bytes long for read to find the lists that follow.
        out.write(m.getSeed());
        byte[][] lists = {m.getFirstPart(), m.getSecondPart(), m.getThirdPart(), m.getFourthPart(), m.getFifthPart(),
                m.getSixthPart(), m.getSeventhPart(), m.getEighthPart(), m.getNinthPart(), m.getTenthPart()};
        for (int i = 0; i < lists.length; i++) {
            BytesCodec2.write(lists[i], out);
        }
        BooleanWrapper.writeBoolean(m.isFlag(), out);
        UnsignedInt.writeUInt(m.getTimestamp(), out);
    }

    public Command read(Session session, InputStream in) throws IOException {
        byte[] seed = new byte[MultiPartMessage.packetSize];
        IOTools.read(seed, in);
        byte[][] lists = new byte[10][];
        // Index i holds the i-th list write sent, so lists[0] is the key exchange algorithm list
        // and lists[9] the server-to-client language list.
        for (int i = 0; i < lists.length; i++) {
            lists[i] = BytesCodec2.read(in);
        }
        boolean flag = BooleanWrapper.readBoolean(in);
        // Read into reserved and passed as the message's last constructor argument, the same value
        // getTimestamp() writes back out.
        long reserved = UnsignedInt.readUInt(in);
        return new MultiPartMessage(session, seed, lists[0], lists[1], lists[2], lists[3], lists[4], lists[5], lists[6],
                lists[7], lists[8], lists[9], flag, reserved);
    }
}
