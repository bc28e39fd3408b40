package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks whether a service of a domain may be made (bound) for a descriptor: the licence and the restriction
 * services deny it, e.g. when the licence does not cover the service or a service of that kind already runs.
 */
public class BindRequest extends PermissionRequest {

    private final MftDomain domain;
    private final ServiceDescriptor descriptor;
    private final Class targetClass;

    public BindRequest(EventContext context, MftDomain domain, ServiceDescriptor descriptor, Class targetClass) {
        super(context);
        this.domain = domain;
        this.descriptor = descriptor;
        this.targetClass = targetClass;
    }

    public MftDomain getDomain() {
        return domain;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    /** What is to be bound: the service's descriptor. */
    public Object getTarget() {
        return descriptor;
    }

    /** The class of the service to be made. */
    public Class getTargetClass() {
        return targetClass;
    }

    /** The domain's name. */
    public String getName() {
        return domain.getName();
    }

    /** The domain's services of the given class. */
    public List getComponents(Class type) {
        List found = new ArrayList();
        AbstractMftComponent[] entries = domain.getEntries();
        for (int i = 0; i < entries.length; i++)
            if (type.isInstance(entries[i]))
                found.add(entries[i]);
        return found;
    }

    /** The domain's first service of the given class, or null. */
    public AbstractMftComponent getComponent(Class type) {
        List found = getComponents(type);
        return found.isEmpty() ? null : (AbstractMftComponent) found.get(0);
    }

    /** Offers the request to the restriction handlers; PermissionException when one denies it. */
    public void dispatch() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
    }

    protected void accept(EventHandler handler) {
        ((PermissionListener) handler).onEvent(this);
    }
}
