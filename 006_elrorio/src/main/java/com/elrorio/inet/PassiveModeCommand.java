package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

/**
 * An FTP command without parameters asking for a passive data connection, answered with a plain 200 (the
 * other passive commands reply 227/228/229 with the address).
 */
public final class PassiveModeCommand extends Command {

    // the command keyword is hidden in the original
    private static final String NAME = "";

    /**
     * Holds the lazily resolved class of this command, shared by all instances.
     */
    static Class cachedClass;

    public PassiveModeCommand(Session session) {
        super(session);
    }

    public String getName() {
        return NAME;
    }

    /**
     * The command takes no parameters, so its parameter text is always empty.
     */
    public String getParametersString() {
        return "";
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, keeping the lookup failure as its
     * cause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    public interface Handler extends EventHandler {
        void handle(PassiveModeCommand command);
    }
}
