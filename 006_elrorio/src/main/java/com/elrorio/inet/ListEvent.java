/*
 * A parameterless command dispatched to Handler.handle; ListRequestCodec creates it when reading
 * and caches its Class in classRef, loaded once through loadClass.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

/**
 * FTP CDUP: changes to the parent directory.
 */
public final class ListEvent extends Command {

    // the command keyword is hidden in the original
    private static final String NAME = "";

    static Class classRef;

    public ListEvent(Session session) {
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
     * Turns a missing class into NoClassDefFoundError, keeping the ClassNotFoundException as its
     * cause, so callers need no checked catch.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    public interface Handler extends EventHandler {
        void handle(ListEvent command);
    }
}
