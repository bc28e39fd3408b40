package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

/**
 * FTP PASS: the password of the user named before.
 */
public final class TextMessage extends Command {

    // the command keyword is hidden in the original
    private static final String NAME = "";

    static Class cachedClass;

    private final String text;

    public TextMessage(Session session, String text) {
        super(session);
        // A null text is stored as an empty string, so getText never returns null.
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }

    public String getName() {
        return NAME;
    }

    /** The password is not shown. */
    public String getParametersString() {
        // Keeps the password out of the log text that toString builds.
        return "";
    }

    /**
     * The handler must implement Handler, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    static Class loadClass(String name) {
        try {
            // A missing class is rethrown as NoClassDefFoundError with the cause attached, so
            // callers need no checked exception.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    public interface Handler extends EventHandler {
        void handle(TextMessage message);
    }
}
