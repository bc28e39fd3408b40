/*
 * Builds a management task that sends one set-password-service message carrying a domain name and
 * a service descriptor.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetPasswordServiceMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

/**
 * Sends the domain's password service descriptor to the server.
 */
public final class ServiceUpdateTask extends ManagerTask {

    /**
     * Static, so every task of this class shares this one assembler instance.
     */
    private static final ManagerMsgAssembler[] MESSAGE_ASSEMBLERS = {
        new SetPasswordServiceMsg.Assembler()
    };

    private final String domain;
    /**
     * Held by reference; edits to the descriptor before execute runs are what the message
     * receives.
     */
    private final ServiceDescriptor descriptor;

    public ServiceUpdateTask(EventContext context, String domain, ServiceDescriptor descriptor) {
        super(context);
        this.domain = domain;
        this.descriptor = descriptor;
    }

    protected void execute() throws Exception {
        Session session = createConnection();
        registerAssemblers(session, MESSAGE_ASSEMBLERS);
        // An exception from createConnection or registerAssemblers leaves execute before this
        // send.
        send(SetPasswordServiceMsg.createOutgoing(session, domain, descriptor));
    }
}
