/*
 * Builds a management task that sends one store-domain message built only from a domain
 * descriptor.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.messages.StoreDomainMsg;
import com.elrorio.util.event.EventContext;

/**
 * Creates a domain on the server from its descriptor; the server answers OK or an error.
 */
public final class DomainOperation extends ManagerTask {

    /**
     * The descriptor alone carries what is sent; unlike most tasks here, no separate domain name
     * is passed to createOutgoing.
     */
    private final DomainDescriptor descriptor;

    public DomainOperation(EventContext context, DomainDescriptor descriptor) {
        super(context);
        this.descriptor = descriptor;
    }

    protected void execute() throws Exception {
        Session session = createConnection();
        // A new assembler is built on each execute rather than held in a static array.
        registerAssemblers(session, new ManagerMsgAssembler[] {new StoreDomainMsg.Assembler()});
        send(StoreDomainMsg.createOutgoing(session, descriptor));
    }
}
