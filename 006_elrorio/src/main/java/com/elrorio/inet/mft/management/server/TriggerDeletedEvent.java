/*
 * Announces a deleted trigger by name: fire runs the inherited handler iteration and accept calls
 * each handler's onDomainEvent.
 */
package com.elrorio.inet.mft.management.server;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** A report of the domain was deleted. */
public class TriggerDeletedEvent extends Event {

    private final String triggerName;

    public TriggerDeletedEvent(EventContext domain, String triggerName) {
        super(domain);
        this.triggerName = triggerName;
    }

    public String getDomainName() {
        // The domain name is read from the context on every call rather than stored; the trigger
        // name is kept as passed, without a null check.
        return getContext().getName();
    }

    public String getTriggerName() {
        return triggerName;
    }

    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).onDomainEvent(this);
    }

    public interface Handler extends EventHandler {
        void onDomainEvent(TriggerDeletedEvent event);
    }
}
