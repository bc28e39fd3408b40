/*
 * Builds a management task that sends one set-domain-parameters message carrying a domain name and
 * a description string.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetDomainParametersMsg;
import com.elrorio.util.event.EventContext;

/**
 * Sends the domain's new description to the server.
 */
public final class ResourceTarget extends ManagerTask {

    /**
     * One statically held assembler, shared by all tasks of this class.
     */
    private static final ManagerMsgAssembler[] MESSAGE_ASSEMBLERS = {
        new SetDomainParametersMsg.Assembler()
    };

    private final String domain;
    /**
     * The description is the only parameter value sent alongside the domain name, stored as given
     * without checks.
     */
    private final String description;

    public ResourceTarget(EventContext context, String domain, String description) {
        super(context);
        this.domain = domain;
        this.description = description;
    }

    protected void execute() throws Exception {
        Session session = createConnection();
        registerAssemblers(session, MESSAGE_ASSEMBLERS);
        send(SetDomainParametersMsg.createOutgoing(session, domain, description));
    }
}
