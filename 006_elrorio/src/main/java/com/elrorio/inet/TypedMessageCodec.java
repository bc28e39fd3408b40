package com.elrorio.inet;

import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of one SSH channel request inside the channel-request message (MessageSerializer): the request name keys it.
 */
public interface TypedMessageCodec {

    String getName();

    Class[] getClasses();

    void write(Command message, OutputStream out) throws IOException;

    /**
     * channel and wantReply are handed in by the caller, separate from the stream.
     */
    Command read(Session session, long channel, boolean wantReply, InputStream in) throws IOException;
}
