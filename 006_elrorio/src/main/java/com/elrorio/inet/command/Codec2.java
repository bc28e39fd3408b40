package com.elrorio.inet.command;

import com.elrorio.inet.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes one kind of line command (FTP-style): its keyword, its message class, its help text.
 * read returns null when the input does not start with this codec's keyword.
 */
public interface Codec2 {

    /** The keyword the command is written with. */
    String getName();

    /** The message class this codec writes. */
    Class getType();

    /** The help text of the command. */
    String getCode();

    boolean isEnabled();

    /**
     * command must be of getType's class, since codecs cast it to that class.
     */
    void write(Command command, OutputStream out) throws IOException;

    Command read(Session session, InputStream in) throws IOException;
}
