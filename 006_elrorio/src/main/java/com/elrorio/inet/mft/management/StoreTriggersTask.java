/*
 * Builds a management task that sends one set-event-service message carrying a domain name and a
 * service descriptor.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetEventServiceMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

/**
 * Sends the domain's event service descriptor (its triggers) to the server.
 */
public final class StoreTriggersTask extends ManagerTask {

    /**
     * One statically held assembler, shared by all tasks of this class.
     */
    private static final ManagerMsgAssembler[] MESSAGE_ASSEMBLERS = {
        new SetEventServiceMsg.Assembler()
    };

    private final String domain;
    /**
     * Held by reference; edits to the descriptor before execute runs reach SetEventServiceMsg.
     */
    private final ServiceDescriptor descriptor;

    public StoreTriggersTask(EventContext context, String domain, ServiceDescriptor descriptor) {
        super(context);
        this.domain = domain;
        this.descriptor = descriptor;
    }

    protected void execute() throws Exception {
        Session session = createConnection();
        registerAssemblers(session, MESSAGE_ASSEMBLERS);
        // An exception from createConnection or registerAssemblers leaves execute before this
        // send.
        send(SetEventServiceMsg.createOutgoing(session, domain, descriptor));
    }
}
