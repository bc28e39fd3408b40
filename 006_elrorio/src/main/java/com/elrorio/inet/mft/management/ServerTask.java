/*
 * Builds a management task that sends one delete-monitor message naming a domain and a monitor
 * name.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteMonitorMsg;
import com.elrorio.util.event.EventContext;

/**
 * Deletes the named directory monitor of the domain on the server.
 */
public final class ServerTask extends ManagerTask {

    /**
     * Static, so the same assembler instance is registered by every task of this class.
     */
    private static final ManagerMsgAssembler[] MESSAGE_ASSEMBLERS = {
        new DeleteMonitorMsg.Assembler()
    };

    private final String domain;
    /**
     * Stored as given, without checks for null or empty, and passed straight into the message.
     */
    private final String monitorName;

    public ServerTask(EventContext context, String domain, String monitorName) {
        super(context);
        this.domain = domain;
        this.monitorName = monitorName;
    }

    protected void execute() throws Exception {
        Session session = createConnection();
        registerAssemblers(session, MESSAGE_ASSEMBLERS);
        send(DeleteMonitorMsg.createOutgoing(session, domain, monitorName));
    }
}
