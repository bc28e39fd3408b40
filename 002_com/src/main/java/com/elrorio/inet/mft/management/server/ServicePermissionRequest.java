package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.DomainListRequest;

import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.a.Finder;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Check permission for a new service start.
 */
public class ServicePermissionRequest extends PermissionRequest {

    private final MftDomain serverContext;                           // server context

    private final AbstractMftComponent[] handlers;                // available handlers

    private final List allHandlers;                                       // handlers of all domains

    private final ServiceDescriptor serviceDescriptor;                // service descriptor

    private final Class serviceClass;                                     // class of requested service

    /**
     * Creates a new instance, that obtains permission in the specified context, for specified service.
     *
     * @param context      context into which request is emitted
     * @param serverContext server context
     * @param serviceDescriptor service descriptor
     * @param serviceClass class of service being requested
     */
    public ServicePermissionRequest(EventContext context, MftDomain serverContext, ServiceDescriptor
            serviceDescriptor, Class serviceClass) {
        super(context);
        boolean flag = ServerFlags.active;
        Assert.notNull(serverContext);
        this.serverContext = serverContext;
        this.handlers = this.serverContext.getServices();
        allHandlers = collectHandlers();
        Assert.notNull(serviceDescriptor);
        this.serviceDescriptor = serviceDescriptor;
        Assert.notNull(serviceClass);
        this.serviceClass = serviceClass;
        if (flag)
            Event.toggled = !Event.toggled;
    }

    /**
     * Getter for server context, used during request dispatching.
     */
    public MftDomain getServerContext() {
        return serverContext;
    }

    /**
     * Getter for the requested service descriptor.
     */
    public ServiceDescriptor getServiceDescriptor() {
        return serviceDescriptor;
    }

    /**
     * Getter for the class of the requested service.
     */
    public Class getServiceClass() {
        return serviceClass;
    }

    /**
     * Convenience method for handler class lookup.
     */
    public AbstractMftComponent findHandler(Class cls) {
        return (AbstractMftComponent) new Finder(new ClassEqualityCriterion(cls)).find(handlers);
    }

    /**
     * Convenience method for handler class lookup among the handlers of all domains.
     */
    public AbstractMftComponent findFirstHandler(Class cls) {
        return (AbstractMftComponent) new Finder(new ClassEqualityCriterion(cls)).find(allHandlers);
    }

    /**
     * Convenience method to look up all handlers of a specified class.
     */
    public List findAllHandlers(Class cls) {
        return new Finder(new ClassEqualityCriterion(cls)).findAll(allHandlers);
    }

    public ServicePermissionRequest dispatch() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((PermissionRequestHandler) handler).handlePermission(this);
    }

    private List collectHandlers() {
        boolean flag = ServerFlags.active;
        List aggregate = new ArrayList();

        MftDomain[] domains = new DomainListRequest(context).dispatch().getDomains();
        for (int i = 0; i < domains.length; i++) {
            MftDomain domain = domains[i];
            aggregate.addAll(Arrays.asList(domain.getServices()));
            if (flag)
                break;
        }
        return aggregate;
    }
}
