/*
 * Codec for a bare command word with no argument, producing HeaderOnlyMessage instances. The
 * writer sends only the name token using the separator in strings[3]. The reader accepts a line
 * only when its first token matches the name case-insensitively. The message class is resolved
 * once and then reused from HeaderOnlyMessage.classRef.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Line codec of the FTP FEAT command.
 */
public final class SessionCodec implements Codec2 {

    // keyword, message class name, help text and separator are hidden in the original
    private static final String[] strings = {"", "", "", ""};

    public String getName() {
        return strings[0];
    }

    public Class getType() {
        return HeaderOnlyMessage.classRef == null ? (HeaderOnlyMessage.classRef = HeaderOnlyMessage.loadClass(strings[1])) : HeaderOnlyMessage.classRef;
    }

    public String getCode() {
        return strings[2];
    }

    public boolean isEnabled() {
        return false;
    }

    public void write(Command command, OutputStream out) throws IOException {
        MessageIO.writeToken(getName(), strings[3], false, false, out);
    }

    public Command read(Session session, InputStream in) throws IOException {
        // A mismatching token returns null after consuming only that token, leaving any rest of
        // the input unread.
        if (!MessageIO.readToken(in, false, strings[3]).equalsIgnoreCase(getName())) {
            return null;
        }
        return new HeaderOnlyMessage(session);
    }
}
