package com.elrorio.inet;

import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The "publickey" method of SSH_MSG_USERAUTH_REQUEST (PayloadCommand): a flag telling whether a
 * signature follows, the public key algorithm name, the key blob and, when flagged, the signature.
 * (002's TokenMessageCodec of that name was a second copy of the "none" codec, DefaultCredentialsCodec.)
 */
public final class TokenMessageCodec implements TypedProtocolHandler {

    /** The method name: PayloadCommand's tag. */
    public String getType() {
        return PayloadCommand.TAG_TEXT;
    }

    public Class[] getClasses() {
        return new Class[] { PayloadCommand.class };
    }

    public void write(Command command, OutputStream out) throws IOException {
        PayloadCommand request = (PayloadCommand) command;
        // The flag is true exactly when a checksum exists, so the last field is written only then.
        boolean signed = request.getChecksum() != null;
        BooleanWrapper.writeBoolean(signed, out);
        // Wire order is flag, algorithm, key blob, then signature. getPayload, getSignature and
        // getChecksum supply them in that order.
        BytesCodec2.write(request.getPayload(), out);
        BytesCodec2.write(request.getSignature(), out);
        if (signed) {
            BytesCodec2.write(request.getChecksum(), out);
        }
    }

    public Command read(Session session, byte[] user, byte[] service, InputStream in) throws IOException {
        // user and service come from the caller. Only the method fields are read from in.
        boolean signed = BooleanWrapper.readBoolean(in);
        byte[] algorithm = BytesCodec2.read(in);
        byte[] keyBlob = BytesCodec2.read(in);
        // Without the flag no signature is read, and PayloadCommand gets null.
        byte[] signature = signed ? BytesCodec2.read(in) : null;
        return new PayloadCommand(session, user, service, algorithm, keyBlob, signature);
    }
}
