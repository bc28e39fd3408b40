/*
 * A permission request about a ServiceDescriptor and a component that may be null. verify first
 * runs the handlers through iterateHandlers, then calls assertNotDenied, which is declared to
 * throw PermissionException. Handlers are reached through accept, which passes the request to
 * ServiceAccessHandler.handleAccess.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

import javax.swing.JComponent;

public class ServiceRequest extends PermissionRequest {
    private final ServiceDescriptor serviceDescriptor2;
    private final JComponent component2;

    public ServiceRequest(EventContext context, ServiceDescriptor serviceDescriptor, JComponent component) {
        super(context);
        Assert.notNull(serviceDescriptor);
        serviceDescriptor2 = serviceDescriptor;
        // The component is not checked, unlike the descriptor, so it may be null.
        component2 = component;
    }

    public ServiceDescriptor getServiceDescriptor() {
        return serviceDescriptor2;
    }

    public JComponent getComponent() {
        return component2;
    }

    public ServiceRequest verify()
            throws PermissionException {
        // Handlers must run before the denial check, or a denial they record would not be seen.
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    /**
     * Each handler reaching this request must be a ServiceAccessHandler, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ServiceAccessHandler) handler).handleAccess(this);
    }
}
