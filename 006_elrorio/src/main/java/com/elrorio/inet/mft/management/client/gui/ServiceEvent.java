/*
 * Sends a service descriptor to the registered handlers, each cast to FieldEventHandler, and
 * collects the ServiceInfo row that one of them supplies. setResponse stores a non-null answer and
 * marks the event handled. dispatch iterates the handlers, asserts the event was handled and
 * returns itself so callers can go on to getResponse. A handler of any other type makes accept
 * throw ClassCastException.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the service type's handler (a FieldEventHandler) for the service-table row of a service descriptor.
 * Not the server's management.server.ServiceEvent.
 */
public class ServiceEvent extends Event {

    private final ServiceDescriptor descriptor;
    private ServiceInfo response;

    public ServiceEvent(EventContext context, ServiceDescriptor descriptor) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ServiceDescriptor getServiceDescriptor() {
        return descriptor;
    }

    public ServiceInfo getResponse() {
        return response;
    }

    public void setResponse(ServiceInfo response) {
        Assert.notNull(response);
        this.response = response;
        setHandled();
    }

    public ServiceEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((FieldEventHandler) handler).handle(this);
    }
}
