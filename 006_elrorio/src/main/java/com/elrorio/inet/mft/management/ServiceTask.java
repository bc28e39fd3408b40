/*
 * Builds a management task that sends one delete-domain message naming a single domain.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteDomainMsg;
import com.elrorio.util.event.EventContext;

/**
 * Deletes the named domain on the server.
 */
public final class ServiceTask extends ManagerTask {

    /**
     * Static, so every task of this class registers the same assembler instance.
     */
    private static final ManagerMsgAssembler[] MESSAGE_ASSEMBLERS = {
        new DeleteDomainMsg.Assembler()
    };

    /**
     * The only value in the message, stored as given without checks for null or empty.
     */
    private final String domain;

    public ServiceTask(EventContext context, String domain) {
        super(context);
        this.domain = domain;
    }

    protected void execute() throws Exception {
        Session session = createConnection();
        registerAssemblers(session, MESSAGE_ASSEMBLERS);
        send(DeleteDomainMsg.createOutgoing(session, domain));
    }
}
