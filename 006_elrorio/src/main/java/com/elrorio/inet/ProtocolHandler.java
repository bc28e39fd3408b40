package com.elrorio.inet;

import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of one SSH channel type inside the channel-open message (ProtocolCodec): the type name keys it.
 */
public interface ProtocolHandler {

    String getType();

    Class[] getClasses();

    void write(Command message, OutputStream out) throws IOException;

    /**
     * The channel-open fields already parsed come in as arguments; in holds only the type-specific
     * rest.
     */
    Command read(Session session, long senderChannel, long windowSize, long maxPacketSize, InputStream in) throws IOException;
}
