/*
 * Encodes and decodes the body of message type 18 as an unsigned 32-bit request id followed by two
 * length-prefixed byte strings carried by PasswordAuthRequest. read passes the two strings to its
 * constructor in wire order.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the SFTP rename request (type 18): request id, old path, new path.
 */
public class BaseTreeItem implements ProtocolCodecType {

    public int getTypeId() {
        return 18;
    }

    public Class[] getClasses() {
        return new Class[] {PasswordAuthRequest.class};
    }

    /**
     * The fields are written in the order read expects them: the id, then the getUsernameBytes
     * string, then the getPasswordBytes string.
     */
    public void write(Command message, OutputStream out) throws IOException {
        PasswordAuthRequest request = (PasswordAuthRequest) message;
        UnsignedInt.writeUInt(request.getRequestId(), out);
        BytesCodec2.write(request.getUsernameBytes(), out);
        BytesCodec2.write(request.getPasswordBytes(), out);
    }

    public Command read(Session session, InputStream in) throws IOException {
        long id = UnsignedInt.readUInt(in);
        byte[] oldPath = BytesCodec2.read(in);
        byte[] newPath = BytesCodec2.read(in);
        return new PasswordAuthRequest(session, id, oldPath, newPath);
    }
}
