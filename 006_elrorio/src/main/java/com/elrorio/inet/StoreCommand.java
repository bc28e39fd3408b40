package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

/**
 * FTP STOR: stores the data the client sends as a file.
 */
public final class StoreCommand extends Command {

    // the command keyword is hidden in the original
    private static final String NAME = "";

    /**
     * Cache for the class found by loadClass; null until it is first set.
     */
    static Class messageClass;

    private final String text;

    public StoreCommand(Session session, String text) {
        super(session);
        // null becomes the empty string, so getText() and getParametersString() never return null.
        this.text = text == null ? "" : text;
    }

    /** The path of the file. */
    public String getText() {
        return text;
    }

    public String getName() {
        return NAME;
    }

    public String getParametersString() {
        return text;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class becomes an Error that keeps its cause, so callers need not handle a
            // checked exception.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    public interface Handler extends EventHandler {
        void handle(StoreCommand command);
    }
}
