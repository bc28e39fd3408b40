/*
 * Announces a stored trigger, held as a Report, to handlers: fire runs the inherited handler
 * iteration and accept calls each handler's onDomainEvent.
 */
package com.elrorio.inet.mft.management.server;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** A report of the domain was stored. */
public class TriggerUpdatedEvent extends Event {

    private final Report trigger;

    public TriggerUpdatedEvent(EventContext domain, Report trigger) {
        super(domain);
        this.trigger = trigger;
    }

    public String getDomainName() {
        // Taken from the context at call time; the EventContext passed to the constructor supplies
        // the name.
        return getContext().getName();
    }

    public Report getTrigger() {
        return trigger;
    }

    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).onDomainEvent(this);
    }

    public interface Handler extends EventHandler {
        void onDomainEvent(TriggerUpdatedEvent event);
    }
}
