/*
 * Carries an account template that was stored in a domain, with that domain as the event context.
 * fire() runs iterateHandlers(), which calls accept() for each handler reached, and accept()
 * passes the event to Handler.onDomainEvent. Handlers then read the domain name from the context
 * and the template through getContact().
 */
package com.elrorio.inet.mft.management.server;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** An account template of the domain was stored. */
public class ContactUpdatedEvent extends Event {

    private final AccountTemplate contact;

    public ContactUpdatedEvent(EventContext domain, AccountTemplate contact) {
        super(domain);
        // The template is kept as given; a null template reaches the handlers as null.
        this.contact = contact;
    }

    public String getDomainName() {
        return getContext().getName();
    }

    public AccountTemplate getContact() {
        return contact;
    }

    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).onDomainEvent(this);
    }

    public interface Handler extends EventHandler {
        void onDomainEvent(ContactUpdatedEvent event);
    }
}
