/*
 * Builds a management task that sends one store-resource message carrying a domain name and a
 * resource descriptor.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StoreResourceMsg;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.event.EventContext;

/**
 * Stores a resource (reverse proxy) of the domain on the server.
 */
public final class ResourceDescriptorRequest extends ManagerTask {

    /**
     * Static, so every task of this class shares this one assembler instance.
     */
    private static final ManagerMsgAssembler[] MESSAGE_ASSEMBLERS = {
        new StoreResourceMsg.Assembler()
    };

    private final String domain;
    /**
     * Held by reference; edits to the descriptor before execute runs reach the message.
     */
    private final ResourceDescriptor resource;

    public ResourceDescriptorRequest(EventContext context, String domain, ResourceDescriptor resource) {
        super(context);
        this.domain = domain;
        this.resource = resource;
    }

    protected void execute() throws Exception {
        Session session = createConnection();
        registerAssemblers(session, MESSAGE_ASSEMBLERS);
        // An exception from any earlier step leaves execute before this send.
        send(StoreResourceMsg.createOutgoing(session, domain, resource));
    }
}
