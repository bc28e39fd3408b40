/*
 * Builds a management task that sends one store-report message carrying a domain name and a report
 * object.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StoreReportMsg;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.event.EventContext;

/**
 * Stores a report of the domain on the server.
 */
public final class ServiceReportTask extends ManagerTask {

    /**
     * Static, so every task of this class shares this one assembler instance.
     */
    private static final ManagerMsgAssembler[] MESSAGE_ASSEMBLERS = {
        new StoreReportMsg.Assembler()
    };

    private final String domain;
    /**
     * Held by reference; changes to the report before execute runs are what StoreReportMsg
     * receives.
     */
    private final Report report;

    public ServiceReportTask(EventContext context, String domain, Report report) {
        super(context);
        this.domain = domain;
        this.report = report;
    }

    protected void execute() throws Exception {
        Session session = createConnection();
        registerAssemblers(session, MESSAGE_ASSEMBLERS);
        send(StoreReportMsg.createOutgoing(session, domain, report));
    }
}
