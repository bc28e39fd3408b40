package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.service.ServiceException;

import java.util.Arrays;
import java.util.List;

/**
 * Replaces the services of one category (the component classes the category's handlers name) in a
 * domain: the running components of those classes are removed from the store and destroyed, the given
 * configurations stored (SessionBindRequest), the new descriptors installed; a started domain is
 * restarted so that the new services start.
 */
public class DomainServiceUpdater extends DomainServiceInstaller {

    private final List classes;

    public DomainServiceUpdater(EventContext context, MftDomain domain, Class[] classes) {
        super(context, domain);
        this.classes = Arrays.asList(classes == null ? new Class[0] : classes);
    }

    public void update(ServiceDescriptor[] descriptors) throws HandleException, ErrorResult, ServiceException {
        update(descriptors, null);
    }

    public void update(ServiceDescriptor[] descriptors, Configuration[] configurations) throws HandleException, ErrorResult, ServiceException {
        boolean started = domain.isStarted();
        if (started) {
            domain.stop();
        }
        AbstractMftComponent[] components = domain.getEntries();
        for (int i = 0; i < components.length; i++) {
            if (!classes.contains(components[i].getClass())) {
                continue;
            }
            ServiceDescriptor old = new ServiceDescriptorEvent2(context, components[i]).dispatch().getDescriptor();
            new ServiceRemoveRequest(context, domain, old).dispatch();
            components[i].destroy();
        }
        if (configurations != null) {
            new SessionBindRequest(context, domain, configurations).dispatch();
        }
        install(descriptors, configurations);
        if (started) {
            domain.start();
        }
    }
}
