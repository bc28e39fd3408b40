/*
 * Builds a management task that sends one set-datastore-service message carrying a domain name and
 * a service descriptor.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetDatastoreServiceMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

/**
 * Sends the domain's datastore service descriptor to the server.
 */
public final class ServiceOperation extends ManagerTask {

    /**
     * Static, so the same assembler instance is registered by every task of this class.
     */
    private static final ManagerMsgAssembler[] MESSAGE_ASSEMBLERS = {
        new SetDatastoreServiceMsg.Assembler()
    };

    private final String domain;
    /**
     * Held by reference; edits to the descriptor before execute runs reach the message.
     */
    private final ServiceDescriptor descriptor;

    public ServiceOperation(EventContext context, String domain, ServiceDescriptor descriptor) {
        super(context);
        this.domain = domain;
        this.descriptor = descriptor;
    }

    protected void execute() throws Exception {
        Session session = createConnection();
        registerAssemblers(session, MESSAGE_ASSEMBLERS);
        // An exception from createConnection or registerAssemblers leaves execute before this
        // send.
        send(SetDatastoreServiceMsg.createOutgoing(session, domain, descriptor));
    }
}
