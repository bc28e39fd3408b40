package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.Session;
import com.elrorio.inet.command.Command;
import com.elrorio.util.IOTools;

import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The console session's line codec: reads a typed line as the command its key word names (a descriptor
 * kept in the session's options under the upper-cased key word) and writes the client's answers as lines.
 */
class SessionState {

    /** Writes the command's text as one line. */
    public void write(TargetedCommand command) throws IOException {
        // Writes straight to the session's connection stream and flushes, so the client gets each
        // line at once.
        OutputStream out = command.getSession().getConnection().getOutputStream();
        // Ends the line with the platform separator and encodes with the default charset.
        out.write((command.getTarget() + System.getProperty("line.separator")).getBytes());
        out.flush();
    }

    /**
     * Reads the next non-empty line: an unknown key word gives a CountedNamedCommand (the notice),
     * a known one whose command does not take the given parameter a ParameterizedCommand (the info).
     */
    public Command read(Session session) throws IOException {
        String line;
        // Blank and all-space lines are skipped; a null line means the stream ended and the
        // session gets an EOFException.
        do {
            line = IOTools.readLine(session.getConnection().getInputStream());
            if (line == null)
                throw new EOFException();
            line = line.trim();
        } while (line.length() == 0);
        // Splits at the first blank only: "get a  b" gives key "get" and parameter "a  b".
        int blank = line.indexOf(' ');
        String key = blank < 0 ? line : line.substring(0, blank);
        String parameter = blank < 0 ? "" : line.substring(blank + 1).trim();
        // Options hold descriptors under upper-cased keys, so typed key words match without regard
        // to case.
        CommandDescriptor descriptor = (CommandDescriptor) session.getOption(key.toUpperCase());
        if (descriptor == null)
            return new CountedNamedCommand(session, key);
        try {
            return descriptor.createCommand(session, parameter);
        } catch (IllegalArgumentException e) {
            return new ParameterizedCommand(session, key);
        }
    }
}
