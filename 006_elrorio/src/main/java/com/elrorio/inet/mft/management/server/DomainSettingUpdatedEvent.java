/*
 * Reports a changed domain setting as a name and value pair, with the domain as the event context.
 * fire() runs iterateHandlers(), and accept() passes the event to Handler.onDomainEvent. Handlers
 * read the domain name from the context.
 */
package com.elrorio.inet.mft.management.server;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** A setting of the domain changed (the domain description the manager sets). */
public class DomainSettingUpdatedEvent extends Event {

    private final String settingName;
    /**
     * Kept as the string given; the event does not check or convert it, and null stays null.
     */
    private final String settingValue;

    public DomainSettingUpdatedEvent(EventContext domain, String settingName, String settingValue) {
        super(domain);
        this.settingName = settingName;
        this.settingValue = settingValue;
    }

    public String getDomainName() {
        return getContext().getName();
    }

    public String getSettingName() {
        return settingName;
    }

    public String getSettingValue() {
        return settingValue;
    }

    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).onDomainEvent(this);
    }

    public interface Handler extends EventHandler {
        void onDomainEvent(DomainSettingUpdatedEvent event);
    }
}
