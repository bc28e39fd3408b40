/*
 * Encodes and decodes the body of packet type 17 as a request id followed by a payload, both
 * carried by a TextPayloadCommand.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the SFTP stat request (type 17): request id, path.
 */
public class RequestSerializer implements ProtocolCodecType {

    public int getTypeId() {
        return 17;
    }

    public Class[] getClasses() {
        return new Class[] {TextPayloadCommand.class};
    }

    public void write(Command message, OutputStream out) throws IOException {
        TextPayloadCommand request = (TextPayloadCommand) message;
        // The id goes first as an unsigned integer and the payload follows through BytesCodec2;
        // read takes them back in the same order.
        UnsignedInt.writeUInt(request.getRequestId(), out);
        BytesCodec2.write(request.getPayload(), out);
    }

    public Command read(Session session, InputStream in) throws IOException {
        long id = UnsignedInt.readUInt(in);
        return new TextPayloadCommand(session, id, BytesCodec2.read(in));
    }
}
