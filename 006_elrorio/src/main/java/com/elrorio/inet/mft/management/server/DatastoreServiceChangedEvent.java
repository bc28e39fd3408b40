/*
 * Tells the handlers of a domain that its data store service was replaced, and carries the new
 * service descriptor. fire() runs iterateHandlers(), and accept() passes the event to
 * Handler.onServicesChanged. The domain is the event context, and getDomain() casts it back to
 * MftDomain.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventHandler;

/**
 * Fired in a domain after DomainManager replaced its data store service (SetXxxMsg from the manager).
 */
public class DatastoreServiceChangedEvent extends Event {

    private final ServiceDescriptor[] descriptors;
    private final Configuration[] configurations;

    public DatastoreServiceChangedEvent(MftDomain domain, ServiceDescriptor descriptor) {
        super(domain);
        // Always a one-element array holding the single descriptor passed in, even when that
        // descriptor is null.
        this.descriptors = new ServiceDescriptor[] { descriptor };
        // This event never carries configurations; handlers get an empty array, not null.
        this.configurations = new Configuration[0];
    }

    public MftDomain getDomain() {
        return (MftDomain) getContext();
    }

    public ServiceDescriptor[] getDescriptors() {
        return descriptors;
    }

    public Configuration[] getConfigurations() {
        return configurations;
    }

    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).onServicesChanged(this);
    }

    public interface Handler extends EventHandler {
        void onServicesChanged(DatastoreServiceChangedEvent event);
    }
}
