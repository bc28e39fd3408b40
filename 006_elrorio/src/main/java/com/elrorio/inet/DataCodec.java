/*
 * Encodes and decodes the body of the SFTP open-directory request: write emits the request id as
 * an unsigned 32-bit integer and then the path bytes, and read consumes the same two fields in the
 * same order to rebuild a BinaryTextMessage.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the SFTP open-directory request (type 11): request id, path.
 */
public class DataCodec implements ProtocolCodecType {

    public int getTypeId() {
        return 11;
    }

    public Class[] getClasses() {
        return new Class[] {BinaryTextMessage.class};
    }

    public void write(Command message, OutputStream out) throws IOException {
        // The cast fails with ClassCastException for any message other than BinaryTextMessage, the
        // one class getClasses declares.
        BinaryTextMessage request = (BinaryTextMessage) message;
        UnsignedInt.writeUInt(request.getRequestId(), out);
        BytesCodec2.write(request.getData(), out);
    }

    public Command read(Session session, InputStream in) throws IOException {
        long id = UnsignedInt.readUInt(in);
        return new BinaryTextMessage(session, id, BytesCodec2.read(in));
    }
}
