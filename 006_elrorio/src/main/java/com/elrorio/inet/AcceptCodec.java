/*
 * Encodes and decodes the body of message type 14 as an unsigned 32-bit request id, a
 * length-prefixed byte string and an attribute block, and maps it to EncodedDataParameter. The
 * fields are read in the order they are written, so both methods must change together.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the SFTP make-directory request (type 14): request id, path, attributes.
 */
public class AcceptCodec implements ProtocolCodecType {

    public int getTypeId() {
        return 14;
    }

    public Class[] getClasses() {
        return new Class[] {EncodedDataParameter.class};
    }

    public void write(Command message, OutputStream out) throws IOException {
        // The unchecked cast means only EncodedDataParameter, the one class getClasses lists, may
        // be passed.
        EncodedDataParameter request = (EncodedDataParameter) message;
        UnsignedInt.writeUInt(request.getRequestId(), out);
        BytesCodec2.write(request.getData(), out);
        request.getMetadata().writeTo(out);
    }

    public Command read(Session session, InputStream in) throws IOException {
        long id = UnsignedInt.readUInt(in);
        byte[] path = BytesCodec2.read(in);
        return new EncodedDataParameter(session, id, path, FileAttributes2.readFrom(in));
    }
}
