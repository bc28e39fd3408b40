package com.elrorio.inet;

import com.elrorio.inet.command.Command;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the SSH new-keys message (type 21), which has no body.
 */
public class EmptyMessageCodec4 implements ProtocolCodecType {

    public int getTypeId() {
        return 21;
    }

    public Class[] getClasses() {
        return new Class[] {ReplyCommand.class};
    }

    /**
     * The message has no body, so nothing is written after its type.
     */
    public void write(Command message, OutputStream out) {
    }

    /**
     * Reads no bytes from the stream.
     */
    public Command read(Session session, InputStream in) {
        return new ReplyCommand(session);
    }
}
