/*
 * Represents the FTP SYST command, which takes no parameters; EmptyCommandCodec builds it from a
 * line, and accept hands it to a bound Handler.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

/**
 * FTP SYST: asks for the system type (reply 215).
 */
public final class EmptyCommand extends Command {

    // the command keyword is hidden in the original
    private static final String NAME = "";

    /**
     * Filled lazily by EmptyCommandCodec.getType through loadClass, and reused after the first
     * lookup.
     */
    static Class classRef;

    public EmptyCommand(Session session) {
        super(session);
    }

    public String getName() {
        return NAME;
    }

    public String getParametersString() {
        return "";
    }

    /**
     * A handler bound for this command must implement Handler, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError that keeps the cause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    public interface Handler extends EventHandler {
        void handle(EmptyCommand command);
    }
}
