/*
 * Announces a new string array to handlers: fire runs the inherited handler iteration and accept
 * calls each handler's onDomainEvent.
 */
package com.elrorio.inet.mft.management.server;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** The database driver list of the server changed (failover forwards it to the other server). */
public class StringsUpdatedEvent extends Event {

    private final String[] strings;

    public StringsUpdatedEvent(EventContext context, String[] strings) {
        super(context);
        // The array is stored as passed, without a null check, and handlers read the same
        // reference through getStrings.
        this.strings = strings;
    }

    public String[] getStrings() {
        return strings;
    }

    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).onDomainEvent(this);
    }

    public interface Handler extends EventHandler {
        void onDomainEvent(StringsUpdatedEvent event);
    }
}
