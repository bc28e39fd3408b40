/*
 * Binds a Service that records start and stop notifications to a domain and drives the domain's
 * lifecycle. It then registers two domains as DomainLookup handlers on a plain CommonEventContext
 * and resolves them by name.
 */
package com.elrorio.inet.mft.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.elrorio.util.event.CommonEventContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** A domain tells its services when it starts and stops, once each, and is found by name. */
public class DomainLifecycleTest {

    static class Service implements DomainStartable, DomainStoppable {
        final List seen = new ArrayList();

        public void handle(DomainStartedEvent event) {
            seen.add("started " + event.getDomainName());
        }

        public void handle(DomainStoppedEvent event) {
            seen.add("stopped " + event.getDomainName());
        }
    }

    @Test
    public void startAndStopAreToldOnce() {
        MftDomain domain = new MftDomain("sales", "/tmp/sales");
        Service service = new Service();
        domain.bind(DomainStartedEvent.class, service);
        domain.bind(DomainStoppedEvent.class, service);
        domain.start();
        // The second start must not notify again, so the recorded list holds only one started
        // entry.
        domain.start();
        domain.stop();
        // destroy after stop adds no second stopped entry.
        domain.destroy();
        assertEquals("[started sales, stopped sales]", service.seen.toString());
    }

    @Test
    public void aDomainIsFoundByName() {
        CommonEventContext server = new CommonEventContext();
        MftDomain sales = new MftDomain("sales", "/tmp/sales");
        MftDomain hr = new MftDomain("hr", "/tmp/hr");
        server.bind(DomainLookup.class, sales);
        server.bind(DomainLookup.class, hr);
        // Both domains answer the same lookup event. The one whose name matches, hr here, is
        // returned even though it was bound second.
        assertSame(hr, new DomainLookup(server, "hr").lookup().getDomain());
        // An unmatched name leaves the lookup's domain null rather than throwing.
        assertNull(new DomainLookup(server, "none").lookup().getDomain());
        sales.destroy();
        hr.destroy();
    }
}
