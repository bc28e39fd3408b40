/*
 * Installs a batch of service descriptors into one domain in array order. For each descriptor a
 * ServiceRequest must be handled, and its component is recorded in started. A ServiceDispatchEvent
 * then has to be handled as well. A refusal skips the descriptor. Any other failure stops the
 * batch with a HandleException.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.service.ServiceException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Installs services into a domain: each descriptor is created by its service handler (ServiceRequest,
 * the component registers itself in the domain) and stored (ServiceDispatchEvent). A service the
 * licence or the permissions refuse (PermissionDeniedResult) is skipped.
 */
public class DomainServiceInstaller {

    private static final Logger logger = Logger.getLogger(DomainServiceInstaller.class.getName());

    protected final EventContext context;
    protected final MftDomain domain;
    /**
     * Accumulates components across every install() call on this instance and is never cleared. A
     * component stays listed even if the later dispatch step for its descriptor fails.
     */
    private final List started = new ArrayList();

    public DomainServiceInstaller(EventContext context, MftDomain domain) {
        Assert.notNull(context);
        Assert.notNull(domain);
        this.context = context;
        this.domain = domain;
    }

    public void install(ServiceDescriptor[] descriptors, Configuration[] configurations) throws HandleException {
        // A null configurations array is treated as empty, so each request still gets a non-null
        // array.
        Configuration[] all = configurations == null ? new Configuration[0] : configurations;
        for (int i = 0; i < descriptors.length; i++) {
            try {
                started.add(new ServiceRequest(context, domain, descriptors[i], all, true).ensureHandled().getComponent());
            } catch (PermissionDeniedResult e) {
                logger.log(Level.INFO, "service not allowed: " + descriptors[i]);
                continue;
            } catch (ErrorResult e) {
                // Stops the loop: later descriptors are not installed, while earlier ones stay
                // installed and listed.
                throw new HandleException(String.valueOf(descriptors[i]), e);
            }
            try {
                // Runs only after the component is made; if no handler takes the event, the
                // failure is wrapped with the descriptor's text as the message.
                new ServiceDispatchEvent(context, domain, descriptors[i]).throwIfUnhandled();
            } catch (ServiceException e) {
                throw new HandleException(String.valueOf(descriptors[i]), e);
            }
        }
    }

    /** The components installed so far. */
    public List getStarted() {
        return started;
    }
}
