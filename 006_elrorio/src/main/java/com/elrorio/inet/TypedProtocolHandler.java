package com.elrorio.inet;

import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of one SSH user authentication method inside the userauth request (TypedProtocolCodec): the method name keys it.
 */
public interface TypedProtocolHandler {

    /**
     * The method name that selects this codec. TokenMessageCodec returns PayloadCommand.TAG_TEXT.
     */
    String getType();

    Class[] getClasses();

    void write(Command message, OutputStream out) throws IOException;

    /**
     * user and service are handed in. in holds only the method's own fields.
     */
    Command read(Session session, byte[] user, byte[] service, InputStream in) throws IOException;
}
