package com.elrorio.inet;

import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of one SSH global request inside the global-request message (MessageRegistry): the request name keys it.
 */
public interface MessageType {

    String getName();

    Class[] getMessageClasses();

    void write(Command message, OutputStream out) throws IOException;

    /**
     * name is the raw request-name bytes; wantReply is the global request's reply flag.
     */
    Command read(Session session, byte[] name, boolean wantReply, InputStream in) throws IOException;
}
