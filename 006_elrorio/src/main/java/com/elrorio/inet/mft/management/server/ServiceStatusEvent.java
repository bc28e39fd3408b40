/*
 * Builds the list of a domain's stored service descriptors: execute runs the inherited handler
 * iteration, accept casts each handler to ServiceStatusHandler and calls handleStatusEvent, each
 * handler adds its descriptors, and a failure recorded by any handler is thrown after the
 * iteration.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the descriptors of the services stored for a domain from every service handler.
 */
public class ServiceStatusEvent extends Event {

    private final List descriptors = new ArrayList();
    private Throwable failure;

    public ServiceStatusEvent(MftDomain domain) {
        super(domain);
    }

    public MftDomain getDomain() {
        return (MftDomain) context;
    }

    public void addDescriptor(ServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        // Duplicates are kept; only null is rejected, and the order follows the calls.
        descriptors.add(descriptor);
    }

    public ServiceDescriptor[] getServiceDescriptors() {
        return (ServiceDescriptor[]) descriptors.toArray(new ServiceDescriptor[descriptors.size()]);
    }

    public void setFailure(Throwable failure) {
        Assert.notNull(failure);
        // A later failure overwrites an earlier one, and this does not mark the event handled;
        // setFailure only records, it does not stop the iteration itself.
        this.failure = failure;
    }

    public ServiceStatusEvent execute() throws HandleException {
        iterateHandlers();
        if (failure != null)
            throw new HandleException(failure, this);
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ServiceStatusHandler) handler).handleStatusEvent(this);
    }
}
