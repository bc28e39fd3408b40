package com.elrorio.inet;

import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for SSH message type 51 (SSH_MSG_USERAUTH_FAILURE): the name-list of the authentication
 * methods that can continue, then the partial-success flag (StringArrayCommand).
 */
public final class BasicProtocolCodec implements ProtocolCodecType {

    public int getTypeId() {
        return 51;
    }

    public Class[] getClasses() {
        return new Class[] { StringArrayCommand.class };
    }

    public void write(Command message, OutputStream out) throws IOException {
        StringArrayCommand failure = (StringArrayCommand) message;
        // There is no request id: the name-list goes first as one raw byte string, then the
        // partial-success flag; read keeps the same order.
        BytesCodec2.write(failure.getData(), out);
        BooleanWrapper.writeBoolean(failure.isEnabled(), out);
    }

    public Command read(Session session, InputStream in) throws IOException {
        byte[] methods = BytesCodec2.read(in);
        boolean partial = BooleanWrapper.readBoolean(in);
        return new StringArrayCommand(session, methods, partial);
    }
}
