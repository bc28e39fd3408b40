/*
 * Sends a domain and a service descriptor to the handlers so one can remove the matching stored
 * service: dispatch runs the inherited handler iteration, accept casts each handler to
 * ConfigEventHandler and calls handleConfigEvent, and a handler reports trouble through
 * setFailure.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the service handler of a descriptor to remove the stored service of a domain.
 */
public class ServiceRemoveRequest extends Event {

    private final MftDomain domain;
    private final ServiceDescriptor descriptor;
    private Throwable failure;

    public ServiceRemoveRequest(EventContext context, MftDomain domain, ServiceDescriptor descriptor) {
        super(context);
        Assert.notNull(domain);
        Assert.notNull(descriptor);
        this.domain = domain;
        this.descriptor = descriptor;
    }

    public MftDomain getDomain() {
        return domain;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public void setFailure(Throwable failure) {
        Assert.notNull(failure);
        this.failure = failure;
        // Marking the request handled here lets a reported failure get past assertHandled in
        // dispatch, which runs before the failure check.
        setHandled();
    }

    public ServiceRemoveRequest dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        // The recorded cause is wrapped together with this request, so the caller sees which
        // removal failed.
        if (failure != null)
            throw new HandleException(failure, this);
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ConfigEventHandler) handler).handleConfigEvent(this);
    }
}
