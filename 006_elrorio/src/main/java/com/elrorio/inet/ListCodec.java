/*
 * Maps SFTP message type 16 to NamedBlobCommand: the body is an unsigned request id followed by
 * the data as BytesCodec2 writes it.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the SFTP realpath request (type 16): request id, path.
 */
public class ListCodec implements ProtocolCodecType {

    public int getTypeId() {
        return 16;
    }

    public Class[] getClasses() {
        return new Class[] {NamedBlobCommand.class};
    }

    public void write(Command message, OutputStream out) throws IOException {
        NamedBlobCommand request = (NamedBlobCommand) message;
        // Same field order as read(), which takes the id first; swapping them would misparse every
        // message.
        UnsignedInt.writeUInt(request.getRequestId(), out);
        BytesCodec2.write(request.getData(), out);
    }

    public Command read(Session session, InputStream in) throws IOException {
        long id = UnsignedInt.readUInt(in);
        return new NamedBlobCommand(session, id, BytesCodec2.read(in));
    }
}
