package com.elrorio.inet;

import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of one SSH/SFTP packet type: registered on a session under its type id and under the
 * message classes it writes (OptionContext, AccountBinding), looked up by the packet reader and writer.
 */
public interface ProtocolCodecType {

    /**
     * The id this codec is registered and looked up under when reading.
     */
    int getTypeId();

    /**
     * The message classes this codec writes; the packet writer finds it by the message's class.
     */
    Class[] getClasses();

    void write(Command message, OutputStream out) throws IOException;

    Command read(Session session, InputStream in) throws IOException;
}
