/*
 * Carries the name of an account template deleted from a domain, with that domain as the event
 * context. fire() runs the event framework's iterateHandlers(), which calls accept() for each
 * handler it reaches. accept() casts that handler to Handler and calls onDomainEvent, so each
 * handler bound for this event must implement Handler.
 */
package com.elrorio.inet.mft.management.server;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** An account template of the domain was deleted. */
public class ContactDeletedEvent extends Event {

    private final String contactName;

    public ContactDeletedEvent(EventContext domain, String contactName) {
        super(domain);
        this.contactName = contactName;
    }

    public String getDomainName() {
        // The domain name is not stored separately; it is read from the context given to the
        // constructor.
        return getContext().getName();
    }

    public String getContactName() {
        return contactName;
    }

    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).onDomainEvent(this);
    }

    public interface Handler extends EventHandler {
        void onDomainEvent(ContactDeletedEvent event);
    }
}
