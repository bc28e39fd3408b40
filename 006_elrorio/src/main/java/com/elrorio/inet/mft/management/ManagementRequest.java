/*
 * Builds a management task that sends one delete-report message naming a domain and a report name.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteReportMsg;
import com.elrorio.util.event.EventContext;

/**
 * Deletes the named report of the domain on the server.
 */
public final class ManagementRequest extends ManagerTask {

    /**
     * Static, so the same assembler instance is registered by every task of this class.
     */
    private static final ManagerMsgAssembler[] MESSAGE_ASSEMBLERS = {
        new DeleteReportMsg.Assembler()
    };

    private final String domain;
    /**
     * Stored as given, without checks for null or empty, and passed straight to createOutgoing.
     */
    private final String reportName;

    public ManagementRequest(EventContext context, String domain, String reportName) {
        super(context);
        this.domain = domain;
        this.reportName = reportName;
    }

    protected void execute() throws Exception {
        Session session = createConnection();
        registerAssemblers(session, MESSAGE_ASSEMBLERS);
        send(DeleteReportMsg.createOutgoing(session, domain, reportName));
    }
}
