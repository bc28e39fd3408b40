/*
 * Encodes and decodes the body of message type 20 as an unsigned 32-bit request id and two
 * length-prefixed byte strings, held by KeyValueMessage as key and value data. read hands the two
 * strings to the constructor in wire order.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the SFTP symlink request (type 20): request id, link path, target path.
 */
public class ByteArrayMessageCodec2 implements ProtocolCodecType {

    public int getTypeId() {
        return 20;
    }

    public Class[] getClasses() {
        return new Class[] {KeyValueMessage.class};
    }

    public void write(Command message, OutputStream out) throws IOException {
        // The unchecked cast means only KeyValueMessage, the one class getClasses lists, may be
        // passed.
        KeyValueMessage request = (KeyValueMessage) message;
        UnsignedInt.writeUInt(request.getRequestId(), out);
        BytesCodec2.write(request.getKeyData(), out);
        BytesCodec2.write(request.getValueData(), out);
    }

    public Command read(Session session, InputStream in) throws IOException {
        long id = UnsignedInt.readUInt(in);
        byte[] link = BytesCodec2.read(in);
        byte[] target = BytesCodec2.read(in);
        return new KeyValueMessage(session, id, link, target);
    }
}
