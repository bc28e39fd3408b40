/*
 * Represents an FTP FEAT command that carries no parameters and is dispatched to a
 * HeaderOnlyMessage.Handler.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

/**
 * FTP FEAT: asks for the supported extensions (reply 211).
 */
public final class HeaderOnlyMessage extends Command {

    // the command keyword is hidden in the original
    private static final String NAME = "";

    static Class classRef;

    public HeaderOnlyMessage(Session session) {
        super(session);
    }

    public String getName() {
        return NAME;
    }

    public String getParametersString() {
        return "";
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Loads a class by name; a ClassNotFoundException becomes a NoClassDefFoundError with the
     * caught exception as its cause, so callers need not catch a checked exception.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    public interface Handler extends EventHandler {
        void handle(HeaderOnlyMessage command);
    }
}
