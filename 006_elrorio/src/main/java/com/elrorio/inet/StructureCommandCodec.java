/*
 * Codec for a command with one text argument. write sends the name token and then the
 * StructureCommand's text. read checks the first token against the name, ignoring case, and reads
 * a second token as that text. The message class is resolved on the first getType call and cached
 * in StructureCommand.cachedClass.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Line codec of the FTP STRU command.
 */
public final class StructureCommandCodec implements Codec2 {

    // keyword, message class name, help text and charset are hidden in the original
    private static final String[] strings = {"", "", "", ""};

    public String getName() {
        return strings[0];
    }

    public Class getType() {
        return StructureCommand.cachedClass == null
            ? (StructureCommand.cachedClass = StructureCommand.loadClass(strings[1])) : StructureCommand.cachedClass;
    }

    public String getCode() {
        return strings[2];
    }

    public boolean isEnabled() {
        return false;
    }

    public void write(Command command, OutputStream out) throws IOException {
        MessageIO.writeToken(getName(), strings[3], false, false, out);
        // The fourth writeToken flag is true only for the argument token, mirroring read, which
        // passes true only when reading the argument.
        MessageIO.writeToken(((StructureCommand) command).getText(), strings[3], false, true, out);
    }

    public Command read(Session session, InputStream in) throws IOException {
        if (!MessageIO.readToken(in, false, strings[3]).equalsIgnoreCase(getName())) {
            // When the first token does not match, the argument token is left unread.
            return null;
        }
        // StructureCommand turns a null token into an empty string, so getText never returns null.
        return new StructureCommand(session, MessageIO.readToken(in, true, strings[3]));
    }
}
