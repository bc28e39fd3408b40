/*
 * Management task that opens a session, registers the DeleteResourceMsg assembler and sends one
 * DeleteResourceMsg for a domain and a resource name.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteResourceMsg;
import com.elrorio.util.event.EventContext;

/**
 * Deletes the named resource of the domain on the server.
 */
public final class ConnectionRequest extends ManagerTask {

    /**
     * Static and shared; registered on every session this task opens.
     */
    private static final ManagerMsgAssembler[] MESSAGE_ASSEMBLERS = {
        new DeleteResourceMsg.Assembler()
    };

    /**
     * Neither domain nor resourceName is null-checked; both go to createOutgoing as given.
     */
    private final String domain;
    private final String resourceName;

    public ConnectionRequest(EventContext context, String domain, String resourceName) {
        super(context);
        this.domain = domain;
        this.resourceName = resourceName;
    }

    protected void execute() throws Exception {
        Session session = createConnection();
        registerAssemblers(session, MESSAGE_ASSEMBLERS);
        send(DeleteResourceMsg.createOutgoing(session, domain, resourceName));
    }
}
