package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

/**
 * Asks the transport service handlers whether a service descriptor may be installed (DomainManager,
 * before it changes a domain's transport services): the handler of the descriptor's type denies it
 * when its host and port cannot be bound.
 */
public class PortValidationRequest extends PermissionRequest {

    private final ServiceDescriptor descriptor;

    /**
     * The descriptor must not be null; the handler of its type is the one that judges it.
     */
    public PortValidationRequest(EventContext context, ServiceDescriptor descriptor) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * All handlers run before assertNotDenied, which throws PermissionException when any of them
     * denied the descriptor. A normal return means no handler objected.
     */
    public PortValidationRequest execute() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).validatePort(this);
    }

    public interface Handler extends EventHandler {
        void validatePort(PortValidationRequest request);
    }
}
